/*
 * Gives picture grid subclasses two helpers: onItemClick hands a tap to the listener set through
 * setOnItemClickListener, and bindItem fills a cell's ImageView with its cover, either through
 * Glide from an API url or through GifSupport from a local path or file.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.io.File;

import app.util.FileUtils;
import app.util.GifSupport;
import app.util.GlideHelper;
import app.util.NetworkHelper;

/**
 * Base of the picture grids: forwards cell taps to one listener and loads a picture's cover the
 * way the home screen does (remote cover until coloured, then the saved or completed image).
 */
public abstract class BaseCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context coverContext;
    private OnItemClickListener itemClickListener;

    public BaseCoverAdapter(Context context) {
        this.coverContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Hands a tap to the listener, if one is set.
     */
    public void onItemClick(int position, ItemInfo info, Record record) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, info, record);
        }
    }

    /**
     * Loads the cover of one picture. With no record, no progress or no saved image the remote
     * cover preview shows; a finished twin picture without magic shows its saved image; a finished
     * picture shows the remote completed preview, or its local background file when it has none;
     * otherwise the saved image shows.
     */
    public void bindItem(ImageView view, Record record, ItemInfo info) {
        // If any of these three is missing, no coloured image was saved, so the remote cover is
        // shown.
        if (record == null || record.getProgressSize() == 0 || TextUtils.isEmpty(record.getImgPath())) {
            loadUrl(view, NetworkHelper.buildApiUrl(info.Art_cover_preview_l));
            return;
        }
        File background = FileUtils.getBackgroundFile(
                FileUtils.getTextureFolder(coverContext).getAbsolutePath(), info.Uuid);
        // Only a twin picture with magic 0 counts here; a twin with magic set falls through to the
        // checks below.
        boolean isTwin = "twin".equalsIgnoreCase(info.Art_type) && record.getMagic() == 0;
        // Order matters: a finished twin shows its own saved image even when a remote completed
        // preview exists, and the local background is used only when that remote preview is
        // missing.
        if (record.isCurrentComplete() && isTwin) {
            GifSupport.loadPath(record.getImgPath(), view);
        } else if (record.isCurrentComplete() && background.exists()
                && TextUtils.isEmpty(info.Art_complete_preview_l)) {
            GifSupport.loadFile(background, view);
        } else if (record.isCurrentComplete() && !TextUtils.isEmpty(info.Art_complete_preview_l)) {
            loadUrl(view, NetworkHelper.buildApiUrl(info.Art_complete_preview_l));
        } else {
            GifSupport.loadPath(record.getImgPath(), view);
        }
    }

    private void loadUrl(ImageView view, String url) {
        // When GifSupport.canLoad says no, nothing is requested, and the view keeps whatever it
        // showed before.
        if (GifSupport.canLoad(coverContext)) {
            // dontTransform keeps the image as Glide decodes it, without a scale transform; the
            // square placeholder shows until the image arrives.
            GlideHelper.with(coverContext)
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.bg_placeholder_square)
                            .dontTransform())
                    .into(view);
        }
    }
}
