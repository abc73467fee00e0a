/*
 * Decides what happens when a picture item is tapped: share a finished picture, reopen or open the
 * coloring page, spend an unlock step, show a reward-video unlock dialog, or send the user to the
 * subscription list. Each click entry stores the item in itemInfo, which every later open,
 * download and ad callback reads, so a click must come before those paths. A reward video fires a
 * reward event and a close event in either order, and the two boolean flags let only the second of
 * them open the page. rewardVideoType is static, so it is shared by every instance and marks which
 * flow started the shared callback.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.ads.InterstitialHelper;
import app.ads.RewardHelper;
import app.callback.AdCallback;
import app.dialog.RewardPopup2;
import app.dialog.RewardPopupListener;
import app.svg.SvgDownloadManager;
import billing.BillingManager;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.ShareActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.iap.PurchaseHandler;

public class FunItemClickHelper {
    private String tag = "FunItemClickHelper";
    private Activity activity;
    private ItemInfo itemInfo;
    /**
     * Null for premium users; set in the constructor, or lazily by the click methods for users who
     * are not premium.
     */
    private RewardHelper rewardVideoAd;
    private InterstitialHelper adLoader;
    private AdCallback rewardVideoCallback;
    private BillingManager billingManager;
    // 关闭回调先于奖励回调触发时置位
    private boolean videoRewarded = false;
    // 奖励回调先于关闭回调触发时置位
    private boolean videoClosed = false;


    /**
     * Registers a purchase listener whose handlers all do nothing, so purchases started here
     * change no state in this class. Ad helpers are obtained only where needed: interstitials when
     * the user is neither premium nor ad-free, reward videos when not premium.
     */
    public FunItemClickHelper(Activity activity) {
        this.activity = activity;
        billingManager = AppDataManager.getInstance().getBilling();
        billingManager.setPurchaseUpdatedListener(new PurchaseHandler() {

            @Override
            public void setStepsUnlocked(boolean unlocked) {
            }

            @Override
            public void onPicturesUnlocked() {

            }

            @Override
            public void onUserCancelled() {
            }

            @Override
            public void onPurchaseRecorded(String productId, double priceAmount, String currencyCode, String transactionId) {

            }
        });

        if (!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()) {
            adLoader = InterstitialHelper.getInstance(activity);
        }

        if (!AppDataManager.getInstance().isPremium()) {
            rewardVideoAd = RewardHelper.getInstance(activity);
        }
        // The callback is made for premium users too, as onItemClick may fetch the helper later.
        // 定义激励视频回调事件
        rewardVideoCallback = new AdCallback() {

            // Whichever event arrives second does the work. If onClosed already set videoRewarded,
            // it opens the item for types 1 or 3, then resets the type and flag; otherwise it sets
            // videoClosed for onClosed to finish. Example: buildPreviewDialog sets type 3,
            // onClosed arrives first and sets videoRewarded, then onRewarded sees it true, starts
            // the download, opens the page and sets the type back to 0.
            @Override
            public void onRewarded() {
                Log.d("luck", "mVideoRewarded :" + videoRewarded);
                Log.d("luck", "(itemInfo != null) :" + (itemInfo != null));
                Log.d("luck", "mRewardVideoType : " + rewardVideoType);
                if (videoRewarded) {
                    if (rewardVideoType == 1 || rewardVideoType == 3) {
                        if (itemInfo != null) {
                            recordAndOpen();
                        }
                    }
                    rewardVideoType = 0;
                    videoRewarded = false;
                } else {
                    videoClosed = true;
                }
            }

            // Mirror of onRewarded: finishes the flow if the reward event came first, otherwise
            // leaves videoRewarded for it. A type other than 1 or 3 is still reset to 0, but
            // nothing opens.
            @Override
            public void onClosed() {
                Log.d("luck", "(itemInfo != null) 00000 :" + (itemInfo != null));
                Log.d("luck", "mVideoClosed :" + videoClosed);
                if (videoClosed) {
                    if (rewardVideoType == 1 || rewardVideoType == 3) {
                        if (itemInfo != null) {
                            recordAndOpen();
                        }
                    }
                    rewardVideoType = 0;
                    videoClosed = false;
                } else {
                    videoRewarded = true;
                }
            }
        };
    }

    /**
     * Shows the reward popup for an ad-locked item and returns without showing anything when no
     * reward helper exists, which is the premium case. ready is read once before the popup opens,
     * so it reflects the ad state at that moment only.
     */
    private void showUnlockDialog(String url) {
        if (rewardVideoAd == null) {
            return;
        }
        boolean ready = rewardVideoAd.isReady();
        RewardPopup2 popup = new RewardPopup2(activity);
        popup.setListener(new RewardPopupListener() {
            @Override
            public void onWatch(boolean unlocked) {
                if (unlocked) {
                    // Both flags are cleared first so values left from an earlier video cannot
                    // make this video's first event look like its second.
                    videoClosed = false;
                    videoRewarded = false;
                    // Uses its own callback instead of rewardVideoCallback, so rewardVideoType
                    // plays no part here; the second ad event only opens the page.
                    rewardVideoAd.show(activity, new AdCallback() {

                        @Override
                        public void onRewarded() {
                            Log.d("luck", "mVideoRewarded :" + videoRewarded);
                            Log.d("luck", "(itemInfo != null) :" + (itemInfo != null));
                            if (videoRewarded) {
                                if (itemInfo != null) {
                                    openSvgPage();
                                }
                                videoRewarded = false;
                            } else {
                                videoClosed = true;
                            }
                        }

                        @Override
                        public void onClosed() {
                            Log.d("luck", "(itemInfo != null) 00000 :" + (itemInfo != null));
                            Log.d("luck", "mVideoClosed :" + videoClosed);
                            if (videoClosed) {
                                if (itemInfo != null) {
                                    openSvgPage();
                                }
                                videoClosed = false;
                            } else {
                                videoRewarded = true;
                            }
                        }
                    });
                    // The download is started as soon as show returns, without waiting for either
                    // ad event.
                    SvgDownloadManager.getInstance().start(itemInfo);
                } else {
                    // Declining to watch sends the user to the subscription list.
                    openSubList();
                }
            }

            @Override
            public void onVip(boolean isYearly) {
                // The product id is fixed, and isYearly is not read.
                startPurchase("com.qybteck.color.by.number.paint.year");
            }

            @Override
            public void onRemoveAds() {
                showNoAdsPrompt();
            }
        });
        popup.showVideoPopup(url, ready);
    }

    private void openSubList() {
        Intent intent = new Intent(activity, SubActivity.class);
        intent.putExtra("List_Sub", "");
        activity.startActivity(intent);
    }

    /**
     * Opens the item just as recordAndOpen does. Users who are neither premium nor ad-free also
     * get the ad-visible flag set.
     */
    private void unlockItem() {
        if (!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()) {
            SvgDownloadManager.getInstance().start(itemInfo);
            openSvgPage();
            AppDataManager.getInstance().setAdVisible(true);
        } else {
            recordAndOpen();
        }
    }

    /**
     * Writes no unlock record despite its name: it only starts the SVG download for itemInfo and
     * opens the coloring page, so itemInfo must already be set.
     */
    private void recordAndOpen() {
        SvgDownloadManager.getInstance().start(itemInfo);
        openSvgPage();
    }

    private void openSvgPage() {
        SvgActivity.startSvgActivity(activity, itemInfo);
    }

    private void openSharePage() {
        ShareActivity.startShare(activity, itemInfo);
    }

    /**
     * Starts the ad-removal purchase directly, with purchaseProduct's flag false, instead of
     * showing a prompt; does nothing without a billing manager.
     */
    private void showNoAdsPrompt() {
        if (billingManager != null)
            billingManager.purchaseProduct(activity, "com.qybteck.color.by.number.paint.noads", false);
    }

    /**
     * Null or empty ids are ignored; other ids are purchased with the flag true, unlike the
     * ad-removal purchase.
     */
    private void startPurchase(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        if (billingManager != null)
            billingManager.purchaseProduct(activity, productId, true);
    }

    // 记录解锁图片
    protected void recordUnlock(ItemInfo item) {
        // Adds the uuid to the stored bean's list when that list exists, and to AppDataManager's
        // unlocked set, then saves the bean as JSON. Unlike the iap step path, remain is left
        // unchanged.
        UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPic();
        if (picBean.uuids != null) {
            picBean.uuids.add(item.Uuid);
        }
        AppDataManager.getInstance().addUnlockedUuid(item.Uuid);
        AppDataManager.getInstance().setUnlockInfo(GsonProvider.getGson().toJson(picBean));
    }

    /**
     * Static, so one value is shared by all instances. buildPreviewDialog sets it to 3, and the
     * shared callback opens the item only for 1 or 3.
     */
    private static int rewardVideoType = 0;

    /**
     * Stores item as the current item and shows the VIP preview popup, returning it so the caller
     * can keep or dismiss it. ready is false when no reward helper exists.
     */
    public RewardPopup2 buildPreviewDialog(ItemInfo item, boolean guide, boolean hadAds, ItemClickCallback callback) {
        itemInfo = item;
        String imageUrl = NetworkHelper.buildApiUrl(item.Art_complete_preview_l);
        boolean ready = rewardVideoAd == null ? false : rewardVideoAd.isReady();
        RewardPopup2 popup = new RewardPopup2(activity);
        popup.setListener(new RewardPopupListener() {
            @Override
            public void onWatch(boolean unlocked) {
                if (unlocked) {
                    videoClosed = false;
                    videoRewarded = false;
                    // The type is set to 3 only after show returns. The shared callback reads it
                    // when the second ad event arrives.
                    rewardVideoAd.show(activity, rewardVideoCallback);
                    LogUtils.logInfo("luck", "mRewardVideoType 0000  :  " + rewardVideoType);
                    rewardVideoType = 3;
                    LogUtils.logInfo("luck", "mRewardVideoType 1111  :  " + rewardVideoType);
                    popup.dismiss();
                } else {
                    openSubList();
                }
            }

            @Override
            public void onVip(boolean isYearly) {
                // onVip maps to the caller's onDecline and onBuyNow maps to onAccept; both do
                // nothing when callback is null.
                if (callback != null) {
                    callback.onDecline();
                }
            }

            @Override
            public void onBuyNow() {
                if (callback != null) {
                    callback.onAccept();
                }
            }
        });

        popup.showVipPopup(imageUrl, ready, guide, hadAds);
        return popup;
    }

    /**
     * Branches are tried in order and the first match wins: a finished record opens sharing, a
     * record with progress reopens, premium opens directly, then the item's Android unlock type
     * picks the iap, ad or free path. Example: a non-premium, non-ad-free user taps an unstarted
     * ad item with Unlock_times 2. If RatingHelper.hasSecondQuota() is true, the quota is consumed
     * and the item opens; otherwise the reward dialog appears.
     */
    public void onItemClick(ItemInfo item, Record record) {
        // Fetches the reward helper if the constructor skipped it and the user is not premium now.
        if (rewardVideoAd == null && !AppDataManager.getInstance().isPremium()) {
            rewardVideoAd = RewardHelper.getInstance(activity);
        }

        this.itemInfo = item;
        Log.d("luck", "onItemClick itemInfo:" + itemInfo);
        // Compared case-insensitively below; null or any other value falls through to the free
        // path.
        String unlockType = item.Unlock_type_android;

        if (record != null && record.isCurrentComplete()) {
            openSharePage();
        } else if (record != null && record.getProgressSize() > 0) {
            unlockItem();
        } else if (AppDataManager.getInstance().isPremium()) {
            // 购买会员所有用户不看广告直接解锁
            recordAndOpen();
        } else if ("iap".equalsIgnoreCase(unlockType)) {
            // 消耗品购买Iap收费用户弹窗
            if (AppDataManager.getInstance().isPictureUnlocked(itemInfo.Uuid)) {
                // The picture is already unlocked, so it opens without spending a step.
                if (AppDataManager.getInstance().isRemoveAds()) {
                    recordAndOpen();
                } else {
                    unlockItem();
                }
            } else if (AppDataManager.getInstance().hasRemainingSteps() && !AppDataManager.getInstance().isPictureUnlocked(item.Uuid)) {
                // Spends a step: remain is decremented on the stored bean, the uuid is recorded,
                // and the bean is saved as JSON before the item opens. Example: remain 3 is saved
                // as 2.
                UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPic();
                picBean.remain--;
                if (picBean.uuids != null) {
                    picBean.uuids.add(item.Uuid);
                }
                AppDataManager.getInstance().addUnlockedUuid(item.Uuid);
                AppDataManager.getInstance().setUnlockInfo(GsonProvider.getGson().toJson(picBean));

                if (AppDataManager.getInstance().isRemoveAds()) {
                    recordAndOpen();
                } else {
                    unlockItem();
                }
            } else {
                // No steps are left and the picture is locked, so the user goes to the
                // subscription list.
                openSubList();
            }
        } else if ("ad".equalsIgnoreCase(unlockType)) {
            // Ad-free users open ad-locked items without watching.
            if (AppDataManager.getInstance().isRemoveAds()) {
                recordAndOpen();
            } else if (AppDataManager.getInstance().isPictureUnlocked(item.Uuid)) {
                unlockItem();
            } else if (item.Unlock_times == 1) {
                // Items with Unlock_times 1 check the first quota and consume 10; all other counts
                // check the second quota and consume 20. When the quota check passes, the unlock
                // is recorded and the item opens directly.
                if (RatingHelper.hasFirstQuota()) {
                    RatingHelper.consume(10);
                    // 记录1解锁
                    recordUnlock(item);
                    // 直接解锁
                    recordAndOpen();
                } else {
                    // Without quota, the reward dialog is shown with the large preview image.
                    showUnlockDialog(NetworkHelper.buildApiUrl(item.Art_complete_preview_l));
                }
            } else {
                if (RatingHelper.hasSecondQuota()) {
                    RatingHelper.consume(20);
                    // 记录1解锁
                    recordUnlock(item);
                    // 直接解锁
                    recordAndOpen();
                } else {
                    showUnlockDialog(NetworkHelper.buildApiUrl(item.Art_complete_preview_l));
                }
            }
        } else {
            // Any other unlock type opens without a charge.
            if (AppDataManager.getInstance().isRemoveAds()) {
                recordAndOpen();
            } else {
                unlockItem();
            }
        }
    }

    /**
     * Follows the same decision chain as onItemClick, except that position 0, position 1 or any
     * lower value goes to unlockItem right after the finished-record check. && binds tighter than
     * ||, so the test reads as (record has progress) or position <= 1. Example: an unplayed iap
     * item at position 1 opens without spending a step, while at position 2 it takes the iap path.
     */
    public void onItemClickAt(ItemInfo item, Record record, int position) {
        if (rewardVideoAd == null && !AppDataManager.getInstance().isPremium()) {
            rewardVideoAd = RewardHelper.getInstance(activity);
        }

        this.itemInfo = item;
        Log.d("luck", "onItemClick itemInfo position:" + itemInfo);
        String unlockType = item.Unlock_type_android;

        // 前两个永久免费
        if (record != null && record.isCurrentComplete()) {
            openSharePage();
        } else if (record != null && record.getProgressSize() > 0 || position <= 1) {
            unlockItem();
        } else if (AppDataManager.getInstance().isPremium()) {
            // 购买会员所有用户不看广告直接解锁
            recordAndOpen();
        } else if ("iap".equalsIgnoreCase(unlockType)) {
            // 消耗品购买Iap收费用户弹窗
            if (AppDataManager.getInstance().isPictureUnlocked(itemInfo.Uuid)) {
                if (AppDataManager.getInstance().isRemoveAds()) {
                    recordAndOpen();
                } else {
                    unlockItem();
                }
            } else if (AppDataManager.getInstance().hasRemainingSteps() && !AppDataManager.getInstance().isPictureUnlocked(item.Uuid)) {
                UnlockPicBean picBean = AppDataManager.getInstance().getUnlockPic();
                picBean.remain--;
                if (picBean.uuids != null) {
                    picBean.uuids.add(item.Uuid);
                }
                AppDataManager.getInstance().addUnlockedUuid(item.Uuid);
                AppDataManager.getInstance().setUnlockInfo(GsonProvider.getGson().toJson(picBean));

                if (AppDataManager.getInstance().isRemoveAds()) {
                    recordAndOpen();
                } else {
                    unlockItem();
                }
            } else {
                openSubList();
            }
        } else if ("ad".equalsIgnoreCase(unlockType)) {
            if (AppDataManager.getInstance().isRemoveAds()) {
                recordAndOpen();
            } else if (AppDataManager.getInstance().isPictureUnlocked(item.Uuid)) {
                unlockItem();
            } else if (item.Unlock_times == 1) {
                if (RatingHelper.hasFirstQuota()) {
                    RatingHelper.consume(10);
                    // 记录1解锁
                    recordUnlock(item);
                    // 直接解锁
                    recordAndOpen();
                } else {
                    showUnlockDialog(NetworkHelper.buildApiUrl(item.Art_complete_preview_l));
                }
            } else {
                if (RatingHelper.hasSecondQuota()) {
                    RatingHelper.consume(20);
                    // 记录1解锁
                    recordUnlock(item);
                    // 直接解锁
                    recordAndOpen();
                } else {
                    showUnlockDialog(NetworkHelper.buildApiUrl(item.Art_complete_preview_l));
                }
            }
        } else {
            if (AppDataManager.getInstance().isRemoveAds()) {
                recordAndOpen();
            } else {
                unlockItem();
            }
        }
    }

    /**
     * Receives the preview popup's button choices; buildPreviewDialog decides which button maps to
     * which method.
     */
    public interface ItemClickCallback {
        void onAccept();

        void onDecline();
    }
}
