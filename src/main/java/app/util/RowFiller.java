/*
 * Paints a shape into a pixel buffer 2048 pixels wide, one span at a time, spreading outward from
 * startRow by alternating one span above and one below. Each span is {startX, y, endX} with endX
 * inclusive. fillRows takes a running total, and upRow, downRow and forward persist between calls.
 */
package app.util;

import java.util.ArrayList;

// 指定某一行开始向上、向下填充像素颜色
public class RowFiller {

    // 开始向上、向下填充的行号
    private final int startRow;

    // 每一行的像素区间 {起始x, y, 结束x}
    private final ArrayList spans;

    // 上一次数量
    private int filledCount = 0;

    // 向上填充到的行
    private int upRow;

    // 向下填充到的行
    private int downRow;

    // 总共有多少行可绘制
    private final int spanCount;

    // 是否是向后加载，切换填充的规律
    private boolean forward = true;

    public RowFiller(int startRow, ArrayList spans) {
        this.startRow = startRow;
        this.spans = spans;
        upRow = startRow;
        downRow = startRow + 1;
        spanCount = spans.size();
    }

    private void fillUp(int[] pixels, int color) {
        int[] span = (int[]) spans.get(upRow);
        fillSpan(pixels, color, span);
        upRow--;
        forward = false;
    }

    private void fillDown(int[] pixels, int color) {
        int[] span = (int[]) spans.get(downRow);
        fillSpan(pixels, color, span);
        downRow++;
        forward = true;
    }

    /**
     * The color passes through ColorUtils.swapRedBlue before writing; pixel (i, y) sits at y *
     * 2048 + i.
     */
    private void fillSpan(int[] pixels, int color, int[] span) {
        color = ColorUtils.swapRedBlue(color);
        int startX = span[0];
        int y = span[1];
        int endX = span[2];
        for (int i = startX; i <= endX; i++) {
            pixels[y * 2048 + i] = color;
        }
    }

    /**
     * Fills count minus the previous count spans and then stores count, so a smaller or equal
     * count fills nothing. From startRow 5, count 3 paints spans 5, 6, 4, and a later count 5 adds
     * 7 and 3. When one side runs out, forward flips so the rest come from the other side; when
     * both are out, the loop ends.
     */
    public synchronized void fillRows(int[] pixels, int color, int count) {
        LogUtils.logDebug("doSome: 开始: " + count);
        int toFill = count - filledCount;
        LogUtils.logDebug("lastCount: " + filledCount + "  do count: " + toFill);
        while (toFill > 0) {
            if (upRow >= 0 || downRow < spanCount) {
                if (forward) {
                    if (upRow < 0) {
                        forward = false;
                        continue;
                    }
                    fillUp(pixels, color);
                } else {
                    if (downRow >= spanCount) {
                        forward = true;
                        continue;
                    }
                    fillDown(pixels, color);
                }
            } else {
                break;
            }
            toFill--;
        }
        filledCount = count;
        LogUtils.logDebug("doSome: 结束");
    }

}
