/*
 * Records layers of the picture into Picture objects at the size held in the static canvas fields
 * when each recording starts. drawTexts writes each unfinished path's index centred on that path's
 * centre. drawPaths fills finished paths with their colour or leaves them transparent, paints
 * unfinished paths white with the shader only on selected ones, and then paints otherPaths on top.
 * Both return the recording for the caller to draw.
 */
package app.svg;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.text.TextPaint;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SvgPathRender {

    /**
     * Public and mutable; a change affects only recordings started after it.
     */
    public static int canvasWidth = 2048;
    public static int canvasHeight = 2048;

    public static Picture drawTexts(ArrayList paths,ArrayList finishKeys,TextPaint textPaint){
        long startTime = System.currentTimeMillis();
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(canvasWidth, canvasHeight);
        SvgPathItem item;
        long timeCost = 0;
        for(int i = 0; i<paths.size(); ++i){
            item = (SvgPathItem)paths.get(i);
            if(!finishKeys.contains(item.getKey())){
                float width = item.getWidth();
                float height = item.getHeight();
                float centerX = item.getCenterX();
                float centerY = item.getCenterY();
                // 60 percent of the shorter side, capped at 128. Example: 50 by 200 gives 30,
                // while 400 by 300 gives 180 and is capped to 128.
                float textSize = Math.min(width,height)*0.6f;
                if(textSize>128){
                    textSize=128;
                }
                String text = String.valueOf(item.getIndex());
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.CENTER);
                long tm = System.nanoTime();
                Paint.FontMetrics metrics = textPaint.getFontMetrics();
                // FontMetrics top is negative and bottom positive, so this moves the baseline to
                // centre the glyph box on centerY. Example: top -40 and bottom 10 give y = centerY
                // + 20 - 5 = centerY + 15.
                float y = centerY - metrics.top/2 - metrics.bottom/2;
                // Only the font metrics lookup is timed, for the second log line.
                timeCost += (System.nanoTime() - tm);
                canvas.drawText(text,centerX,(int)y,textPaint);
            }
        }
        picture.endRecording();
        Log.d("SvgPathRender", "Svg texts draw spent: "+(System.currentTimeMillis() - startTime) +" ms");
        Log.d("SvgPathRender", "Svg texts measure spent: "+timeCost/1000000+" ms");
        return picture;
    }

    public static Picture drawPaths(ArrayList paths,ArrayList otherPaths,CopyOnWriteArrayList selectedPaths, BitmapShader shader,ArrayList finishKeys,boolean transparentFinished,boolean transparentOthers){
        long startTime = System.currentTimeMillis();
        Picture picture = new Picture();
        // One paint is reused for every path, so colour and shader are reset before each draw.
        Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Canvas canvas = picture.beginRecording(canvasWidth, canvasHeight);
        for(int i = 0; i<paths.size(); ++i){
            SvgPathItem item = (SvgPathItem)paths.get(i);
            Path path = item.getPath();
            if(finishKeys.contains(item.getKey())){
                // The colour string is parsed as a decimal int, so every finished path must have
                // one set.
                int color = Integer.valueOf(item.getColor());
                if(transparentFinished) {
                    // With the default blend mode a transparent fill leaves nothing visible, so
                    // finished paths show through to whatever the caller draws underneath.
                    color = Color.TRANSPARENT;
                }
                clipPaint.setColor(color);
                clipPaint.setShader(null);
                canvas.drawPath(path, clipPaint);
            }else{
                boolean selected = false;
                if(selectedPaths !=null) {
                    // contains uses SvgPathItem.equals, so selection matches by key ignoring case,
                    // not by object identity.
                    if(selectedPaths.contains(item)){
                        selected = true;
                    }
                }
                clipPaint.setColor(Color.WHITE);
                // Unfinished paths are white, with the shader only for those in selectedPaths,
                // matched by key.
                clipPaint.setShader(selected?shader:null);
                canvas.drawPath(path,clipPaint);
            }
        }
        // Other paths are drawn last, so they cover whatever was drawn there.
        for(int j = 0; j< otherPaths.size(); ++j){
            SvgPathItem item = (SvgPathItem)otherPaths.get(j);
            Path path = item.getPath();
            if(transparentOthers) {
                clipPaint.setColor(Color.TRANSPARENT);
            }else{
                clipPaint.setColor(Integer.valueOf(item.getColor()));
            }
            clipPaint.setShader(null);
            canvas.drawPath(path,clipPaint);
        }
        picture.endRecording();
        Log.d("SvgPathRender", "Svg paths draw spent: "+(System.currentTimeMillis() - startTime) +" ms");
        return picture;
    }
}
