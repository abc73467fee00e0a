/*
 * Shows favorite pictures as cells, each with its preview image and a like count. setItems stores
 * a list of pairs of ItemInfo and Record. onBindViewHolder hands each holder to bindItem, which
 * loads the image with Glide and reads click counts from AppDataManager. onViewRecycled goes
 * through recycleItem to clear that load, and stable ids come from each picture's Uuid.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureClicksInfo;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.util.DensityUtil;
import app.util.GlideHelper;
import app.util.LogUtils;
import app.util.NetworkHelper;
import app.util.ScreenUtils;

public class FavoriteAdapter extends BaseCoverAdapter {

    /**
     * Used for inflating views, reading the screen size and Glide loads.
     */
    private Context context;
    /**
     * Pairs of ItemInfo and Record; a null list counts as empty.
     */
    private List items;
    private boolean restricted;

    public FavoriteAdapter(Context context) {
        super(context);
        items = new ArrayList();
        this.context = context;
        // RecyclerView allows this only before an observer is registered, so it is set here;
        // getItemId supplies the ids.
        setHasStableIds(true);
    }

    public void bindItem(final FavoriteViewHolder holder, final int position) {
        // Both values are read from the same pair at this position.
        ItemInfo item = ((Pair<ItemInfo, Record>) items.get(position)).first;
        Record record = ((Pair<ItemInfo, Record>) items.get(position)).second;
        // The completed preview wins; the cover preview is used only when that is empty. With
        // neither, the image is left as it is and only a log line is written.
        if (TextUtils.isEmpty(item.Art_complete_preview_l)) {
            if (!TextUtils.isEmpty(item.Art_cover_preview_l)) {
                String url = NetworkHelper.buildApiUrl(item.Art_cover_preview_l);
                GlideHelper.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform()).into(holder.image);
            } else {
                LogUtils.logInfo("luck","no image :"+item.Art_cover_preview_l);
            }
        } else {
            String url = NetworkHelper.buildApiUrl(item.Art_complete_preview_l);
            GlideHelper.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform()).into(holder.image);
        }

        // A count from the clicks info map, keyed by Uuid, overrides the item's own Clicks; with
        // no info or no entry, Clicks is shown.
        PictureClicksInfo clicksInfo = AppDataManager.getInstance().getPictureClicksInfo();
        if(clicksInfo!=null){
            Integer click = clicksInfo.getDatas().get(item.Uuid);
            if(null!=click){
                holder.likesText.setText("" + click);
            }else{
                holder.likesText.setText("" + item.Clicks);
            }
        }else{
            holder.likesText.setText("" + item.Clicks);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by the holder's current position, not the one at bind time.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    onItemClick(pos, (ItemInfo) ((Pair) items.get(pos)).first,
                            (Record) ((Pair) items.get(pos)).second);
            }
        });
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_fav_item, parent, false);
        View layout = itemView.findViewById(R.id.layout);
        // Cell height is a third of the screen width less 6 dp. For example, (1080 - 18) / 3 = 354
        // px at 3 px per dp.
        int width = ScreenUtils.getScreenSize(context).first;
        int actualWidth = (width - DensityUtil.dp2px(context, 6));
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualWidth / 3));
        return new FavoriteViewHolder(itemView);
    }

    public void recycleItem(FavoriteViewHolder holder) {
        // Cancels any Glide load still aimed at the image before the holder is reused.
        if (holder instanceof FavoriteViewHolder)
            Glide.with(context).clear(holder.image);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items == null?0:items.size();
    }

    /**
     * A null Uuid hashes to 0.
     */
    @Override
    public long getItemId(int position) {
        // The picture's uuid gives each item its own id, wherever it moves in the list.
        return Objects.hashCode(((ItemInfo) ((Pair) items.get(position)).first).Uuid);
    }

    /**
     * Replaces the list reference; no change is notified here.
     */
    public void setItems(List items) {
        this.items = items;
        restricted = AppDataManager.getInstance().isPremium();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FavoriteViewHolder)holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Routes to recycleItem, which also calls the superclass method.
        recycleItem((FavoriteViewHolder)holder);
    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView likesText;

        FavoriteViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            likesText = itemView.findViewById(R.id.likes);
        }
    }
}
