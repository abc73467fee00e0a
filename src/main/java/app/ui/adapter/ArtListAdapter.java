/*
 * Shows a grid of artworks, each row pairing an ItemInfo with its Record and choosing for each row
 * whether the cover comes from a saved image path, a local background file or a remote preview.
 * onCreateViewHolder sizes every row from the screen width, onBindViewHolder passes straight to
 * bindArt, and bindArt sets the completion badge, loads the cover and wires a click that reports
 * the row to OnArtClickListener. setItems must supply the list before the RecyclerView asks for a
 * count, because getItemCount reads it directly.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.io.File;
import java.util.List;

import app.util.DensityUtil;
import app.util.FileUtils;
import app.util.GifSupport;
import app.util.GlideHelper;
import app.util.NetworkHelper;
import app.util.ScreenUtils;

public class ArtListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Rows in display order; each Record must be non-null because bindArt reads its fields without
     * a check.
     */
    private List<Pair<ItemInfo, Record>> items;
    private OnArtClickListener listener;
    private RequestOptions glideOptions;

    public ArtListAdapter(Context context) {
        this.context = context;
        this.glideOptions = new RequestOptions()
                // 不缓存到磁盘
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                // 跳过内存缓存
                .skipMemoryCache(true);
    }

    public interface OnArtClickListener {
        void onArtClick(int position, ItemInfo item, Record record);
    }

    class ArtViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private ImageView status;

        ArtViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.image);
            status = view.findViewById(R.id.status);
        }
    }

    /**
     * The first matching cover branch wins, in this order: finished twin art without magic,
     * finished art whose background file exists, finished art with a remote preview, then anything
     * else from the record's image path.
     */
    public void bindArt(ArtViewHolder holder, int position) {
        final ItemInfo item = items.get(position).first;
        final Record record = items.get(position).second;
        // The badge follows the game mode string, compared ignoring case, not isCurrentComplete.
        if ("complete".equalsIgnoreCase(record.getGameMode())) {
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }
        // This file's existence decides the second branch; its path comes from the texture folder
        // plus the item Uuid.
        File gifFile = FileUtils.getBackgroundFile(
                FileUtils.getTextureFolder(context).getAbsolutePath(), item.Uuid);
        boolean isTwin = "twin".equalsIgnoreCase(item.Art_type);
        boolean isTwinWithoutMagic = isTwin && record.getMagic() == 0;

        // A finished twin picture with magic 0 always shows the saved image, even when a
        // background file or preview URL exists.
        if (record.isCurrentComplete() && isTwin && isTwinWithoutMagic) {
            GifSupport.loadPath(record.getImgPath(), holder.cover);
        } else if (record.isCurrentComplete() && gifFile.exists()) {
            if (TextUtils.isEmpty(item.Art_complete_preview_l)) {
                GifSupport.loadFile(gifFile, holder.cover);
            } else {
                String url = NetworkHelper.buildApiUrl(item.Art_complete_preview_l);
                // When canLoad returns false, nothing is loaded into the cover on this bind.
                if (GifSupport.canLoad(context)) {
                    GlideHelper.with(context)
                            .load(url)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.bg_placeholder_square)
                                    .dontTransform()
                            )
                            .into(holder.cover);
                }
            }
        } else if (record.isCurrentComplete() && !TextUtils.isEmpty(item.Art_complete_preview_l)) {
            String url = NetworkHelper.buildApiUrl(item.Art_complete_preview_l);
            if (GifSupport.canLoad(context)) {
                GlideHelper.with(context)
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_square)
                                .dontTransform()
                        )
                        .into(holder.cover);
            }
        } else {
            // Unfinished art shows its saved image path, and an empty path loads nothing.
            String imgPath = record.getImgPath();
            if (!TextUtils.isEmpty(imgPath)) {
                Log.d("Recode","imgPath: " + imgPath);
                GifSupport.loadPath(imgPath, holder.cover);
            }
        }

        // item and record are captured from this bind, while the position is read again at click
        // time so it follows later moves.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION after the row is removed or while an
                // update is pending, so such taps are ignored.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onArtClick(holder.getAdapterPosition(), item, record);
                }
            }
        });
    }

    @Override
    public ArtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_art_itemt, parent, false);
        View layout = view.findViewById(R.id.layout);
        Pair<Integer, Integer> screenSize = ScreenUtils.getScreenSize(parent.getContext());
        int width = screenSize.first;
        // Two columns of equal height: on a 1080 px wide screen at density 3, 24 dp is 72 px, so
        // the height is (1080 - 72) / 2 = 504 px.
        int height = (width - DensityUtil.dpToPx(context,24)) / 2;
        // 设置LayoutParams
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        );
        layout.setLayoutParams(params);
        return new ArtViewHolder(view);
    }

    public void setOnArtClickListener(OnArtClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the given list itself, so later changes by the caller show up here.
     */
    public void setItems(List<Pair<ItemInfo, Record>> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArt((ArtViewHolder) holder, position);
    }
}
