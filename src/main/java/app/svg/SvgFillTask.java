/*
 * Decides in the background which unfilled path a touch at (touchX, touchY) fills. It first sorts
 * the shared paths list by distance from each path's centre to the touch and takes the first
 * unfilled path that SvgPathMatcher.matchAt accepts; failing that, the first unfilled one that
 * matchWithin accepts within tolerance. A hit adds the path's key to filledKeys on the background
 * thread, and the result goes to SvgActivity.onPointHit on the main thread unless the activity is
 * gone or finishing. The activity is held through a WeakReference so a pending task does not keep
 * it alive.
 */
package app.svg;

import android.os.AsyncTask;
import android.os.Build;

import com.bralazo.color.SvgActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import app.geometry.SvgPathMatcher;
import app.util.LogUtils;

public class SvgFillTask extends AsyncTask<Void,Boolean,Boolean> {

    private WeakReference activityRef;
    private int touchX;
    private int touchY;
    private ArrayList filledKeys;
    private CopyOnWriteArrayList paths;
    private float tolerance;

    public SvgFillTask(SvgActivity activity,
                       CopyOnWriteArrayList paths,
                       ArrayList filledKeys,
                       float tolerance,
                       int touchX,
                       int touchY){
        this.activityRef = new WeakReference(activity);
        this.paths = paths;
        this.filledKeys = filledKeys;
        this.tolerance = tolerance;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    /**
     * Negative coordinates give false at once. The sort reorders the caller's list in place, which
     * also sets the order the tolerance pass scans. Example: centre (10, 10) and touch (13, 14)
     * give a distance of sqrt(9 + 16) = 5.
     */
    private boolean fillClosest(int x, int y){
        if(x>=0&&y>=0){
            // sorting a CopyOnWriteArrayList is only done on API levels above 25
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1){
                try{
                    Collections.sort(paths,new Comparator(){
                        public int compareDistance(SvgPathItem item1, SvgPathItem item2) {
                            double d1 = Math.sqrt((item1.getCenterX() - x) * (item1.getCenterX() - x) + (item1.getCenterY() - y) * (item1.getCenterY() - y));
                            double d2 = Math.sqrt((item2.getCenterX() - x) * (item2.getCenterX() - x) + (item2.getCenterY() - y) * (item2.getCenterY() - y));
                            if (d1 == d2) {
                                return 0;
                            } else {
                                return d1 > d2 ? 1 : -1;
                            }
                        }

                        @Override
                        public int compare(Object o1,Object o2) {
                            return compareDistance((SvgPathItem) o1,(SvgPathItem) o2);
                        }
                    });
                }catch (Exception ignored){

                }
            }
            for(SvgPathItem item:(CopyOnWriteArrayList<SvgPathItem>) paths){
                String key = item.getKey();
                if(!filledKeys.contains(key)){
                    if(SvgPathMatcher.matchAt(item,x,y)){
                        // Only the first match is filled, so one touch fills at most one path.
                        filledKeys.add(key);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The fallback for touches that hit no path exactly; it scans in the same list order, nearest
     * first when the sort ran.
     */
    private boolean fillWithinTolerance(int x, int y){
        for (SvgPathItem item : (CopyOnWriteArrayList<SvgPathItem>) paths) {
            String key = item.getKey();
            if (!filledKeys.contains(key)) {
                if(SvgPathMatcher.matchWithin(item,x,y,tolerance)){
                    filledKeys.add(key);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * A gone or finishing activity returns false before any matching, so filledKeys is left
     * unchanged.
     */
    protected Boolean run(Void... params) {
        SvgActivity activity = (SvgActivity) activityRef.get();
        if (activity == null||activity.isFinishing()) {
            LogUtils.logError("SVG 保存失败，svg activity已经销毁.");
            return false;
        }
        if(fillClosest(touchX,touchY))
        {
            return true;
        }
        if(fillWithinTolerance(touchX,touchY)){
            return true;
        }
        return false;
    }

    /**
     * Rechecks the activity, since it may have finished while the background work ran.
     */
    protected void onResult(Boolean result) {
        super.onPostExecute(result);
        SvgActivity activity = (SvgActivity) activityRef.get();
        if (activity == null||activity.isFinishing()) {
            return;
        }
        activity.onPointHit(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return run(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
