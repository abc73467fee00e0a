/*
 * Holds app-wide state for a picture catalog app as one lazily created instance. It keeps purchase
 * flags (VIP subscription, unlimited steps, ad removal, forced access) that billing callbacks or
 * setters fill in, along with unlock, reward and ad state and cached picture and daily catalog
 * data. init must run first, because many methods read the stored context or billing manager.
 * Persistent values go through PrefsUtils keys, while flags such as vipFlag live only in memory.
 * Catalog lookups walk categories, then the daily list loaded from a JSON file, then themes;
 * sortAndMatch uses this order to pair history records with items, newest first.
 */
package com.bralazo.color;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.reflect.TypeToken;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureClicksInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import app.logging.LogInfo;
import app.util.AnalyticsEvents;
import app.util.DataStore;
import app.util.FileUtils;
import app.util.GsonProvider;
import app.util.LogUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import billing.BillingConnectStateListener;
import billing.BillingManager;
import billing.PurchaseCallback;

import crypto.AesCipher;

import debug.DebugLog;

public class AppDataManager {
    private Context context;
    private String text = "";
    //是否无限步
    private boolean unlimitedSteps=false;
    //是否去广告
    private boolean removeAds=false;
    /**
     * In-memory VIP flag; updateVipFromBilling sets it when billing reports the week, month or
     * year product as owned, and setVip sets it directly.
     */
    private boolean vipFlag = false;
    /**
     * Stays empty until getSubscriptionSku finds an owned subscription product; isSubscribed and
     * getPurchasedSub read it.
     */
    private String purchasedSubSku="";
    /**
     * Caches the result of getAppKey, so decryption happens only while this is empty.
     */
    private String appKey;
    /**
     * getAppKey builds its AES key from this value; with the dots removed it must keep at least 16
     * characters, or substring throws.
     */
    private String packageName = "com.android.example.color.game";
    private BillingManager billing;
    private List adList = new ArrayList();
    String picturePrefix = "";
    private boolean appLoaded = false;
    private boolean rewardFlag = false;
    /**
     * Holds the remaining step count (remain) and the uuid set that isUnlocked checks;
     * setUnlockPic replaces it as a whole.
     */
    private UnlockPicBean unlockPic = new UnlockPicBean();
    /**
     * A separate in-memory set used by isPictureUnlocked, addUnlockedUuid and removeUnlocked; it
     * is not the same set as unlockPic.uuids.
     */
    private HashSet unlockedPictures = new HashSet();
    private PictureData pictureData;
    private NativeAd nativeAd = null;
    private boolean adLoaded = false;
    private PictureClicksInfo pictureClicks;
    private boolean adShown = false;
    private boolean guideShown = false;
    /**
     * getDailyItems fills this lazily from the daily_items file while it is null or empty.
     */
    private List dailyData;
    public static String PRICE_HIGH = "$ 4.99";
    public static String PRICE_LOW = "$1.99";

    /**
     * Returns the holder's instance; the JVM creates it when InstanceHolder is first loaded, so it
     * is constructed once.
     */
    public static AppDataManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setPictureData(PictureData pictureData) {
        this.pictureData = pictureData;
    }

    /**
     * Falls back to DataStore only while the field is null; after that the cached value is
     * returned without reloading, so newer data must be passed in through setPictureData.
     */
    public PictureData getPictureData() {
        if (this.pictureData == null) {
            pictureData = DataStore.getInstance().getPictureData();
        }

        return pictureData;
    }

    /**
     * Stores the context and connects the billing singleton; the listener ignores all three
     * connection events. Call this before methods such as getAppKey, queryPurchases or
     * updateVipFromBilling, which dereference context or billing.
     */
    void init(Context appCtx) {
        this.context = appCtx;
        this.billing = BillingManager.Companion.getInstance();
        this.billing.initialize(appCtx, new BillingConnectStateListener() {
            @Override
            public void onBillingConnected() {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingConnectFailed() {
            }
        });
    }

    /**
     * Guards checkNextDayAchievement so the registration event is sent at most once per stored
     * preferences.
     */
    private boolean hasSentAchievement() {
        return (boolean) PrefsUtils.getValue(getContext(), "has_send_achievement", false);
    }

    private void markAchievementSent() {
        PrefsUtils.putValue(getContext(), "has_send_achievement", true);
    }

    /**
     * Compares the stored version (default 1.0) with the running one and stores the running one on
     * a mismatch. It returns true only on the first call after a change: stored 1.0 and running
     * 1.2 gives true and stores 1.2, and the next call gives false.
     */
    public boolean isVersionChanged(Context context) {
        String versionName = (String) PrefsUtils.getValue(context, "version", "1.0");
        if (!LogInfo.readVersionName(context).equals(versionName)) {
            PrefsUtils.putValue(context, "version", LogInfo.readVersionName(context));
            return true;
        }
        return false;
    }

    public boolean isEditFirstTime() {
        return (boolean) PrefsUtils.getValue(context, "edit_first_time", true);
    }

    /**
     * Checks unlockPic.uuids, not the unlockedPictures set that isPictureUnlocked uses.
     */
    public boolean isUnlocked(String id) {
        return getUnlockPic().uuids.contains(id);
    }

    /**
     * True only for that single site id, and only once the first_complete_level flag has been
     * saved as true.
     */
    public boolean isFlowersFirstComplete(String webSiteId) {
        return "com.qybteck.color.by.number.paint.flowers".equals(webSiteId)
                && (boolean) PrefsUtils.getValue(context, "first_complete_level", false);
    }

    public String getPicturePrefix() {
        return picturePrefix;
    }

    public boolean isAppRated() {
        return (boolean) PrefsUtils.getValue(context, "is_app_rated", false);
    }

    public long getFirstOpenTime() {
        return (long) PrefsUtils.getValue(context, "first_open_app", 0l);
    }

    public String getUnlockInfo() {
        return (String) PrefsUtils.getValue(context, "unlock_info", "");
    }

    /**
     * Empty or null ids are never reported unlocked.
     */
    public boolean isPictureUnlocked(String Uuid) {
        if (!TextUtils.isEmpty(Uuid)) {
            return unlockedPictures.contains(Uuid);
        }

        return false;
    }

    public boolean isRewardGranted() {
        return this.rewardFlag;
    }

    public boolean isLoaded() {
        return appLoaded;
    }

    public boolean isTutorialShown() {
        return this.guideShown;
    }

    public void setTutorialShown(boolean guideShown) {
        this.guideShown = guideShown;
    }

    public UnlockPicBean getUnlockPic() {
        return unlockPic;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean isUnlimitedSteps() {
        LogUtils.log("isUnlimitedSteps: "+ unlimitedSteps);
        return this.unlimitedSteps;
    }
    /**
     * Always returns false, whatever the removeAds flag holds.
     */
    public boolean isRemoveAdsPlaceholder(){
        return false;
    }
    public boolean isRemoveAds() {
        LogUtils.log("isRemoveAds: "+ removeAds);
        return this.removeAds;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }


    /**
     * Static, so every caller of shouldSkipShow shares one last-shown time.
     */
    public static long lastDisplayTime;
    public static boolean adShownFlag;

    /**
     * 与上次展示时间相比时钟未前进时返回 true（跳过），否则记录本次时间并返回 false
     */
    public boolean shouldSkipShow() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: last 5000 and now 5000 give elapsed 0, so the call skips and keeps 5000; now
        // 5300 gives 300, so it stores 5300 and shows. A clock set backwards also gives a
        // non-positive elapsed and skips.
        long elapsed = currentTimeMillis - lastDisplayTime;
        if (elapsed > 0) {
            LogUtils.log("显示时间 cur: " + currentTimeMillis + " last: " + lastDisplayTime + " skip: " + "不跳过");
            lastDisplayTime = currentTimeMillis;
            return false;
        }
        LogUtils.log("显示时间 cur: " + currentTimeMillis + " last: " + lastDisplayTime + " skip: " + "跳过");
        return true;
    }


    public boolean isAdVisible() {
        return adShown;
    }

    /**
     * The opposite of the first_complete_level preference: true until a first level completion has
     * been saved.
     */
    public boolean shouldShowFirstReward() {
        return !(Boolean)
                PrefsUtils.getValue(context, "first_complete_level", false);
    }

    public PictureClicksInfo getPictureClicksInfo() {
        return this.pictureClicks;
    }
    public static int unusedCounter;
    /**
     * Reads the in-memory unlockPic.remain; getBuyRemainSteps reads a separate buy_remain_steps
     * preference instead.
     */
    public int getRemainSteps() {
        return this.unlockPic.remain;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Prefers the device id. When that is empty, it falls back to a random UUID saved under
     * user_id, so later calls return the same value. Either way the result gets the prefix 00, so
     * id abc gives 00abc.
     */
    public String getUserId() {
        String id = ScreenUtils.getDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            String value = (String) PrefsUtils.getValue(context, "user_id", "");
            if (TextUtils.isEmpty(value)) {
                value = UUID.randomUUID().toString();
                PrefsUtils.putValue(context, "user_id", value);
            }
            id = value;
        }

        LogUtils.log("user id(uuid): 00" + id);
        return "00" + id;
    }

    public boolean hasRemainingSteps() {
        return unlockPic.remain > 0;
    }

    public void setRewardGranted(boolean rewardFlag) {
        this.rewardFlag = rewardFlag;
    }

    public int getBuyRemainSteps() {
        return (int) PrefsUtils.getValue(context, "buy_remain_steps", 0);
    }

    /**
     * Removes only from unlockedPictures; unlockPic.uuids is left as it is.
     */
    public void removeUnlocked(String uuid) {
        if (isPictureUnlocked(uuid)) {
            unlockedPictures.remove(uuid);
        }
    }


    /**
     * Returns early once ads are already removed, so this method never turns a true flag off.
     * Otherwise it asks billing about the noads product, and removeAds is written only inside the
     * callback. The closing log shows the flag at that moment, which may come before the callback
     * runs.
     */
    public void updateRemoveAdsFromBilling() {
        LogUtils.logInfo("luck", "000 updateRemoveAds: "+ removeAds);
        if (removeAds) {
            return;
        }

        if (billing != null) {
            final List<String> skus = new ArrayList<>();
            skus.add("com.qybteck.color.by.number.paint.noads");
            billing.isSubscribed(skus, new PurchaseCallback() {
                @Override
                public void onResult(boolean isSubScribed) {
                    AppDataManager.this.removeAds = isSubScribed;

                }
            });
        }

        LogUtils.logInfo("luck", "updateRemoveAds: "+removeAds);

    }
    /**
     * Same pattern as updateRemoveAdsFromBilling, for the infsteps product and the unlimitedSteps
     * flag.
     */
    public void updateUnlimitedStepsFromBilling() {
        LogUtils.log("000 updateUnlimitedSteps: "+ unlimitedSteps);
        if (unlimitedSteps) {
            return;
        }
        if (billing != null) {
            final List<String> skus = new ArrayList<>();
            skus.add("com.qybteck.color.by.number.paint.infsteps");
            billing.isSubscribed(skus, new PurchaseCallback() {
                @Override
                public void onResult(boolean isSubScribed) {
                    AppDataManager.this.unlimitedSteps = isSubScribed;

                }
            });
        }

        LogUtils.log("updateUnlimitedSteps: "+ unlimitedSteps);

    }

    /**
     * Unlike the other two updaters, this tests billing.isReady rather than null and sets vipFlag
     * to false when billing is not ready. Owning any one of the week, month or year products
     * counts as VIP.
     */
    public void updateVipFromBilling() {
        LogUtils.logInfo("luck", "isVip: " + vipFlag);
        if (vipFlag) {
            return;
        }

        if (billing.isReady()) {
            final List<String> skus = new ArrayList<>();
            skus.add("com.qybteck.color.by.number.paint.week");
            skus.add("com.qybteck.color.by.number.paint.month");
            skus.add("com.qybteck.color.by.number.paint.year");
            billing.isSubscribed(skus, new PurchaseCallback() {
                @Override
                public void onResult(boolean isSubScribed) {
                    AppDataManager.this.vipFlag = isSubScribed;
                }
            });
        } else {
            vipFlag = false;
        }

        LogUtils.logInfo("luck", "isVip: " + vipFlag);
    }

    /**
     * Premium users get true and an empty id gets false at once, without touching billing.
     * Otherwise the caller's callback goes to billing.isSubscribed for that one id. The two
     * queryPurchases calls for subs and inapp only log what billing returns and never reach the
     * callback.
     */
    public void queryPurchases(final String id, final PurchaseCallback callback) {
        if (isPremium()) {
            callback.onResult(true);
            return;
        }

        if (TextUtils.isEmpty(id)) {
            callback.onResult(false);
            return;
        }

        final List<String> skus = new ArrayList<>();
        skus.add(id);
        billing.isSubscribed(skus, callback);
        billing.queryPurchases("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                DebugLog.log("onQueryPurchasesResponse: " + billingResult);
                for (Purchase purchase : purchases) {
                    DebugLog.log("SUBS: " + purchase);
                }
            }
        });

        billing.queryPurchases("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                DebugLog.log("onQueryPurchasesResponse: " + billingResult);
                for (Purchase purchase : purchases) {
                    DebugLog.log("InApp: " + purchase);
                }
            }
        });
    }

    /**
     * Delegates to queryPurchases, so premium users get true for any sku.
     */
    public void isProductPurchased(String sku, PurchaseCallback callback) {
        queryPurchases(sku, callback);
    }

    public void setAdList(List adList) {
        this.adList = adList;
    }


    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setDailyItems(List dayList) {
        this.dailyData = dayList;
    }

    public BillingManager getBilling() {
        return this.billing;
    }

    /**
     * Writes the current time only when nothing positive is stored, so the first-open time
     * survives later launches.
     */
    public void recordFirstOpen() {
        long firstOpen = (long) PrefsUtils.getValue(getContext(), "first_open_app", 0L);
        if (firstOpen <= 0) {
            PrefsUtils.putValue(getContext(), "first_open_app", System.currentTimeMillis());
        }
    }

    public void setForceAccess(boolean access) {
        this.forceAccess = access;
    }

    /**
     * forceAccess overrides everything; otherwise VIP or unlimited steps grant premium, and
     * removeAds alone does not.
     */
    public boolean isPremium() {
        return this.forceAccess ? true : this.vipFlag || this.unlimitedSteps;
    }

    public void setPicturePrefix(String picturePrefix) {
        this.picturePrefix = picturePrefix;
    }

    public void setLoaded(boolean appLoaded) {
        this.appLoaded = appLoaded;
    }

    public void setAppRated(boolean rated) {
        PrefsUtils.putValue(context, "is_app_rated", rated);
    }

    public void setRemoveAds(boolean removeAds) {
        this.removeAds = removeAds;
        LogUtils.log("setRemoveAds: "+ removeAds);
    }

    public void setAdVisible(boolean adShown) {
        this.adShown = adShown;
    }

    /**
     * Runs on a new background thread. When ScreenUtils.daysBetween from the first-open time to
     * now is exactly 1, it sends AnalyticsEvents.trackRegistration once and marks that in
     * preferences. A first-open time of 0, or any exception from the date math, skips sending.
     */
    public void checkNextDayAchievement() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long firstOpenTime = AppDataManager.this.getFirstOpenTime();
                if (firstOpenTime > 0) {
                    boolean isNextDay = false;
                    try {
                        Date preDay = new Date(firstOpenTime);
                        Date currentDay = new Date();
                        isNextDay = ScreenUtils.daysBetween(preDay, currentDay) == 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isNextDay) {
                        LogUtils.logInfo("onAchievement", "isNextDayOpen ");
                        if (!AppDataManager.this.hasSentAchievement()) {
                            LogUtils.logInfo("onAchievement", "onAchievement");
                            AppDataManager.this.markAchievementSent();
                            AnalyticsEvents.trackRegistration();
                        }
                    }
                }

                LogUtils.logInfo("onAchievement", "Finish");
            }
        }).start();
    }

    public void setUnlimitedSteps(boolean unlimitedSteps) {
        this.unlimitedSteps = unlimitedSteps;
            LogUtils.log("setUnlimitedSteps: "+ unlimitedSteps);
    }


    public void setUnlockInfo(String unlockInfo) {
        PrefsUtils.putValue(context, "unlock_info", unlockInfo);
    }

    /**
     * When setForceAccess makes this true, isPremium returns true regardless of purchases.
     */
    private boolean forceAccess = false;

    public void setVip(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }
    public void setUnlockPic(UnlockPicBean unlockPic) {
        this.unlockPic = unlockPic;
    }


    /**
     * Holder class: its static field is initialized on first access, which gives lazy creation
     * without explicit locking.
     */
    private abstract static class InstanceHolder {
        private static AppDataManager instance = new AppDataManager();
    }

    /**
     * Ignores empty ids, matching the empty-id rule in isPictureUnlocked.
     */
    public void addUnlockedUuid(String uuid) {
        if (!TextUtils.isEmpty(uuid))
            unlockedPictures.add(uuid);
    }

    /**
     * Loads only while the cache is null or empty: it reads daily_items under the daily path and
     * parses it as a list of ItemInfo. A missing or empty file leaves the cache as it was, so the
     * result can still be null or empty.
     */
    public List getDailyItems() {
        if (this.dailyData == null || this.dailyData.size() == 0) {
            String dailyPath = FileUtils.getDailyPath(AppDataManager.getInstance().getContext());
            File file = new File(dailyPath + "daily_items");
            if (file.exists()) {
                String filecontent = FileUtils.readFile(file.getAbsolutePath());
                if (!TextUtils.isEmpty(filecontent)) {
                    this.dailyData = GsonProvider.getGson().fromJson(filecontent, new TypeToken<List<ItemInfo>>(){}.getType());
                }
            }
        }

        return dailyData;
    }

    // Get info from all themes
    public List getThemeList() {
        // Returns null when neither memory nor DataStore supplies picture data.
        if (getPictureData() != null) {
            return getPictureData().Theme;
        }
        return null;
    }

    /**
     * Searches the category lists first with exact, case-sensitive matching, then the daily items
     * case-insensitively, and returns the first hit or null. uuid must be non-null, and
     * getPictureData must return a value for the category pass.
     */
    public ItemInfo findItemByUuid(String uuid) {
        List<CategoryBean> categories = getPictureData().Category;
        if (categories != null && categories.size() > 0)
            for (CategoryBean category : categories) {
                List<ItemInfo> list = category.getSortList();
                if (list != null && list.size() > 0) {
                    for (ItemInfo item : list) {
                        if (uuid.equals(item.Uuid)) {
                            return item;
                        }
                    }
                }
            }

        // from daily
        List dailyList = getDailyItems();
        if (dailyList != null) {
            for (Object object : dailyList) {
                ItemInfo item = (ItemInfo) object;
                if (uuid.equalsIgnoreCase(item.Uuid)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Sorts records in place, newest modified time first, then pairs each record with its catalog
     * item through matchRecordToItems. The shared uuid list keeps only the first (newest) record
     * per picture: records for x at 200 and x at 100 sort as 200, 100, the first adds x and the
     * second is skipped. Records with no matching item are dropped, and the result holds
     * Pair<ItemInfo, Record> entries.
     */
    public ArrayList sortAndMatch(List records) {
        Collections.sort(records, new Comparator() {
            public int compareRecords(Record r1, Record r2) {
                Long date1 = r1.getModifiedTime();
                Long date2 = r2.getModifiedTime();
                // Comparing date2 to date1 reverses the natural order, so larger (later) times
                // sort first.
                int diff = date2.compareTo(date1);
                if (diff == 0) {
                    diff = date1.compareTo(date2);
                }
                return diff;
            }

            @Override
            public int compare(Object obj1, Object obj2) {
                Record r1 = (Record) obj1;
                Record r2 = (Record) obj2;
                return this.compareRecords(r1,r2);
            }
        });

        ArrayList uuidArrayList = new ArrayList();
        ArrayList dataList = new ArrayList();

        for (int i = 0; i < records.size(); i++) {
            matchRecordToItems((Record) records.get(i), uuidArrayList, dataList);
        }

        return dataList;
    }

    public String getPurchasedSub(){
    return purchasedSubSku;
    }

    /**
     * True once getSubscriptionSku has found a subscription the user already owned.
     */
    public boolean isSubscribed() {
        return !TextUtils.isEmpty(purchasedSubSku);
    }
    /**
     * 查询所有订阅信息，并保存结果
     */
    public String getSubscriptionSku() {
        // Once a sku has been found it is returned without another query.
        if (!TextUtils.isEmpty(purchasedSubSku)) {
            return purchasedSubSku;
        }

        // Only premium users trigger a query. The method returns purchasedSubSku as it stands on
        // return, and the listener updates the field when billing answers, so callers may see an
        // empty string until a later call.
        if (AppDataManager.getInstance().isPremium()) {
            if(billing != null){
                final List skus = new ArrayList();
                skus.add("com.qybteck.color.by.number.paint.week");
                skus.add("com.qybteck.color.by.number.paint.month");
                skus.add("com.qybteck.color.by.number.paint.year");
                getBilling().queryPurchases("subs", new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // Response code 0 is BillingResponseCode.OK in the Play Billing library.
                        if (purchases.size() > 0&&billingResult.getResponseCode()==0) {
                            for (Purchase purchase : purchases) {
                                // Only the first product id is checked. If several purchases
                                // match, the last one in the list wins.
                                if (purchase != null && skus.contains(purchase.getProducts().get(0))) {
                                    purchasedSubSku = (String) purchase.getProducts().get(0);
                                }
                            }
                        }
                    }
                });
            }

        }
        return purchasedSubSku;
    }

    /**
     * Reads the app_net_key resource on every call, but decrypts it only while appKey is empty.
     * The text is Base64-decoded with flag 2 (NO_WRAP), then AES-decrypted with a key made from
     * packageName with its dots removed and cut to its first 16 characters, passed doubled as the
     * first argument and single as the second.
     */
    public String getAppKey() {
        String encryptKey = context.getResources().getString(R.string.app_net_key);
        if(TextUtils.isEmpty(appKey)){
            byte[] keyBytes = Base64.decode(encryptKey, 2);
            String key = packageName.replace(".", "").trim().substring(0, 16);
            keyBytes = AesCipher.decrypt(key + key, key, keyBytes);
            appKey = new String(keyBytes);
        }

        return appKey;
    }

    /**
     * Looks for the record's uuid in three places, in order: category lists (case-sensitive), then
     * daily items and theme lists (both case-insensitive). A uuid already in uuidArrayList is
     * skipped, so each picture is paired once. On a match the pair goes into dataList and the uuid
     * into uuidArrayList.
     */
    private void matchRecordToItems(Record rec, ArrayList uuidArrayList, ArrayList dataList) {
        final String uuid = rec.getUuid();
        boolean found = false;

        List categories = getPictureData().Category;
        if (categories != null && categories.size() > 0)
            for (int i = 0; i < categories.size(); i++) {
                CategoryBean categoryBean = (CategoryBean) categories.get(i);
                List<ItemInfo> infoList = categoryBean.getSortList();
                if (infoList != null && infoList.size() > 0) {
                    for (ItemInfo item : infoList) {
                        if (uuid.equals(item.Uuid) && !uuidArrayList.contains(item.Uuid)) {
                            Pair<ItemInfo, Record> p = new Pair(item, rec);
                            dataList.add(p);
                            found = true;
                            uuidArrayList.add(uuid);
                            // Break leaves only this category's list; later categories still run,
                            // but the uuidArrayList check stops a second add.
                            break;
                        }
                    }
                }
            }

        // Daily
        if (!found) {
            List dailyList = getDailyItems();
            if (dailyList != null) {
                for (Object object : dailyList) {
                    ItemInfo item = (ItemInfo) object;
                    if (uuid.equalsIgnoreCase(item.Uuid) && !uuidArrayList.contains(item.Uuid)) {
                        Pair<ItemInfo, Record> pair = new Pair<>(item, rec);
                        dataList.add(pair);
                        uuidArrayList.add(uuid);
                        // Returning here skips the theme search, because found is not set in this
                        // branch.
                        return;
                    }
                }
            }
        }

        if (!found) {
            // Reads the field directly, so themes are searched only if picture data is already
            // loaded; unlike the category pass, this pass does not fall back to DataStore.
            if (pictureData != null) {
                List<ThemeBean> themeBeans = pictureData.Theme;
                if (themeBeans != null && themeBeans.size() > 0) {
                    for (ThemeBean themeBean : pictureData.Theme) {
                        if (themeBean != null && themeBean.getList() != null && themeBean.getList().size() > 0) {
                            for (ItemInfo item : themeBean.getList()) {
                                if (uuid.equalsIgnoreCase(item.Uuid) && !uuidArrayList.contains(item.Uuid)) {
                                    Pair<ItemInfo, Record> pair = new Pair(item, rec);
                                    dataList.add(pair);
                                    uuidArrayList.add(uuid);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns the Timestamp of the first item in the first category. Null data, or a null or empty
     * list at any level, makes it return 0.
     */
    public long getLatestTimestamp() {
        if (pictureData == null) {
            return 0;
        }
        try {
            return pictureData.Category.get(0).getSortList().get(0).Timestamp;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0l;
    }
}
