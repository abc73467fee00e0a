/*
 * onCreateViewHolder always builds the innermost holder type, ViewHolder, so the bind chain of
 * bindViewHolder, then convert, then bindView reaches whichever hook a subclass overrides. Holders
 * carry small helpers that look views up by id, and row taps go through the nested listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;

import java.util.List;

import app.util.GlideHelper;

/**
 * List adapter driven by one row layout: every row inflates layoutRes and is filled by the bind
 * hook a subclass overrides (bindViewHolder, convert or bindView; each default hands on to the
 * next). A row tap reaches the listener with the row's position.
 */
public class BaseGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context groupContext;
    private final int layoutRes;
    /**
     * Held as given, not copied, so the row count follows the list's current size.
     */
    private final List data;
    private OnItemClickListener itemClickListener;

    public BaseGroupAdapter(Context context, int layoutRes, List data) {
        this.groupContext = context;
        this.layoutRes = layoutRes;
        this.data = data;
    }

    public void setOnRecyclerViewItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(groupContext).inflate(layoutRes, parent, false);
        // Always a ViewHolder, the most derived holder, so it passes both instanceof checks below
        // and the bind chain reaches bindView.
        return new ViewHolder(groupContext, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds as long as holders come from onCreateViewHolder, which returns only
        // GroupViewHolder subclasses.
        bindViewHolder((GroupViewHolder) holder, position);
        if (itemClickListener != null) {
            // Set again on every bind, replacing the listener a recycled row had; nothing is set
            // while no listener is registered.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than at bind time, because the bound
                    // position can be stale after inserts or removals; a tap that gets
                    // NO_POSITION, as during a removal, is dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }

    /**
     * The first override point; overriding it without calling super skips convert and bindView.
     */
    protected void bindViewHolder(GroupViewHolder holder, int position) {
        if (holder instanceof GroupHolder) {
            convert((GroupHolder) holder, position);
        }
    }

    protected void convert(GroupHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            bindView((ViewHolder) holder, position);
        }
    }

    protected void bindView(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * A row's views, found by id.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        protected final Context context;

        public GroupViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
        }

        /**
         * These helpers look the view up on every call and cast it; an id of another view type
         * throws ClassCastException, and an id not in the row gives a NullPointerException.
         */
        public void setText(int id, String text) {
            ((TextView) itemView.findViewById(id)).setText(text);
        }

        public void setOnClick(int id, View.OnClickListener listener) {
            itemView.findViewById(id).setOnClickListener(listener);
        }

        public RecyclerView getRecyclerView(int id) {
            return itemView.findViewById(id);
        }

        public void setImage(int id, String url) {
            GlideHelper.with(context).load(url).into((ImageView) itemView.findViewById(id));
        }

        /**
         * resId is unboxed, so a null value throws.
         */
        public void setImage(int id, Integer resId) {
            ((ImageView) itemView.findViewById(id)).setImageResource(resId);
        }
    }

    public static class GroupHolder extends GroupViewHolder {
        public GroupHolder(Context context, View itemView) {
            super(context, itemView);
        }
    }

    public static class ViewHolder extends GroupHolder {
        public ViewHolder(Context context, View itemView) {
            super(context, itemView);
        }
    }

    public interface OnItemViewClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Row tap listener. It is also a picture-cell listener, so a subclass may hand one to a
     * picture grid; each caller overrides the form it receives.
     */
    public interface OnItemClickListener extends OnItemViewClickListener, app.ui.adapter.OnItemClickListener {
        /**
         * Both methods are defaults, so the interface has no abstract method and cannot be written
         * as a lambda; callers use an anonymous class. Inside this class the nested name hides the
         * package-level interface, which is why it is referred to by its qualified name.
         */
        @Override
        default void onItemClick(View v, int position) {
        }

        @Override
        default void onItemClick(int position, ItemInfo info, Record record) {
        }
    }
}
