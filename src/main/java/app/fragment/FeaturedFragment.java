/*
 * Shows a vertical list of themes from the app-wide picture data and, for non-premium users, a GIF
 * banner that leads to the subscription screen. setupViews builds the list and its adapter, then
 * fetches the picture data once. onResume redraws the banner and copies the fetched themes into
 * the list before notifying the adapter. The banner is also redrawn whenever the page becomes
 * visible, but only once setupViews has set the initialized flag.
 */
package app.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.FeaturedContentActivity;
import com.bralazo.color.MainActivity;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.qybteck.color.by.number.paint.R;

import app.ui.adapter.BaseGroupAdapter;
import app.ui.adapter.ThemeListAdapter;

import app.util.GifSupport;
import app.util.GlideHelper;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;

public class FeaturedFragment extends BaseFragment {

    /**
     * Raw list read by two paths: refreshThemes refills it, and the item click handler indexes it
     * by the clicked adapter position.
     */
    private List themes = new ArrayList();
    private PictureData pictureData;
    private ThemeListAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout gifContainer;
    private Button closeGifButton;
    private ImageView gifImage;

    /**
     * Lets setUserVisibleHint skip banner work until setupViews has run, since updateGifBanner
     * looks up views from rootView.
     */
    private boolean initialized = false;

    /**
     * Any exception is only logged, so pictureData keeps its earlier value (null on the first
     * call), and refreshThemes then does nothing.
     */
    private void loadPictureData() {
        try {
            pictureData = AppDataManager.getInstance().getPictureData();
        } catch (Exception e) {
            LogUtils.logError("init Collections Error");
        }

    }

    /**
     * Banner views are looked up again on every call. The close button is always hidden. The
     * premium flag is re-read from AppDataManager each time, so a purchase hides the banner on the
     * next resume or page visit.
     */
    private void updateGifBanner() {
        gifContainer = rootView.findViewById(R.id.home_sub_gif_container);
        gifImage = rootView.findViewById(R.id.home_sub_gif_image);
        gifImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openSubscription();
                }
            }
        });
        closeGifButton = rootView.findViewById(R.id.closeGifBtn);
        closeGifButton.setVisibility(View.GONE);
        if (!AppDataManager.getInstance().isPremium()) {
            gifContainer.setVisibility(View.VISIBLE);
            // When the GIF can't be loaded, the container is still shown but no Glide request is
            // made.
            if (GifSupport.canLoad(getActivity())) {
                GlideHelper.with(this)
                        .load("file:///android_asset/gif/home_sub.gif")
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_square)
                                .dontTransform())
                        .into(gifImage);
            }
        } else {
            gifContainer.setVisibility(View.GONE);
        }
    }

    private void refreshThemes() {
        // The list is only replaced after a successful fetch; otherwise it keeps whatever it held
        // before.
        if (pictureData != null && pictureData.isSuccess) {
            this.themes.clear();
            this.themes.addAll(pictureData.Theme);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_featured;
    }

    @Override
    protected void setupViews() {
        recyclerView = rootView.findViewById(R.id.rv_featured);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ThemeListAdapter(getActivity());
        adapter.setItems(themes);
        adapter.setOnRecyclerViewItemClickListener(new BaseGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The list element is cast to ThemeBean, so the list must hold only entries copied
                // from pictureData.Theme.
                FeaturedContentActivity.start(getActivity(), (ThemeBean) themes.get(position));
            }
        });
        recyclerView.setAdapter(adapter);

        initialized = true;
        // The fetched data reaches the list only on the next onResume, through refreshThemes.
        loadPictureData();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logInfo("luckluck", "FeaturedFragment onResume !");
        updateGifBanner();
        refreshThemes();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && initialized) {
            updateGifBanner();
        }
    }
}
