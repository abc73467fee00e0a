/*
 * Shows the user's saved coloring progress as a two-column grid. The grid is reloaded from the
 * database on a background task on every resume, and when the page becomes visible with an empty
 * list. Tapping a tile goes through ArtItemClickListener to an action dialog, whose
 * ArtMenuListener calls back into this fragment to delete, restart or continue a picture. Before a
 * picture is reopened, checkUnlock finds its theme in the cached picture data and asks the billing
 * layer whether that theme is owned. A cached native ad is shown or hidden by ad-removal and
 * premium status.
 */
package app.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.SettingActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.view.CustomDialog;
import com.qybteck.color.by.number.paint.R;

import app.ui.adapter.ArtListAdapter;
import app.ads.AdPreloader;
import app.base.BaseFragment;
import billing.PurchaseCallback;
import app.util.DensityUtil;
import app.util.GifSupport;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtFragment extends BaseFragment {

    private ImageView settingButton;
    private TemplateView adTemplate;

    /**
     * Backing list given to the adapter; loadProgressRecords clears and refills this same object,
     * and setUserVisibleHint reloads only while it is empty.
     */
    private List itemList = new ArrayList<>();
    private List records;

    private RecyclerView recyclerView;
    private ArtListAdapter adapter;
    private TextView emptyView;

    /**
     * Set by ArtItemClickListener when the action dialog opens, and cleared on dialog dismissal or
     * any visibility change, so a second tap cannot stack another dialog.
     */
    boolean menuOpen = false;

    private PictureData pictureData;
    /**
     * Refilled from the cached picture data only when that data reports success; otherwise it
     * keeps its previous contents, and checkUnlock then may find no theme.
     */
    private List themeBeanList = new ArrayList<>();

    interface BooleanCallback {
        void onResult(boolean isOK);
    }

    final void openArtwork(ItemInfo info) {
        SvgActivity.startFreeCollection(getActivity(), info);
    }

    private void loadPictureData() {
        LogUtils.logInfo("rx", "initPictureData");
        pictureData = AppDataManager.getInstance().getPictureData();
        if (pictureData != null && pictureData.isSuccess) {
            themeBeanList.clear();
            themeBeanList.addAll(pictureData.Theme);
        }
    }

    /**
     * Reports through the callback whether the picture with this uuid counts as unlocked. The
     * answer is true when the containing theme's product is purchased, otherwise whatever
     * isFlowersFirstComplete returns for that product, and false at once when no theme lists the
     * uuid. The purchase answer may arrive later, so callers must act only inside the callback.
     */
    final void checkUnlock(String uuid, BooleanCallback callback) {
        // Find the theme that contains the picture
        ThemeBean themeBean = null;
        if (themeBeanList != null) {
            for (ThemeBean theme : (List<ThemeBean>) themeBeanList) {
                // The uuid match ignores case; the break leaves only this inner loop, so if
                // several themes list the same uuid the last one scanned is chosen.
                for (ItemInfo info : theme.getList()) {
                    if (info.Uuid.equalsIgnoreCase(uuid)) {
                        themeBean = theme;
                        break;
                    }
                }
            }
        }
        if (themeBean != null) {
            String productId = themeBean.ProductId;
            AppDataManager.getInstance().queryPurchases(themeBean.ProductId, new PurchaseCallback() {
                @Override
                public void onResult(boolean isPurchased) {
                    if (isPurchased) {
                        callback.onResult(true);
                        return;
                    }
                    boolean flowersCompleted = AppDataManager.getInstance().isFlowersFirstComplete(productId);
                    callback.onResult(flowersCompleted);
                }
            });
        } else {
            callback.onResult(false);
        }
    }

    private void openSettings(View view) {
        SettingActivity.start(getActivity());
    }

    /**
     * Hides the slot for users who removed ads or are premium. Otherwise it shows the cached
     * native ad on a white background when one exists, and either way asks AdPreloader to load
     * another.
     */
    private void showAd() {
        if (AppDataManager.getInstance().isRemoveAds() || AppDataManager.getInstance().isPremium()) {
            adTemplate.setVisibility(View.GONE);
        } else {
            if (AppDataManager.getInstance().getNativeAd() != null) {
                adTemplate.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                adTemplate.setStyles(styles);
                adTemplate.setNativeAd(AppDataManager.getInstance().getNativeAd());
            } else {
                adTemplate.setVisibility(View.GONE);
            }
            AdPreloader.preload(getContext());
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_art_layout;
    }

    @Override
    protected void initViews() {

        loadPictureData();

        recyclerView = rootView.findViewById(R.id.recycleView);

        emptyView = rootView.findViewById(R.id.empty);

        adTemplate = rootView.findViewById(R.id.ads_template);

        settingButton = rootView.findViewById(R.id.iv_setting);
        settingButton.setOnClickListener(view -> openSettings(view));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new ArtListAdapter(getActivity());

        adapter.setItems(itemList);
        int horizontalSpace = DensityUtil.dpToPx(getContext(),8);
        int verticalSpace = DensityUtil.dpToPx(getContext(),8);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                // Even positions are the left column. The left item gets the full gap at the
                // screen edge and half toward the middle, and the right item the reverse. With 8
                // dp at density 2 (16 px), both edges get 16 px and the two 8 px halves meet as 16
                // px in the middle.
                boolean isLeftItem = itemPosition % 2 == 0;
                outRect.left = isLeftItem ? horizontalSpace : horizontalSpace / 2;
                outRect.right = isLeftItem ? horizontalSpace / 2 : horizontalSpace;
                outRect.top = verticalSpace / 2;
                outRect.bottom = verticalSpace / 2;
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setOnArtClickListener(new ArtItemClickListener(this));
    }

    /**
     * Re-adds, via addUnlockedUuid, every uuid in the stored unlock list; it is called right after
     * removeUnlocked, so any uuid still in that list is added back. A null or empty uuid list adds
     * nothing.
     */
    final void restoreUnlocked() {
        UnlockPicBean unlockPic = AppDataManager.getInstance().getUnlockPic();
        if (unlockPic.uuids != null && unlockPic.uuids.size() > 0) {
            for (String uuid : unlockPic.uuids) {
                AppDataManager.getInstance().addUnlockedUuid(uuid);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRecords();
        // The ad is refreshed on resume only while this page is the visible one in the pager.
        if (getUserVisibleHint()) {
            showAd();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any visibility change also clears the dialog guard, not only onDismiss.
        menuOpen = false;
        LogUtils.logDebug("Art fragment setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser) {
            // Records are reloaded here only when nothing is listed yet, whereas onResume reloads
            // every time.
            if (itemList == null || itemList.size() == 0) {
                refreshRecords();
            }
            showAd();
        }
    }

    /**
     * Shows a confirmation dialog with a preview of the record's saved image. Confirming deletes
     * the record, removes the picture's uuid from the unlocked set, re-adds the stored unlocked
     * uuids, then reloads the list. Cancelling only closes the dialog.
     */
    final void showDeleteDialog(final ItemInfo info, final Record record) {
        View chooseView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_my_art_delete, null);
        ImageView imageView = chooseView.findViewById(R.id.image);
        View cancel = chooseView.findViewById(R.id.cancel);
        View delete = chooseView.findViewById(R.id.delete);
        GifSupport.loadPath(record.getImgPath(), imageView);

        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setContentView(chooseView);
        dialog.show();

        cancel.setOnClickListener(v -> dialog.dismiss());
        delete.setOnClickListener(v -> {
            dialog.dismiss();
            GreenDaoManager.getInstance().delete(record);
            AppDataManager.getInstance().removeUnlocked(info.Uuid);
            restoreUnlocked();
            refreshRecords();
        });
    }

    private void refreshRecords() {
        loadProgressRecords();
    }

    final void openArtworkDirect(ItemInfo info) {
        SvgActivity.startFromFragment(this, info);
    }

    /**
     * Loads all progress records on a thread-pool worker and passes them through sortAndMatch to
     * get the items to show. The result is applied on the main thread, and a null record list
     * yields no items.
     */
    public void loadProgressRecords() {
        new AsyncTask<Void, Void, ArrayList>() {

            @Override
            protected ArrayList doInBackground(Void... params) {
                records = GreenDaoManager.getInstance().getAllProgressRecord();
                if (records != null) {
                    return AppDataManager.getInstance().sortAndMatch(records);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList list) {
                super.onPostExecute(list);
                // The list is cleared even when nothing came back; in that case the grid is hidden
                // and the empty view shown, without notifying the adapter.
                itemList.clear();
                if (list != null && list.size() > 0) {
                    itemList.addAll(list);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.setItems(itemList);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
