/*
 * Lists the cover images of one theme's pictures, with a lock drawn over pictures the user cannot
 * open yet. The theme id alone picks the layout for every row: the travel theme gets a taller tile
 * with a caption chosen by picture Uuid, and every other theme gets a feature tile that can be
 * square or taller and can be tinted. The layout flags and the click listener are read only when
 * holders are created, so setHighlighted, setLargeLayout and setOnRecyclerViewItemClickListener
 * must be called before the list first lays out. Loading the cover image itself goes to bindItem
 * in BaseCoverAdapter.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.view.TriangleImageView;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.List;

import app.util.DensityUtil;

public class CoverListAdapter extends BaseCoverAdapter {
    private final Activity activity;
    private final String themeId;
    private final boolean owned;
    /**
     * The adapter's own list; setItems copies entries into it instead of keeping the caller's
     * list.
     */
    List<Pair<ItemInfo, Record>> items = new ArrayList<>();

    private OnCoverClickListener listener;
    /**
     * Read when holders are created, for the background tint and the cover's constellation mode,
     * so changing it later affects only new holders.
     */
    boolean highlighted = false;
    boolean largeLayout = false;
    /**
     * Screen width taken once in the constructor and reused for every tile height.
     */
    private final int screenWidth;

    public CoverListAdapter(Activity activity, String themeId, boolean owned) {
        super(activity);
        this.activity = activity;
        this.themeId = themeId;
        this.owned = owned;
        screenWidth = DensityUtil.getScreenSize(activity).first;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Copies the entries, so later changes to the argument are not seen; a null argument would
     * fail at addAll.
     */
    public void setItems(List<Pair<ItemInfo, Record>> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setLargeLayout(boolean largeLayout) {
        this.largeLayout = largeLayout;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the theme id, so every row of one adapter has the same type.
        if ("com.qybteck.color.by.number.paint.travel".equals(themeId)) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemInfo item = items.get(position).first;
        Record record = items.get(position).second;
        int itemType = getItemViewType(position);
        if (itemType == 2) {
            TravelCoverViewHolder viewHolder = (TravelCoverViewHolder) holder;
            bindItem(viewHolder.cover, record, item);
            // Uuids not listed here leave the caption text as it was.
            switch (item.Uuid) {
                case "e21e9b":
                    viewHolder.name.setText("Fisherman's fortress");
                    break;
                case "2f3d6f":
                    viewHolder.name.setText("Venice");
                    break;
                case "2322ba":
                    viewHolder.name.setText("Colosseum");
                    break;
                case "f4820d":
                    viewHolder.name.setText("Sagrada familia cathedral");
                    break;
                case "e07d34":
                    viewHolder.name.setText("Burg Eltz");
                    break;
                case "3e80bd":
                    viewHolder.name.setText("Old Bagan");
                    break;
                case "6d5e30":
                    viewHolder.name.setText("The Eiffel Tower");
                    break;
                case "827ae6":
                    viewHolder.name.setText("Pyramid of Khafre");
                    break;
                case "874f87":
                    viewHolder.name.setText("Pragser Wildsee");
                    break;
                case "79ba37":
                    viewHolder.name.setText("Gold coast");
                    break;
                case "944e5f":
                    viewHolder.name.setText("Venice night");
                    break;
                case "faf95d":
                    viewHolder.name.setText("Dubai trip");
                    break;
                default:
                    break;
            }
            // The lock is hidden if any one of these holds; && binds tighter than ||, so the null
            // check guards only the progress test. Example: an unowned, not unlocked picture with
            // zero progress in an incomplete theme stays locked.
            if (!(AppDataManager.getInstance().isFlowersFirstComplete(themeId) || owned || AppDataManager.getInstance().isPictureUnlocked(item.Uuid) || record != null && record.getProgressSize() > 0)) {
                viewHolder.lock.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lock.setVisibility(View.GONE);
            }
        } else {
            FeatureCoverViewHolder viewHolder = (FeatureCoverViewHolder) holder;
            bindItem(viewHolder.cover, record, item);
            if (!(AppDataManager.getInstance().isFlowersFirstComplete(themeId) || owned || AppDataManager.getInstance().isPictureUnlocked(item.Uuid) || record != null && record.getProgressSize() > 0)) {
                viewHolder.lock.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lock.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if ("com.qybteck.color.by.number.paint.travel".equals(themeId)) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_travel_cover_item, parent, false);
            View rootView = view.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Travel tiles are 1.25 times the column width: 1080 px wide at density 3 gives (1080
            // - 108) / 2 = 486, then 486 * 1.25 = 607 px.
            layoutParams.height = (int) (((screenWidth - DensityUtil.dpToPx(activity, 36)) / 2) * 1.25f);
            rootView.setLayoutParams(layoutParams);
            viewHolder = new TravelCoverViewHolder(view);
            // The listener is attached only if it was set before this holder was created.
            if (listener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the layout position at click time, not the position this holder
                        // was created at.
                        listener.onItemClick(v, viewHolder.getLayoutPosition());
                    }
                });
            }
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_feature_cover_item, parent, false);
            View rootView = view.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (largeLayout) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The large layout uses a 3:4 ratio: with the same 486 px column, 486 * 1.3333334
                // gives 648 px.
                layoutParams.height = (int) (((screenWidth - DensityUtil.dpToPx(activity, 36)) / 2) * 1.3333334f);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The default feature tile is square, 486 px in the same example.
                layoutParams.height = (screenWidth - DensityUtil.dpToPx(activity, 36)) / 2;
            }
            rootView.setLayoutParams(layoutParams);

            // The highlight tint is fixed on the holder's root view at creation and is not changed
            // when the holder is rebound.
            if (highlighted) {
                rootView.setBackgroundColor(Color.parseColor("#225BD9EC"));
            } else {
                rootView.setBackgroundColor(Color.TRANSPARENT);
            }
            viewHolder = new FeatureCoverViewHolder(view);

            if (listener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, viewHolder.getLayoutPosition());
                    }
                });
            }
        }

        return viewHolder;
    }

    public class FeatureCoverViewHolder extends RecyclerView.ViewHolder {
        private TriangleImageView cover;
        private ImageView lock;

        public FeatureCoverViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_cover);
            lock = view.findViewById(R.id.iv_lock);
            // Reads the adapter's highlighted flag, which is why FeatureCoverViewHolder is an
            // inner class and not static.
            cover.setConstellation(highlighted);
        }
    }

    public class TravelCoverViewHolder extends RecyclerView.ViewHolder {
        private ImageView lock;
        private ImageView cover;
        private TextView name;

        public TravelCoverViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_cover);
            lock = view.findViewById(R.id.iv_lock);
            name = view.findViewById(R.id.item_name);
        }
    }

    public void setOnRecyclerViewItemClickListener(OnCoverClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked item view and its layout position.
     */
    public interface OnCoverClickListener {
        public void onItemClick(View view, int position);
    }
}
