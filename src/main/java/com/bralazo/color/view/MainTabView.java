/*
 * Wraps a full-size RecyclerView in a FrameLayout and builds its two-column GridLayoutManager and
 * MixedPaintAdapter in the constructor. Adapter clicks, scroll deltas and the return to idle are
 * forwarded to a single TabListener. The listener may be set at any time, because each forward
 * checks it for null first. setData swaps the adapter's rows and rebinds them, and the scroll
 * helpers all act on the same RecyclerView.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;

import java.util.List;

import app.ui.adapter.MixedPaintAdapter;
import app.ui.adapter.OnItemClickListener;

/**
 * One category's picture grid on the home screen: two columns through MixedPaintAdapter, whose
 * ad and banner slots span the full row. Taps and scrolling are reported to the TabListener.
 */
public class MainTabView extends FrameLayout {

    public interface TabListener {
        void onItemClick(int position, ItemInfo info, Record record);

        void onShowBottomBar();

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    private final RecyclerView recyclerView;
    private final GridLayoutManager layoutManager;
    private final MixedPaintAdapter adapter;
    private TabListener tabListener;

    public MainTabView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new MixedPaintAdapter(context);
        // The grid has two spans, so a span size of 2 from the adapter fills a row and 1 fills
        // half of one.
        layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Asked per adapter position during layout, so the adapter's sizes must match the
                // items it currently holds.
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, ItemInfo info, Record record) {
                if (tabListener != null) {
                    tabListener.onItemClick(position, info, record);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (tabListener != null) {
                    tabListener.onScrolled(view, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // The bottom bar comes back once the grid stops scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && tabListener != null) {
                    tabListener.onShowBottomBar();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setData(List<Pair<ItemInfo, Record>> pairs) {
        adapter.setItems(pairs);
        // Rebinds every row at once, with no per-item change animations.
        adapter.notifyDataSetChanged();
    }

    public void setOnTabListener(TabListener listener) {
        this.tabListener = listener;
    }

    public int getFirstVisibleItemPosition() {
        // Returns RecyclerView.NO_POSITION (-1) when nothing is laid out yet or the list is empty.
        return layoutManager.findFirstVisibleItemPosition();
    }

    public void scrollToPosition(int position) {
        // Jumps straight to the position without animating; smoothScrollToTop below animates
        // instead.
        recyclerView.scrollToPosition(position);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void smoothScrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }
}
