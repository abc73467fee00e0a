/*
 * Shows one circular swatch per colour key in a RecyclerView and draws each swatch's progress from
 * how many of that colour's SvgPathItem entries have their key in finishedKeys. setData supplies
 * the ordered keys list and the map from key to path list, and it must come before any count or
 * bind because getItemCount reads keys directly. The selected row lives in selectedPosition, and
 * taps, select and removeItem all report the chosen key to the PositionListener. A swatch that
 * reaches 100 percent hides its number, plays its Lottie animation and reports onItemCompleted.
 */
package app.svg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralazo.color.view.CircleView;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.DensityUtil;
import app.util.LogUtils;

public class ColorNumberAdapter extends RecyclerView.Adapter {

    /**
     * Colour keys in display order; each is also parsed as a decimal int colour when its row is
     * bound.
     */
    private ArrayList keys;
    private Map groups;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * Both sizes are in pixels, set from 40 dp and 46 dp by onCreateViewHolder, so they are 0
     * until the first holder exists.
     */
    private int normalSize;
    private int selectedSize;
    private ArrayList finishedKeys = new ArrayList();
    private ColorNumberAdapter.PositionListener listener;
    /**
     * While true, row taps are ignored; it can also be set through setAnimating.
     */
    public boolean animating = false;

    /**
     * Reports the key now at position without changing the selection; a position at or past the
     * end is skipped.
     */
    private void notifyItemSelected(int position){
        if(listener!=null&&position<keys.size()){
            String key = (String) keys.get(position);
            listener.onItemSelected(position,key);
        }
    }

    /**
     * Moves the selection first, then reports it; unlike a tap, this is not blocked while
     * animating.
     */
    public void select(int position){
        setSelectedPosition(position);
        if(listener!=null&&position<this.getItemCount()){
            String key = (String) keys.get(position);
            listener.onItemSelected(position,key);
        }
    }

    /**
     * Repeats bindHolder's count without touching any view. True only when every path of the
     * colour is in finishedKeys: 3 of 3 gives 100 and true, 2 of 3 gives 66.7 and false. A null or
     * empty group gives false, as does an index past the end, through the caught exception.
     */
    public boolean isComplete(int position){
        if(position<0){
            return false;
        }
        try{
            String key = (String) keys.get(position);
            List items = (List) groups.get(key);
            if(items!=null&&items.size()>0){
                int total = items.size();
                int count = 0;
                for(int i=0;i<items.size();i++){
                    SvgPathItem item = (SvgPathItem) items.get(i);
                    if(finishedKeys.contains(item.getKey())){
                        count++;
                    }
                }
                float progress = count* 100.0F/total;
                if(progress>=100.0F){
                    return true;
                }
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * For a key with no paths or an empty list, only the click handler is set and the swatch views
     * are left unchanged.
     */
    public void bindHolder(final ColorNumberAdapter.ItemViewHolder holder, int position) {
        final String key = (String) keys.get(position);
        boolean selected = selectedPosition==position;
        List items = (List) groups.get(key);
        if(items!=null&&items.size()>0){
            int total = items.size();
            int count = 0;
            for(int i=0;i<items.size();i++){
                SvgPathItem item = (SvgPathItem) items.get(i);
                if(finishedKeys.contains(item.getKey())){
                    count++;
                }
            }
            // Example: 5 of 8 paths finished gives 62.5 for setProgress; 100 is reached only when
            // all of them are finished.
            float progress = count* 100.0F/total;
            // The completed look also needs a listener; without one a finished colour still shows
            // its number.
            if(progress>=100.0F&&listener!=null){
                holder.circleView.setText("");
                holder.circleView.invalidate();
                LottieAnimationView lottieView = holder.lottieView;
                lottieView.setVisibility(View.VISIBLE);
                lottieView.setSpeed(1.5F);
                lottieView.playAnimation();
                listener.onItemCompleted(position);
            } else {
                holder.lottieView.setVisibility(View.INVISIBLE);
                holder.lottieView.cancelAnimation();
                // The number shown is the first path's index, which SvgPathItem stores one above
                // the value passed to setIndex.
                holder.circleView.setText(String.valueOf(((SvgPathItem)items.get(0)).getIndex()));
            }
            ViewGroup.LayoutParams params = holder.circleView.getLayoutParams();
            params.width = selected ? selectedSize : normalSize;
            params.height = selected ? selectedSize : normalSize;
            holder.circleView.setLayoutParams(params);
            holder.circleView.setColor(Integer.valueOf(key));
            holder.circleView.setSelected(selected);
            holder.circleView.setProgress(progress);
            holder.circleView.invalidate();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(animating) {
                    LogUtils.logDebug("正在执行动画");
                    return;
                }
                // The position is read at click time, not captured at bind time, because rows
                // shift after removeItem.
                int position = holder.getAdapterPosition();
                setSelectedPosition(position);
                if(listener!=null) {
                    listener.onItemSelected(position, key);
                }
            }
        });
    }

    @Override
    public ColorNumberAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        normalSize = DensityUtil.dpToPx(context, 40.0F);
        selectedSize = DensityUtil.dpToPx(context, 46.0F);
        return new ColorNumberAdapter.ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.edit_item, viewGroup, false));
    }

    /**
     * Removes the key and selects whatever takes its place. Before the last row, the next key
     * slides into position and is reported; at the last of several rows, the previous row becomes
     * selected; the only remaining row clears the list, which ends the drawing. Example with 4
     * keys: removing 1 reports the old row 2 as row 1, and removing 3 sets selectedPosition to 2.
     */
    public void removeItem(int position){
        if(position<this.getItemCount()-1){
            keys.remove(position);
            this.notifyItemRemoved(position);
            // selectedPosition is unchanged here, so the key that slid into position is rebound as
            // the selected, larger swatch.
            this.notifyItemChanged(position);
            this.notifyItemSelected(position);
        }else if(position>0){
            keys.remove(position);
            this.notifyItemRemoved(position);
            selectedPosition = position - 1;
            this.notifyItemChanged(selectedPosition);
            this.notifyItemSelected(selectedPosition);
        }else{
            keys.clear();
            this.notifyDataSetChanged();
            LogUtils.logDebug("完成画图");
        }
    }

    public boolean hasPosition(int position) {
        return position >= 0 && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    public void setData(ArrayList keys, Map groups) {
        this.keys = keys;
        this.groups = groups;
    }

    public void setFinishedKeys(ArrayList finishedKeys) {
        this.finishedKeys = finishedKeys;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * A repeat selection returns early so no rows are rebound. Otherwise both the old and the new
     * row are rebound, so only the new one is drawn at selectedSize.
     */
    public void setSelectedPosition(int position) {
        if(selectedPosition==position){
            return;
        }
        int oldPosition = selectedPosition;
        this.selectedPosition = position;
        this.notifyItemChanged(oldPosition);
        this.notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder,position);
    }

    public interface PositionListener{
        void onItemSelected(int position,String key);
        void onItemCompleted(int position);
    }

    public void setPositionChangedListener(ColorNumberAdapter.PositionListener listener){
        this.listener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private CircleView circleView;
        private LottieAnimationView lottieView;

        public ItemViewHolder(View view) {
            super(view);
            this.circleView = view.findViewById(R.id.circle_view);
            this.lottieView = view.findViewById(R.id.lottie);
        }
    }
}
