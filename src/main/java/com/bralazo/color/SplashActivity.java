/*
 * Runs the start-up screen: it restores saved unlock info, shows a loading animation and fetches a
 * config zip with an etag, then fills the app's data before opening MainActivity. A 200 response
 * is saved to zipdata/pic.zip and unpacked over a wiped appdata folder, and its etag is stored. A
 * failed request, a failed unpack or any code other than 200 and 304 unpacks the zip bundled in
 * the assets instead. A 304 keeps the files already in appdata. Every path that gets a response or
 * a failure ends in loadLocalData, which parses the JSON files, sets the ready flags and lets
 * checkToEntry start MainActivity once.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.UnlockPicBean;
import com.qybteck.color.by.number.paint.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.data.JsonConfigConverter;

import app.logging.LogLevel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DataStore;
import app.util.EventReporter;
import app.util.FileUtils;
import app.util.GsonProvider;
import app.util.LogUtils;
import app.util.Md5Util;
import app.util.NetworkHelper;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

/**
 * 应用启动页面，负责下载远程配置、解压并加载本地数据、展示加载动画，完成后进入主界面。
 */
public class SplashActivity extends Activity {

    /**
     * Holds the last six characters of the URI that launched this screen, or stays empty when
     * there was none; static so it outlives this activity.
     */
    public static String schemePicUuid = "";
    /**
     * Set in onCreate to the wall-clock time this screen was created; static, so other code can
     * read it after the splash has finished.
     */
    public static long launchTime;

    private ImageView splashImage, progressBar;
    private TextView statusText;
    private View refreshView, warningView;

    /**
     * loadLocalData sets the three ready flags together, and checkToEntry waits for all of them.
     */
    private boolean picDataReady = false;
    private boolean bannerDataReady = false;
    private boolean zipDataReady = false;
    /**
     * Guards checkToEntry so MainActivity is started at most once, even if loadLocalData runs
     * again.
     */
    private boolean entering = false;

    /**
     * 数据全部就绪后只进入一次主界面
     */
    private void checkToEntry() {
        // Before entering, the vip, remove-ads and unlimited-steps states are refreshed from
        // billing, so MainActivity sees them already updated.
        LogUtils.logInfo("rx","checkToEntry");
        if (bannerDataReady && picDataReady && zipDataReady) {
            if (entering) {
                LogUtils.logInfo("rx","isEntering");
                return;
            }
            entering = true;
            AppDataManager.getInstance().updateVipFromBilling();
            AppDataManager.getInstance().updateRemoveAdsFromBilling();
            AppDataManager.getInstance().updateUnlimitedStepsFromBilling();
            LogUtils.logInfo("rx","should enter");
            enterMainActivity();
        }
    }

    /**
     * Empties dir but keeps dir itself, going depth-first so each subfolder is emptied before its
     * own delete. listFiles returns null for a plain file or an unreadable folder, so the
     * recursive call on a file does nothing. Exceptions from delete are swallowed and the loop
     * goes on.
     */
    private void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                    try {
                        file.delete();
                    } catch (Exception e) {}
                } else if (file.exists()){
                    deleteDirectory(file);
                    try {
                        file.delete();
                    } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * 启动主界面
     */
    private void enterMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        // Reads the seven JSON files that an unpack left in filesDir/appdata, builds picture and
        // banner data from them, and saves each as JSON under its own items folder.
        Gson gson = GsonProvider.getGson();
        String dirPath = FileUtils.getItemsPath(AppDataManager.getInstance().getContext());

        // 读取多个JSON文件
        String rootPath = AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/";

        String bundleJson = FileUtils.readFile(rootPath + "bundle.json");
        String bannerJson = FileUtils.readFile(rootPath + "banner.json");
        String categoryJson = FileUtils.readFile(rootPath + "category.json");
        String picturesJson = FileUtils.readFile(rootPath + "pictures.json");
        String themesJson = FileUtils.readFile(rootPath + "theme.json");
        String dailyJson = FileUtils.readFile(rootPath + "daily.json");
        String collectionJson = FileUtils.readFile(rootPath + "collection.json");


        // When parsing gives null, the shared picture data and prefix are left as they were, and
        // main_items is not rewritten.
        PictureData data = JsonConfigConverter.parsePictureData(bundleJson, categoryJson, picturesJson, themesJson, dailyJson, collectionJson);


        File file = new File(dirPath);
        // The folder is made before any write, because writeFile targets a path inside it.
        if (!file.exists()) {
            file.mkdirs();
        }
        if (data != null) {
            AppDataManager.getInstance().setPictureData(data);
            AppDataManager.getInstance().setPicturePrefix(data.PicturePrefix);
            // 落盘
            FileUtils.writeFile(gson.toJson(data), dirPath + "main_items");

        }
        //解析banner数据
        String bannerDirPath = FileUtils.getBannerPath(AppDataManager.getInstance().getContext());
        BannerData bannerData = JsonConfigConverter.parseBannerData(bundleJson, bannerJson);
        File bannerDirectory = new File(bannerDirPath);
        if (!bannerDirectory.exists())
            bannerDirectory.mkdirs();
        //落盘
        if (bannerData!=null) {
            FileUtils.writeFile(gson.toJson(bannerData), bannerDirPath + "banner_items");
        }
        // All three flags are set whether or not parsing succeeded, so the app still moves on to
        // MainActivity after a bad parse.
        picDataReady = true;
        bannerDataReady = true;
        zipDataReady =true;
        checkToEntry();
    }

    /**
     * Hides the retry and warning views, shows the splash image and progress view, and starts the
     * looping loading animation.
     */
    private void showLoading() {
        refreshView.setVisibility(View.INVISIBLE);
        warningView.setVisibility(View.INVISIBLE);
        splashImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        splashImage.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        statusText.setText(R.string.Loading);
    }

    /**
     * 请求数据（ZIP方式）
     */
    private void requestDataWithZip() {
        // With no network the request is not made and loadLocalData is not called, so the screen
        // waits on the retry button.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            Toast.makeText(SplashActivity.this, "Please check network status", Toast.LENGTH_LONG).show();
            showRetry();
            return;
        }
        // Kept so the 200 path can report how many milliseconds the download took.
        long startTime = System.currentTimeMillis();
        NetworkHelper.fetchWithEtag(NetworkHelper.picZipUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the bundled zip is unpacked and the data is loaded from
                // it. The error event is sent only in debug builds.
                LogUtils.logInfo("luck", "getAppColorData onError");
                unzipLocalAssetsData();
                loadLocalData();
                if (ScreenUtils.isDebugBuild()) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("class", "SplashActivity");
                        json.put("method", "requestDataWithZip");
                        json.put("msg", e.getMessage());
                    } catch (Exception e1) {

                    }
                    EventReporter.reportTypedEvent(LogLevel.ERROR, "download_config_failed", json);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The etag header is read before the body, so that unzipServerData can store it
                // once the unpack succeeds.
                String etag =  response.headers().get("etag");
                LogUtils.logInfo("luck", "onSuccess etg  : " + etag);
                LogUtils.logInfo("luck", "response.code() : " + response.code());

                JSONObject json = new JSONObject();
                try {
                    json.put("config_status", response.code());
                    json.put("class", "SplashActivity");
                    json.put("method", "requestDataWithZip");

                } catch (JSONException e) {
                }
                EventReporter.reportEvent("download_config_status", json);

                // 处理ZIP文件
                if (response.code() == 200) {
                    int len;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    byte[] buf = new byte[2048];
                    File zipDir = new File(AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/zipdata/");
                    if (!zipDir.exists())
                        zipDir.mkdirs();
                    File zip = new File(zipDir, "pic.zip");
                    try {
                        is = response.body().byteStream();

                        response.body().contentLength();
                        fos = new FileOutputStream(zip);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        JSONObject jsonTime = new JSONObject();
                        try {
                            jsonTime.put("download_time", System.currentTimeMillis() - startTime);
                            jsonTime.put("network_status", ScreenUtils.getNetworkStatus(AppDataManager.getInstance().getContext()));
                            jsonTime.put("class", "SplashActivity");
                            jsonTime.put("method", "requestDataWithZip$onSuccess");
                        } catch (Exception ignore) {
                        }
                        EventReporter.reportEvent("download_config_time", jsonTime);
                        unzipServerData(etag, zip);

                    } catch (Exception e) {
                        unzipLocalAssetsData();
                        if (ScreenUtils.isDebugBuild()) {
                            JSONObject json1 = new JSONObject();
                            try {
                                json1.put("class", "SplashActivity");
                                json1.put("method", "requestDataWithZip");
                                json1.put("msg", e.getMessage());
                            } catch (Exception e1) {

                            }
                            EventReporter.reportTypedEvent(LogLevel.ERROR, "download_config_failed", json1);
                        }
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {

                        }
                    }
                } else if (response.code() != 304) {
                    // 非200且非304时使用本地资源
                    unzipLocalAssetsData();
                }
                // Reached by every response code, so the data load happens after each server
                // reply.
                response.close();
                loadLocalData();
            }
        });
    }

    /**
     * Switches the screen into its retry state: the loading animation is stopped and the progress
     * and splash views are hidden.
     */
    private void showRetry() {
        refreshView.setVisibility(View.VISIBLE);
        warningView.setVisibility(View.VISIBLE);
        splashImage.setVisibility(View.GONE);
        progressBar.clearAnimation();
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.Refresh);
    }

    private void startLoadingAnimation() {
        Animation loadingAnim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_loading);
        progressBar.startAnimation(loadingAnim);
    }

    /**
     * 解压服务器数据
     *
     */
    private void unzipServerData( String etag, File serverZipFile) {
        LogUtils.logInfo("luck", "serverZipFile == " + (serverZipFile == null));
        if (serverZipFile != null && serverZipFile.exists()) {
            File rootPath = new File(AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/");
            // The old contents are cleared first, so files missing from the new zip do not survive
            // from an earlier config.
            if (rootPath.exists())
                deleteDirectory(rootPath);

                try {
                    DataStore.getInstance().unzip(serverZipFile);
                } catch (IOException e) {
                    // If unpacking fails, the bundled archive is unpacked instead (after the failed
                    // download is described) and no etag is saved.
                    LogUtils.logError( "unzipAppDataWithPassword error !");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("class", "SplashActivity");
                        json.put("method", "unZipFileData");
                        json.put("msg", e.getMessage());
                        json.put("md5", Md5Util.fileMd5(serverZipFile));
                        json.put("size", ScreenUtils.getFileSize(serverZipFile));
                        json.put("filePath", serverZipFile.getAbsolutePath());
                    } catch (Exception e1) {

                    }
                    EventReporter.reportTypedEvent(LogLevel.ERROR, "unzip_config_failed", json);
                    unzipLocalAssetsData();
                    return;
                }
                PrefsUtils.putValue(AppDataManager.getInstance().getContext(), NetworkHelper.picZipUrl, etag);
        }
    }

    /**
     * Restores appdata from the zip shipped in the assets. It copies assets/shipped/pic.zip over
     * zipdata/pic.zip and then unpacks it.
     */
    private void unzipLocalAssetsData() {
        File destDir;
        LogUtils.logInfo("luck", "unZipLocalAssetsData");
        destDir = new File(AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/");
        // Returns without doing anything when DataStore already holds data.
        if (DataStore.getInstance().getData() != null) {
            return;
        }
        // Old appdata is wiped only after a version change. Otherwise the unpack writes over the
        // existing files.
        if (AppDataManager.getInstance().isVersionChanged(SplashActivity.this)) {
            if (destDir.exists())
                deleteDirectory(destDir);
        }
        File zipFile = new File(AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/zipdata/pic.zip");
        // This removes any downloaded zip in the same place, including a broken one left by a
        // failed unpack, before the bundled copy is written.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        LogUtils.logInfo("luck", "解压assets目录下的json_zip包");
        File zipDirPath = zipFile.getParentFile();
        if (!zipDirPath.exists()) {
            zipDirPath.mkdirs();
        }
        InputStream is = null;
        FileOutputStream zipFos = null;
        try {
            is = SplashActivity.this.getAssets().open("shipped" +
                    "/pic.zip");
            zipFos = new FileOutputStream(zipFile);
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = is.read(buffer)) != -1) {
                zipFos.write(buffer, 0, bytesRead);
            }
            zipFos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFos != null) {
                try {
                    zipFos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            DataStore.getInstance().unzip(zipFile);
        } catch (IOException e) {
            LogUtils.logInfoTag("luckluck", "unzipAppDataWithPassword error password assets ! : " + e.getMessage());

            JSONObject json = new JSONObject();
            try {
                json.put("class", "SplashP");
                json.put("method", "unZipFileData&assetsFile");
                json.put("msg", e.getMessage());
                json.put("md5", Md5Util.fileMd5(zipFile));
                json.put("size", ScreenUtils.getFileSize(zipFile));
            } catch (Exception e1) {

            }
            EventReporter.reportTypedEvent(LogLevel.ERROR, "unzip_config_failed", json);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The views must be bound before showLoading is called, because it changes the visibility
        // of all of them.
        statusText = findViewById(R.id.text);
        refreshView = findViewById(R.id.refresh);
        progressBar = findViewById(R.id.progressBar);
        warningView = findViewById(R.id.warning);
        splashImage = findViewById(R.id.iv_splash);
        ScreenUtils.loadImage(this, "file:///android_asset/webp/splash.webp", splashImage);
        launchTime = System.currentTimeMillis();
        AppDataManager.getInstance().recordFirstOpen();
        // Saved unlock info is parsed back into an UnlockPicBean, and each uuid in its list is
        // registered as unlocked. A null or empty list registers none.
        String unlockJson = AppDataManager.getInstance().getUnlockInfo();
        if (!TextUtils.isEmpty(unlockJson)) {
            UnlockPicBean unlockPicBean =  GsonProvider.getGson().fromJson(unlockJson, new TypeToken<UnlockPicBean>() {
            }.getType());
            AppDataManager.getInstance().setUnlockPic(unlockPicBean);
            List<String> uids = unlockPicBean.uuids;
            if (uids !=null && uids.size()>0) {
                for (String uuid : unlockPicBean.uuids) {
                    AppDataManager.getInstance().addUnlockedUuid(uuid);
                }
            }
        }
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading state at once and sends the request 380 ms later, posted
                // through statusText.
                showLoading();
                statusText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestDataWithZip();
                    }
                }, 380);
            }
        });
        // The request starts straight away on first creation, without the delay used by retry.
        showLoading();
        requestDataWithZip();
        //获取scheme pic
        Uri uri = getIntent().getData();
        if (uri != null) {
            String scheme = uri.toString();
            if (!TextUtils.isEmpty(scheme)) {
                // Keeps only the last six characters of the URI string. A 20-character URI gives
                // characters 14 to 19, and a 4-character one keeps all four because Math.max
                // clamps the start to 0.
                int len = scheme.length();
                scheme = scheme.substring(Math.max(0, len - 6), len);
                if (!TextUtils.isEmpty(scheme)) {
                    LogUtils.logError("scheme pic_uuid : " + scheme);
                    schemePicUuid = scheme;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The splash finishes whenever it is paused, including when MainActivity comes up, so
        // going back never returns to it.
        super.onPause();
        finish();
    }
}
