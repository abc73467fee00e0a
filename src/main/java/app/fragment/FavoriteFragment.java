/*
 * Lists picture categories vertically, read from a JSON file under the items path and parsed into
 * PictureData. The categories are loaded once when the views are built, and the adapter is told to
 * redraw each time the page becomes visible.
 */
package app.fragment;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapter.FavCategoryAdapter;
import data.CollectionLoader;
import app.util.FileUtils;
import app.util.GsonProvider;
import app.util.LogUtils;

import com.bralazo.color.bean.PictureData;
import com.qybteck.color.by.number.paint.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;

public class FavoriteFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private FavCategoryAdapter adapter;
    /**
     * The adapter is built with this list, and loadCollections refills the same object in place
     * before notifying the adapter.
     */
    public List categories = new ArrayList();
    private PictureData pictureData;
    private CollectionLoader loader;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Reads "main_items" appended directly to the items path and parses it with the shared Gson.
     * The categories are replaced only when the parsed data reports success. A missing file keeps
     * any earlier pictureData, and any exception is logged and swallowed, leaving the list as it
     * was.
     */
    private void loadCollections() {
        try {
            String itemsPath = FileUtils.getItemsPath(getContext());
            File menuFile = new File(itemsPath + "main_items");
            if (menuFile.exists()) {
                String json = FileUtils.readFile(menuFile.getAbsolutePath());
                pictureData = GsonProvider.getGson().fromJson(json, PictureData.class);
            }

            if (pictureData != null && pictureData.isSuccess) {
                categories.clear();
                categories.addAll(pictureData.Category);

                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignore) {
            LogUtils.logError("init Collections Error");
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_fav_heart;
    }

    @Override
    protected void initViews() {

        recyclerView = rootView.findViewById(R.id.rv_fav);
        LinearLayoutManager flm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(flm);
        adapter = new FavCategoryAdapter(getActivity(), categories);
        recyclerView.setAdapter(adapter);
        loader = new CollectionLoader(getActivity());
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_items);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The pull-to-refresh handler only clears the refresh indicator after 2000
                        // ms; no data is reloaded here.
                        new Handler()
                                .postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshLayout.setRefreshing(false);
                                            }
                                        },
                                        2000);
                    }
                });
        // Runs after the adapter exists, since a successful load notifies it.
        loadCollections();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can mark the page visible before initViews has created the adapter.
        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
