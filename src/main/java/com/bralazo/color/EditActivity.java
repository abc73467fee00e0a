/*
 * Runs a colour-by-number editor: it loads a picture from a local cache or downloads it, splits it
 * into numbered regions with FillEngine, and lets the user paint regions in a palette colour by
 * tapping, by the bucket, or after a hint zooms in on an unfilled region. Two pixel arrays, with
 * red and blue swapped, back the display: originPixels holds the picture plus committed fills, and
 * workPixels is what gets drawn; restoreProgress copies the first into the second. A tap-fill
 * animates rows into workPixels and records the region id in filledRegions and newlyFilled, and
 * flushPendingFills later writes the newly filled regions into originPixels. The shown bitmap is
 * rebuilt from workPixels, the number labels and an overlay copy of the picture, either on the
 * main thread or, after a zoom, in a background task under bitmapLock. Progress and an image are
 * stored in a Record on pause and read back on open, and hint and bucket counts live in
 * preferences, where reward videos can raise them.
 */
package com.bralazo.color;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.FunColorBean;
import com.bralazo.color.bean.FunColorsBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.view.BubbleTipView;
import com.bralazo.color.view.BucketImageView;
import com.bralazo.color.view.FillUpdateListener;
import com.qybteck.color.by.number.paint.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.data.AdManager;
import helper.AdHelper;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import reward.RewardCallback;
import reward.RewardLoader;
import app.util.ColorUtils;
import app.util.FileUtils;
import app.util.FillEngine;
import app.util.GsonProvider;
import com.bralazo.color.view.CircleView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import app.util.LogUtils;
import app.util.NetworkHelper;
import app.util.NumberPainter;
import app.util.PixelUtils;
import app.util.PrefsUtils;
import app.util.RowFiller;
import app.util.ScreenUtils;
import app.util.SoundManager;
import app.util.ToastUtils;

/**
 * The editor screen; it is the click listener for its own buttons and receives bubble events from
 * AdManager, both of which lead to showRewardHint.
 */
@SuppressLint("StaticFieldLeak")
public class EditActivity extends BaseActivity implements View.OnClickListener, AdManager.OnADBubbleListener {
    /**
     * Hint count used when the preference has never been written, so a first-time user starts with
     * three hints.
     */
    private static final int TIP_COUNT_DEFAULT = 3;
    /**
     * Bucket count used when the preference has never been written; consumeBucket and the reward
     * handler read the same default.
     */
    private static final int BUCKET_COUNT_DEFAULT = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.edit_layout;
    }

    private static final String KEY_TIP_COUNT = "edit_tip_count";
    private static final String KEY_BUCKET_COUNT = "edit_bucket_count";
    /**
     * Written as false the first time the editor opens.
     */
    private static final String KEY_FIRST_TIME = "edit_first_time";
    private static final String TAG = "EditActivity";

    private ItemInfo itemInfo;
    private RelativeLayout loadLayout;
    private RelativeLayout gameLayout;
    private BubbleTipView bubbleTipView;
    private RecyclerView palette;
    private PhotoView photoView;
    private ImageView loadingView;
    private ImageView zoomInView;
    private View backView;
    private View tipView;
    private View videoTipView;
    private View tipNumberView;
    private TextView tvNumber;
    private View tipForVipView;
    private BucketImageView bucketView;
    private TextView bucketText;
    private FrameLayout adContainer;

    /**
     * The bitmap the PhotoView shows, rebuilt from workPixels, the number labels and originBitmap
     * on each render; null after onDestroy.
     */
    private Bitmap workBitmap;
    /** Held while workBitmap is written or released, on the main thread and by the zoom redraw. */
    private final Object bitmapLock = new Object();
    /**
     * Mutable copy of the source picture, drawn over workBitmap on every render; it stays null
     * when the copy runs out of memory, and the overlay is then skipped.
     */
    private Bitmap originBitmap;
    /**
     * Pixels that are drawn, in the swapped red/blue order; the tap animation and the bucket write
     * into it, and restoreProgress overwrites it from originPixels.
     */
    private int[] workPixels;
    /**
     * The picture plus committed fills, in the same swapped order; it is the source for
     * restoreProgress and for the image written by saveRecord.
     */
    private int[] originPixels;
    private int imageWidth;
    private int imageHeight;
    private int pendingColor = -1;
    private Paint fillPaint;
    /**
     * Integer.MIN_VALUE means no palette colour has been chosen yet; taps, the bucket and
     * flushPendingFills all check for it.
     */
    private int selectedColor = Integer.MIN_VALUE;
    private FillEngine fillEngine;
    /**
     * Number of regions found in the picture; checkAllFilled compares it with filledRegions to
     * detect completion.
     */
    private int totalRegionCount;
    private AlertDialog hintDialog;
    private ProgressDialog progressDialog;
    private boolean shockEnabled;
    private Record record;
    private Gson gson;
    private FrameLayout rootLayout;
    private SoundManager soundPlayer;
    private AdManager adManager;
    private FunColorsBean funColors;
    /**
     * Region ids found by FillEngine.findRegions in setupBitmap; until then it is empty, so taps
     * and hints find nothing.
     */
    private List allRegions = new ArrayList();
    private List unusedRegions = new ArrayList();
    /**
     * Ids already painted: seeded from the saved record, pruned to allRegions in setupBitmap and
     * saved as progress on pause.
     */
    private ArrayList filledRegions = new ArrayList();
    /**
     * Ids painted but not yet written into originPixels; flushPendingFills drains it.
     */
    private ArrayList newlyFilled = new ArrayList();
    /**
     * Running tap-fill animators; the last one to end triggers flushPendingFills.
     */
    private int activeAnimations = 0;
    private boolean loaded = false;
    /**
     * Absolute path of the cached preview; onDestroy deletes that file when the picture was never
     * set up.
     */
    private String previewPath = "";
    private boolean completed = false;
    /**
     * Set once setupBitmap has run, so onResume only rebuilds the display when there is a picture
     * to rebuild.
     */
    private boolean needsRestore = false;
    private int pendingFills = 0;
    /**
     * True while a zoom redraw task runs, so a second one is not started; written on the main
     * thread and read across threads.
     */
    private volatile boolean scaling = false;
    /**
     * Scale and finish time of the last zoom redraw, used by updateWhenScaleChanged to throttle
     * redraws.
     */
    private float lastScale = 0;
    private long lastScaleTime = 0;
    private String leaveMessage;
    private String completeMessage;
    private AdHelper adHelper;
    private RewardLoader rewardLoader;
    /** Colours of the palette; the user paints any region with the chosen one. */
    private static final int[] PALETTE = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342, 0xFF43A047,
            0xFF00ACC1, 0xFF1E88E5, 0xFF3949AB, 0xFF8E24AA, 0xFFD81B60, 0xFF8D6E63, 0xFF9E9E9E};

    /**
     * Reads the stored hint count, which falls back to TIP_COUNT_DEFAULT when the key is absent.
     */
    private int getEditTipCount() {
        return (int) PrefsUtils.getValue(this, KEY_TIP_COUNT, TIP_COUNT_DEFAULT);
    }

    /**
     * Renders under bitmapLock so a background zoom redraw cannot write workBitmap at the same
     * time, then hands the bitmap to the PhotoView outside the lock; labels are sized for the
     * current zoom.
     */
    private void refreshBitmap(boolean restoreAll){
        synchronized (bitmapLock) {
            renderBitmap(restoreAll, true, photoView.getScale());
        }
        updatePhotoView(workBitmap);
    }

    /**
     * Callers hold bitmapLock; with restoreAll the colours of every filled region are first
     * written into workPixels by applyFills, so a display rebuilt from originPixels shows all
     * fills.
     */
    private void renderBitmap(boolean restoreAll, boolean transferText,final float scale){
        if(restoreAll){
            fillEngine.applyFills(workPixels, filledRegions, allRegions);
        }
        long time =System.currentTimeMillis();
        workBitmap.copyPixelsFromBuffer(IntBuffer.wrap(workPixels));
        final long time1 = System.currentTimeMillis();
        LogUtils.logDebug("copyPixelsFromBuffer: "+ (time1-time)+ " ms");
        // Labels are drawn after the pixel copy because the copy replaces the whole bitmap.
        if(transferText){
            NumberPainter.drawNumbers(workBitmap, scale, fillPaint, funColors, filledRegions);
            LogUtils.logDebug("add Text On Bitmap: "+ (System.currentTimeMillis()-time1)+" ms");
        }
        // The overlay goes on last, stretched to the bitmap's bounds, so it sits above the fills
        // and the labels.
        if(originBitmap!=null){
            Canvas canvas = new Canvas(workBitmap);
            canvas.drawBitmap(originBitmap, null, new Rect(0,0,workBitmap.getWidth(), workBitmap.getHeight()), null);
            LogUtils.logDebug("updateWhenScaleChanged: 画叠加图");
        }
    }

    /**
     * The banner appears only when the user has neither premium nor ad removal; the helper is
     * created on the first resume and reused on later ones.
     */
    private void checkPremiumState(){
        if (!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()) {
            if (adHelper == null) {
                adHelper = new AdHelper(this);
            }
            adHelper.showBanner(adContainer);
        }
    }

    /**
     * The reward loader is created once and only for non-premium users; for premium users it stays
     * null, and the callers that show videos return early.
     */
    private void initAdOverlay() {
        if (rewardLoader == null && !AppDataManager.getInstance().isPremium()) {
            rewardLoader = new RewardLoader(this, new RewardCallback() {});
        }
    }

    /**
     * Sets up in this order: network check, arguments, saved record, views, picture, then
     * preferences, sound and ad listeners.
     */
    @Override
    protected void initData() {
        // Without a network the screen closes before anything is loaded, so later steps never run.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            finish();
            ToastUtils.showStaticToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
            return;
        }

        // Expects a bundle under "args" that holds the ItemInfo under "itemInfo"; everything below
        // keys on its Uuid.
        Bundle args = getIntent().getBundleExtra("args");
        itemInfo = args.getParcelable("itemInfo");
        gson = GsonProvider.getGson();

        // A new record takes the Uuid as its name; an existing one seeds filledRegions with its
        // saved ids, which setupBitmap later prunes to the ids in this picture.
        record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
        if (record == null) {
            record = new Record();
            record.setUuid(itemInfo.Uuid);
            record.setName(itemInfo.Uuid);
            record.setModifiedTime(System.currentTimeMillis());
        } else {
            ArrayList progress = record.getProgress();
            if (progress != null && progress.size() > 0) {
                filledRegions.addAll(progress);
            }
        }

        // Views must be bound first, because loadPreview calls setupBitmap at once when the
        // picture is cached, and setupBitmap uses loadLayout.
        bindViews();
        loadPreview();

        if (AppDataManager.getInstance().isEditFirstTime()) {
            AppDataManager.getInstance().setLoaded(true);
            PrefsUtils.putValue(this, KEY_FIRST_TIME, false);
        }

        updateTipViews();
        // Vibration and sound both default to on when the preferences are unset.
        shockEnabled = (boolean) PrefsUtils.getValue(this, "shock_switch", true);
        soundPlayer = new SoundManager(this);
        boolean musicEnabled = (boolean) PrefsUtils.getValue(this, "music_switch", true);
        soundPlayer.setSoundEnabled(musicEnabled);
        // Both bubble callbacks below end in showRewardHint.
        adManager = new AdManager();
        adManager.setOnADBubbleListener(this);
        leaveMessage = getString(R.string.inter_leave);
        completeMessage = getString(R.string.inter_complete);
    }

    private void bindViews() {
        loadLayout = findViewById(R.id.load_layout);
        gameLayout = findViewById(R.id.game_layout);
        loadingView = findViewById(R.id.loading);
        zoomInView = findViewById(R.id.zoom_in);
        backView = findViewById(R.id.back);
        tipView = findViewById(R.id.tipView);
        adContainer = findViewById(R.id.ad_container);
        videoTipView = findViewById(R.id.video_tip);
        bubbleTipView = findViewById(R.id.bubble_tip);
        tipNumberView = findViewById(R.id.tip_number_view);
        tipForVipView = findViewById(R.id.tip_for_vip);
        tvNumber = findViewById(R.id.tv_number);
        rootLayout = findViewById(R.id.root_layout);
        bucketView = findViewById(R.id.iv_bucket);
        bucketText = findViewById(R.id.tv_bucket);
        // The bucket gets a pressed-state scale animation; updateBucketState then sets its filled
        // look and label from the stored count.
        bucketView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.anim.scale));
        bucketView.setFilled(true);
        updateBucketState();

        tipNumberView.setOnClickListener(this);
        tipForVipView.setOnClickListener(this);
        backView.setOnClickListener(this);
        videoTipView.setOnClickListener(this);

        ScreenUtils.loadImage(this, "file:///android_asset/webp/load.webp", loadingView);

        // The palette scrolls horizontally; PaletteAdapter sets selectedColor when a circle is
        // tapped.
        palette = findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        palette.setLayoutManager(layoutManager);
        palette.setAdapter(new PaletteAdapter());


        photoView = findViewById(R.id.photoView);
        // The loading layout stays visible until setupBitmap hides it, so it remains up when a
        // download fails.
        loadLayout.setVisibility(View.VISIBLE);
        // Zoom is bounded to 1, 2 and 10 times; autoFillNext zooms to the 10 maximum, and the zoom
        // redraw skips scales above 9.
        photoView.getAttacher().setScaleLevels(1f, 2f, 10f);

        // Taps before a colour is chosen do nothing; relative coordinates in 0..1 become pixels,
        // so relativeX 0.25 on a 2048-wide picture gives x 512.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float relativeX, float relativeY) {
                if (selectedColor == Integer.MIN_VALUE) {
                    return;
                }
                int x = (int) (relativeX * imageWidth);
                int y = (int) (relativeY * imageHeight);

                fillRegionAt(x, y, selectedColor);
            }
        });

        // The reset-zoom button shows only above 1.1 times, and the labels are redrawn for the new
        // scale, throttled by updateWhenScaleChanged.
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                final float scale = photoView.getScale();
                if(scale>1.1f){
                    zoomInView.setVisibility(View.VISIBLE);
                }else{
                    zoomInView.setVisibility(View.GONE);
                }
                updateWhenScaleChanged(scale);
            }
        });

        bucketView.setOnClickListener(this);
        zoomInView.setOnClickListener(this);
        tipView.setOnClickListener(this);

        // Black fill paint that NumberPainter uses to draw the region numbers.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Style.FILL);

        // Premium or ad-free users get no ad area.
        if (isPremium()) {
            adContainer.setVisibility(View.GONE);
        } else {
            getString(R.string.banner_draw);
        }
    }

    /**
     * setImageBitmap resets PhotoView's zoom and pan, so the supplementary matrix is read before
     * the swap and put back after it, keeping the user's view in place.
     */
    public void updatePhotoView(final Bitmap bitmap){
        if(photoView==null)return;
        final long time1 = System.currentTimeMillis();
        Matrix matrix = new Matrix();
        photoView.getAttacher().getSuppMatrix(matrix);
        photoView.setImageBitmap(bitmap);
        photoView.getAttacher().setDisplayMatrix(matrix);
        LogUtils.logDebug("updatePhotoViewBitmap: "+ (System.currentTimeMillis()-time1)+" ms");
    }

    private void onColorChanged() {
    }

    /**
     * Limits the hit test to unpainted regions, animates the hit region's rows in the chosen
     * colour, and on the last frame records the fill; a miss plays the fail sound and vibrates.
     */
    private void fillRegionAt(final int x, final int y, final int color) {
        LogUtils.logInfo(TAG,"width: "+imageWidth+" height: "+imageHeight);
        List unfilledRegions = new ArrayList();
        List filledInSelected = new ArrayList();
        Iterator iterator = allRegions.iterator();

        while (iterator.hasNext()) {
            Integer regionId = (Integer) iterator.next();
            if (filledRegions.contains(regionId)) {
                filledInSelected.add(regionId);
            }
        }

        // Unfilled candidates are allRegions minus filledRegions, so a tap on an already painted
        // region finds nothing.
        unfilledRegions.addAll(allRegions);
        if (filledInSelected.size() > 0) {
            unfilledRegions.removeAll(filledInSelected);
        }

        // The search tolerance comes from getZoomStep and shrinks as the user zooms in; only a
        // positive id counts as a hit.
        final Integer regionId = fillEngine.findRegion(x,y,getZoomStep(),unfilledRegions);
        LogUtils.logInfo(TAG,"涂色： "+regionId);
        if (regionId > 0) {
            final ArrayList areaPoints = fillEngine.getRegionRows(regionId);
            // Rows are int arrays whose index 1 is y; sorting by y ascending lets the scan below
            // stop at the tapped line.
            Collections.sort(areaPoints, new Comparator() {
                public int compareRows(int[] row1, int[] row2) {
                    int y1 = row1[1];
                    int y2 = row2[1];
                    if (y1 == y2) {
                        return 0;
                    } else {
                        return y1 <= y2 ? -1 : 1;
                    }
                }

                @Override
                public int compare(Object first, Object second) {
                    int[] row1 = (int[]) first;
                    int[] row2 = (int[]) second;
                    return this.compareRows(row1, row2);
                }
            });

            // start at the tapped row; if it isn't in the region, start at the last row when tapped above it
            int startIndex = 0;
            int minY = Integer.MAX_VALUE;
            int maxY = 0;
            int foundIndex = -1;

            // The scan breaks at the first row on the tapped line; when no row matches it runs to
            // the end, and minY ends as the region's top row.
            for(int i = 0; i < areaPoints.size(); ++i) {
                int[] point = (int[])areaPoints.get(i);
                minY = Math.min(minY, point[1]);
                maxY = Math.max(maxY, point[1]);
                if (point[1] == y) {
                    foundIndex = i;
                    break;
                }
            }

            // Example: rows at y 100 to 140, tap at y 90, so nothing matches and 90 < 100 starts
            // at the last row; a tap at y 150 also matches nothing and keeps start 0.
            if (foundIndex == -1) {
                if (y < minY) {
                    startIndex = areaPoints.size() - 1;
                }
            } else {
                startIndex = foundIndex;
            }

            // RowFiller walks the sorted rows from startIndex; each frame gives it the current
            // animated row count.
            final RowFiller rowFiller = new RowFiller(startIndex, areaPoints);
            int totalCount = areaPoints.size();
            LogUtils.logDebug("Line Total Count: "+totalCount);
            // The animated value is a row count that ends at totalCount after 168 ms; each frame
            // passes it to fillRows and redraws the full bitmap without re-applying other fills.
            final ValueAnimator animator = ValueAnimator.ofInt(new int[]{totalCount});
            animator.setDuration(168L);
            animator.addUpdateListener(new FillUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int fillCount = (Integer)animation.getAnimatedValue();
                    if (workPixels != null) {
                        rowFiller.fillRows(workPixels, color, fillCount);
                    }
                    refreshBitmap(false);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The region is recorded only when the animation ends, so filledRegions and
                    // the completion check lag the visible fill by up to 168 ms.
                    fillOne(regionId);
                    --activeAnimations;
                    getAdHelper(EditActivity.this);
                    // Once no fill runs any more, the queued regions go into originPixels in the
                    // colour they were painted with.
                    if (activeAnimations == 0) {
                        flushPendingFills(color);
                    }
                }
            });
            animator.start();
            // Counted after start; the end listener decrements it, and the pending fills are
            // committed only when it drops back to zero.
            ++activeAnimations;
            soundPlayer.playSuccessSound();
        } else {
            soundPlayer.playFailSound();
            vibrateIfEnabled();
        }
    }

    /**
     * Builds all picture state from the decoded bitmap; it does not draw, as restoreProgress and
     * refreshBitmap(true) do that, either from the download callback or from onResume once
     * needsRestore is set.
     */
    private void setupBitmap(Bitmap bitmap){
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        fillEngine = new FillEngine(imageWidth, imageHeight);
        FillEngine.init("EditActivity", this);

        // Both arrays hold one int per pixel, row-major, width imageWidth.
        originPixels = new int[imageWidth * imageHeight];
        workPixels = new int[imageWidth * imageHeight];
        bitmap.getPixels(originPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        // Kept in the order copyPixelsFromBuffer reads, the order every fill writes.
        for (int i = 0; i < originPixels.length; i++) {
            originPixels[i] = ColorUtils.swapRedBlue(originPixels[i]);
        }

        // The display bitmap starts blank with the source's config, so copyPixelsFromBuffer reads
        // the arrays in that layout.
        workBitmap = Bitmap.createBitmap(imageWidth, imageHeight, bitmap.getConfig());
        copyOrigin(bitmap);

        // Regions are found in the picture as loaded, before any saved colours are applied.
        allRegions = fillEngine.findRegions(originPixels);
        totalRegionCount = allRegions.size();
        // Drops saved ids missing from this picture; saved [3, 7, 99] with no region 99 becomes
        // [3, 7].
        filledRegions.retainAll(allRegions);
        funColors = buildNumbers();
        // Colours of earlier fills come back from the image saved when the editor was left.
        if (filledRegions.size() > 0 && record.getImgPath() != null && new File(record.getImgPath()).exists()) {
            Bitmap saved = BitmapFactory.decodeFile(record.getImgPath());
            // Saved colours are used only when the saved image matches the picture's size; they
            // are applied to originPixels, so restoreProgress carries them into workPixels.
            if (saved != null && saved.getWidth() == imageWidth && saved.getHeight() == imageHeight) {
                int[] savedPixels = new int[imageWidth * imageHeight];
                saved.getPixels(savedPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                fillEngine.restoreColors(savedPixels, filledRegions);
                fillEngine.applyFills(originPixels, filledRegions, allRegions);
            }
        }
        loadLayout.setVisibility(View.GONE);
        needsRestore = true;
    }

    /**
     * The number overlay: one entry holding every region, labelled at its id with its label size.
     */
    private FunColorsBean buildNumbers() {
        // Example: regions 5 and 9 give {"entities":[{"indexes":[5,9],"sizes":[s5,s9]}]}, with the
        // sizes taken from getLabelSize; Gson maps it by field name, so FunColorsBean must use
        // these keys.
        JsonArray indexes = new JsonArray();
        JsonArray sizes = new JsonArray();
        for (Object regionId : allRegions) {
            indexes.add((Integer) regionId);
            sizes.add(fillEngine.getLabelSize((Integer) regionId));
        }
        JsonObject entity = new JsonObject();
        entity.add("indexes", indexes);
        entity.add("sizes", sizes);
        JsonArray entities = new JsonArray();
        entities.add(entity);
        JsonObject numbers = new JsonObject();
        numbers.add("entities", entities);
        return gson.fromJson(numbers, FunColorsBean.class);
    }

    /**
     * Nothing is saved before the picture is set up; onPause calls flushPendingFills first so
     * originPixels includes the recent fills.
     */
    private void saveRecord() {
        LogUtils.logDebug("onSaveRecord");
        if (workBitmap == null || fillEngine == null) {
            return;
        }
        record.setProgress(filledRegions);
        record.setModifiedTime(System.currentTimeMillis());
        // Swaps red and blue back into ARGB order for the saved image.
        int[] argbPixels = new int[originPixels.length];
        for (int i = 0; i < argbPixels.length; i++) {
            argbPixels[i] = ColorUtils.swapRedBlue(originPixels[i]);
        }
        String previewPath = ScreenUtils.saveImage(this, workBitmap, argbPixels, record.getUuid());
        record.setImgPath(previewPath);
        if (funColors == null) {
            return;
        }
        List<FunColorBean> colors = funColors.getEntities();
        // The total is the count of labelled ids across all entities; buildNumbers makes one
        // entity with every region, so it equals the region count.
        int totalCount = 0;
        if(colors!=null){
            for(FunColorBean colorBean:colors){
                totalCount+=colorBean.getIndexes().size();
            }
        }
        int fillCount = filledRegions.size();
        record.setTotalCount(totalCount);
        // A record that reached "complete" keeps it; otherwise with 40 regions, 0 filled gives
        // "empty", 40 gives "complete" and 12 gives "progress".
        if(!"complete".equalsIgnoreCase(record.getGameMode())){
            if(fillCount ==0){
                record.setGameMode("empty");
            }else if(fillCount == totalCount){
                record.setGameMode("complete");
            }else{
                record.setGameMode("progress");
            }
        }
        GreenDaoManager.getInstance().addOrUpdateRecord(record);
    }

    /**
     * Runs after each recorded fill; once every region is filled it zooms out, plays the level
     * music and starts the finish animation, which leads to sharing.
     */
    private void checkAllFilled() {
        if (totalRegionCount == filledRegions.size()) {
            resetZoom();
            soundPlayer.playLevelMusic();
            showFinishAnimation();
        }
    }

    /**
     * Vibrates only when the vibration preference is on.
     */
    private void vibrateIfEnabled() {
        if (shockEnabled) {
            FileUtils.vibrate(this, 30, 1);
        }
    }

    /**
     * Premium users see no bubble; others get a "+count" bubble whose tap hides it and plays the
     * reward video.
     */
    private void showRewardHint(final int count) {
        final String placement = getString(R.string.reward_2hint);
        if (isPremium()) {
            return;
        }
        // The bubble offers the hints; a tap on it plays the video that grants them.
        bubbleTipView.setText("+" + count);
        bubbleTipView.setVisibility(View.VISIBLE);
        bubbleTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bubbleTipView.setVisibility(View.GONE);
                showHintVideo(placement, count);
            }
        });
    }

    /**
     * Does nothing while the reward loader is null, as for premium users or before the first
     * resume; a completed video adds count to the stored hints, so 0 hints plus 2 gives 2.
     */
    private void showHintVideo(String placement, final int count) {
        if (getRewardLoader(this) == null) {
            return;
        }
        getRewardLoader(this).show(placement, new RewardCallback() {
            @Override
            public void onRewarded() {
                PrefsUtils.putValue(EditActivity.this, KEY_TIP_COUNT, getEditTipCount() + count);
                updateTipViews();
            }
        });
    }

    static AdHelper getAdHelper(EditActivity activity) {
        return activity.adHelper;
    }

    /**
     * Sharing opens ShareActivity for this item and closes the editor; otherwise RESULT_OK is set
     * before the normal back handling.
     */
    private void finishOrBack(boolean share) {
        if (share) {
            ShareActivity.startShare(this, itemInfo);
            this.finish();
        } else {
            setResult(Activity.RESULT_OK);
            onBackPressed();
        }
    }

    private void finishOrLeave(final boolean share, String message) {
        finishOrBack(share);
    }

    /**
     * True for either premium or ad removal; hints, bucket and banner all use this combined test.
     */
    private boolean isPremium() {
        return AppDataManager.getInstance().isRemoveAds() || AppDataManager.getInstance().isPremium();
    }

    /**
     * Plays the bundled finish animation once, full screen over the root layout, stopping at half
     * its progress; when it ends the editor moves to sharing.
     */
    private void showFinishAnimation() {
        final LottieAnimationView lottie = new LottieAnimationView(this);
        lottie.setAnimation("json/finish_anim.json");
        lottie.setRepeatCount(0);
        lottie.setMaxProgress(0.5f);
        LogUtils.logDebug("maxFrame: "+lottie.getMaxFrame());
        lottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lottie.cancelAnimation();
                finishOrLeave(true, completeMessage);
            }
        });
        rootLayout.addView(lottie, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lottie.playAnimation();
    }

    /**
     * Uses the cached PNG named after the Uuid when it decodes; a file that fails to decode is
     * deleted and fetched again, and a missing file is downloaded.
     */
    private void loadPreview() {
        String previewUrl = NetworkHelper.buildApiUrl(itemInfo.Art_cover_preview_l);
        String pngDir = FileUtils.getPngPath(this);
        String fileName = itemInfo.Uuid + ".png";
        File dirFile = new File(pngDir);
        // The cache directory is created on first use so the download can write into it.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File previewFile = new File(pngDir, fileName);
        previewPath = previewFile.getAbsolutePath();
        if (previewFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(previewFile.getAbsolutePath());
            if(bitmap==null) {
                LogUtils.logError("bitmap is null");
                previewFile.delete();
                downloadPreview(previewUrl, pngDir, fileName);
            }else{
                setupBitmap(bitmap);
            }
        } else {
            downloadPreview(previewUrl, pngDir, fileName);
        }
    }

    /**
     * Premium users get a filled bucket with no label; others see the stored count, or "AD" with
     * an empty bucket when it reaches zero.
     */
    private void updateBucketState() {
        if (isPremium()) {
            bucketView.setFilled(true);
            bucketText.setVisibility(View.GONE);
            return;
        }
        int count = (int) PrefsUtils.getValue(this, KEY_BUCKET_COUNT, BUCKET_COUNT_DEFAULT);
        String text = count > 0 ? String.valueOf(count) : "AD";
        bucketView.setFilled(count > 0);
        bucketText.setText(text);
    }

    /**
     * Replaces workPixels with the committed state, which drops any partly animated rows; the two
     * arrays always have the same length.
     */
    private void restoreProgress() {
        if (originPixels != null) {
            System.arraycopy(originPixels, 0, workPixels, 0, originPixels.length);
        }
    }

    /**
     * Premium users see only the VIP hint button; others see their hint count with the hint
     * button, or, at zero, the video button that earns more.
     */
    private void updateTipViews() {
        if (isPremium()) {
            tvNumber.setVisibility(View.GONE);
            videoTipView.setVisibility(View.GONE);
            tipNumberView.setVisibility(View.GONE);
            tipForVipView.setVisibility(View.VISIBLE);
        } else {
            tipForVipView.setVisibility(View.GONE);
            tvNumber.setVisibility(View.VISIBLE);
            int count = getEditTipCount();
            if (count > 0) {
                videoTipView.setVisibility(View.GONE);
                tipNumberView.setVisibility(View.VISIBLE);
                tvNumber.setText(String.valueOf(count));
            } else {
                tipNumberView.setVisibility(View.GONE);
                videoTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Guards skip scales above 9, moves under 0.5 from the last drawn scale, a redraw still
     * running, and anything within 200 ms of the last finish; with a last scale of 2.0, 2.3 is
     * skipped and 2.6 redraws.
     */
    private void updateWhenScaleChanged(float scale) {
        if (scale > 9f) {
            return;
        }
        if (Math.abs(scale - lastScale) < 0.5f) {
            return;
        }
        if (scaling) {
            return;
        }
        if (System.currentTimeMillis() - lastScaleTime < 200L) {
            return;
        }
        // Recorded before the task starts, so the next change is measured from the scale being
        // drawn.
        lastScale = scale;
        scaling = true;
        new AsyncTask<Float, Void, Void>() {
            @Override
            protected Void doInBackground(Float... scales) {
                Float currentScale = scales[0];
                LogUtils.logDebug("updateWhenScaleChanged running: " + currentScale);
                // The copy and the labels run off the main thread under the same lock that
                // refreshBitmap and onDestroy hold.
                synchronized (bitmapLock) {
                    // The screen may have been left, and the bitmap released, meanwhile.
                    if (workBitmap == null) {
                        return null;
                    }
                    long time = System.currentTimeMillis();
                    workBitmap.copyPixelsFromBuffer(IntBuffer.wrap(workPixels));
                    long time1 = System.currentTimeMillis();
                    LogUtils.logDebug("copyPixelsFromBuffer: " + (time1 - time) + " ms");
                    NumberPainter.drawNumbers(workBitmap, currentScale, fillPaint, funColors, filledRegions);
                    LogUtils.logDebug("add Text On Bitmap: " + (System.currentTimeMillis() - time1) + " ms");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The overlay and the hand-off to the PhotoView happen back on the main thread,
                // after which the next redraw may start.
                if (originBitmap != null) {
                    long time = System.currentTimeMillis();
                    new Canvas(workBitmap).drawBitmap(originBitmap, null,
                            new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight()), null);
                    LogUtils.logDebug("updateWhenScaleChanged: 画叠加图 time："
                            + (System.currentTimeMillis() - time));
                }
                updatePhotoView(workBitmap);
                scaling = false;
                lastScaleTime = System.currentTimeMillis();
            }
        }.execute(scale);
    }

    /**
     * Animates back to scale 1 after centring at (1024, 1024) in 2048 by 2048 coordinates; used by
     * the reset button and on completion.
     */
    private void resetZoom() {
        photoView.centerOn(1024, 1024, 2048, 2048);
        photoView.setScale(1f, true);
    }

    static RewardLoader getRewardLoader(EditActivity activity) {
        return activity.rewardLoader;
    }

    /**
     * Does not fill: it zooms to 10 times on the first unfilled region in allRegions order, whose
     * id PixelUtils.toPoint turns into x and y at width 2048; non-premium users spend one hint,
     * and nothing happens once all are filled.
     */
    private void autoFillNext() {
        ArrayList unfilled = new ArrayList();
        for (Object regionId : allRegions) {
            if (!filledRegions.contains(regionId)) {
                unfilled.add(regionId);
            }
        }

        if (unfilled.size() > 0) {
            int[] newxy = PixelUtils.toPoint((Integer) unfilled.get(0), 2048);
            LogUtils.logDebug("autoClick x: "+newxy[0]+" y: "+newxy[1]);
            photoView.centerOn(newxy[0], newxy[1], 2048, 2048);
            photoView.setScale(10f, photoView.getWidth()*0.5f, photoView.getHeight()*0.5f, true);
            if(!isPremium()){
                consumeTip();
                updateTipViews();
            }
        }
    }

    /**
     * Writes every pending region into originPixels in the one colour given and clears the list;
     * without a picture, a chosen colour or pending regions it does nothing.
     */
    private void flushPendingFills(int color) {
        if (fillEngine == null) {
            return;
        }
        if (color != Integer.MIN_VALUE && newlyFilled.size() != 0) {
            for (Object regionId : newlyFilled) {
                fillEngine.fillRegion(originPixels, color, (Integer) regionId);
            }

            newlyFilled.clear();
        }
    }

    /**
     * Ignores a region already recorded; otherwise records it as filled and pending, redraws,
     * checks completion, marks the item unlocked and tells AdManager a fill happened.
     */
    private void fillOne(Integer regionId) {
        if (filledRegions.contains(regionId)) {
            return;
        }
        filledRegions.add(regionId);
        newlyFilled.add(regionId);
        refreshBitmap(false);
        onColorChanged();
        checkAllFilled();
        AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
        adManager.onColorFilled();
    }

    /**
     * Only when at least one id is new are all the given ids added and the same follow-ups as
     * fillOne run; onBucketClick passes only unfilled ids.
     */
    private void fillAll(List regionIds) {
        int count = 0;
        Iterator iterator = regionIds.iterator();
        while (iterator.hasNext()) {
            Integer regionId = (Integer) iterator.next();
            if (!filledRegions.contains(regionId)) {
                ++count;
            }
        }

        if (count <= 0) {
            return;
        }
        filledRegions.addAll(regionIds);
        newlyFilled.addAll(regionIds);
        refreshBitmap(false);
        onColorChanged();
        checkAllFilled();
        AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
        adManager.onColorFilled();
    }

    /**
     * Spends one stored bucket, which defaults to 2, so 2 becomes 1 and returns true; at 0 nothing
     * is written and it returns false.
     */
    private boolean consumeBucket() {
        int count = (int) PrefsUtils.getValue(this, KEY_BUCKET_COUNT, BUCKET_COUNT_DEFAULT);
        if (count > 0) {
            count--;
            PrefsUtils.putValue(this, KEY_BUCKET_COUNT, count);
            return true;
        }
        return false;
    }

    /**
     * Ad-free users pass without spending; others lose one stored hint, and a count of 0 gives
     * false with nothing written.
     */
    private boolean consumeTip() {
        if(AppDataManager.getInstance().isRemoveAds()){
            return true;
        }
        int count = getEditTipCount();
        if (count > 0) {
            count--;
            PrefsUtils.putValue(this, KEY_TIP_COUNT, count);
            return true;
        }
        return false;
    }

    /**
     * Keeps a mutable copy for the overlay; out of memory leaves originBitmap null, and renders
     * then skip the overlay.
     */
    private void copyOrigin(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                originBitmap = bitmap.copy(bitmap.getConfig(), true);
            } catch (OutOfMemoryError e){

            }
        }
    }

    private void onBucketClick() {
        // As with taps, the bucket waits until a palette colour is chosen.
        if (selectedColor == Integer.MIN_VALUE) {
            return;
        }
        // Unfilled regions are computed as in fillRegionAt; with none left the bucket returns
        // before spending anything.
        List unfilledRegions = new ArrayList();
        List filledInSelected = new ArrayList();
        Iterator iterator = allRegions.iterator();

        while (iterator.hasNext()) {
            Integer regionId = (Integer) iterator.next();
            if (filledRegions.contains(regionId)) {
                filledInSelected.add(regionId);
            }
        }

        unfilledRegions.addAll(allRegions);
        if (filledInSelected.size() > 0) {
            unfilledRegions.removeAll(filledInSelected);
        }

        if (unfilledRegions.size() <= 0) {
            return;
        }

        //不是会员，需要扣减油桶数/看广告获取
        if (!isPremium() && !consumeBucket()) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.GetOilBucketMsg))
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (getRewardLoader(EditActivity.this) == null) {
                                return;
                            }
                            getRewardLoader(EditActivity.this).show(getString(R.string.reward_bucket), new RewardCallback() {
                                @Override
                                public void onRewarded() {
                                    int count = (int) PrefsUtils.getValue(EditActivity.this, KEY_BUCKET_COUNT, BUCKET_COUNT_DEFAULT);
                                    PrefsUtils.putValue(EditActivity.this, KEY_BUCKET_COUNT, count + 1);
                                    updateBucketState();
                                }
                            });
                        }
                    })
                    .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // Paints every unfilled region into workPixels off the main thread in the colour
            // selected when the task runs, then records them on the main thread; they join
            // newlyFilled and reach originPixels at the next flush.
            new AsyncTask<List, Void, List>(){
                @Override
                protected List doInBackground(List... groups) {
                    List regions = groups[0];
                    for (Object regionId : regions) {
                        fillEngine.fillRegion(workPixels, selectedColor, (Integer) regionId);
                    }
                    return regions;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // One progress dialog is created and reused for every bucket use.
                    if(progressDialog==null){
                        progressDialog = new ProgressDialog(EditActivity.this);
                        progressDialog.setCancelable(true);
                    }
                    progressDialog.show();
                }

                @Override
                protected void onPostExecute(List regions) {
                    super.onPostExecute(regions);
                    // A closing screen skips recording, which also leaves the progress dialog
                    // shown.
                    if(isFinishing()){
                        return;
                    }
                    fillAll(regions);
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                }
            }.execute(unfilledRegions);
        }
        // Runs right after a bucket is spent, before the fill finishes, so the label shows the new
        // count at once.
        updateBucketState();
    }

    /**
     * Hit tolerance for findRegion: 50 divided by the zoom, truncated, so scale 1 gives 50, 2
     * gives 25 and 10 gives 5; without a view it is 50.
     */
    private int getZoomStep(){
        if(photoView!=null){
            float scale = photoView.getScale();
            int step = (int) (50f/scale);
            return Math.max(0,step);
        }
        return 50;
    }

    /**
     * Fetches asynchronously with a 20 s connect and 120 s read timeout; any failure toasts the
     * network message on the main thread and leaves the loading layout shown.
     */
    private void downloadPreview(final String previewUrl, final String pngDir, final String fileName) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .build();
        client.newCall(new Request.Builder().url(previewUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logError("preview download failed: " + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showStaticToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File file = new File(pngDir, fileName);
                // An unsuccessful status or empty body is treated as a failure.
                if (!response.isSuccessful() || response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The body is streamed to the cache file in 8 KB chunks; both streams close even
                // when a write throws.
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // Decoding happens on the callback thread; a file that is not an image is deleted
                // so the next open downloads it again.
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    file.delete();
                    onFailure(call, new IOException("not an image"));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The setup is dropped if the screen closed during the download, because
                        // views and arrays may already be released.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        setupBitmap(bitmap);
                        restoreProgress();
                        refreshBitmap(true);
                    }
                });
            }
        });
    }

    /**
     * The palette: one circle per colour; a tap chooses the colour taps and the bucket paint with.
     */
    private class PaletteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Position of the chosen circle, or -1 before any choice.
         */
        private int selected = -1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each circle is 40 dp square, converted to pixels with the display density.
            CircleView circle = new CircleView(parent.getContext());
            int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
            circle.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            return new RecyclerView.ViewHolder(circle) {};
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            CircleView circle = (CircleView) holder.itemView;
            circle.setColor(PALETTE[position]);
            circle.setSelected(position == selected);
            circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous and new circles are both rebound so only one shows as selected;
                    // selectedColor is what taps and the bucket paint with.
                    int old = selected;
                    selected = holder.getAdapterPosition();
                    selectedColor = PALETTE[selected];
                    if (old >= 0) {
                        notifyItemChanged(old);
                    }
                    notifyItemChanged(selected);
                }
            });
        }

        @Override
        public int getItemCount() {
            return PALETTE.length;
        }
    }

    /**
     * Both bubble events offer the same reward hint for the given count.
     */
    @Override
    public void onBubbleClick(int count) {
        showRewardHint(count);
    }

    @Override
    public void onBubbleReward(int count) {
        showRewardHint(count);
    }

    @Override
    public void onClick(View view) {
        // The video button opens a dialog built once and reused, whose video grants one hint,
        // while the tip button's video grants two; the number and VIP buttons both run
        // autoFillNext.
        if (view == zoomInView) {
            resetZoom();
        } else if (view == tipView) {
            showHintVideo(getString(R.string.reward_2hint), 2);
        } else if (view == backView) {
            finishOrLeave(false, leaveMessage);
        } else {
            if (view == videoTipView) {
                if(hintDialog==null){
                    hintDialog = new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.GetHintMsg))
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showHintVideo(getString(R.string.reward_hint), 1);
                                }
                            })
                            .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                }

                if(!hintDialog.isShowing()){
                    hintDialog.show();
                }
            } else if (view == tipNumberView) {
                autoFillNext();
            } else if(view==tipForVipView){
                autoFillNext();
            } else if (view == bucketView) {
                onBucketClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (bitmapLock) {
            if(workBitmap!=null && !workBitmap.isRecycled()){
                workBitmap.recycle();
            }
            if(originBitmap!=null && !originBitmap.isRecycled()){
                originBitmap.recycle();
            }
            workBitmap = null;
            originBitmap = null;
            originPixels = null;
            workPixels = null;
        }

        if(fillEngine!=null){
            fillEngine.release();
        }

        if(soundPlayer!=null){
            soundPlayer.release();
        }

        if(adManager!=null){
            adManager.destroy();
        }
        if(adHelper!=null){
            adHelper.destroy();
        }

        // fillEngine is only null when the picture was never set up, and then the cached preview
        // file is removed.
        if(fillEngine==null){
            File file = new File(previewPath);
            if(file.exists()){
                file.delete();
            }
        }
    }

    @Override
    protected void onPause() {
        if (soundPlayer != null) {
            soundPlayer.stopMusic();
        }

        flushPendingFills(selectedColor);
        saveRecord();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (soundPlayer != null) {
            soundPlayer.playBackgroundMusic();
        }

        if (needsRestore) {
            try {
                restoreProgress();
                refreshBitmap(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initAdOverlay();
        checkPremiumState();
    }
}
