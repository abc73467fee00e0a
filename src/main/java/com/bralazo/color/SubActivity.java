/*
 * Shows a subscription screen with week, month and year plans, fills in their prices, and starts a
 * purchase when the user taps a plan. initView wires every click target and fills all price texts
 * with fixed fallback prices. It then queries the billing client for each plan on a background
 * thread and overwrites the texts as details arrive. A horizontal gallery of fourteen images
 * scrolls slowly to its end while the screen is open. The purchase listener closes the screen
 * after a recorded purchase, and finish uses promptOnExit and the ringName extra to decide whether
 * to set the reward flag in AppDataManager on the way out.
 */
package com.bralazo.color;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.iap.PurchaseHandler;
import com.qybteck.color.by.number.paint.R;

import app.ui.adapter.BaseGroupAdapter;
import app.util.ExternalLinks;

import billing.BillingManager;
import billing.IabDetail;
import billing.IabDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubActivity extends BaseActivity implements View.OnClickListener {

    private View yearView;
    private View monthView;
    private View weekView;

    private TextView yearTitle;
    private TextView yearDesc;
    private TextView monthTitle;
    private TextView monthDesc;
    private TextView weekTitle;
    private TextView weekDesc;
    private TextView ruleText;

    private ImageView closeButton;
    private RecyclerView galleryView;

    /**
     * Starts true and is cleared once the user taps a plan or restore; finish reads it, so leaving
     * after either of those never sets the reward flag.
     */
    private boolean promptOnExit = true;
    /**
     * Read from the "ringName" intent extra in initView; when it is non-empty, finish skips the
     * reward flag whatever promptOnExit holds.
     */
    private String ringName;
    /**
     * Taken from AppDataManager in initView; startPurchase and the three detail queries all go
     * through it.
     */
    private BillingManager billingClient;

    /**
     * Registered on the billing client in initView; only onPurchaseRecorded acts, and the other
     * callbacks do nothing here.
     */
    private PurchaseHandler purchaseListener = new PurchaseHandler() {

        @Override
        public void setStepsUnlocked(boolean unlocked) {
        }

        @Override
        public void onUserCancelled() {
        }

        @Override
        public void onPurchaseRecorded(String itemType, double price, String orderId, String purchaseTime) {
            // When the purchase began from a plan tap on this screen, promptOnExit is already
            // false, so this finish does not set the reward flag.
            finish();
            showToast(getString(R.string.totast_subscription_success));
        }

        @Override
        public void onPicturesUnlocked() {
        }
    };

    /**
     * A null detail is ignored, which keeps whatever showPrices wrote earlier; formatMonthPrices
     * is called twice, once for each of its two strings.
     */
    private void showMonthPrice(IabDetail skuDetails) {
        if (skuDetails != null) {
            String price = formatMonthPrices(skuDetails)[0];
            String s1 = price.split("/")[0];
            SpannableString spannableString = new SpannableString(price);
            // Shrinks the text after the price to 13dp. For "$ 9.99 / Month", s1 is "$ 9.99 " (7
            // chars), so "/ Month" gets the smaller size.
            spannableString.setSpan(new AbsoluteSizeSpan(13, true), s1.length(), price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            monthTitle.setText(spannableString);
            monthDesc.setText(formatMonthPrices(skuDetails)[1]);
        }
    }

    /**
     * initView calls this with three nulls, so each formatter falls back to its fixed price, and
     * the titles show plain, unspanned text until real details arrive.
     */
    private void showPrices(IabDetail weekDetail, IabDetail monthDetail, IabDetail yearDetail) {
        String[] weekResult = formatWeekPrices(weekDetail);
        weekTitle.setText(weekResult[0]);
        weekDesc.setText(weekResult[1]);

        String[] monthResult = formatMonthPrices(monthDetail);
        monthTitle.setText(monthResult[0]);
        monthDesc.setText(monthResult[1]);

        String[] yearResult = formatYearPrices(yearDetail);
        yearTitle.setText(yearResult[0]);
        yearDesc.setText(yearResult[1]);
    }

    /**
     * Shrinks the text the same way as showMonthPrice: for "$ 3.99 / Week" the span starts after
     * "$ 3.99 " (index 7), so "/ Week" is drawn at 13dp.
     */
    private void showWeekPrice(IabDetail skuDetails) {
        if (skuDetails != null) {
            String price = formatWeekPrices(skuDetails)[0];
            String s1 = price.split("/")[0];
            SpannableString spannableString = new SpannableString(price);
            spannableString.setSpan(new AbsoluteSizeSpan(13, true), s1.length(), price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            weekTitle.setText(spannableString);
            weekDesc.setText(formatWeekPrices(skuDetails)[1]);
        }
    }

    /**
     * Unlike week and month, the year title is set as plain text with no smaller-size span.
     */
    private void showYearPrice(IabDetail skuDetails) {
        if (skuDetails != null) {
            String[] prices = formatYearPrices(skuDetails);
            yearTitle.setText(prices[0]);
            yearDesc.setText(prices[1]);
        }
    }

    /**
     * Empty or null ids are dropped, and with no billing client the tap does nothing, yet the
     * caller has already cleared promptOnExit.
     */
    private void startPurchase(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }

        if (billingClient != null) {
            billingClient.purchaseProduct(this, productId, true);
        }
    }

    /**
     * Returns two strings. Index 0 is the price line, such as "$ 9.99 / Month", and index 1 is the
     * auto-renew text built from the AutoSub format with the lowercase month word; a null detail
     * uses the fixed "$ 9.99".
     */
    private String[] formatMonthPrices(IabDetail skuDetails) {
        String price = skuDetails == null ? "$ 9.99" : skuDetails.getPrice();
        String term1 = String.format(Locale.getDefault(), "%s / %s", price, getString(R.string.Month));
        String term2 = String.format(Locale.getDefault(), getString(R.string.AutoSub), getString(R.string.month));
        return new String[]{term1, term2};
    }

    /**
     * Same shape as formatMonthPrices, with a fixed "$ 3.99" for a null detail and the week words.
     */
    private String[] formatWeekPrices(IabDetail skuDetails) {
        String price = skuDetails == null ? "$ 3.99" : skuDetails.getPrice();
        String term1 = String.format(Locale.getDefault(), "%s / %s", price, getString(R.string.Week));
        String term2 = String.format(Locale.getDefault(), getString(R.string.AutoSub), getString(R.string.week));
        return new String[]{term1, term2};
    }

    /**
     * Index 1 joins the free-trial text and the auto-renew text with a bare comma, giving
     * "<trial>,<auto-renew>" with no space.
     */
    private String[] formatYearPrices(IabDetail skuDetails) {
        String price = skuDetails == null ? "$ 49.99" : skuDetails.getPrice();
        String priceText = String.format(Locale.getDefault(), "%s / %s", price, getString(R.string.Year));
        // The trial length goes into the FreeTrial format as the string "3", not as a number.
        String freeTrial = String.format(Locale.getDefault(), getString(R.string.FreeTrial), "3");
        String autoSub = String.format(Locale.getDefault(), getString(R.string.AutoSub), getString(R.string.year));
        String term2 = String.format(Locale.getDefault(), "%s,%s", freeTrial, autoSub);
        return new String[]{priceText, term2};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sub_layout;
    }

    @Override
    protected void initView() {
        yearView = this.findViewById(R.id.year);
        monthView = this.findViewById(R.id.month);
        weekView = this.findViewById(R.id.week);
        yearTitle = this.findViewById(R.id.year_title);
        yearDesc = this.findViewById(R.id.year_desc);
        monthTitle = this.findViewById(R.id.month_title);
        monthDesc = this.findViewById(R.id.month_desc);
        weekTitle = this.findViewById(R.id.week_title);
        weekDesc = this.findViewById(R.id.week_desc);
        ruleText = this.findViewById(R.id.rule_text);
        galleryView = this.findViewById(R.id.rv_gallery);
        closeButton = this.findViewById(R.id.close);
        // The close, restore, plan and three link views all route to onClick, which tells them
        // apart by view id.
        closeButton.setOnClickListener(this);
        this.findViewById(R.id.restore).setOnClickListener(this);
        yearView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        weekView.setOnClickListener(this);
        this.findViewById(R.id.terms_use).setOnClickListener(this);
        this.findViewById(R.id.policy).setOnClickListener(this);
        this.findViewById(R.id.license).setOnClickListener(this);
        ringName = getIntent().getStringExtra("ringName");
        billingClient = AppDataManager.getInstance().getBilling();
        // Set before any purchase can start, so purchase results from this screen reach
        // purchaseListener.
        billingClient.setPurchaseUpdatedListener(purchaseListener);

        // Starts with the fallback year price; the year detail callback replaces it with the real
        // price.
        ruleText.setText(String.format(getString(R.string.sub_rule_detail), "$ 49.99"));

        showPrices(null, null, null);

        // The three queries are issued one after another from this thread. Each callback updates
        // only its own plan and does nothing when its list is null or empty, which leaves the
        // fallback text in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList();
                skuList.add("com.qybteck.color.by.number.paint.week");
                billingClient.querySubDetails(skuList, new IabDetailsResponseListener() {
                    private void applyWeek(IabDetail skuDetails) {
                        showWeekPrice(skuDetails);
                    }

                    @Override
                    public void onDetailsResponse(BillingResult billingResult,
                                                  List<IabDetail> skuDetailsList) {
                        // Only the first entry is used, since each query asks for a single product
                        // id.
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            final IabDetail skuDetails = skuDetailsList.get(0);
                            // runOnUiThread posts the view update to the main thread, where
                            // TextView changes are made.
                            runOnUiThread(() -> applyWeek(skuDetails));
                        }
                    }
                });

                List<String> skuList1 = new ArrayList();
                skuList1.add("com.qybteck.color.by.number.paint.month");
                billingClient.querySubDetails(skuList1, new IabDetailsResponseListener() {
                    private void applyMonth(IabDetail skuDetails) {
                        showMonthPrice(skuDetails);
                    }

                    @Override
                    public void onDetailsResponse(BillingResult billingResult,
                                                  List<IabDetail> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            final IabDetail skuDetails = skuDetailsList.get(0);
                            runOnUiThread(() -> applyMonth(skuDetails));
                        }
                    }
                });

                List<String> skuList2 = new ArrayList();
                skuList2.add("com.qybteck.color.by.number.paint.year");
                billingClient.querySubDetails(skuList2, new IabDetailsResponseListener() {
                    @Override
                    public void onDetailsResponse(BillingResult billingResult,
                                                  List<IabDetail> skuDetailsList) {
                        // Besides the year price, this callback also refreshes the rule text with
                        // the real year price.
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            IabDetail skuDetails = skuDetailsList.get(0);
                            showYearPrice(skuDetails);
                            if (skuDetails != null) {
                                ruleText.setText(String.format(getString(R.string.sub_rule_detail),
                                        skuDetails.getPrice()));
                            }
                        }
                    }
                });
            }
        }).start();


        // Fourteen drawables at indexes 0 to 13; the smoothScrollToPosition(13) below targets the
        // last one.
        final List<Integer> imageIds = new ArrayList<>();
        imageIds.add(R.drawable.sub_1);
        imageIds.add(R.drawable.sub_2);
        imageIds.add(R.drawable.sub_3);
        imageIds.add(R.drawable.sub_4);
        imageIds.add(R.drawable.sub_5);
        imageIds.add(R.drawable.sub_6);
        imageIds.add(R.drawable.sub_7);
        imageIds.add(R.drawable.sub_8);
        imageIds.add(R.drawable.sub_9);
        imageIds.add(R.drawable.sub_10);
        imageIds.add(R.drawable.sub_11);
        imageIds.add(R.drawable.sub_12);
        imageIds.add(R.drawable.sub_13);
        imageIds.add(R.drawable.sub_14);

        // Slow smooth scroll (2 ms per pixel) so the gallery drifts towards the last item
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel, whatever the screen density, so scrolling 1000
                        // px takes about 2000 ms. The default scroller's 25 ms per inch divided by
                        // densityDpi is far faster, about 0.06 ms per pixel at 420 dpi.
                        return 2f;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        galleryView.setLayoutManager(linearLayoutManager);
        // bindView reads the captured imageIds list by position, so the list passed to the adapter
        // and the one read here are the same object.
        galleryView.setAdapter(new BaseGroupAdapter(this, R.layout.item_sub_gallery, imageIds) {
            @Override
            protected void bindView(ViewHolder holder, int position) {
                holder.setImage(R.id.image, imageIds.get(position));
            }
        });
        galleryView.smoothScrollToPosition(13);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Both conditions must hold: the user never tapped a plan or restore, and no ringName
        // extra came in. The close button, back, and the post-purchase finish all pass through
        // here.
        if (promptOnExit && TextUtils.isEmpty(ringName)) {
            AppDataManager.getInstance().setRewardGranted(true);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Activity's default back handling calls finish, so backing out follows the same reward
        // rule as the close button.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.year:
                // Cleared before the purchase starts, so leaving afterwards does not set the
                // reward flag, whether or not the purchase completes.
                promptOnExit = false;
                startPurchase("com.qybteck.color.by.number.paint.year");
                break;
            case R.id.month:
                promptOnExit = false;
                startPurchase("com.qybteck.color.by.number.paint.month");
                break;
            case R.id.week:
                promptOnExit = false;
                startPurchase("com.qybteck.color.by.number.paint.week");
                break;
            case R.id.policy:
                ExternalLinks.openLink(this, getString(R.string.privacy_policy_link));
                break;
            case R.id.terms_use:
                ExternalLinks.openLink(this, getString(R.string.terms_of_use_link));
                break;
            case R.id.license:
                ExternalLinks.openLink(this, getString(R.string.license_link));
                break;
            // Restore asks AppDataManager to refresh VIP state from billing and leaves the screen
            // open.
            case R.id.restore:
                promptOnExit = false;
                AppDataManager.getInstance().updateVipFromBilling();
                break;
        }
    }
}
