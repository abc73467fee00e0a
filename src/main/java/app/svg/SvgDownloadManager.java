/*
 * Fetches artwork data with OkHttp as a process-wide singleton and stores it as the uuid plus
 * ".bin" in the SVG directory. start skips the request when FileUtils reports the file present;
 * otherwise it enqueues a call tagged with the uuid, whose callback streams the body into a
 * ".temp" file, reports percent progress and renames the file into place. Each outcome reaches the
 * registered DownloadListeners through onFinished: network failures carry an empty uuid and a
 * message, responses carry the uuid and the response headers, both on OkHttp's callback threads.
 */
package app.svg;

import android.util.Log;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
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

import app.logging.LogLevel;
import app.util.EventReporter;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NetworkHelper;
import app.util.ScreenUtils;

public class SvgDownloadManager {
    /**
     * Built on first use with a 20 s connect and a 120 s read timeout; cancel searches this same
     * client's dispatcher.
     */
    private OkHttpClient client;
    // Added and removed on the UI thread while download callbacks notify from OkHttp's threads.
    private List listeners = new CopyOnWriteArrayList();
    private ArrayList tasks = new ArrayList();
    /**
     * The instance is created when InstanceHolder is first initialized, which happens on the first
     * call here.
     */
    public static SvgDownloadManager getInstance(){
        return InstanceHolder.instance;
    }

    private OkHttpClient getClient() {
        if(client==null){
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * The final location that a finished download is renamed to.
     */
    public static File getFile(String uuid){
        String path = getDirectory();
        return new File(path, fileName(uuid));
    }

    private static String fileName(String uuid){
        return uuid+".bin";
    }

    private static String getDirectory(){
        return FileUtils.getSvgPath(AppDataManager.getInstance().getContext());
    }

    /**
     * The same name plus ".temp", so a partial download never sits under the final name.
     */
    private File getTempFile(String uuid){
        String path = getDirectory();
        return new File(path, fileName(uuid)+".temp");
    }

    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so a listener may remove itself during
     * the callback.
     */
    private void notifyComplete(String uuid,String response){
        for (Object listener : listeners) {
            ((DownloadListener) listener).onFinished(uuid,response);
        }
    }

    private void notifyProgress(String uuid,int progress){
        for (Object listener : listeners) {
            ((DownloadListener) listener).onProgress(uuid,progress);
        }
    }

    /**
     * The uuid goes in as the request tag so the callback and cancel can recover it from the Call.
     */
    private void download(final String url,final String uuid) {
        //创建一个Request
        Request request = new Request.Builder()
                .url(url)
                .tag(uuid)
                .build();
        Call call = getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SvgDownloadManager" , e.toString());
                // Cancelled calls also arrive here, since OkHttp reports cancellation as an
                // IOException.
                notifyComplete("", "Download File Failure : " + e.getMessage());
                // The failure event is reported only in debug mode.
                if (ScreenUtils.isDebugMode()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("url", url);
                        jsonObject.put("class", "SvgDownloadManager");
                        jsonObject.put("method", "startTask");
                        jsonObject.put("msg", e.getMessage());
                    } catch (JSONException jsonException) {}
                    EventReporter.reportTypedEvent(LogLevel.ERROR, "download_failed", jsonObject);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[4096];
                int len = 0;
                OutputStream os = null;
                // Recovered from the tag because this callback is shared code and only the Call
                // identifies the download.
                String mUuid = call.request().tag().toString();
                File file = null;
                long total = 0;
                long current = 0;
                if(response.body()!=null){
                    try {
                        is = response.body().byteStream();
                        // OkHttp gives -1 when the length is unknown, which the progress formula
                        // turns into 0.
                        total = response.body().contentLength();
                        // download into a temporary file, renamed once complete
                        file = getTempFile(mUuid);
                        FileOutputStream fos = new FileOutputStream(file);
                        // 1 << 20 is a 1,048,576 byte buffer, so most chunks reach the file in
                        // large writes.
                        os = new BufferedOutputStream(fos, 1 << 20);
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            current += len;
                            // For example, 1024 of 4096 bytes gives 25. An unknown length gives 0.
                            int progress = total > 0 ? (int) (current * 1f / total * 100) : 0;
                            // Sent once per chunk of up to 4096 bytes, so listeners may get the
                            // same percent many times in a row.
                            notifyProgress(mUuid,progress);
                            Log.d("SvgDownloadManager" , "下载中 " + mUuid + " :" + progress);
                        }
                        os.flush();
                        // Closed before the rename so the renamed file holds every byte; the
                        // finally block closes it again.
                        os.close();
                        Log.d("SvgDownloadManager" , "下载完成： " + mUuid);
                        // The rename's boolean result only goes to the log, and the completion
                        // below is sent either way.
                        Log.d("SvgDownloadManager" , "重命名文件：" + file.renameTo(getFile(mUuid)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A broken copy leaves no partial file and is reported as a failure.
                        if (file != null) {
                            file.delete();
                        }
                        notifyComplete("", "Download File Failure : " + e.getMessage());
                        return;
                    } finally {
                        // Releases the network stream and the file stream on both success and
                        // failure.
                        try {
                            if (is != null)
                                is.close();
                            if (os != null)
                                os.close();
                        } catch (IOException e) {
                            LogUtils.logInfoTag("SvgDownloadManager",e.toString());
                        }
                    }
                }
                // Runs even when there is no body, so listeners always get a completion after a
                // response.
                notifyComplete(mUuid,response.headers().toString());
            }
        });
    }

    /**
     * The contains check keeps a listener registered twice from being called twice.
     */
    public void addListener(DownloadListener downloadListener){
        if(!listeners.contains(downloadListener)){
            listeners.add(downloadListener);
        }
    }

    /**
     * Cancels both waiting and running calls whose tag equals uuid; uuid must not be null.
     */
    public void cancel(String uuid){
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if(uuid.equals(call.request().tag().toString())){
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if(uuid.equals(call.request().tag().toString())){
                call.cancel();
            }
        }
    }

    public void removeListener(DownloadListener downloadListener){
        listeners.remove(downloadListener);
    }

    /**
     * Null data is logged and dropped without telling listeners. A file already present is
     * reported at once on the caller's thread with "hasFileDownloaded".
     */
    public void start(ItemInfo data){
        if(data==null){
            LogUtils.logError("startTask error: null");
            return;
        }
        String artData = data.Art_data;
        String uuid = data.Uuid;
        if(FileUtils.hasSvgFile(data)){
            LogUtils.logError("startTask  hasFileDownloaded");
            notifyComplete(uuid,"hasFileDownloaded");
            return;
        }
        String url = NetworkHelper.buildApiUrl(artData);
        download(url,uuid);
        LogUtils.logDebug("startTask： "+url);
    }

    public interface DownloadListener{
        void onProgress(String uuid,int progress);
        /**
         * result is the response headers, "hasFileDownloaded", or a failure message with an empty
         * uuid.
         */
        void onFinished(String uuid,String result);
    }

    private static abstract class InstanceHolder {
        private static SvgDownloadManager instance = new SvgDownloadManager();
    }

    private SvgDownloadManager(){}
}
