/*
 * Draws numbered labels onto a bitmap, one per stored index of each entity. Entities in
 * FunColorsBean are numbered by list position starting at 1, and each index comes with a matching
 * size. Indexes found in exceptList are skipped. Labels that shouldDrawText judges too small for
 * the current scale are drawn as a blank.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bralazo.color.bean.FunColorBean;
import com.bralazo.color.bean.FunColorsBean;

import java.util.List;

public abstract class NumberPainter {
    public static void drawNumbers(Bitmap bitmap, float scale, Paint fontPaint, FunColorsBean data, List exceptList) {
        Canvas canvas = new Canvas(bitmap);
        List<FunColorBean> datas = data.getEntities();
        for (int i = 0; i < datas.size(); i++) {
            FunColorBean item = datas.get(i);
            List<Integer> indexs = item.getIndexes();
            List<Integer> sizes = item.getSizes();
            // An entity whose index and size lists differ in length is skipped entirely, so none
            // of its labels are drawn.
            if (indexs.size() != sizes.size()) {
                continue;
            }
            for (int j = 0; j < indexs.size(); j++) {
                if (exceptList.contains(indexs.get(j))) {
                    continue;
                }
                int index = indexs.get(j);
                int size = sizes.get(j);
                int[] point = PixelUtils.toPoint(index, 2048);
                // The text size is 90% of the stored size, capped at 168. For example, size 200
                // gives 180 and is drawn at 168, while the uncapped 180 still feeds the visibility
                // check.
                float fixSizeF = size * 0.9f;
                float maxSize = 168;
                String order = String.valueOf(i + 1);
                if (!shouldDrawText(scale, 10, fixSizeF)) {
                    order = " ";
                }
                fontPaint.setTextSize(Math.min(fixSizeF, maxSize));
                fontPaint.setTextAlign(Paint.Align.CENTER);
                int x_offset = point[0];
                // Subtracting half of top plus bottom centres the glyphs vertically on the point,
                // because top is negative and bottom positive.
                int y_offset = (int) (point[1] - fontPaint.getFontMetrics().top / 2f - fontPaint.getFontMetrics().bottom / 2f);
                canvas.drawText(order, x_offset, y_offset, fontPaint);
            }
        }
    }

    //跟据scale与数字大小决定是否需要绘制文字
    private static boolean shouldDrawText(float scale, float number, float fixSize) {
        // drawNumbers passes number 10, so every label is drawn above scale 8.5. At scale 3, a
        // label is drawn only when fixSize exceeds 10.
        if (scale > number - 1.5f) {//大于number-1.5时，所有大小的数字都绘制
            return true;
        } else if (scale < 1.5f) {//小于1.5时，所有大小的数字都不绘制
            return false;
        } else {
            if (fixSize > 25 - scale * 5) {//大于25-scale*5时，大小为n的数字绘制
                return true;
            } else {//不大于25-scale*5时，大小为n的数字不绘制
                return false;
            }
        }
    }
}
