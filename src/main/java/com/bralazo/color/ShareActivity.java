/*
 * Shows a finished artwork inside a frame and lets the user save it to the gallery or share it,
 * with banner, interstitial and reward ads for users who are not premium. initViews checks the
 * network, the ItemInfo extra and its stored Record, then picks the preview source: a GIF loaded
 * by URL, a saved image path, a decrypted background image, or a decrypted SVG drawn in svgView.
 * The framed bitmap used for save and share is built by composeFrame, either when the SVG finishes
 * rendering or lazily in prepareBitmap on a save, Instagram or More tap. Each action writes only
 * when MediaStoreUtils reports write access; otherwise it requests WRITE_EXTERNAL_STORAGE and
 * continues in the matching granted or denied handler. GIFs are downloaded with OkHttp on its own
 * threads, which set savedUri and saveSuccess so later saves and shares can reuse the result.
 */
package com.bralazo.color;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.SVGImageView2;
import com.qybteck.color.by.number.paint.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.BannerHelper;
import app.ads.InterstitialHelper;
import app.ads.RewardHelper;
import app.callback.AdCallback;
import app.dialog.LoadingDialog;
import app.logging.LogLevel;
import media.MediaStoreUtils;
import permission.PermissionHelper;
import app.util.CryptoUtils;
import app.util.DensityUtil;
import app.util.EventReporter;
import app.util.FileUtils;
import app.util.GifSupport;
import app.util.GlideHelper;
import app.util.LogUtils;
import app.util.Md5Util;
import app.util.NetworkHelper;
import app.util.RatingHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
  private ItemInfo itemInfo;
  private Record record;
  private ImageView imageView;
  private SVGImageView2 svgView;
  private Button backButton;
  private View closeView;
  private View saveView;
  private View insView;
  private View moreView;

  /**
   * Framed result of composeFrame used for saving and sharing still images; it stays null for GIFs
   * and until the SVG renders or prepareBitmap runs.
   */
  private Bitmap bitmap;
  private FrameLayout adContainer;
  private View animView;
  private ImageView headerView;

  /**
   * Set once a gallery save reports success; saveWithDialog then only shows the saved message
   * instead of saving again.
   */
  private boolean saveSuccess = false;
  TextView rewardStar;
  /**
   * True when opened through startShareStar; it turns the back button into the add-two-stars
   * button and allows the reward row.
   */
  boolean starTag = false;
  BannerHelper bannerAd;
  /**
   * Encrypted background file picked in initViews; prepareBitmap decrypts it again at full size
   * for the framed bitmap.
   */
  private File imgFile;
  /**
   * Stored image path used for completed twin items; prepareBitmap prefers it over imgFile.
   */
  private String imgPath;
  /**
   * When true, save and share go through downloading gifUrl instead of using bitmap.
   */
  private boolean isGif = false;
  private String gifUrl;
  private ValueAnimator animator;
  /**
   * Stays null for premium or remove-ads users; the calls that show it without a null check are
   * reached only after savePicture found it ready.
   */
  InterstitialHelper interstitialAd;
  FrameLayout rewardLayout;
  private RewardHelper rewardAd;
  private boolean isPremium;
  ProgressBar progressBar;
  /**
   * Gallery Uri of the downloaded GIF; once set, downloadGifAndShare shares it without downloading
   * again.
   */
  Uri savedUri = null;

  /**
   * Opens the share screen for an item, passed as the "data" extra that initViews reads back.
   */
  public static void startShare(Activity context, ItemInfo itemInfo) {
    Intent intent = new Intent(context, ShareActivity.class);
    intent.putExtra("data", itemInfo);
    context.startActivity(intent);
  }

  /**
   * Same as startShare but sets star_tag, which enables the two-star button and the reward row for
   * non-premium users.
   */
  public static void startShareStar(Activity context, ItemInfo itemInfo) {
    Intent intent = new Intent(context, ShareActivity.class);
    intent.putExtra("data", itemInfo);
    intent.putExtra("star_tag", true);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_share;
  }

  @Override
  protected void initViews() {
    // With no network the screen finishes at once with a toast and none of the setup below runs.
    if(!NetworkHelper.isNetworkAvailable(this)){
      finish();
      ToastUtils.showStaticToast(getString(R.string.CheckNetwork),Toast.LENGTH_SHORT);
      return ;
    }

    itemInfo = getIntent().getParcelableExtra("data");
    if (itemInfo == null) {
      finish();
      return;
    }
    // The stored Record for this Uuid is needed for the completion and magic checks below; without
    // it the screen closes.
    record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
    if (record == null) {
      LogUtils.logInfo("ShareActivity","record null");
      finish();
      return;
    }

    // isPremium must be read before loadRewardAd, which returns early on it, and the reward ad
    // must exist before the reward row visibility check below.
    isPremium = AppDataManager.getInstance().isPremium();
    loadRewardAd();
    loadInterstitialAd();

    closeView = findViewById(R.id.close);
    saveView = findViewById(R.id.save);
    insView = findViewById(R.id.ins);
    moreView = findViewById(R.id.more);
    backButton = findViewById(R.id.back);
    adContainer = findViewById(R.id.ad_container);
    animView = findViewById(R.id.anim);
    headerView = findViewById(R.id.header);

    //初始化按钮的显示与隐藏
    boolean instagramInstalled = FileUtils.isPackageInstalled("com.instagram.android", getPackageManager());
    // The Instagram button is shown only when that app is installed, so its click path is only
    // reachable then.
    insView.setVisibility(instagramInstalled?View.VISIBLE : View.GONE);
     progressBar = findViewById(R.id.progress_bar);

    closeView.setOnClickListener(this);
    insView.setOnClickListener(this);
    moreView.setOnClickListener(this);
    saveView.setOnClickListener(this);
    backButton.setOnClickListener(this);

    svgView = findViewById(R.id.svgView);
    svgView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });

    imageView = findViewById(R.id.image);
    starTag = getIntent().getBooleanExtra("star_tag", false);
    rewardStar = findViewById(R.id.reward_star);
    rewardStar.setOnClickListener(this);
    rewardLayout = findViewById(R.id.fl_reward);

    if(AppDataManager.getInstance().isPremium()){ //是会员
      rewardLayout.setVisibility(View.GONE);
    }else{
      // rewardAd is null for premium users; a missing or unready ad keeps the row hidden, e.g.
      // starTag true with an unready ad gives GONE.
      boolean readyTag = rewardAd == null ? false : rewardAd.isReady();
      rewardLayout.setVisibility(starTag && readyTag ? View.VISIBLE : View.GONE);
    }

    if(starTag && !AppDataManager.getInstance().isPremium()){
      backButton.setText(R.string.add_2_stars);
      // The icon gets explicit bounds because setCompoundDrawables, unlike the intrinsic-bounds
      // variant, draws nothing without them.
      int drawablePadding = DensityUtil.dp2px(this,8f);
      Drawable draw = ContextCompat.getDrawable(this, R.drawable.ic_share_stars);
      draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
      backButton.setCompoundDrawables(draw, null, null, null);
      backButton.setCompoundDrawablePadding(drawablePadding);
    }else{
      backButton.setText(R.string.Continue);
    }

    String suffix = ".bin";
    if ("svg".equals(itemInfo.Art_type)) { //如果是svg
      String savePath = FileUtils.getSvgPath(this);
      // SVG items are stored as the Uuid plus ".bin" under the SVG folder, which is created first
      // if missing.
      String fileName = itemInfo.Uuid + suffix;
      File dir = new File(savePath);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      File svgFile = new File(savePath, fileName);
      // An animated item is shown from its preview URL; the local file is not read and isGif
      // routes save and share to a download.
      if(itemInfo.isGif()){  //如果是gif
        imageView.setVisibility(View.VISIBLE);
        gifUrl = NetworkHelper.buildApiUrl(itemInfo.Art_complete_preview_l);
        isGif = true;
        // When GifSupport refuses, the image view stays on screen without the GIF, but saving
        // still downloads gifUrl.
        if(GifSupport.canLoad(this)){
          GlideHelper.with(this).load(gifUrl)
              .apply(new RequestOptions()
                  .placeholder(R.drawable.bg_placeholder_square)
                  .dontTransform())
              .into(imageView);
        }

      } else if (svgFile.exists()) {
        loadSvgFile(svgFile);
      } else {
        LogUtils.logError("svg file is not exist");
      }
    } else { //如果是图片

      String Uuid = itemInfo.Uuid;
      String absolutePath = FileUtils.getTextureFolder(this).getAbsolutePath();
      File svgFile = FileUtils.getBinFile(absolutePath, Uuid);
      File imageFile = FileUtils.getBackgroundFile(absolutePath, Uuid);

      boolean twinWithoutMagic = false;
      // Completed twin items whose record has magic 0 use the stored image path instead of the
      // decrypted background file.
      if ("twin".equalsIgnoreCase(itemInfo.Art_type) && record.getMagic() == 0) {
        twinWithoutMagic = true;
      }
      if (record.isCurrentComplete()&& twinWithoutMagic) {
        imgPath = record.getImgPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // Half-size RGB_565 decode keeps the preview small; prepareBitmap decodes the same path
        // again at full size when needed.
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither=true;
        Bitmap bt = BitmapFactory.decodeFile(imgPath, options);
        showPreview(bt);
      } else if (imageFile.exists()) {
        if(itemInfo.isGif()){ //如果是GIF
          imageView.setVisibility(View.VISIBLE);
          gifUrl = NetworkHelper.buildApiUrl(itemInfo.Art_complete_preview_l);
          isGif = true;
          if(GifSupport.canLoad(this)){
            GlideHelper.with(this).load(gifUrl)
                .apply(new RequestOptions()
                    .placeholder(R.drawable.bg_placeholder_square)
                    .dontTransform())
                .into(imageView);
          }
        }else{
          //如果是普通图
          try{
            // Kept so prepareBitmap can decode the same file at full size later.
            imgFile = imageFile;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // Quarter-size RGB_565 is used for the preview; e.g. a 2048x2048 image decodes to
            // 512x512 at two bytes per pixel, about 512 KB.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither=true;
            byte[] bytes = CryptoUtils.decryptToBytes(ScreenUtils.readBytes(imageFile));
            Bitmap bt = BitmapFactory.decodeByteArray(bytes, 0,bytes.length,options);
            showPreview(bt);
          }catch (Exception e){
            // A decrypt or decode failure leaves no preview and is reported with the file's uuid,
            // md5 and size; a JSON error only drops fields from the report.
            JSONObject ubaJson = new JSONObject();
            try {
              ubaJson.put("uuid",itemInfo.Uuid);
              ubaJson.put("md5", Md5Util.fileMd5(imageFile));
              ubaJson.put("size",ScreenUtils.getFileSize(imageFile));
              ubaJson.put("class","ShareActivity");
              ubaJson.put("msg",e.getMessage());
            } catch (JSONException jsonException) {

            }
            EventReporter.reportTypedEvent(LogLevel.ERROR,"dec_img_failed",ubaJson);
          }

        }
      } else if (svgFile.exists()) {
        // Without a background file the item falls back to its encrypted SVG source.
        loadSvgFile(svgFile);
      } else {
        LogUtils.logError("svg file is not exist");
      }
    }

    // The reveal animation is posted with a 200 ms delay, so it starts only after initViews has
    // returned.
    animView.postDelayed(new Runnable() {
      @Override
      public void run() {
        startAnimation();
      }
    },200);
  }

  /**
   * Shows a loading dialog and saves when it is dismissed, whether by the user or by the 8-second
   * timeout below; a repeat tap after a successful save only shows the message.
   */
  private void saveWithDialog(){
    if(saveSuccess){
      ToastUtils.showStaticToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
    }else{
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.showInfoWithAd("Saving...");
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            savePicture();
          }
        });

        // Closes the dialog after 8000 ms if it is still open, which triggers savePicture through
        // the dismiss listener.
        new Handler().postDelayed(new Runnable(){
           public void run() {
             if(loadingDialog != null && loadingDialog.isShowing()){
               loadingDialog.dismiss();
             }
          }
        }, 8000);

    }
  }

  /**
   * A null bitmap just clears the image; errors from the setter are only logged.
   */
  private void showPreview(Bitmap bt) {
    imageView.setVisibility(View.VISIBLE);
    try {
      imageView.setImageBitmap(bt);
    } catch (Exception e) {
      LogUtils.logDebug("加载展位图失败");
    }
  }

  /**
   * Decrypts an SVG file and parses it into svgView. A decrypt failure is reported as
   * dec_svg_failed and leaves fileData null, so parsing is skipped; a parse error is only printed.
   */
  private void loadSvgFile(File file) {
    byte[] bytes = ScreenUtils.readBytes(file);
    String fileData=null;
    try {
      fileData = CryptoUtils.decryptToString(bytes);
    } catch (Exception e) {
      JSONObject ubaJson = new JSONObject();
      try {
        ubaJson.put("uuid",itemInfo.Uuid);
        ubaJson.put("md5", Md5Util.fileMd5(file));
        ubaJson.put("size",ScreenUtils.getFileSize(file));
        ubaJson.put("class","ShareActivity");
        ubaJson.put("msg",e.getMessage());
      } catch (JSONException jsonException) {

      }
      EventReporter.reportTypedEvent(LogLevel.ERROR,"dec_svg_failed",ubaJson);
    }
    if(!TextUtils.isEmpty(fileData)){
      try {
        SVG svg = SVG.getFromString(fileData);
        svgView.reset(null,false);
        svgView.setSVG(svg);
        svgView.setVisibility(View.VISIBLE);
        // composeFrame(null) reads svgView's picture, so the framed bitmap is built only after the
        // view reports the render finished.
        svgView.setRenderListener(new SVGImageView2.RenderListener() {
          @Override
          public void onRenderFinished() {
            bitmap = composeFrame(null);
          }
        });
      } catch (SVGParseException e) {
        e.printStackTrace();
      }
    }
  }

  private void startAnimation() {
    // Slides animView by animating its top margin from minus 292dp to 0 over 3 s; at density 3.0
    // that is -876 px to 0.
    int height = DensityUtil.dp2px(this, 292f);

    // The animator is built once and reused; a call while it is running is ignored.
    if (animator == null) {
      animator = ValueAnimator.ofInt(height, 0)
          .setDuration(3000);
      animator.setRepeatCount(0);
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animView.getLayoutParams();
          // Negated so the view starts above its slot and settles at margin 0.
          params.topMargin = -((int) animation.getAnimatedValue());
          animView.setLayoutParams(params);
        }
      });
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          // The header is visible only while the animation runs and is hidden when it ends.
          headerView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
          headerView.setVisibility(View.VISIBLE);
        }
      });
    }
    if (animator.isRunning()) {
      return;
    }
    animator.start();
  }

  /**
   * Downloads the GIF into the gallery. OkHttp runs these callbacks on a background thread, so
   * savedUri and saveSuccess are written from there. A failure or an error status is only logged
   * or ignored, and leaves saveSuccess false.
   */
  private void downloadGif(String url){
    // Each call builds a new client with a 20 s connect timeout and a 120 s read timeout.
    OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(20L, TimeUnit.SECONDS)
        .readTimeout(120L,TimeUnit.SECONDS)
        .build();
    Request request = new Request.Builder().url(url).build();
    Call call = client.newCall(request);
    call.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.e("ShareActivity", e.toString());
        Log.d("ShareActivity", "下载失败 ");
      }

      @Override
      public void onResponse(Call call, Response response) {
        // An error status has no GIF in its body, so nothing is saved.
        if (response.isSuccessful() && response.body() != null) {
          InputStream is = null;
          try {
            is = response.body().byteStream();
            // The GIF goes into Pictures under the app name with a timestamped file name, so each
            // save creates a separate file.
            final String PATH = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
            String displayName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";
            //保存到相册

            savedUri = MediaStoreUtils.saveToGallery(getContentResolver(), is, PATH, displayName,0, 0, 0);
            saveSuccess = savedUri != null;
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            try {
              if (is != null) {
                is.close();
              }
            } catch (IOException e) {
              LogUtils.logInfoTag("ShareActivity", e.toString());
            }
          }
        }
        response.close();
      }
    });
  }

  /**
   * Shares the GIF to packageName, downloading it into the gallery first unless an earlier save or
   * share already left savedUri set.
   */
  private void downloadGifAndShare(String url,String packageName){
    if(savedUri != null){
      shareUri(savedUri,packageName);
      return ;
    }

    OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(20L, TimeUnit.SECONDS)
        .readTimeout(120L,TimeUnit.SECONDS)
        .build();
    Request request = new Request.Builder().url(url).build();
    Call call = client.newCall(request);
    call.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.e("ShareActivity", e.toString());
        Log.d("ShareActivity", "下载失败 ");
      }

      @Override
      public void onResponse(Call call, Response response) {
        // An error status has no GIF in its body, so nothing is saved.
        if (response.isSuccessful() && response.body() != null) {
          InputStream is = null;
          try {
            is = response.body().byteStream();
            final String PATH = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
            String displayName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";
            //保存到相册

            savedUri = MediaStoreUtils.saveToGallery(getContentResolver(), is, PATH, displayName, 0,0, 0);
            saveSuccess = savedUri != null;
            // Sharing runs on OkHttp's callback thread and only after the gallery write returned a
            // Uri; a failed download shares nothing.
            if(saveSuccess){
              shareUri(savedUri,packageName);
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            try {
              if (is != null) {
                is.close();
              }
            } catch (IOException e) {
              LogUtils.logInfoTag("ShareActivity", e.toString());
            }
          }
        }
        response.close();
      }
    });
  }

  /**
   * Draws the frame background, then the artwork into srcRect, then the watermark into fontRect,
   * on a new ARGB_8888 bitmap scaled so srcRect is maxW pixels wide. With source null the artwork
   * comes from svgView's rendered picture.
   */
  private Bitmap composeFrame(Bitmap source) {
    RectF srcRect = new RectF(13,15,217,219);
    RectF fontRect = new RectF(37, 233, 192, 255);

    // maxW is 512 when the VM heap limit is under 512 MB, 2048 on screens at least 640 px wide,
    // and otherwise 1024.
    int maxW = 1024;// 最终画幅上限
    int memSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
    LogUtils.logInfo("AppUtil虚拟机内存限制", Long.toString(memSize / 1048576));
    if (memSize < 512) {
      maxW = 512;
    } else if(DensityUtil.getScreenWidth(this) >= 640){
      maxW = 2048;
    }

    // With maxW 1024, srcRect is 204 wide, so scaleW is about 5.02, the output is 1154 x 1380 and
    // srcRect becomes about 65,75 to 1089,1099.
    float scaleW = maxW * 1.0f / srcRect.width();

    int dstW = (int)(230 * scaleW);
    int dstH = (int)(275 * scaleW);

    scaleRect(srcRect, scaleW);
    scaleRect(fontRect, scaleW);

    // At 1154 x 1380 this buffer takes about 6.4 MB; with maxW 512 the output is 577 x 690, about
    // 1.6 MB.
    Bitmap compose = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(compose);
    Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.bg_frame_draw);
    Rect dst = new Rect(0, 0, dstW, dstH);
    // The frame image is stretched over the whole output before the artwork and watermark are
    // drawn on top of it.
    canvas.drawBitmap(bt, null, dst, null);

    if (source == null) {
      canvas.drawPicture(svgView.getSvgPicture(), srcRect);
    } else {
      canvas.drawBitmap(source, null, srcRect, null);
    }
    bt = BitmapFactory.decodeResource(getResources(), R.drawable.shuiyin);
    canvas.drawBitmap(bt, null, fontRect, null);

    return compose;
  }

  /**
   * Sends non-premium users to the subscription screen tagged "share" and closes this screen in
   * every case.
   */
  private void openSubscribe() {
    if(!AppDataManager.getInstance().isPremium()){ //只有非会员才跳
      Intent intent = new Intent(this, SubActivity.class);
      intent.putExtra("ringName","share");
      startActivity(intent);
    }
    finish();
  }

  private void loadInterstitialAd(){
    // Premium or remove-ads users get no interstitial here, which leaves interstitialAd null.
    if(AppDataManager.getInstance().isPremium() || AppDataManager.getInstance().isRemoveAds() ){
      return ;
    }
    if(interstitialAd == null){ //分享页创建插屏广告
      interstitialAd = InterstitialHelper.getInstance(this);
    }

  }

  private void loadRewardAd(){
    // Uses the isPremium value read in initViews; premium users get no reward ad.
    if(isPremium){ //是会员
      return ;
    }

    if(rewardAd == null){
      rewardAd =  RewardHelper.getInstance(this);
    }
  }

  //动态权限申请-点击save按钮回调
  private void onSaveGranted(List<String> permissions) {
    // Reached only from savePicture's ad-ready branch: the progress bar shows, the save starts
    // now, and the delayed task shows the interstitial 800 ms later.
    if(isGif == true){ //gif
      progressBar.setVisibility(View.VISIBLE);
      progressBar.postDelayed(new DelayedSaveTask(this), 800L);
      downloadGif(gifUrl);

    }else{ //普通图片
      if (bitmap != null) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.postDelayed(new DelayedShareTask(this), 800L);
        // The still-image save runs right away; the ad and the saved message follow later through
        // DelayedShareTask and ShareDoneCallback.
        saveSuccess = FileUtils.saveBitmapToGallery(bitmap, this);
      }
    }
  }

  //动态权限申请-点击save按钮回调-权限不通过回调
  private void onSaveDenied(List<String> deniedPermissions) {
    ToastUtils.showStaticToast(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT);
  }

  //动态权限申请-保存通知回调
  private void onSaveNotifyGranted(List<String> permissions) {
    // Granted path for savePicture's no-ad branch: saves and shows the message straight away, with
    // no ad or progress bar.
    if(isGif == true){ //gif
        downloadGif(gifUrl);
        // For GIFs the message is shown as soon as the download is queued, not when it completes.
        ToastUtils.showStaticToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
    }else{ //普通图
      if(bitmap != null){
        saveSuccess = FileUtils.saveBitmapToGallery(bitmap, this);
        ToastUtils.showStaticToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
      }
    }
  }

  //动态权限申请-保存通知回调-权限不通过回调
  private void onSaveNotifyDenied(List<String> deniedPermissions) {
    ToastUtils.showStaticToast(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT);
  }

  //动态权限申请-点更多回调
  private void onMoreGranted(List<String> permissions) {
    // Same work as shareToMore once permission is granted, passing an empty package name.
    if(isGif == true){ //gif
      downloadGifAndShare(gifUrl,"");
    }else { //普通图
      if (bitmap != null) {
        FileUtils.shareBitmap(this, bitmap, "");
      } else {
        LogUtils.logDebug("get picture fail ！");
      }
    }
  }

  //动态权限申请-点更多回调-权限不通过回调
  private void onMoreDenied(List<String> deniedPermissions) {
    ToastUtils.showStaticToast(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT);
  }

  //动态权限申请-ins回调
  private void onInstagramGranted(List<String> permissions) {
    // Same work as shareToInstagram once permission is granted.
    if(isGif == true){ //gif
      downloadGifAndShare(gifUrl,"com.instagram.android");
    }else { //普通图
      if (bitmap != null) {
        FileUtils.shareBitmap(this, bitmap, "com.instagram.android");
      }
    }
  }

  //动态权限申请-ins回调-权限不通过回调
  private void onInstagramDenied(List<String> deniedPermissions) {
    ToastUtils.showStaticToast(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT);
  }

  /**
   * Runs when the saving dialog closes. Without a ready interstitial, or when shouldSkipShow is
   * true, it saves and toasts at once; otherwise it shows the progress bar, saves now and shows
   * the ad 800 ms later, toasting when the ad closes. Missing write access sends each branch to
   * its own permission handlers.
   */
  private void savePicture(){
    if(interstitialAd == null || !interstitialAd.isReady() || AppDataManager.getInstance().shouldSkipShow()){ //插屏广告没有加载或者展示过则直接保存
      //如果有权限 则保存
      if(MediaStoreUtils.canWriteStorage()){
        if(isGif == true){ //gif
            downloadGif(gifUrl);
            ToastUtils.showStaticToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
        }else{ //普通图
          if(bitmap != null){
            saveSuccess = FileUtils.saveBitmapToGallery(bitmap, this);
            ToastUtils.showStaticToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
          }
        }
      }else{ //没有权限
        PermissionHelper.with(this)
            .request()
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onGranted(permissions -> onSaveNotifyGranted(permissions))
            .onDenied(permissions -> onSaveNotifyDenied(permissions))
            .start();
      }
    }else {//加载了插屏广告
      //检查权限
      if(MediaStoreUtils.canWriteStorage()){ //有权限

        if(isGif == true){ // 如果是gif
          progressBar.setVisibility(View.VISIBLE);
          // The ad is posted 800 ms after the progress bar appears, while the download below
          // starts immediately and runs alongside it.
          progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
              interstitialAd.showWithListener(new AdCallback() {
                @Override
                public void onAdClosed() {
                  progressBar.setVisibility(View.GONE);
                  ToastUtils.showStaticToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                }
              });
            }
          }, 800L);
          downloadGif(gifUrl);

        }else{ // 普通图
          if (bitmap != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.postDelayed(new Runnable() {
              @Override
              public void run() {
                interstitialAd.showWithListener(new AdCallback() {
                  @Override
                  public void onAdClosed() {
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showStaticToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                  }
                });
              }
            }, 800L);
            // The save runs before the delayed ad is shown, and saveSuccess takes its result.
            saveSuccess = FileUtils.saveBitmapToGallery(bitmap, this);
          }
        }

      }else{ //没有权限
        PermissionHelper.with(this)
            .request()
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onGranted(permissions -> onSaveGranted(permissions))
            .onDenied(permissions -> onSaveDenied(permissions))
            .start();
      }
    }

  }

  /**
   * Scales every edge about the origin, so position and size grow together; e.g. left 13 at scale
   * 5.02 becomes about 65.3. A scale of 1 leaves the rect unchanged.
   */
  private void scaleRect(RectF rect, float scale) {
    if (scale != 1f) {
      rect.set(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
    }
  }

  /**
   * Builds the framed bitmap lazily for still images at full resolution: imgPath first, then the
   * decrypted imgFile, else the SVG picture. It does nothing when a bitmap already exists or the
   * item is a GIF.
   */
  private void prepareBitmap() {
    if (bitmap == null && !isGif) {
      try {
        if (!TextUtils.isEmpty(imgPath)) {
          Bitmap bt = BitmapFactory.decodeFile(imgPath);
          bitmap = composeFrame(bt);
        } else if (imgFile != null && imgFile.exists()) {
          byte[] bytes = null;
          bytes = CryptoUtils.decryptToBytes(ScreenUtils.readBytes(imgFile));
          try {
            Bitmap bt = BitmapFactory.decodeByteArray(bytes, 0,bytes.length);
            bitmap = composeFrame(bt);
          } catch (OutOfMemoryError error) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            // 压缩倍数，减少加载像素数量
            opt.inSampleSize = 2;
            // 使用RGB_565减少内存占用
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inDither=true;
            Bitmap bt = BitmapFactory.decodeByteArray(bytes, 0,bytes.length, opt);
            bitmap = composeFrame(bt);
          }
        } else {
          // Falls back to svgView's picture; any exception here leaves bitmap null, and the later
          // save or share skips its still-image work.
          bitmap = composeFrame(null);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void shareUri(Uri uri, String packageName){
    FileUtils.shareUri(this,uri,packageName);
  }

  /**
   * Shares with an empty package name; still images need bitmap from prepareBitmap, while GIFs
   * reuse or download the gallery copy.
   */
  private void shareToMore(){
    if (MediaStoreUtils.canWriteStorage()) {
      if(isGif == true){ //gif
        downloadGifAndShare(gifUrl,"");
      }else { //普通图
        if (bitmap != null) {
          FileUtils.shareBitmap(this, bitmap, "");
        } else {
          LogUtils.logDebug("get picture fail ！");
        }
      }
    }else{ //没有权限
      PermissionHelper.with(this)
          .request()
          .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
          .onGranted(permissions -> onMoreGranted(permissions))
          .onDenied(permissions -> onMoreDenied(permissions))
          .start();
    }

  }

  /**
   * Same as shareToMore but targets the Instagram package.
   */
  private void shareToInstagram(){
    if (MediaStoreUtils.canWriteStorage()) {
      if(isGif == true){ //gif
        downloadGifAndShare(gifUrl,"com.instagram.android");
      }else { //普通图
        if (bitmap != null) {
          FileUtils.shareBitmap(this, bitmap, "com.instagram.android");
        }
      }
    }else{ //没有权限
      PermissionHelper.with(this)
          .request()
          .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
          .onGranted(permissions -> onInstagramGranted(permissions))
          .onDenied(permissions -> onInstagramDenied(permissions))
          .start();
    }
  }

  @Override
  public void onBackPressed() {
    // super runs first, so the screen finishes; then non-premium users with ads enabled get the
    // ad-visible flag set, and non-premium users are sent to the subscription screen.
    super.onBackPressed();
    if(!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()){
      AppDataManager.getInstance().setAdVisible(true);
    }

    if(!AppDataManager.getInstance().isPremium()){ //非会员才跳转
      Intent intent = new Intent(this, SubActivity.class);
      intent.putExtra("ringName","share");
      startActivity(intent);
    }
  }

  @Override
  public void onClick(View view) {
    // Each save or share tap sets the loaded flag and builds the bitmap first, because the action
    // methods read bitmap directly.
    if (view == closeView) {
       onBackPressed();
    }else if(view == backButton) {
      // The two stars are added only when the screen was opened through startShareStar; the screen
      // then closes via openSubscribe.
      if(starTag){
        RatingHelper.addStars(2);
      }
      openSubscribe();
    }else if(view == saveView) {
      AppDataManager.getInstance().setLoaded(true);
      prepareBitmap();
      saveWithDialog();
    }else if(view == insView){
      AppDataManager.getInstance().setLoaded(true);
      prepareBitmap();
      shareToInstagram();
    }else if(view == moreView){
      AppDataManager.getInstance().setLoaded(true);
      prepareBitmap();
      shareToMore();
    }else if(view == rewardStar){  // 观看激励视频
      // The reward needs a ready ad; onRewarded adds 10 stars and leaves through openSubscribe,
      // while closing without a reward keeps the screen open.
      if(rewardAd != null && rewardAd.isReady() ){
        rewardAd.show(this, new AdCallback() {
          @Override
          public void onAdClosed() {

          }

          @Override
          public void onRewarded() {  //奖励发放
            RatingHelper.addStars(10);
            openSubscribe();
          }
        });
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cleanup runs only when write permission is held.
    if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
      ScreenUtils.cleanUp(this);    //如果有写的权限
    }

    // The framed bitmap is recycled and cleared so its large pixel buffer is freed with the
    // screen.
    if(bitmap != null){
      bitmap.recycle();
      bitmap = null;
    }
    if(bannerAd != null) {
      bannerAd.destroyBanner();
    }
    LogUtils.logInfo("luck","Share destroy");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The banner loads on each resume for users with ads; for others the container is hidden.
    if(!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()){ //加载广告
      if (bannerAd == null) {
        bannerAd = new BannerHelper();
      }
      bannerAd.loadBanner(this, adContainer);
    }else{ //不加载广告
      adContainer.setVisibility(View.GONE);
    }

    //显示广告
    if(AppDataManager.getInstance().isAdVisible()){
      // The ad-visible flag is used once: it is cleared here, then an interstitial is shown if one
      // is ready and shouldSkipShow is false.
      AppDataManager.getInstance().setAdVisible(false);
      if(interstitialAd != null && interstitialAd.isReady() && !AppDataManager.getInstance().shouldSkipShow()){
        interstitialAd.showWithListener(null);
      }
    }
  }
}
