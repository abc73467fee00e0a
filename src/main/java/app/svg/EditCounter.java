/*
 * Keeps the player's counts of fill buckets and hints in preferences, defaulting to 2 buckets and
 * 1 hint when nothing is stored, and groups parsed paths by colour. Each add or consume reads the
 * stored count and then writes back a new value.
 */
package app.svg;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.PrefsUtils;
import com.bralazo.color.AppDataManager;

public class EditCounter {

    private Context context;

    public EditCounter(Context context){
        this.context = context;
    }
    /*
     * 增加填色工具数量
     **/
    public void addBuckets(int count){
        // The default of 2 matches getBucketCount, so on a fresh install addBuckets(3) stores 5.
        int old = (int) PrefsUtils.getValue(context,"edit_bucket_count",2);
        PrefsUtils.putValue(context,"edit_bucket_count",old+count);
    }

    /*
     * 增加提示数量
     **/
    public void addTips(int count){
        int old = getTipCount();
        PrefsUtils.putValue(context,"edit_tip_count",old+count);
    }

    /**
     * VIP when ads are removed or premium is owned; the counters here never check it.
     */
    public boolean isVip(){
        return AppDataManager.getInstance().isRemoveAds()||AppDataManager.getInstance().isPremium();
    }

    /*
     * 消耗一个填色工具
     **/
    public boolean consumeBucket() {
            // At 0 nothing is written and false is returned, so the caller can refuse the action.
            int count = (int) PrefsUtils.getValue(context,"edit_bucket_count",2);
            if(count>0){
                PrefsUtils.putValue(context,"edit_bucket_count",Math.max(0,count-1));
                return true;
            }
            return false;
    }

    /*
     * 消耗一个提示
     **/
    public boolean consumeTip() {
        int count = getTipCount();
        if(count>0){
            PrefsUtils.putValue(context,"edit_tip_count",Math.max(0,count-1));
            return true;
        }
        return false;
    }

    /*
     * 获取填色工具数量
     **/
    public int getBucketCount() {
        return (int) PrefsUtils.getValue(context,"edit_bucket_count",2);
    }

    /*
     * 获取提示数量
     **/
    public int getTipCount() {
        return (int) PrefsUtils.getValue(context,"edit_tip_count",1);
    }

    /*
     * 按照颜色id分组
     **/
    public LinkedHashMap groupByKey(ArrayList paths){
        // LinkedHashMap keeps colours in order of first appearance, and each list keeps its paths
        // in input order. Example: colours A, B, A give A with the 1st and 3rd paths and B with
        // the 2nd.
        LinkedHashMap<String,CopyOnWriteArrayList> dict = new LinkedHashMap<>();
        Iterator iterator = paths.iterator();
        while(iterator.hasNext()){
            SvgPathItem item = (SvgPathItem) iterator.next();
            CopyOnWriteArrayList items = (CopyOnWriteArrayList) dict.get(item.getColor());
            if(items == null){
                items = new CopyOnWriteArrayList();
                items.add(item);
                dict.put(item.getColor(), items);
            }else{
                items.add(item);
            }
        }
        return dict;
    }
}
