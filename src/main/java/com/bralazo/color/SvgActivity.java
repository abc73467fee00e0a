/*
 * Runs the color-by-number editing screen for one item. It downloads the item's encrypted file or
 * reuses a saved copy, decrypts it, and parses it into SVG path items. Those items are grouped by
 * fill color into a horizontal palette, and blocks get filled by taps, the bucket, tips, the magic
 * reveal or auto-coloring. Rendering is handed to SvgRenderTask and tap hit-testing to
 * SvgFillTask, which report back through onSvgRenderReady and onPointHit; filledIds, the list of
 * filled path keys, is the shared state that these tasks, the palette adapter and SaveRecordTask
 * all read. Rewarded videos gate the paid actions, with pendingAction naming the reward to grant,
 * and progress is written to a Record on pause and on exit before onSaveFinished picks the next
 * screen.
 */
package com.bralazo.color;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.billingclient.api.BillingResult;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SvgAccessor;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.iap.PurchaseHandler;
import com.bralazo.color.svg.PathImageView;
import com.bralazo.color.view.FlipImageView;
import com.bralazo.color.view.NumberProgressBar;
import com.bralazo.color.view.RippleLayout;
import com.qybteck.color.by.number.paint.R;

import app.ads.BannerHelper;
import app.ads.InterstitialHelper;
import app.ads.RewardHelper;
import billing.BillingManager;
import billing.IabDetail;
import billing.IabDetailsResponseListener;
import billing.PurchaseCheckListener;
import app.callback.AdCallback;
import app.dialog.FirstCompleteDialog;
import app.dialog.FirstRewardDialog;
import app.dialog.LoadingDialog;
import app.dialog.RewardPopup;
import app.dialog.RewardPopup2;
import app.dialog.RewardPopupListener;
import app.svg.ColorNumberAdapter;
import app.svg.EditCounter;
import editor.SaveRecordTask;
import app.svg.SvgDownloadManager;
import app.svg.SvgFillTask;
import app.svg.SvgPathItem;
import app.svg.SvgPathRender;
import editor.SvgRenderTask;
import com.github.chrisbanes.photoview.OnViewDragListener;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import app.logging.EventTracker;
import app.logging.LogLevel;
import path.SvgPathBuilder;
import permission.PermissionHelper;
import app.ads.AdPreloader;
import media.MediaStoreUtils;
import app.util.AnalyticsEvents;
import app.util.CryptoUtils;
import app.util.DensityUtil;
import app.util.EventReporter;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.Md5Util;
import app.util.NetworkHelper;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.SoundManager;
import app.util.ToastUtils;
import utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Every button registered in onCreate shares this activity as its click listener, and onClick
 * tells them apart by comparing view references.
 */
public class SvgActivity extends Activity implements View.OnClickListener {

    private static final int HINT_COLOR = Color.parseColor("#bfbfbf");
    // 为 true 时跳过广告门槛
    private static boolean freeMode = false;
    /**
     * Set to true by the first onCreate and never reset in this class, so it stays true for the
     * rest of the process.
     */
    public static boolean hasLaunched = false;

    /**
     * Holds the bucket and tip counts and the VIP state, and also builds groupMap from the block
     * list via groupByKey.
     */
    private EditCounter fillManager;
    BannerHelper bannerAd;
    private GifImageView bucketImage;
    private TextView bucketText;
    LoadingDialog processingDialog;
    private TextView nextButton;
    private TextView numberText;
    RewardPopup noAdsDialog;
    private FrameLayout rootLayout;
    /**
     * Read by onSaveFinished: true sends the user on to the completion or share flow, false only
     * returns RESULT_OK to the caller.
     */
    private boolean saveOnExit;
    private FrameLayout adContainer;
    FirstRewardDialog rewardDialog;
    private LinearLayout bottomActions;
    private View videoTip;
    private View numberTip;
    private View vipTip;
    private ImageView bubbleTip;
    private String leaveText, completeText;
    private InterstitialHelper interstitialHelper;
    private RewardHelper rewardVideo;
    //for the progress view
    private FrameLayout saveLayout;
    private ImageView progressImage;
    private BitmapShader patternShader;
    private TextPaint textPaint;
    private SVG svgDocument;
    private PathImageView svgView;
    private TemplateView adsTemplate;
    private LinearLayout loadLayout;
    private NumberProgressBar numberProgress;
    private ImageView loadingImage;
    private ImageView autoColorButton;
    private BillingManager billingManager;
    private TextView progressText;
    private FrameLayout animTipLayout; // 动画Tip
    private ImageView zoomInButton;
    private TextView animNumberText; // 动画text
    private View backButton;
    AnimatorSet tipAnimator;
    private SoundManager soundManager;
    RippleLayout rippleLayout;
    private boolean shockEnabled;
    FlipImageView magicFlipView;
    /**
     * binFilePath is cacheDir/uuid.bin; onDestroy deletes that file when the screen closes before
     * the image finished loading.
     */
    private String cacheDir, binFileName, binFilePath;
    /**
     * Kept so playMagicFill can parse the same decrypted file a second time, this time with the
     * background bitmap.
     */
    File decodedFile;
    /**
     * Maps a color key (the decimal color string made by toSvgBean) to a CopyOnWriteArrayList of
     * the SvgPathItems with that fill; its key order gives the palette order.
     */
    private LinkedHashMap groupMap;
    private boolean isPremium;
    private RecyclerView recycleView;
    private long startTime;
    private ColorNumberAdapter paletteAdapter;
    private Record record;
    private ItemInfo itemInfo;
    /**
     * Allows exactly one automatic re-download, either after a decrypt that yields an empty string
     * or after a finish event that does not match this item; the second failure finishes the
     * screen.
     */
    private boolean retryAllowed = true;
    /**
     * Color keys in palette order. setupPalette drops fully filled colors from this same list, and
     * autoFillAll removes its head after each round.
     */
    private ArrayList groupNames = new ArrayList<>();
    /**
     * Palette position of the selected color; -1 means nothing is selected yet, and
     * scrollToSelected then does nothing.
     */
    private int selectedPosition = -1;
    /**
     * Keys of the filled path items. Every add path checks contains first, so a key appears at
     * most once; the list is stored in Record.svgProgress by saveProgress.
     */
    private ArrayList filledIds = new ArrayList<>();
    /**
     * Points at the very list stored in groupMap for the selected color, not a copy, so clearing
     * it in onItemCompleted also empties that group in groupMap.
     */
    private CopyOnWriteArrayList<SvgPathItem> selectedBeans = new CopyOnWriteArrayList<>();
    /**
     * True once parsing produced at least one block. It gates saving in onPause, re-rendering in
     * onResume and the save-on-back path in onBackPressed.
     */
    private boolean svgLoaded = false;
    /**
     * Set after the parse is posted. While it is false, onDestroy cancels the download and deletes
     * the partial bin file.
     */
    private boolean imageReady = false;
    private boolean unlocked = false;
    // 奖励已发放，等待广告关闭
    private boolean pendingBeforeAd = false;
    // 广告已关闭，等待奖励回调
    private boolean pendingAfterAd = false;
    /**
     * Reward to grant when a rewarded video completes: 1 adds one tip, 2 adds two tips, 3 adds one
     * bucket, 4 plays the magic fill, 7 saves or downloads the picture, 8 auto-colors every block;
     * 0 means none is pending.
     */
    private int pendingAction = 0;
    /**
     * Set just before finish in onSaveFinished, so the onPause that follows does not start a
     * second save.
     */
    private boolean exiting = false;
    /**
     * Path items collected from top-level groups with id "blocks". These are the fillable regions,
     * and the list size is the total used for progress and completion.
     */
    private ArrayList blockList = new ArrayList<>();
    /**
     * Path items from every other top-level group; they are handed to the render and save tasks
     * but are never fillable.
     */
    private ArrayList otherList = new ArrayList<>();
    /**
     * Keeps a second no-ads dialog from opening while one is shown; the dialog's onClose clears
     * it.
     */
    private boolean noAdsDialogShowing = false;
    int screenWidth = 0;
    int screenHeight = 0;
    String errorMessage = "";
    private boolean fromFeatured = false;
    private int gapCount = 0;
    /**
     * Read from the "free_collection" intent extra that startFreeCollection sets. It hides the
     * bubble tip and lets the loading layer close as soon as the first render arrives.
     */
    private boolean freeCollection = false;

    /**
     * A rewarded video's close and reward events may arrive in either order. Whichever comes first
     * only raises a flag, and the second one posts the grant for pendingAction after 200 ms.
     * Example: onRewarded first finds pendingAfterAd false and sets pendingBeforeAd; the later
     * onAdClosed sees that flag and grants.
     */
    AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdClosed() {
            // The reward already arrived, so the close event is the second of the pair and
            // performs the grant.
            if (pendingBeforeAd) {
                // Posting on rippleLayout's handler runs the grant on the UI thread after 200 ms,
                // once the ad screen has gone.
                rippleLayout.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 switch (pendingAction) {
                                                     case 1:
                                                         showNumberAnimation("1");
                                                         fillManager.addTips(1);
                                                         break;
                                                     case 2:
                                                         showNumberAnimation("2");
                                                         fillManager.addTips(2);
                                                         break;
                                                     case 3:
                                                         fillManager.addBuckets(1);
                                                         break;
                                                     case 4:
                                                         playMagicFill();
                                                         break;
                                                     case 7:
                                                         AnalyticsEvents.trackLevelComplete("download : " + itemInfo.Uuid);
                                                         saveOrDownload();
                                                         break;
                                                     case 8://auto complete
                                                         AnalyticsEvents.trackLevelComplete("auto color : " + itemInfo.Uuid);
                                                         processingDialog = new LoadingDialog(SvgActivity.this);
                                                         processingDialog.showInfoWithSmallAd("Processing...");
                                                         autoFillAll();
                                                         break;
                                                 }
                                                 // The code is reset and the tip and bucket views are
                                                 // redrawn, so the counts that addTips or addBuckets
                                                 // just raised show up and a later event does not
                                                 // grant again.
                                                 pendingAction = 0;
                                                 updateTipViews();
                                                 updateBucketView();
                                                 pendingBeforeAd = false;
                                             }
                                         },
                        200
                );
                // Cleared right away as well as inside the runnable, so a repeated close cannot
                // post a second grant before the first one runs.
                pendingBeforeAd = false;
            } else {
                // No reward has arrived yet, so the close is recorded and onRewarded performs the
                // grant when it comes.
                pendingAfterAd = true;
            }
            // Back navigation is allowed again after any ad close; autoFillAll lowers this flag
            // while it works.
            canLeave = true;
        }

        @Override
        public void onAdFailed() {
            super.onAdFailed();
            // A failed ad grants nothing but still lets the user leave.
            canLeave = true;
        }

        @Override
        public void onRewarded() {
            // The close already arrived, so the reward event is the second of the pair and
            // performs the grant.
            if (pendingAfterAd) {
                rippleLayout.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 switch (pendingAction) {
                                                     case 1:
                                                         showNumberAnimation("1");
                                                         fillManager.addTips(1);
                                                         break;
                                                     case 2:
                                                         showNumberAnimation("2");
                                                         fillManager.addTips(2);
                                                         break;
                                                     case 3:
                                                         fillManager.addBuckets(1);
                                                         break;
                                                     case 4:
                                                         playMagicFill();
                                                         break;
                                                     case 7:
                                                         AnalyticsEvents.trackLevelComplete("download : " + itemInfo.Uuid);
                                                         saveOrDownload();
                                                         break;
                                                     case 8://auto complete
                                                         AnalyticsEvents.trackLevelComplete("auto color : " + itemInfo.Uuid);
                                                         processingDialog = new LoadingDialog(SvgActivity.this);
                                                         processingDialog.showInfoWithSmallAd("Processing...");
                                                         autoFillAll();
                                                         break;
                                                 }
                                                 pendingAction = 0;
                                                 updateTipViews();
                                                 updateBucketView();
                                                 pendingBeforeAd = false;
                                             }
                                         },
                        200
                );
                // Only the flag that led here is cleared; the runnable clears pendingBeforeAd when
                // it runs.
                pendingAfterAd = false;
            } else {
                // The reward came before the close, so the flag is raised and onAdClosed performs
                // the grant.
                pendingBeforeAd = true;
            }
        }
    };

    /**
     * Receives download events for all items from the shared SvgDownloadManager, so every callback
     * first compares the uuid against this screen's item.
     */
    private SvgDownloadManager.DownloadListener downloadListener = new SvgDownloadManager.DownloadListener() {
        @Override
        public void onProgress(String uuid, int progress) {
            if (uuid.equals(itemInfo.Uuid)) {
                runOnUiThread(() -> {
                });
            }
        }

        @Override
        public void onFinished(String uuid, String error) {
            // Stored before the uuid check, so it holds the error of the latest finish event even
            // when that event belonged to another item.
            errorMessage = error;
            // A finish event for this item loads the file. An empty uuid or another item's uuid
            // leads to the single allowed retry, and after that to a network-error toast and
            // finish.
            if (!TextUtils.isEmpty(uuid) && uuid.equals(itemInfo.Uuid)) {
                loadDownloadedFile();
            } else {
                runOnUiThread(() -> {
                    if (retryAllowed) {
                        // The listener is removed and then added back by startDownload, so it is
                        // registered once rather than twice before the download is restarted.
                        SvgDownloadManager.getInstance().removeListener(downloadListener);
                        startDownload(); // 弹出下载进度框
                        retryAllowed = false;
                        SvgDownloadManager.getInstance().start(itemInfo);
                    } else {
                        ToastUtils.showStaticToast(getString(R.string.NetworkErrorToast), Toast.LENGTH_SHORT);
                        finish();
                    }
                });
            }
        }
    };

    Bitmap decodedBitmap = null;
    Picture picture = null;
    private boolean tapEnabled = false;
    private boolean tipHidden = false;
    boolean savedSuccess = false;
    int fillIndex = 0;
    boolean canLeave = true;

    /**
     * Loads the item once its file is on disk. "svg" items are parsed straight from the downloaded
     * file. Other items are a zip holding an encrypted path file and an encrypted background
     * image: the zip is extracted, the background is decrypted into decodedBitmap, and the path
     * file is parsed. The listener is removed first, so later download events are ignored.
     */
    private void loadDownloadedFile() {
        SvgDownloadManager.getInstance().removeListener(downloadListener);
        if ("svg".equals(itemInfo.Art_type)) {
            // runOnUiThread runs at once when the caller is already on the UI thread, as in the
            // call from onCreate through initFilePaths, and posts to it otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    File file = SvgDownloadManager.getFile(itemInfo.Uuid);
                    loadSvgFromFile(file);
                    imageReady = true;
                }
            });
        } else {
            LogUtils.logDebug("handleDownloadFile");
            File textureDir = FileUtils.getTextureFolder(this);

            // Extraction is skipped when the item's files are already present in the texture
            // folder.
            if (!FileUtils.isItemDownloaded(itemInfo)) {
                File zipFile = SvgDownloadManager.getFile(itemInfo.Uuid);
                try {
                    // 缺少文件时才解压，并输出日志
                    List<File> fileList = ZipUtils.unzip(zipFile, textureDir);
                    // The extracted entries are only logged; the files that follow are found by
                    // uuid through FileUtils, not taken from this list.
                    if (fileList != null && fileList.size() > 0) {
                        for (File file : fileList) {
                            LogUtils.logDebug("File List: " + file.getAbsolutePath());
                        }
                    } else {
                        LogUtils.logDebug("File List is empty");
                    }

                } catch (IOException e) {

                    // The report carries the zip's md5 and size together with the exception
                    // message, so a corrupt or partial download can be told apart from an
                    // extraction error.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("uuid", itemInfo.Uuid);
                        jsonObject.put("md5", Md5Util.fileMd5(zipFile));
                        jsonObject.put("size", ScreenUtils.getFileSize(zipFile));
                        jsonObject.put("class", "SvgActivity");
                        jsonObject.put("msg", e.getMessage());
                    } catch (JSONException je) {

                    }

                    EventReporter.reportTypedEvent(LogLevel.ERROR, "unzip_failed", jsonObject);
                    runOnUiThread(() -> showUnknownError());
                    // finish is called at once from this thread, while the toast is posted to the
                    // UI thread; return skips the decrypt and parse steps.
                    finish();
                    return;
                }
            }

            String uuid = itemInfo.Uuid;
            String texturePath = textureDir.getAbsolutePath();
            // The path file and the background file both sit in the texture folder and are found
            // by uuid.
            decodedFile = FileUtils.getBinFile(texturePath, uuid);
            File backgroundFile = FileUtils.getBackgroundFile(texturePath, uuid);
            // Any exception leaves decodedBitmap null. The item is then parsed with no background,
            // saveProgress and refreshSvgView treat it as not transparent, and renderPreview draws
            // the SVG picture instead of the bitmap.
            try {
                byte[] decrypted = CryptoUtils.decryptToBytes(ScreenUtils.readBytes(backgroundFile));
                decodedBitmap = BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length);
            } catch (Exception e) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uuid", itemInfo.Uuid);
                    jsonObject.put("md5", Md5Util.fileMd5(backgroundFile));
                    jsonObject.put("size", ScreenUtils.getFileSize(backgroundFile));
                    jsonObject.put("class", "SvgActivity");
                    jsonObject.put("msg", e.getMessage());
                } catch (JSONException je) {

                }
                EventReporter.reportTypedEvent(LogLevel.ERROR, "dec_image_failed", jsonObject);
            } catch (OutOfMemoryError oom) {
                // The bitmap is released and the field cleared, so later code sees the same
                // no-background state as after a decode failure.
                if (decodedBitmap != null) {
                    decodedBitmap.recycle();
                    decodedBitmap = null;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uuid", itemInfo.Uuid);
                    jsonObject.put("class", "SvgActivity");
                } catch (JSONException je) {

                }
                EventReporter.reportTypedEvent(LogLevel.ERROR, "dec_image_oom", jsonObject);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A twin item whose magic has not been used yet is shown without its
                    // background bitmap. playMagicFill parses the file again with the bitmap and
                    // then sets magic to 1, so later opens take the else branch.
                    if ("twin".equalsIgnoreCase(itemInfo.Art_type)
                            && record.getMagic() == 0) {
                        parseSvgFile(decodedFile, null);
                    } else {
                        parseSvgFile(decodedFile, decodedBitmap);
                    }
                    imageReady = true;
                }
            });
        }
    }

    /**
     * svgView may be null while the screen is being torn down, and then no background picture is
     * reported.
     */
    private boolean hasBgPicture() {
        return svgView != null && svgView.hasBgPicture();
    }

    /**
     * Called once from onCreate. It loads a banner only for users who are not VIP, and shows the
     * bubble tip and auto-color button only while a rewarded video is ready; initRewardVideo must
     * run first because the else branch reads rewardVideo.
     */
    private void setupAdsAndTips() {

        leaveText = getString(R.string.inter_leave);
        completeText = getString(R.string.inter_complete);

        if (fillManager.isVip()) {
            adContainer.setVisibility(View.GONE);
        } else {
            if (bannerAd == null) {
                bannerAd = new BannerHelper();
            }
            bannerAd.loadBanner(this, adContainer);
        }
        initRewardVideo();
        initInterstitialAd();

        // Premium users, unlimited steps, free collections and unlocked items never see the bubble
        // tip.
        if (isPremium || AppDataManager.getInstance().isUnlimitedSteps() || freeCollection || isUnlocked()) {
            bubbleTip.setVisibility(View.GONE);
        } else {
            bubbleTip.setVisibility(rewardVideo.isReady() ? View.VISIBLE : View.GONE);
            autoColorButton.setVisibility(rewardVideo.isReady() ? View.VISIBLE : View.GONE);//取决于广告
        }
    }

    /**
     * The interstitial helper is created only for users without premium and without ad removal;
     * otherwise it stays null and onResume never shows an interstitial.
     */
    private void initInterstitialAd() {
        if (!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()) {
            if (interstitialHelper == null) {
                interstitialHelper = InterstitialHelper.getInstance(this);
            }
        }
    }

    /**
     * Receives groupNames itself, not a copy, so removing a finished color here also removes it
     * from groupNames. Example: a color whose group has three items with all three keys in
     * filledIds gives filledCount 3 equal to size 3, and the color is dropped. List.remove returns
     * false for a key already removed, so repeating this for each filled block of the same color
     * is harmless.
     */
    private void setupPalette(ArrayList colors) {
        for (Object bean : blockList) {
            SvgPathItem pathBean = (SvgPathItem) bean;
            String key = pathBean.getKey();
            String color = pathBean.getColor();
            // 已填充的块所在颜色组全部完成时，从色板移除
            if (filledIds.contains(key)) {
                CopyOnWriteArrayList items = (CopyOnWriteArrayList) groupMap.get(color);
                if (items != null) {
                    int filledCount = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (filledIds.contains(((SvgPathItem) items.get(i)).getKey())) {
                            filledCount++;
                        }
                    }
                    if (filledCount == items.size()) {
                        colors.remove(pathBean.getColor());
                    }
                }
            }
        }

        // A new adapter is built each time the file is parsed, so a second parse from
        // playMagicFill replaces the palette instead of adding to it.
        paletteAdapter = new ColorNumberAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recycleView.setLayoutManager(layoutManager);
        paletteAdapter.setData(colors, groupMap);
        paletteAdapter.setFinishedKeys(filledIds);
        recycleView.setAdapter(paletteAdapter);
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, the notifyItemChanged calls from scrollToSelected redraw a
        // row in place rather than cross-fading it.
        itemAnimator.setSupportsChangeAnimations(false);
        recycleView.setItemAnimator(itemAnimator);
        // The listener is removed by saveProgressAndExit, so selections made while the final save
        // runs change nothing.
        paletteAdapter.setPositionChangedListener(new ColorNumberAdapter.PositionListener() {
            @Override
            public void onItemSelected(int index, String id) {
                // The selected group becomes the target for bucket fills, taps, Next and tips, and
                // the re-render highlights its items.
                selectedPosition = index;
                selectedBeans = (CopyOnWriteArrayList) groupMap.get(id);

                LogUtils.logInfo("SvgActivity", "完成一组进行高亮色");
                refreshSvgView();
                // Next restarts from the first item of the new group.
                fillIndex = 0;
            }

            @Override
            public void onItemCompleted(int index) {
                // Clearing this shared list also empties the color's entry in groupMap, so later
                // fills on this color find nothing to add.
                selectedBeans.clear();
                // While animating is true, onFillSelected ignores the bucket until the row has
                // been removed 500 ms later.
                paletteAdapter.setAnimating(true);
                recycleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed step is skipped when the screen is finishing, so sound and
                        // adapter changes do not touch a closing activity.
                        if (isFinishing()) {
                            return;
                        }
                        soundManager.playSuccessSound();
                        vibrateIfEnabled();
                        paletteAdapter.removeItem(index);
                        paletteAdapter.setAnimating(false);

                    }
                }, 500);

                fillIndex = 0;
            }
        });
        //直接选中第一个方便操作
        paletteAdapter.select(0);
    }

    /**
     * Premium users get no rewarded video, so rewardVideo stays null for them. The helper is a
     * shared instance, and the listener set here is removed in onDestroy.
     */
    private void initRewardVideo() {

        if (isPremium) {
            return;
        }
        if (rewardVideo == null) {
            rewardVideo = RewardHelper.getInstance(this);

            rewardVideo.setListener(new AdCallback() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    // Readiness is read again on each load, so the bubble tip and auto-color
                    // button follow the current ad.
                    boolean isReady = rewardVideo.isReady();
                    bubbleTip.setVisibility(isReady ? View.VISIBLE : View.GONE);
                    autoColorButton.setVisibility(isReady ? View.VISIBLE : View.GONE);//取决于广告
                }
            });
        }
    }

    /**
     * Zoom runs from 1x to 12x with a middle level of 2x. Taps both on and off the picture are
     * passed to fillAtPoint as fractions of the picture, and every zoom or drag updates the
     * reset-zoom button.
     */
    private void setupPhotoView() {
        svgView.setScaleLevels(1.0f, 2.0f, 12.0f);
        svgView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                LogUtils.logInfo("rx", x + "," + y);
                fillAtPoint(x, y);
            }
        });

        svgView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView, float x, float y) {
                LogUtils.logInfo("rx", "out:" + x + "," + y);
                fillAtPoint(x, y);
            }
        });
        svgView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                updateZoomButton();
            }
        });

        svgView.setOnViewDragListener(new OnViewDragListener() {
            @Override
            public void onDrag(float deltaX, float deltaY) {
                updateZoomButton();
            }
        });
        // The magic button appears for a twin item whose magic is unused once at least 30% of the
        // blocks are filled; for example, 36 of 120 gives 0.3 and the button shows.
        // checkCompletion repeats this test after each fill.
        if ("twin".equalsIgnoreCase(itemInfo.Art_type)
                && record.getMagic() == 0 && filledIds.size() > 0) {
            float progress = filledIds.size() * 1f / blockList.size();
            // 显示按钮
            if (progress >= 0.3) {
                magicFlipView.setVisibility(View.VISIBLE);
                magicFlipView.startFlip();
            }
        }
    }

    private boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Runs after storage permission is granted and makes the same GIF or rendered-bitmap choice as
     * checkStoragePermissionAndSave.
     */
    private void onPermissionGranted(boolean gif, List data) {
        if (gif) {
            downloadGif(NetworkHelper.buildApiUrl(itemInfo.Art_complete_preview_l));
        } else {
            showSavingDialog();
            savedSuccess = FileUtils.saveBitmapToGallery(renderPreview(decodedBitmap), this);
        }
    }

    private void onPermissionDenied(List data) {
        ToastUtils.showStaticToast(getString(R.string.exception_no_permission),
                Toast.LENGTH_SHORT);
    }

    private void showUnknownError() {
        ToastUtils.showStaticToast(getString(R.string.unknown_error), Toast.LENGTH_SHORT);
    }

    /**
     * The loading layer is hidden only if a render has already arrived (tapEnabled). tipHidden is
     * set either way, so a later onSvgRenderReady hides it instead.
     */
    private void hideLoadingLayout() {
        if (tapEnabled) {
            loadLayout.setVisibility(View.GONE);
            showFirstRewardDialog();
        }
        tipHidden = true;
    }

    /**
     * Does the same work as hideLoadingLayout; onResume picks one or the other depending on the
     * branch it takes.
     */
    private void hideLoadingLayoutDelayed() {
        if (tapEnabled) {
            loadLayout.setVisibility(View.GONE);
            showFirstRewardDialog();
        }
        tipHidden = true;
    }

    /**
     * The item is passed as a Parcelable under "itemInfo" inside a Bundle stored as the "args"
     * extra, which is the layout onCreate reads back.
     */
    public static void startSvgActivity(Activity context, ItemInfo itemInfo) {
        Intent intent = new Intent(context, SvgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemInfo", itemInfo);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    /**
     * Started for result with request code 4000; onSaveFinished sets RESULT_OK when the user
     * leaves without completing the picture.
     */
    public static void startFromFragment(Fragment fragment, ItemInfo itemInfo) {
        Intent intent = new Intent(fragment.getContext(), SvgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemInfo", itemInfo);
        intent.putExtra("args", bundle);
        fragment.startActivityForResult(intent, 4000);
    }

    /**
     * Same extras as startSvgActivity, plus the free_collection flag.
     */
    public static void startFreeCollection(Activity activity, ItemInfo itemInfo) {
        Intent intent = new Intent(activity, SvgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemInfo", itemInfo);
        intent.putExtra("args", bundle);
        intent.putExtra("free_collection", true);
        activity.startActivity(intent);
    }

    /**
     * Scrolls the palette when the selected position lies before the first visible row, or after
     * the last visible row while the adapter still has that position. Because && binds tighter
     * than ||, the hasPosition test applies only to the second case. The row is then rebound so
     * its progress is redrawn.
     */
    private void scrollToSelected() {
        if (paletteAdapter != null && selectedPosition > -1) {
            RecyclerView.LayoutManager layoutManager = recycleView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int firstVisible = manager.findFirstVisibleItemPosition();
                int lastVisible = manager.findLastVisibleItemPosition();
                if (selectedPosition < firstVisible
                        || selectedPosition > lastVisible && paletteAdapter.hasPosition(selectedPosition)) {
                    recycleView.scrollToPosition(selectedPosition);
                }
            }
            paletteAdapter.animating = false;
            paletteAdapter.notifyItemChanged(selectedPosition);
        }
    }

    /**
     * 定点填充
     */
    private void fillAtPoint(float relX, float relY) {
        // tapEnabled is lowered so only one fill task runs at a time; onPointHit raises it again
        // when the task reports back.
        if (tapEnabled && selectedBeans != null) {
            tapEnabled = false;
            // Tap fractions are turned into SVG coordinates through the document's viewBox.
            // Example: a 1000x800 viewBox and a tap at (0.25, 0.5) give x 250 and y 400, truncated
            // to int.
            RectF rectF = svgDocument.getDocumentViewBox();
            float width = rectF.width();
            float height = rectF.height();
            int x = (int) (width * relX);
            int y = (int) (height * relY);

            LogUtils.logInfo("SvgActivity", "view 宽 " + svgView.getWidth() + " 高度 " + svgView.getHeight());
            LogUtils.logInfo("SvgActivity", "点击的位置：横坐标 " + x + " 纵坐标 " + y);

            // The task receives the live filledIds list and the current zoom scale, and calls
            // onPointHit when it is done.
            new SvgFillTask(this, selectedBeans, filledIds,
                    svgView.getScale(), x, y)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void vibrateIfEnabled() {
        // Vibration follows the "shock_switch" preference read in onCreate.
        if (shockEnabled) {
            FileUtils.vibrate(this, 30, 1);
        }
    }

    /**
     * For users without premium or ad removal it raises the shared ad-visible flag, which the next
     * onResume that reads it uses to decide on an interstitial. The text argument is not used
     * here.
     */
    public void requestExit(String text, boolean completed) {
        saveOnExit = completed;
        if (!isPremium && !AppDataManager.getInstance().isRemoveAds()) {
            AppDataManager.getInstance().setAdVisible(true);
        }
        exitOrGoBack(completed);
    }

    /**
     * Only direct children of the group are read; toSvgBean returns null for anything that is not
     * a path, and those entries are skipped.
     */
    private void collectPaths(ArrayList blockContainer, Object svgGroup) {
        for (Object e : SvgAccessor.getChildren(svgGroup)) {
            SvgPathItem item = toSvgBean(e);
            if (item != null) {
                blockContainer.add(item);
            }
        }
    }

    /**
     * A new Record is only built in memory here; it reaches storage when saveProgress hands it to
     * SaveRecordTask. Keys from a stored record are loaded into filledIds before the file is
     * parsed, because setupPalette and the magic check both read them.
     */
    private void loadRecord() {
        record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);

        // 如果存在，则说明已经打开过，加载到filledIds即可
        // 如果不存在，则说明第一次打开，需要保存到Record中
        if (record == null) {
            record = new Record();
            record.setUuid(itemInfo.Uuid);
            record.setName(itemInfo.Uuid);
            record.setModifiedTime(System.currentTimeMillis());
        } else {
            ArrayList<String> keys = record.getSvgProgress();
            if (keys != null && keys.size() > 0) {
                filledIds.addAll(keys);
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pic_uuid", itemInfo.Uuid);
            jsonObject.put("action", "open");
        } catch (JSONException e) {

        }
        EventReporter.reportInfo(jsonObject);
    }

    private void showUnlockDialog() {
        // The finished-preview image is preferred, and the cover preview is used when that field
        // is empty.
        String url = TextUtils.isEmpty(itemInfo.Art_complete_preview_l) ? NetworkHelper.buildApiUrl(itemInfo.Art_cover_preview_l) : NetworkHelper.buildApiUrl(itemInfo.Art_complete_preview_l);
        // A null helper, as for premium users, counts as no video ready.
        boolean videoLoaded = rewardVideo == null ? false : rewardVideo.isReady();
        RewardPopup2 unlockDialog = new RewardPopup2(this);
        unlockDialog.setListener(new RewardPopupListener() {
            @Override
            public void onWatch(boolean adReady) {
                if (adReady) {
                    // Both handshake flags are cleared before the ad starts, so leftovers from an
                    // earlier ad cannot trigger the grant early; code 7 makes the reward save the
                    // picture.
                    pendingAfterAd = false;
                    pendingBeforeAd = false;
                    pendingAction = 7;
                    rewardVideo.show(SvgActivity.this, adCallback);
                }
            }

            @Override
            public void onVip(boolean confirm) {
                // Premium state is read again here, so a subscription bought since onCreate goes
                // straight to saving.
                if (AppDataManager.getInstance().isPremium()) {
                    // 已经订阅处理导出操作
                    saveOrDownload();
                } else {
                    // false selects the subscription query in purchaseProduct.
                    purchaseProduct("com.qybteck.color.by.number.paint.year", false);
                }
            }
        });
        unlockDialog.showDownloadPopup(url, videoLoaded);
    }

    //保存和退出
    public void saveProgressAndExit(boolean completed) {
        // The listener is detached first so a palette selection cannot change selectedBeans while
        // the final save is running; quit=true is passed on to SaveRecordTask.
        saveOnExit = completed;
        paletteAdapter.setPositionChangedListener(null);
        saveProgress(true);
    }

    /**
     * Copies progress into the record and saves it on a background thread. The mode is "empty" at
     * 0 filled, "complete" when filled equals total, and "progress" otherwise; for example, 57 of
     * 120 gives "progress". Once "complete" is stored it is never changed again, so the completion
     * report is sent only once per picture.
     */
    private void saveProgress(boolean quit) {
        record.setSvgProgress(filledIds);
        record.setModifiedTime(System.currentTimeMillis());
        int total = blockList.size();
        int count = filledIds.size();
        record.setTotalCount(total);

        if ("complete".equalsIgnoreCase(record.getGameMode())) {
            LogUtils.logInfo("SvgActivity", "Game complete");
        } else {
            if (count == 0) {
                record.setGameMode("empty");
            } else if (count == total) {
                record.setGameMode("complete");
                if (itemInfo != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pic_uuid", itemInfo.Uuid);
                        jsonObject.put("action", "complete");
                    } catch (JSONException e) {

                    }
                    EventReporter.reportInfo(jsonObject);
                }

            } else {
                record.setGameMode("progress");
            }
        }

        // Uses the same rule as the transparent flag in refreshSvgView: it follows the item's
        // Transparent setting only when something is filled, a background bitmap was decoded, and
        // the item is not twin.
        boolean reverse = true;
        if (filledIds.size() == 0 || decodedBitmap == null || "twin".equalsIgnoreCase(itemInfo.Art_type)) {
            reverse = false;
        } else {
            reverse = itemInfo.Transparent;
        }

        new SaveRecordTask(this, blockList, otherList,
                patternShader, filledIds, hasBgPicture(), reverse, svgView.getBgPicture(), quit)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, record);
    }

    /**
     * Multiplies each edge in place; sf 1 returns early. Example: (13, 15, 217, 219) scaled by 2
     * becomes (26, 30, 434, 438).
     */
    private void scaleRect(RectF rc, float sf) {
        if (sf == 1) {
            return;
        }
        rc.set(rc.left * sf, rc.top * sf, rc.right * sf, rc.bottom * sf);
    }

    private void saveOrDownload() {
        checkStoragePermissionAndSave();
    }

    private void loadSvgFromFile(File file) {
        parseSvgFile(file, null);
    }

    /**
     * Decrypts the file to SVG text, parses it, and fills blockList and otherList, then groups the
     * blocks by color, numbers them and builds the palette. Blocks are appended to blockList, so
     * playMagicFill empties both lists before calling this a second time. An empty decrypt result
     * triggers the single re-download, and any exception is reported and finishes the screen.
     */
    private void parseSvgFile(File file, Object backgroundImage) {
        try {
            String decrypted = CryptoUtils.decryptToString(ScreenUtils.readBytes(file));
            LogUtils.logInfo("SvgActivity", "decryptFroSvgBin--result" + decrypted);

            if (!TextUtils.isEmpty(decrypted)) {
                // The repeating pattern shader is given to the render and save tasks; it is
                // rebuilt on every parse.
                patternShader = new BitmapShader(
                        BitmapFactory.decodeResource(getResources(), R.raw.pattern10),
                        Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);

                textPaint = new TextPaint();

                svgDocument = SVG.getFromString(decrypted);
                // The static canvas size is taken from the viewBox and truncated, so a 1024.7-wide
                // viewBox gives 1024.
                SvgPathRender.canvasWidth = (int) svgDocument.getDocumentViewBox().width();
                SvgPathRender.canvasHeight = (int) svgDocument.getDocumentViewBox().height();

                List svgRoots = SvgAccessor.getRootChildren(svgDocument);
                if (svgRoots != null && svgRoots.size() > 0) {
                    splitBlocks(svgRoots);
                    if (blockList != null && blockList.size() > 0) {
                        Log.d("SvgActivity", "SVG blocks: " + blockList.size() + "  others: " + otherList.size());
                        // groupByKey builds the color-to-items map; groupNames takes its key
                        // order.
                        groupMap = fillManager.groupByKey(blockList);
                        groupNames = new ArrayList<>(groupMap.keySet());
                        // Each item gets its group's position in groupNames before setupPalette
                        // removes finished colors. Example: every item of the third color gets
                        // index 2.
                        for (int i = 0; i < groupNames.size(); i++) {
                            List items = (List) groupMap.get(groupNames.get(i));
                            if (items != null) {
                                for (Object item : items) {
                                    ((SvgPathItem) item).setIndex(i);
                                }
                            }
                        }
                        setupPalette(groupNames);
                        svgView.setVisibility(View.VISIBLE);
                        // A null background, as for twin items before magic, leaves the view
                        // without a bitmap.
                        if (backgroundImage != null) {
                            svgView.setBgBitmap(backgroundImage);
                        }
                        // Set only when at least one block exists; an SVG without a "blocks" group
                        // is logged and leaves svgLoaded false.
                        svgLoaded = true;
                    } else {
                        Log.e("SvgActivity", "SVG path list is empty");
                    }

                }
            } else {
                if (retryAllowed) {
                    // The undecryptable copy is deleted so the restarted download writes a fresh
                    // one.
                    file.delete();
                    startDownload(); // 弹出下载进度框
                    retryAllowed = false;
                    SvgDownloadManager.getInstance().start(itemInfo);
                } else {
                    finish();
                    ToastUtils.showStaticToast(getString(R.string.unknown_error), Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uuid", itemInfo.Uuid);
                jsonObject.put("md5", Md5Util.fileMd5(file));
                jsonObject.put("size", ScreenUtils.getFileSize(file));
                jsonObject.put("class", "SvgActivity");
                jsonObject.put("msg", e.getMessage());
            } catch (JSONException je) {

            }
            EventReporter.reportTypedEvent(LogLevel.ERROR, "dec_svg_failed", jsonObject);
            finish();
            ToastUtils.showStaticToast(getString(R.string.unknown_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows a rewarded video and records what it should grant. The caller's action type and the
     * reward code differ: 1 (video tip) maps to code 1, one tip; 2 (bucket) to code 3, one bucket;
     * 3 (bubble tip) to code 2, two tips; 4 (magic) to code 4. With no ad ready, a no-ads dialog
     * opens instead, at most one at a time.
     */
    private void gateAction(int actionType) {

        if (rewardVideo == null || !rewardVideo.isReady()) {
            if (noAdsDialogShowing) {
                return;
            }
            noAdsDialogShowing = true;
            noAdsDialog = new RewardPopup(this);
            noAdsDialog.setListener(new RewardPopup.RewardListener() {
                @Override
                public void onClose() {
                    noAdsDialogShowing = false;
                }

                @Override
                public void onActionClick(boolean autoClose) {
                }

                @Override
                public void onTipClick(boolean confirm) {
                    // The dialog's tip button opens SubActivity; onResume later closes this dialog
                    // if the user has become premium.
                    Intent intent = new Intent(SvgActivity.this, SubActivity.class);
                    startActivity(intent);
                }
            });
            String title = getString(R.string.NoAdsTitle);
            String message = getString(R.string.NoAdsMsg);
            String trialText = getString(R.string.free_trial);
            noAdsDialog.showTipDialog(title, message, trialText);
        } else {
            switch (actionType) {
                case 1:
                    rewardVideo.show(this, adCallback);
                    pendingAction = 1;
                    break;
                case 2:
                    rewardVideo.show(this, adCallback);
                    pendingAction = 3;
                    break;
                case 3:
                    rewardVideo.show(this, adCallback);
                    pendingAction = 2;
                    break;
                case 4:
                    rewardVideo.show(this, adCallback);
                    pendingAction = 4;
                    break;
            }
        }
    }

    /**
     * Starts the magic reveal: the zoom is reset, both block lists are emptied and the magic
     * button is hidden. After 500 ms a twin item whose magic is unused is parsed again with its
     * background bitmap, which rebuilds the blocks, groups and palette, and the ripple starts with
     * magic set to 1. Input stays disabled until the 2000 ms step re-enables it and re-renders.
     */
    private void playMagicFill() {
        svgView.resetZoom();
        updateZoomButton();
        // The lists are emptied here because parseSvgFile only appends, so the re-parse would
        // otherwise double every block.
        blockList.clear();
        otherList.clear();
        magicFlipView.stopFlip();
        magicFlipView.clearAnimation();
        magicFlipView.setVisibility(View.GONE);
        svgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("twin".equalsIgnoreCase(itemInfo.Art_type) && record.getMagic() == 0) {
                    parseSvgFile(decodedFile, decodedBitmap);
                }
                svgView.setRippleMode(true);
                rippleLayout.startRipple(0.0F, 0.0F);
                record.setMagic(1);
            }
        }, 500);
        svgView.setEnabled(false);
        svgView.setClickable(false);
        svgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                svgView.setRippleMode(false);
                svgView.setEnabled(true);
                svgView.setClickable(true);
                refreshSvgView();
            }
        }, 2000);
    }

    /**
     * Fills the next unfilled item of the selected group, starting at fillIndex and skipping items
     * already filled. Example: keys [a, b, c] with a already filled and fillIndex 0 skip a, fill b
     * and leave fillIndex at 2. The recursion goes at most as deep as the group has items, and the
     * call does nothing once the index passes the end.
     */
    private void fillNextBlock() {
        if (selectedBeans == null) {
            return;
        }
        if (fillIndex >= selectedBeans.size()) {
            return;
        }
        String key = selectedBeans.get(fillIndex).getKey();
        if (!filledIds.contains(key)) {
            filledIds.add(key);
            fillIndex++;
            refreshSvgView();
            scrollToSelected();
        } else {
            fillIndex++;
            fillNextBlock();
        }
    }

    /**
     * Fills one color group per round: the group at the head of groupNames is filled, then
     * progress and completion are updated. If blocks remain, the head is dropped after 800 ms and
     * the method calls itself. Example: three unfinished colors take three rounds about 800 ms
     * apart. Back navigation is blocked (canLeave false) while rounds remain.
     */
    private void autoFillAll() {
        recycleView.setVisibility(View.GONE);
        if (paletteAdapter.getItemCount() > 0 && groupNames.size() > 0) {
            for (Object key : groupNames) {
                selectedBeans = (CopyOnWriteArrayList) groupMap.get(key);
            }

            // 选择第一个
            selectedBeans = (CopyOnWriteArrayList) groupMap.get(groupNames.get(0));
            Log.d("autoFillAllColor", "1.2-1.2");
            Log.d("autoFillAllColor", "mSelectSvgBeans.size() : " + selectedBeans.size());
            if (paletteAdapter != null) {
                if (selectedBeans != null && selectedBeans.size() != 0) {
                    Log.d("autoFillAllColor", "1.5-1.5");
                    // While canLeave is false, onBackPressed ignores the back key and
                    // checkCompletion does not store the first-completion flag.
                    canLeave = false;
                    for (SvgPathItem item : selectedBeans) {
                        String id = item.getKey();
                        if (filledIds.contains(id)) {
                            LogUtils.logError("错误警告, id存在重复：" + id);
                            continue;
                        }
                        filledIds.add(id);
                    }
                    Log.d("autoFillAllColor", "2222222222222");
                    refreshSvgView();
                    int total = blockList.size();
                    int count = filledIds.size();
                    // Percent filled, rounded; for example, 45 of 120 gives 37.5, which rounds to
                    // 38.
                    numberProgress.setProgress(Math.round(count * 1f / total * 100));
                    checkCompletion();
                    AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
                    // The chain stops once every block key is in filledIds; the final round
                    // returns without raising canLeave, and completion then moves on through
                    // checkCompletion.
                    if (blockList.size() != filledIds.size()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("autoFillAllColor", "33333333");
                                if (groupNames.size() > 0) {
                                    groupNames.remove(0);
                                }
                                autoFillAll();
                            }
                        }, 800);
                    }
                    return;
                }
            }
            canLeave = true;
        }
    }

    /**
     * Top-level SVG groups whose id equals "blocks", in any case, go to blockList. Other
     * groups go to otherList, and anything else is skipped. Both lists are only appended
     * to.
     */
    private void splitBlocks(List elements) {
        for (Object e : elements) {
            if (SvgAccessor.isGroup(e)) {
                if (SvgAccessor.getId(e).equalsIgnoreCase("blocks")) {
                    collectPaths(blockList, e);
                } else {
                    collectPaths(otherList, e);
                }
            }
        }
    }

    /**
     * A tip is consumed only when focusFirstMissing reports that it found an unfilled item of the
     * selected group to move to.
     */
    private void useTip() {
        if (svgView.focusFirstMissing(selectedBeans, filledIds)) {
            fillManager.consumeTip();
        }
        updateTipViews();
    }

    /**
     * Plays the flying-number effect for granted tips. The AnimatorSet is built once, using the
     * screen size at the first call: the label rises a quarter of the screen in 500 ms, then for
     * 1500 ms it moves right half the width, keeps rising to the full height and shrinks to
     * nothing, while fading out over the first 1000 ms. On a 1080x1920 screen that is 480 px up,
     * then 540 px right and up to 1920 px.
     */
    private void showNumberAnimation(String text) {
        animNumberText.setText(text);
        int width = DensityUtil.getScreenSize(this).first;
        int height = DensityUtil.getScreenSize(this).second;
        if (tipAnimator == null) {
            tipAnimator = new AnimatorSet();
            ValueAnimator xa = ValueAnimator.ofInt(0, width / 2).setDuration(1500);
            xa.setInterpolator(new LinearInterpolator());
            xa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    animTipLayout.setTranslationX(value);
                }
            });
            ValueAnimator ya0 = ValueAnimator.ofInt(0, height / 4).setDuration(500);
            ya0.setInterpolator(new LinearInterpolator());
            ya0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    animTipLayout.setTranslationY(-value);
                }
            });
            ValueAnimator ya1 = ValueAnimator.ofInt(height / 4, height).setDuration(1500);
            ya1.setInterpolator(new LinearInterpolator());
            ya1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    animTipLayout.setTranslationY(-value);
                }
            });

            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0).setDuration(1500);
            scaleAnim.setInterpolator(new LinearInterpolator());
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    animTipLayout.setScaleX(value);
                    animTipLayout.setScaleY(value);
                }
            });
            // 透明度动画
            ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0).setDuration(1000);
            alphaAnim.setInterpolator(new LinearInterpolator());
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    animTipLayout.setAlpha(value);
                }
            });

            // 动画合并
            tipAnimator.play(xa).with(ya1).with(scaleAnim).with(alphaAnim).after(ya0);
            // The label is visible only while the set runs and is hidden again at the end.
            tipAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animTipLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animTipLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // A call made while the effect is already running is ignored rather than restarting it.
        if (tipAnimator.isRunning()) {
            return;
        }
        tipAnimator.start();
    }

    /**
     * true saves and ends with the completion flow; false goes through onBackPressed, which also
     * checks canLeave and whether the loading layer is shown.
     */
    private void exitOrGoBack(boolean exit) {
        if (exit) {
            saveProgressAndExit(true);
        } else {
            onBackPressed();
        }
    }

    /**
     * A failed request is only logged and an error status is ignored; a failed save shows the
     * unknown-error toast. savedSuccess becomes true only when a gallery Uri came back, and the body
     * stream is closed in finally.
     */
    private void downloadGif(String url) {
        // A new client is built for each call, with a 20 s connect timeout and a 120 s read
        // timeout; the callback runs on an OkHttp background thread, which is why the error toast
        // is posted to the UI thread.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(20L, unit).readTimeout(120L, unit).build().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SvgActivity", e.toString());
                Log.d("SvgActivity", "下载失败 ");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An error status has no GIF in its body, so nothing is saved.
                if (response.isSuccessful() && response.body() != null) {
                    InputStream is = null;
                    try {
                        is = response.body().byteStream();
                        // The GIF is stored under a folder named after the app inside the public
                        // Pictures directory, with a millisecond timestamp in the file name so
                        // repeated saves do not collide.
                        String saveDir = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
                        String picName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";
                        Uri uri = MediaStoreUtils.saveToGallery(
                                getContentResolver(), is, saveDir, picName, 0, 0, 0);

                        savedSuccess = uri != null;
                        Log.d("SvgActivity", "下载完成： ");
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> showUnknownError());
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                LogUtils.logInfoTag("SvgActivity", e.toString());
                            }
                        }
                    }
                }
                // The response is closed whether or not the body was read.
                response.close();
            }
        });
    }

    /**
     * 填充组件，点击油漆桶触发
     */
    private void onFillSelected() {
        // The bucket is ignored while a completed color row is still animating out, and when no
        // group or an empty group is selected.
        if (paletteAdapter != null && !paletteAdapter.animating) {
            if (selectedBeans == null) return;
            if (selectedBeans.size() == 0) return;
            // Premium users skip the bucket entirely. For everyone else consumeBucket is called
            // before freeMode is checked, so an available bucket is used even in free mode, and
            // the ad gate opens only when none is left and free mode is off.
            if (!isPremium && !fillManager.consumeBucket() && !freeMode) {
                gateAction(2);
            } else {
                for (SvgPathItem p : selectedBeans) {
                    String id = p.getKey();
                    if (filledIds.contains(id)) {
                        LogUtils.logError("错误警告, id存在重复：" + id);
                        continue;
                    }
                    filledIds.add(id);
                }
                int total = blockList.size();
                int count = filledIds.size();
                // Percent filled; for example, 90 of 120 gives 75.
                numberProgress.setProgress(Math.round(count * 1f / total * 100));
                refreshSvgView();
                scrollToSelected();
                checkCompletion();
                AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
            }
            updateBucketView();
        }
    }

    /**
     * Premium users see a full bucket with no count. Others see the bucket count, or "AD" with an
     * empty bucket at zero, because a tap then opens a rewarded video.
     */
    private void updateBucketView() {
        if (isPremium) {
            bucketImage.setImageResource(R.drawable.bucket_fill);
            bucketText.setVisibility(View.GONE);
        } else {
            int bucket = fillManager.getBucketCount();
            String text = bucket > 0 ? String.valueOf(bucket) : "AD";
            if (bucket > 0) {
                bucketImage.setImageResource(R.drawable.bucket_fill);
            } else {
                bucketImage.setImageResource(R.drawable.bucket_empty);
            }
            bucketText.setText(text);
        }
    }

    /**
     * isMonthly picks in-app details; otherwise subscription details are queried. The first detail
     * is bought only when getResponseCode() is 0 and the list is not empty. A recorded purchase switches this
     * screen to premium at once.
     */
    private void purchaseProduct(String productId, boolean isMonthly) {
        if (TextUtils.isEmpty(productId)) return;
        if (billingManager != null) {
            // The purchase listener is replaced on every call. A recorded purchase updates this
            // screen at once, hiding the tips, bubble and banner without waiting for onResume.
            billingManager.setPurchaseUpdatedListener(new PurchaseHandler() {
                @Override
                public void setStepsUnlocked(boolean unlocked) {
                }

                @Override
                public void onPicturesUnlocked() {

                }

                @Override
                public void onPurchaseRecorded(String s, double v, String s1, String s2) {
                    isPremium = true;
                    updateBucketView();
                    updateTipViews();
                    bubbleTip.setVisibility(View.GONE);
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onUserCancelled() {

                }
            });
            ArrayList list = new ArrayList<>();
            list.add(productId);
            if (isMonthly) {
                billingManager.queryInAppDetails(list, new IabDetailsResponseListener() {
                    @Override
                    public void onDetailsResponse(BillingResult billingResult, List skuList) {
                        if (billingResult.getResponseCode() == 0 && skuList.size() > 0) {
                            billingManager.buy(SvgActivity.this, (IabDetail) skuList.get(0));
                        }
                    }
                });
            } else {
                billingManager.querySubDetails(list, new IabDetailsResponseListener() {
                    @Override
                    public void onDetailsResponse(BillingResult billingResult, List skuList) {
                        if (billingResult.getResponseCode() == 0 && skuList.size() > 0) {
                            billingManager.buy(SvgActivity.this, (IabDetail) skuList.get(0));
                        }
                    }
                });
            }
        }
    }

    /**
     * The reset-zoom button shows when zoom exceeds 1.5x or the picture is panned more than 150 px
     * on either axis. Example: scale 1.2 with x translation -200 shows it; scale 1.4 with
     * translation (100, 50) hides it.
     */
    private void updateZoomButton() {
        float scale = svgView.getScale();
        PointF translation = svgView.getTranslate();

        boolean shouldShow = scale > 1.5f ||
                Math.abs(translation.x) > 150 ||
                Math.abs(translation.y) > 150;
        if (shouldShow) {
            zoomInButton.setVisibility(View.VISIBLE);
        } else {
            zoomInButton.setVisibility(View.GONE);
        }
    }

    /**
     * A stored file is loaded right away. Otherwise startDownload only shows the progress layer
     * and subscribes to download events; it does not call start itself.
     */
    private void initFilePaths() {
        cacheDir = FileUtils.getSvgPath(this);
        binFileName = itemInfo.Uuid + ".bin";
        binFilePath = new File(cacheDir, binFileName).getAbsolutePath();
        if (FileUtils.hasSvgFile(itemInfo)) {
            loadDownloadedFile();
        } else {
            startDownload();
        }
    }

    /**
     * Each call starts a new render task on the thread pool, and the finished pictures arrive in
     * onSvgRenderReady. The transparent rule matches the reverse flag in saveProgress.
     */
    private void refreshSvgView() {
        Log.d("SvgActivity", "SVG View 刷新");
        boolean transparent = (filledIds.size() == 0 || decodedBitmap == null
                || "twin".equalsIgnoreCase(itemInfo.Art_type)) ?
                false : itemInfo.Transparent;

        SvgRenderTask task = new SvgRenderTask(this,
                blockList, otherList,
                selectedBeans, patternShader, filledIds,
                textPaint, hasBgPicture(), transparent);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When every block is filled, the first completion is recorded in prefs and in AppDataManager,
     * but only while canLeave is true, so it is skipped during auto-coloring. After 300 ms the
     * zoom resets and the level music plays, and onPuzzleCompleted exits 500 ms after that, 800 ms
     * in all.
     */
    private void checkCompletion() {
        if (blockList.size() == filledIds.size()) {
            boolean completedBefore = (Boolean) PrefsUtils.getValue(this, "first_complete_level", false);
            if (!completedBefore && canLeave) {
                PrefsUtils.putValue(this, "first_complete_level", true);
                AppDataManager.getInstance().setTutorialShown(true);
            }

            svgView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    svgView.resetZoom();
                    soundManager.playLevelMusic();
                    onPuzzleCompleted();
                }
            }, 300);

        }

        // 处理 magic
        if ("twin".equalsIgnoreCase(itemInfo.Art_type)
                && record.getMagic() == 0 && filledIds.size() > 0) {
            float progress = filledIds.size() * 1f / blockList.size();
            // 显示按钮
            if (progress >= 0.3) {
                magicFlipView.setVisibility(View.VISIBLE);
                magicFlipView.startFlip();
            }
        }
    }

    /**
     * Premium users see only the VIP tip. Others see the tip count when it is above zero and the
     * video tip when it is zero; the bubble tip is hidden for unlimited steps, free collections
     * and unlocked items.
     */
    private void updateTipViews() {
        if (isPremium) {
            numberText.setVisibility(View.GONE);
            videoTip.setVisibility(View.GONE);
            numberTip.setVisibility(View.GONE);
            vipTip.setVisibility(View.VISIBLE);
        } else {
            vipTip.setVisibility(View.GONE);
            numberText.setVisibility(View.VISIBLE);
            int count = fillManager.getTipCount();
            if (count > 0) {
                videoTip.setVisibility(View.GONE);
                numberTip.setVisibility(View.VISIBLE);
                numberText.setText(String.valueOf(count));
            } else {
                numberTip.setVisibility(View.GONE);
                videoTip.setVisibility(View.VISIBLE);
            }
            if (AppDataManager.getInstance().isUnlimitedSteps() || freeCollection || isUnlocked()) {
                bubbleTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exits with saveOnExit true half a second after the level-end event, so the completion sound
     * has time to start.
     */
    private void onPuzzleCompleted() {
        AnalyticsEvents.trackLevelEnd("complete");
        svgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestExit(completeText, true);
            }
        }, 500);
    }

    /**
     * Builds the square image that is saved to the gallery. The crop is 204 by 204 inside a
     * 230-unit frame, and everything is scaled so the crop becomes imageSize pixels wide. With
     * 1024: sf = 1024/204 ≈ 5.0196, the output is (int)(230 × 5.0196) = 1154 px, and the crop
     * becomes about (65.25, 75.29, 1089.25, 1099.29). Devices with less than 512 MiB of max heap
     * use 512, giving a 577 px output.
     */
    private Bitmap renderPreview(Bitmap bitmap) {
        // crop to square picture
        RectF crop = new RectF(13, 15, 217, 219);
        long maxMemorySize = Runtime.getRuntime().maxMemory();
        int imageSize = 1024;
        if (maxMemorySize / (1024 * 1024) < 512) {
            imageSize = 512;
        }
        // scale up
        float sf = imageSize * 1.0f / crop.width();
        int outputSize = (int) (230 * sf);
        scaleRect(crop, sf);

        Bitmap canvasBitmap = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(canvasBitmap);

        // draw background
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_frame_draw);
        // The frame drawable is stretched to fill the whole output before the picture is drawn
        // into the crop.
        bitmapCanvas.drawBitmap(bgBitmap, null, new Rect(0, 0, outputSize, outputSize), null);

        // Without a background bitmap, the Picture from svgDocument.renderToPicture() is drawn into the crop
        // instead.
        if (bitmap == null) {
            svgView.getBgPicture();
            bitmapCanvas.drawPicture(svgDocument.renderToPicture(), crop);
        } else {
            bitmapCanvas.drawBitmap(bitmap, null, crop, null);
        }

        return canvasBitmap;
    }

    /**
     * Shows a processing dialog with an ad and, 8 s later, dismisses it, toasts if savedSuccess is
     * true by then, marks every block filled and saves with saveOnExit false, so onSaveFinished
     * returns RESULT_OK rather than opening the share flow.
     */
    private void showSavingDialog() {
        processingDialog = new LoadingDialog(this);
        processingDialog.showInfoWithAd("Processing & Saving...");

        processingDialog.setOnDismissListener(dialog -> {
        });

        // 8秒后结束保存并退出
        new Handler().postDelayed(() -> {
            if (processingDialog != null && processingDialog.isShowing()) {
                processingDialog.dismiss();
            }

            if (savedSuccess) {
                ToastUtils.showStaticToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
            }

            // 全部标记为已填充
            for (Object object : blockList) {
                SvgPathItem item = (SvgPathItem) object;
                String key = item.getKey();
                if (filledIds.contains(key)) {
                    LogUtils.logError("错误警告, id存在重复：" + key);
                    continue;
                }
                filledIds.add(key);
            }

            saveProgressAndExit(false);
        }, 8000);
    }

    /**
     * check storage permission, and save picture
     */
    private void checkStoragePermissionAndSave() {
        // GIF items download the finished preview from the server, while other items render their
        // preview locally from decodedBitmap. Without storage permission, onPermissionGranted makes the
        // same choice after the grant.
        final boolean gif = itemInfo.isGif();
        // With write access already granted the save runs at once; otherwise the permission
        // request hands the same choice to onPermissionGranted or onPermissionDenied.
        if (MediaStoreUtils.canWriteStorage()) {
            if (gif) {
                downloadGif(NetworkHelper.buildApiUrl(itemInfo.Art_complete_preview_l));
            } else {
                showSavingDialog();
                savedSuccess = FileUtils.saveBitmapToGallery(renderPreview(decodedBitmap), this);
            }
        } else {
            PermissionHelper.with(this)
                    .runtime()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .onGranted(data -> onPermissionGranted(gif, data))
                    .onDenied(data -> onPermissionDenied(data))
                    .start();
        }
    }

    /**
     * Runs after an interstitial closes or fails. It shows the cached native ad if one exists,
     * starts preloading the next one, and schedules the loading layer to close after 5 s unless
     * the item is unlocked.
     */
    private void refreshNativeAd() {
        if (AppDataManager.getInstance().getNativeAd() != null) {
            adsTemplate.setVisibility(View.VISIBLE);
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
            adsTemplate.setStyles(styles);
            adsTemplate.setNativeAd(AppDataManager.getInstance().getNativeAd());
        } else {
            adsTemplate.setVisibility(View.GONE);
        }
        AdPreloader.preload(this);
        if (loadLayout.getVisibility() == View.VISIBLE && !isUnlocked()) {
            loadLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tapEnabled) {
                        loadLayout.setVisibility(View.GONE);
                        showFirstRewardDialog();
                    }
                    tipHidden = true;
                }
            }, 5000);
        }
        LogUtils.logInfo("svg_editor", "finishLoadin");
    }

    /**
     * Only SVG path elements become items; anything else returns null and collectPaths skips it. A
     * fill value of 0 becomes 0xFF000000, stored as the decimal string "-16777216". That
     * string is the color key used for groupMap lookups.
     */
    private SvgPathItem toSvgBean(Object element) {
        if (SvgAccessor.isPath(element)) {
            String key = SvgAccessor.getId(element);
            Object pathData = SvgAccessor.getPathDefinition(element);
            Matrix mat = SvgAccessor.getTransform(element);
            // The path data is rebuilt into an android.graphics.Path here, while the element's
            // transform is kept separately on the item.
            SvgPathBuilder builder = new SvgPathBuilder(pathData);
            Path path = builder.toPath();
            int fillColor = SvgAccessor.getFillColour(element);
            if (fillColor == 0) {
                fillColor = Color.BLACK;
            }
            SvgPathItem bean = new SvgPathItem(key, path, mat);
            bean.setColor(String.valueOf(fillColor));
            return bean;
        }
        return null;
    }

    /**
     * Only shows the progress layer and subscribes to download events; callers that need a new
     * download call SvgDownloadManager.start themselves.
     */
    private void startDownload() {
        progressText.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.VISIBLE);
        SvgDownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Called when a tap fill task finishes. A hit redraws, updates progress and completion, and
     * marks the item unlocked; taps are enabled again whether or not anything was hit.
     */
    public void onPointHit(boolean hit) {
        Log.d("luckylucky", "onPointHitted : " + hit);
        if (hit) {
            scrollToSelected();
            refreshSvgView();
            checkCompletion();
            int total = blockList.size();
            int count = filledIds.size();
            numberProgress.setProgress(Math.round(count * 1f / total * 100));
            AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
        }
        tapEnabled = true;
    }

    /**
     * The exit route after a final save. For a completed picture, the first-completion dialog is
     * shown once to users without premium when the tutorial flag is set (the flag is cleared right
     * after), and both of its buttons finish the screen; otherwise the share screen opens, in its
     * star variant for users without premium. An unfinished picture only returns RESULT_OK.
     */
    public void onSaveFinished() {
        if (saveOnExit) {
            if (AppDataManager.getInstance().isTutorialShown() && !AppDataManager.getInstance().isPremium()) {
                FirstCompleteDialog completeDialog = new FirstCompleteDialog(this, R.style.NoTitleDialogStyle);
                completeDialog.setOnColorNowListener(new FirstCompleteDialog.OnColorNowListener() {
                    @Override
                    public void onColorNow() {
                        List themes = AppDataManager.getInstance().getThemeList();
                        if (themes != null && themes.size() > 0) {
                            for (int i = 0; i < themes.size(); i++) {
                                if ("com.qybteck.color.by.number.paint.flowers"
                                        .equalsIgnoreCase(((ThemeBean) themes.get(i)).ProductId)) {
                                    FeaturedContentActivity.start(SvgActivity.this, (ThemeBean) themes.get(i));
                                    break;
                                }
                            }
                        }
                        exiting = true;
                        finish();
                    }

                    @Override
                    public void cancel() {
                        if (!AppDataManager.getInstance().isPremium()) {
                            ShareActivity.startShareStar(SvgActivity.this, itemInfo);
                        } else {
                            ShareActivity.startShare(SvgActivity.this, itemInfo);
                        }
                        exiting = true;
                        finish();
                    }
                });
                completeDialog.show();
                AppDataManager.getInstance().setTutorialShown(false);
            } else {
                if (!AppDataManager.getInstance().isPremium()) {
                    ShareActivity.startShareStar(this, itemInfo);
                } else {
                    ShareActivity.startShare(this, itemInfo);
                }
                exiting = true;
                finish();
            }
        } else {
            setResult(Activity.RESULT_OK);
            exiting = true;
            finish();
        }
    }

    /**
     * pictures[0] is the main drawing and pictures[1] an optional text layer. Putting back the
     * stored display matrix keeps the user's zoom and pan across re-renders. The loading layer
     * closes here only for users who need not wait for it: premium, ad removal, unlocked items,
     * free collections, or once tipHidden is set by the 5 s timer.
     */
    public void onSvgRenderReady(Picture[] pictures, Matrix matrix) {
        svgView.setImageDrawable(new PictureDrawable(pictures[0]));
        Picture textPicture = pictures[1];
        if (textPicture != null) {
            svgView.setTextPicture(textPicture);
        }
        svgView.getAttacher().setDisplayMatrix(matrix);
        if (loadLayout.getVisibility() == View.VISIBLE && (isPremium || AppDataManager.getInstance().isRemoveAds()
                || tipHidden || isUnlocked() || freeCollection)) {
            loadLayout.setVisibility(View.GONE);
            showFirstRewardDialog();
        }
        tapEnabled = true;
        LogUtils.logInfo("svg_editor", "onUpdateSvgUiReady");
    }

    /**
     * The rewardDialog null check limits the dialog to once per activity. Whether it shows is
     * decided asynchronously by the purchase check, so it may appear after a short delay or not at
     * all.
     */
    public void showFirstRewardDialog() {
        Log.d("luck", "try showFirstRwdCollectionDialog");
        if (!isFinishing() && !isDestroyed() && !AppDataManager.getInstance().isPremium()
                && AppDataManager.getInstance().shouldShowFirstReward() && rewardDialog == null) {
            AppDataManager.getInstance().isProductPurchased("com.qybteck.color.by.number.paint.flowers", new PurchaseCheckListener() {
                @Override
                public void onResult(boolean purchased) {
                    if (!purchased) {
                        rewardDialog = new FirstRewardDialog(SvgActivity.this, R.style.NoTitleDialogStyle);
                        rewardDialog.setOnColorNowListener(new FirstRewardDialog.OnColorNowListener() {
                            @Override
                            public void onColorNow() {
                            }
                        });
                        rewardDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Shows the save spinner only while the views exist and the screen is not finishing.
     */
    public void showSaveLoading() {
        if (saveLayout != null && progressImage != null && !isFinishing()) {
            saveLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_loading);
            progressImage.startAnimation(anim);
        }
    }

    /**
     * Back is ignored while canLeave is false or the loading layer is shown. Once the file is
     * parsed, back saves and exits with saveOnExit false; before that it is a plain back.
     */
    @Override
    public void onBackPressed() {
        if (canLeave && loadLayout.getVisibility() == View.GONE) {
            if (svgLoaded) {
                saveProgressAndExit(false);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == zoomInButton) {
            svgView.resetZoom();
            updateZoomButton();
        } else if (v == bucketImage) {
            onFillSelected();
        } else if (v == backButton) {
            requestExit(leaveText, false);
        } else if (v == bubbleTip) {
            gateAction(3);
        } else if (v == videoTip) {
            // In free mode the video tip moves to the next missing item directly, without an ad
            // and without using a tip.
            if (freeMode) {
                svgView.focusFirstMissing(selectedBeans, filledIds);
            } else {
                gateAction(1); // 展示广告
            }
        } else if (v == vipTip) {
            // Premium users' tip moves to the next missing item without using any count.
            svgView.focusFirstMissing(selectedBeans, filledIds);
        } else if (v == numberTip) {
            useTip();
        } else if (v == nextButton) {
            fillNextBlock();
        } else if (v == magicFlipView) {
            // VIP users and free mode play the magic reveal directly; everyone else watches a
            // rewarded video first.
            if (!fillManager.isVip() && !freeMode) {
                gateAction(4);
            } else {
                playMagicFill();
            }
        } else if (v == autoColorButton) {
            //下载，保存，取决于premium状态
            if (AppDataManager.getInstance().isPremium()) {
                AnalyticsEvents.trackLevelComplete("download : " + itemInfo.Uuid);
                saveOrDownload();
            } else {
                showUnlockDialog();
            }
        }
    }

    /**
     * Finds the views and wires the clicks, reads the sound and vibration prefs and the intent
     * extras, and finishes at once when no item arrives. The order after that matters: loadRecord
     * fills filledIds and record before initFilePaths, which for an item already on disk parses it
     * within this call; setupPhotoView then reads blockList for the magic check, and
     * setupAdsAndTips comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("SvgActivity", "SvgActivity onCreate");

        setContentView(R.layout.svg_layout);

        loadLayout = findViewById(R.id.load_layout);
        loadingImage = findViewById(R.id.loading);
        progressText = findViewById(R.id.tvProgress);
        backButton = findViewById(R.id.back);
        svgView = findViewById(R.id.logo);
        recycleView = findViewById(R.id.recycleView);
        zoomInButton = findViewById(R.id.zoom_in);
        bucketImage = findViewById(R.id.iv_bucket);
        bucketText = findViewById(R.id.tv_bucket);
        numberTip = findViewById(R.id.tip_number_view);
        numberText = findViewById(R.id.tv_number);
        bubbleTip = findViewById(R.id.bubble_tip);
        videoTip = findViewById(R.id.video_tip);
        vipTip = findViewById(R.id.tip_for_vip);
        rootLayout = findViewById(R.id.root_layout);
        adContainer = findViewById(R.id.ad_container);
        progressImage = findViewById(R.id.progressBar);
        saveLayout = findViewById(R.id.save_layout);
        bottomActions = findViewById(R.id.actionBottom);
        animTipLayout = findViewById(R.id.fl_anim_tip);
        animNumberText = findViewById(R.id.anim_number);
        rippleLayout = findViewById(R.id.ripple_layout);
        magicFlipView = findViewById(R.id.flip_magic);

        adsTemplate = findViewById(R.id.ads_template);
        numberProgress = findViewById(R.id.number_progress);
        // The progress bar is disabled so the user cannot drag it; it only displays percentages.
        numberProgress.setEnabled(false);
        gapCount = numberProgress.getGapCount();

        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        autoColorButton = findViewById(R.id.auto_color);
        autoColorButton.setOnClickListener(this);
        ScreenUtils.loadImage(this, "file:///android_asset/webp/svg_download.webp", autoColorButton);

        backButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        bucketImage.setOnClickListener(this);
        numberTip.setOnClickListener(this);
        videoTip.setOnClickListener(this);
        vipTip.setOnClickListener(this);
        bubbleTip.setOnClickListener(this);
        magicFlipView.setOnClickListener(this);

        // A snapshot of the premium state, which onResume reads again each time the screen comes
        // back.
        isPremium = AppDataManager.getInstance().isPremium();

        //填充工具类
        fillManager = new EditCounter(this);
        ScreenUtils.loadImage(this, "file:///android_asset/webp/load.webp", loadingImage);
        bucketImage.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.anim.scale));

        if (AppDataManager.getInstance().isEditFirstTime()) {
            AppDataManager.getInstance().setLoaded(true);
            PrefsUtils.putValue(this, "edit_first_time", false);
        }

        shockEnabled = (Boolean) PrefsUtils.getValue(this, "shock_switch", true);
        soundManager = new SoundManager(this);
        boolean soundPlay = (Boolean) PrefsUtils.getValue(this, "music_switch", true);
        soundManager.setSoundEnabled(soundPlay);
        Bundle bundle = getIntent().getBundleExtra("args");
        itemInfo = bundle.getParcelable("itemInfo");
        fromFeatured = getIntent().getBooleanExtra("featured_tags", false);
        freeCollection = getIntent().getBooleanExtra("free_collection", false);
        if (itemInfo == null) {
            finish();
            return;
        }

        // Read before the record loads; unlocked items skip the bubble tip and the timed hiding of
        // the loading layer.
        unlocked = AppDataManager.getInstance().isUnlocked(itemInfo.Uuid);
        loadRecord();

        startTime = System.currentTimeMillis();
        initFilePaths();
        setupPhotoView();
        setupAdsAndTips();

        // 购买
        billingManager = AppDataManager.getInstance().getBilling();
        screenWidth = DensityUtil.getScreenSize(this).first;
        screenHeight = DensityUtil.getScreenSize(this).second;

        if (!hasLaunched) {
            hasLaunched = true;
        }

        EventTracker.init(this);
    }

    /**
     * When the screen closes before the image loaded, the item's download is cancelled and the
     * partial bin file deleted, so the next open downloads it again. Dialogs, the banner, the
     * animator and the ripple are then released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundManager != null) {
            soundManager.release();
        }
        if (!imageReady) {
            if (itemInfo != null) {
                SvgDownloadManager.getInstance().cancel(itemInfo.Uuid);
            }
            SvgDownloadManager.getInstance().removeListener(downloadListener);
            // 未加载完成时删除已下载的bin文件，下次重新下载
            if (!TextUtils.isEmpty(binFilePath)) {
                File binFile = new File(binFilePath);
                if (binFile.exists()) {
                    binFile.delete();
                }
            }
        }
        rippleLayout.stopRipple();
        if (svgDocument != null) {
            svgDocument = null;
        }
        hideSaveLayout();
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        LogUtils.logInfo("luck", "SvgActivity destroy");
        if (processingDialog != null) {
            processingDialog.dismiss();
            processingDialog = null;
        }
        if (noAdsDialog != null) {
            noAdsDialog.dismiss();
        }
        if (rewardDialog != null) {
            rewardDialog.dismiss();
            rewardDialog = null;
        }
        if (bannerAd != null) {
            bannerAd.destroyBanner();
        }
        // The reward helper outlives this screen, so it lets go of the listener set here.
        if (rewardVideo != null) {
            rewardVideo.setListener(null);
        }
    }

    /**
     * Saves progress on each pause once the file is parsed, unless onSaveFinished has already set
     * exiting for the final save.
     */
    @Override
    protected void onPause() {
        if (soundManager != null) {
            soundManager.stopMusic();
        }
        if (svgLoaded && !exiting) {
            //保存
            saveProgress(false);
        }
        super.onPause();
    }

    /**
     * Reads premium again and redraws. If the shared ad-visible flag is set it is cleared, and an
     * interstitial is shown when ready; otherwise the native ad is refreshed and the loading layer
     * is scheduled to close after 5 s.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPremium = AppDataManager.getInstance().isPremium();
        if (soundManager != null) {
            soundManager.playBackgroundMusic();
        }
        if (svgLoaded) {
            refreshSvgView();
        }
        updateBucketView();
        updateTipViews();
        if (adContainer != null) {
            LogUtils.logDebug("adContainer visibility: " + adContainer.getVisibility());
        }
        // 移除广告后返回时移除广告容器
        if (fillManager.isVip()) {
            // VIP users lose the banner container from the bottom bar for good; the index check
            // keeps a second resume from removing it twice.
            if (adContainer != null && bottomActions.indexOfChild(adContainer) != -1) {
                bottomActions.removeView(adContainer);
            }
        }
        // The flag is cleared before the interstitial shows, so each setAdVisible(true) leads to
        // at most one attempt.
        if (AppDataManager.getInstance().isAdVisible()) {
            AppDataManager.getInstance().setAdVisible(false);
            if (interstitialHelper != null) {
                if (interstitialHelper.isReady() && !AppDataManager.getInstance().shouldSkipShow()) {
                    interstitialHelper.showWithListener(new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            LogUtils.logInfo("luck", "svg onAdFinished");
                            refreshNativeAd();
                        }

                        @Override
                        public void onAdFailed() {
                            refreshNativeAd();
                        }
                    });
                } else {
                    if (!fillManager.isVip()) {
                        if (AppDataManager.getInstance().getNativeAd() != null) {
                            adsTemplate.setVisibility(View.VISIBLE);
                            NativeTemplateStyle styles = new
                                    NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                            adsTemplate.setStyles(styles);
                            adsTemplate.setNativeAd(AppDataManager.getInstance().getNativeAd());
                        } else {
                            adsTemplate.setVisibility(View.GONE);
                        }
                        AdPreloader.preload(this);
                    }
                    if (loadLayout.getVisibility() == View.VISIBLE && !isUnlocked()) {
                        loadLayout.postDelayed(() -> hideLoadingLayout(), 5000);
                    }
                    LogUtils.logInfo("svg_editor", "onResume");
                }
            }
        } else {
            if (!fillManager.isVip()) {
                if (AppDataManager.getInstance().getNativeAd() != null) {
                    adsTemplate.setVisibility(View.VISIBLE);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                    adsTemplate.setStyles(styles);
                    adsTemplate.setNativeAd(AppDataManager.getInstance().getNativeAd());
                } else {
                    adsTemplate.setVisibility(View.GONE);
                }
                AdPreloader.preload(this);
            }

            if (loadLayout.getVisibility() == View.VISIBLE && !isUnlocked()) {
                loadLayout.postDelayed(() -> hideLoadingLayoutDelayed(), 5000);
            }
        }
        int total = blockList.size();
        int count = filledIds.size();
        // Before any blocks exist this is 0/0, which is NaN, and Math.round returns 0 for NaN, so
        // the bar shows 0%.
        numberProgress.setProgress(Math.round(count * 1f / total * 100));

        // A user who bought a subscription from the no-ads dialog's link comes back with the
        // dialog closed.
        if (noAdsDialog != null && AppDataManager.getInstance().isPremium()) {
            noAdsDialog.dismiss();
        }
    }

    public void hideSaveLayout() {
        if (saveLayout != null && progressImage != null) {
            saveLayout.setVisibility(View.INVISIBLE);
            progressImage.clearAnimation();
        }
    }

    /**
     * Copies the view's current supplementary zoom matrix into a new Matrix and returns it, or
     * null when the view is gone.
     */
    public Matrix getAttacherMatrix() {
        if (svgView != null) {
            Matrix matrix = new Matrix();
            svgView.getAttacher().getSuppMatrix(matrix);
            return matrix;
        }
        return null;
    }
}
