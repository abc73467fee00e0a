/*
 * Holds one shape of the picture: its Path, the key that identifies it, bounds parsed from that
 * key, and the colour string and number assigned later. The constructor transforms the given Path
 * in place when a matrix is passed, so the caller's Path object is changed. Equality compares keys
 * ignoring case, and list lookups such as contains in SvgPathRender depend on it.
 */
package app.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.text.TextUtils;

public class SvgPathItem {

    private int index;
    private final Path path;
    private final String key;
    private final float left;
    private final float top;
    private final float width;
    private final float height;
    private final float centerX;
    private final float centerY;
    private Matrix matrix;
    private String color;

    // key format: left_top_width_height
    public SvgPathItem(String key,Path path,Matrix matrix){
        float left,top, width,height,centerX,centerY;
        this.key = key;
        this.path = path;
        this.matrix = matrix;
        if(matrix!=null){
            this.path.transform(matrix);
        }
        if(!TextUtils.isEmpty(key)){
            String[] items = key.split("_");
            if(items!=null&&items.length==4){
                left = parseFloat(items[0]);
                top = parseFloat(items[1]);
                width = parseFloat(items[2]);
                height = parseFloat(items[3]);
                centerX = left + width/2;
                centerY = top + height/2;
            }else{
                left = 0;
                top = 0;
                width = 0;
                height = 0;
                centerX = 0;
                centerY = 0;
            }
        }else{
            left = 0;
            top = 0;
            width = 0;
            height = 0;
            centerX = 0;
            centerY = 0;
        }
        this.left = left;
        this.width = width;
        this.top = top;
        this.height = height;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * A part that fails to parse becomes 0 on its own, leaving the other parts as parsed.
     */
    private float parseFloat(String text){
        float val = 0f;
        try{
            val = Float.valueOf(text);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return val;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public String getColor() {
        return color;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o){
        if(o instanceof SvgPathItem ){
            if(key!=null&&key.equalsIgnoreCase(((SvgPathItem) o).getKey())){
                return true;
            }
        }
        return false;
    }

    public String getKey() {
        return key;
    }

    public int getIndex() {
        return index;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Stores one above the value passed, so setIndex(0) makes getIndex return 1; this is the
     * number drawn on the picture and on the swatch.
     */
    public void setIndex(int index) {
        this.index = index+1;
    }
}
