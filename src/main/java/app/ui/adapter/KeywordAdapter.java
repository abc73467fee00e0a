/*
 * Shows a list of keyword strings, each row with its text and a close icon, and reports taps
 * through a KeywordListener. The list given to the constructor is read directly at bind time. The
 * listener field is read only when a tap happens, so setListener works whether it is called before
 * or after rows are bound, and with no listener set taps do nothing.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;

public class KeywordAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList keywords;
    private KeywordListener listener;

    public KeywordAdapter(ArrayList keywords) {
        this.keywords = keywords;
    }

    @Override
    public KeywordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent on the first inflation, so it stays null until a view holder has
        // been created.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_keyword, parent, false);
        return new KeywordHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return keywords == null ? 0 : keywords.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindKeyword((KeywordHolder) holder, position);
    }

    public void bindKeyword(KeywordHolder holder, int position) {
        // Elements must be Strings or this cast throws. The value is captured, so both callbacks
        // report the keyword bound here and not whatever later sits at this position.
        final String keyword = (String) keywords.get(position);

        holder.nameText.setText(keyword);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemove(keyword);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(keyword);
                }
            }
        });
    }

    public void setListener(KeywordListener listener) {
        this.listener = listener;
    }

    public interface KeywordListener {
        void onRemove(String keyword);

        void onClick(String keyword);
    }

    public class KeywordHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView closeButton;

        public KeywordHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            closeButton = itemView.findViewById(R.id.close);
        }
    }
}
