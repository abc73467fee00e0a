/*
 * Builds the daily pictures grid: the cached daily items are sorted and split by calendar month,
 * with a title row before each new month. Pictures sit two to a row, and rows span as the adapter
 * decides. Whenever the page resumes visible or becomes visible, a background task pairs each
 * picture with its saved progress record, if any, and hands those rows to the adapter. Taps are
 * throttled and need a network connection before reaching FunItemClickHelper. Scrolling drives the
 * host activity's bottom bar, and the stars button either buys a stars product or falls back to a
 * reward ad.
 */
package app.fragment;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.DailyAdapter;
import app.ui.adapter.OnItemClickListener;
import comparator.ItemDateComparator;
import app.util.AnalyticsEvents;
import app.util.DensityUtil;
import app.util.FunItemClickHelper;
import app.util.LogUtils;
import app.util.NetworkHelper;
import app.util.ToastUtils;
import app.util.RatingHelper;

import billing.BillingManager;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.MainActivity;
import com.bralazo.color.bean.DailySortItem;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.iap.PurchaseHandler;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DailyFragment extends Fragment {

    private RecyclerView recyclerView;
    private DailyAdapter adapter;
    /**
     * Null until setupDailyData finds daily items, and refreshList does nothing while it is null;
     * it holds DailySortItem entries for both month titles and pictures.
     */
    private List dailyItems;
    private List records;

    /**
     * Adapter position of the last accepted tap, or -1; when set, the next refresh redraws only
     * that row and then resets it.
     */
    private int updatedPosition = -1;
    private FunItemClickHelper clickHelper;
    private boolean pending = false;

    private LinearLayout starLayout;
    private TextView starCountView;

    private void updateStarCount() {
        int starCount = RatingHelper.getStars(getContext());
        starCountView.setText(String.valueOf(starCount));
    }

    /**
     * When billing is missing or not ready, falls back to the host's reward ad; any exception
     * there, such as a host that is not MainActivity, shows an error toast instead. Otherwise it
     * registers a purchase handler and starts buying the stars product.
     */
    private void onStarsClicked() {
        BillingManager billingManager = AppDataManager.getInstance().getBilling();
        if (billingManager == null || !billingManager.isReady()) {
            try {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.showRewardAd();
            } catch (Exception e) {
                ToastUtils.showShortToast(getContext(), getString(R.string.totast_google_service_error));
            }
        } else {
            PurchaseHandler handler = new PurchaseHandler() {
                @Override
                public void setStepsUnlocked(boolean isUnlocked) {
                }

                // Cancelling the purchase offers the reward ad instead, with the same toast
                // fallback.
                @Override
                public void onUserCancelled() {
                    try {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.showRewardAd();
                    } catch (Exception e) {
                        ToastUtils.showShortToast(getContext(), getString(R.string.totast_google_service_error));
                    }
                }

                @Override
                public void onPurchaseRecorded(String productId, double price, String currencyCode, String order) {
                    // Only this product id credits stars: 100 are added, then the shown count is
                    // read again.
                    if ("com.qybteck.color.by.number.paint.stars".equals(productId)) {
                        RatingHelper.addStars(100);
                        updateStarCount();
                    }
                }

                @Override
                public void onPicturesUnlocked() {
                }
            };
            billingManager.setPurchaseUpdatedListener(handler);
            billingManager.purchaseProduct(getActivity(), "com.qybteck.color.by.number.paint.stars", false);
        }
    }

    /**
     * Linear search of the loaded records for the first uuid match, ignoring case; returns null
     * when nothing matches or no records are loaded.
     */
    private Record findRecord(String uuid) {
        Record target = null;
        if (records != null && records.size() > 0) {
            for (Record r : (List<Record>) records) {
                if (r.getUuid().equalsIgnoreCase(uuid)) {
                    target = r;
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Time in milliseconds of the last accepted tap, used for the 2000 ms throttle.
     */
    private long lastClickTime = 0;

    /**
     * Returns the host as MainActivity or throws a RuntimeException, so callers never receive
     * null.
     */
    private MainActivity requireMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        } else {
            throw new RuntimeException("Can not find host activity");
        }
    }

    /**
     * Sorts the source list in place with ItemDateComparator and rebuilds dailyItems; a null or
     * empty source leaves dailyItems unchanged.
     */
    private void setupDailyData() {
        List itemsList = AppDataManager.getInstance().getDailyItems();
        if (itemsList != null && itemsList.size() > 0) {
            LogUtils.logDebug("setupDailyData: " + itemsList.size());
            Collections.sort(itemsList, new ItemDateComparator());
            dailyItems = new ArrayList<>();
            Calendar currentCal = Calendar.getInstance();
            Calendar lastCal = Calendar.getInstance();
            long lastTs = 0;
            // A month title goes before the first item of each month
            for (int i = 0; i < itemsList.size(); i++) {
                ItemInfo info = (ItemInfo) itemsList.get(i);
                // Multiplied by 1000 to give the milliseconds Calendar works with.
                long curTs = info.Timestamp * 1000L;
                currentCal.setTimeInMillis(curTs);
                // lastTs starts at 0, the epoch, so the first item almost always differs in month
                // and gets a title, which is removed after the loop. For example, items dated 20
                // Mar, 5 Mar and 28 Feb of one year, in that sorted order, give: picture, picture,
                // February title, picture.
                lastCal.setTimeInMillis(lastTs);
                if (currentCal.get(Calendar.YEAR) != lastCal.get(Calendar.YEAR) || currentCal.get(Calendar.MONTH) != lastCal.get(Calendar.MONTH)) {
                    DailySortItem title = new DailySortItem(curTs);
                    dailyItems.add(title);
                    DailySortItem sortItem = new DailySortItem(info);
                    dailyItems.add(sortItem);
                } else {
                    DailySortItem sortItem = new DailySortItem(info);
                    dailyItems.add(sortItem);
                }
                lastTs = curTs;
            }
            // The first entry is a picture rather than a title only when the first item falls in
            // the same local year and month as the epoch.
            DailySortItem firstItem = (DailySortItem) dailyItems.get(0);
            if (firstItem.isTitle()) {
                dailyItems.remove(0);
            }
            LogUtils.logDebug("Actual size: " + dailyItems.size());
        }
    }

    private void onStarClick(View view) {
        AnalyticsEvents.trackAddToCart();
        onStarsClicked();
    }

    /**
     * reachEnd picks onScrollChanged or hideBottomBarBy on the host, and the scroll listener below
     * always passes false; hosts other than MainActivity are ignored.
     */
    private void dispatchScroll(boolean reachEnd, int dy) {
        FragmentActivity act = getActivity();
        if (act instanceof MainActivity) {
            if (reachEnd) {
                ((MainActivity) act).onScrollChanged(dy);
            } else {
                ((MainActivity) act).hideBottomBarBy(dy);
            }
        }
    }

    private void loadRecords() {
        records = GreenDaoManager.getInstance().getAllRecord();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_daily, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (clickHelper == null) {
            clickHelper = new FunItemClickHelper(getActivity());
        }
        if (getUserVisibleHint()) {
            refreshList();
        }
        // starLayout is assigned in onViewCreated, which runs before onResume; premium users get
        // no stars button, and others see the current count.
        if (AppDataManager.getInstance().isPremium()) {
            starLayout.setVisibility(View.GONE);
        } else {
            starLayout.setVisibility(View.VISIBLE);
            updateStarCount();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycleView);
        adapter = new DailyAdapter(getContext());
        adapter.setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, ItemInfo info, Record record) {
                        // Taps are dropped for negative positions, null items, or within 2000 ms
                        // of the last accepted tap. The time and position are stored before the
                        // network check, so an offline tap still starts the 2000 ms window and
                        // marks its row for the next refresh.
                        if (position < 0) return;
                        if (info == null) return;
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime < 2000) return;
                        lastClickTime = now;
                        updatedPosition = position;
                        if (!NetworkHelper.isNetworkAvailable(getContext())) {
                            ToastUtils.showStaticToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                            return;
                        }
                        LogUtils.logInfo("luck", " posiont aaaaa  : " + position);
                        clickHelper.onItemClickAt(info, record, position);
                    }
                });
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(glm);
        int hSpace = DensityUtil.dpToPx(getContext(), 8);
        int vSpace = DensityUtil.dpToPx(getContext(), 8);
        Pair<Integer, Integer> size = DensityUtil.getScreenSize(getContext());
        Integer maxWidth = size.first;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only type 2 items get spacing, and other types get zero offsets. Parity is taken
                // after subtracting countHeaderSlots for this position. For example, with 3 header
                // slots before position 7, actualPos is 4, which is even, so the item gets the
                // left-column offsets: the full gap at the outer edge and half toward the middle.
                int pos = parent.getChildAdapterPosition(view);
                int type = adapter.getItemViewType(pos);
                if (type == 2) {
                    int headerSlots = adapter.countHeaderSlots(pos);
                    int actualPos = pos - headerSlots;
                    boolean isLeftItem = actualPos % 2 == 0;
                    outRect.left = isLeftItem ? hSpace : hSpace / 2;
                    outRect.right = isLeftItem ? hSpace / 2 : hSpace;
                    outRect.top = vSpace / 2;
                    outRect.bottom = vSpace / 2;
                }
            }
        });
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Each scroll step is logged and its dy goes to hideBottomBarBy. The bar
                        // is shown again when scrolling goes idle, and requireMainActivity throws
                        // there if the host is not MainActivity.
                        Log.d("onScrolled", "recyclerView dx: " + dx + " dy: " + dy);
                        dispatchScroll(false, dy);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            MainActivity mainActivity = requireMainActivity();
                            mainActivity.showBottomBar();
                        }
                    }
                });
        recyclerView.setAdapter(adapter);
        // Span sizes come from the adapter per position, so how many columns a title row takes is
        // decided there.
        glm.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return adapter.getSpanSize(position);
                    }
                });
        setupDailyData();
        starLayout = view.findViewById(R.id.ll_star);
        starLayout.setOnClickListener(view1 -> onStarClick(view1));
        starCountView = view.findViewById(R.id.star_count);
    }

    /**
     * On a thread-pool worker, pairs each daily entry with a saved record: titles get null, and
     * pictures get findRecord's match, which may be null. The rows replace the adapter's items on
     * the main thread.
     */
    private void refreshList() {
        if (dailyItems == null) {
            return;
        }

        new AsyncTask<Void, Void, List>() {

            @Override
            protected List doInBackground(Void... voids) {
                loadRecords();
                List rows = new ArrayList<>();
                for (DailySortItem item : (List<DailySortItem>) dailyItems) {
                    if (item.isTitle()) {
                        rows.add(new Pair(item, null));
                        continue;
                    }
                    ItemInfo itemInfo = item.getDailyItem();
                    String uuid = itemInfo.Uuid;
                    Record record = findRecord(uuid);
                    rows.add(new Pair(item, record));
                }
                return rows;
            }

            protected void onPostExecute(List rows) {
                super.onPostExecute(rows);
                adapter.setItems(rows);
                // After a tap only the tapped row is refreshed, and resetting to -1 makes later
                // refreshes redraw everything.
                if (updatedPosition > -1) {
                    LogUtils.logDebug("Daily Fragment updateItem: " + updatedPosition);
                    adapter.refreshItem(updatedPosition);
                } else {
                    LogUtils.logDebug("Daily Fragment notifyDataSetChanged");
                    adapter.notifyDataSetChanged();
                }
                updatedPosition = -1;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshList();
        }
    }
}
