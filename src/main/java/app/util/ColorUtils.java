/*
 * Bit-level helpers on packed ARGB ints. One swaps the red and blue channels, and the other
 * classifies a color as dark from its weighted brightness.
 */
package app.util;

import android.graphics.Color;

public abstract class ColorUtils {

    /**
     * Alpha and green bits are kept. For example, 0xFF112233 becomes 0xFF332211.
     */
    public static int swapRedBlue(int color) {
        int b = color & 0xFF;             // 取蓝色分量
        int r = (color & 0xFF0000) >> 16; // 取红色分量

        // 将蓝色和红色互换并组合成新的颜色值
        return (color & ~0xFF00FF) | (b << 16) | (r);
    }

    /**
     * For example, pure red gives 0.299 × 255 ≈ 76.2, which counts as dark, while white gives 255,
     * which does not.
     */
    public static boolean isDarkColor(int color) {
        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);

        // 计算灰色度
        double grayness = 0.299 * R + 0.587 * G + 0.114 * B;

        // 判断是否为暗色或灰色
        return grayness < 192;
    }
}
