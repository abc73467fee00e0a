/*
 * A process-wide content store reached through getInstance: unzip records the files it unpacked,
 * getData reports them only while all of them still exist, and getPictureData reads the item list
 * independently of both.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.PictureData;

import java.io.File;
import java.io.IOException;
import java.util.List;

import utils.ZipUtils;

/**
 * The content store: unpacks the config zip into files/appdata/ and gives back the parsed
 * content saved as main_items.
 */
public class DataStore {
    private static DataStore instance;
    /** Files unpacked by this process; null until an unzip succeeded. */
    private List<File> data;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    public void unzip(File zip) throws IOException {
        Context context = AppDataManager.getInstance().getContext();
        File destDir = new File(context.getFilesDir().getAbsolutePath() + "/appdata/");
        // Assigned only after ZipUtils.unzip returns; if it throws, data keeps the list from any
        // earlier unzip.
        data = ZipUtils.unzip(zip, destDir);
    }

    /**
     * The unpacked files, while they are all still in place; otherwise null.
     */
    public Object getData() {
        // Before any unzip this returns null; an empty list comes back as it is.
        if (data != null) {
            for (File file : data) {
                if (!file.exists()) {
                    return null;
                }
            }
        }
        return data;
    }

    public PictureData getPictureData() {
        Context context = AppDataManager.getInstance().getContext();
        File file = new File(FileUtils.getItemsPath(context) + "main_items");
        if (!file.exists()) {
            return null;
        }
        String json = FileUtils.readFile(file.getAbsolutePath());
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The file must hold JSON for PictureData; empty text returns null before Gson is reached.
        return GsonProvider.getGson().fromJson(json, PictureData.class);
    }
}
