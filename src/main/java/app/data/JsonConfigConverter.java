/*
 * Builds in-memory content models from several raw JSON feeds: a main config plus separate banner,
 * category, picture, theme, daily and collection documents. Each parser first indexes a feed into
 * a map keyed by that feed's JSON object keys. It then walks the ordered uuid arrays inside the
 * config's top-level section object to pick entries from those maps, so the config decides order
 * and membership while the feeds supply the data. Pictures are deserialized once, and the same
 * ItemInfo objects are shared by every category, theme, collection and daily list that names them.
 * A JSONException is reported as a "parse_config_failed" event and turns into a null result.
 */
package app.data;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.CollectionBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.LocalizationBean;
import com.bralazo.color.bean.NameBean;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.EventReporter;
import app.util.FileUtils;
import app.util.GsonProvider;
import app.util.LogUtils;

import app.logging.LogLevel;

import com.bralazo.color.AppDataManager;

/**
 * Only static members, so callers use the parse methods directly without creating an instance.
 */
public abstract class JsonConfigConverter {
    /**
     * Returns null instead of throwing when the key is absent or its value is not a JSON object,
     * so callers have to null-check the result wherever the key is optional.
     */
    private static JSONObject getJsonObject(JSONObject json, String key) {
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing key yields an empty string rather than null, and org.json's getString converts
     * non-string values such as numbers to their text form.
     */
    private static String getJsonString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Returns null when the key is absent or its value is not an array, which is why the Theme and
     * Collection arrays below are null-checked.
     */
    private static JSONArray getJsonArray(JSONObject json, String key) {
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Both strings must be non-empty or null is returned before any parsing. The banner feed is
     * indexed first, then the config's Banner array selects and orders the banners.
     */
    public static BannerData parseBannerData(String configJson, String bannerJson) {
        if (TextUtils.isEmpty(configJson) || TextUtils.isEmpty(bannerJson)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(configJson);
            JSONObject bannerObj = new JSONObject(bannerJson);
            HashMap<String, BannerData.BannerBean> bannerMap = new HashMap<>();
            // Each key of the banner feed is a banner uuid, and its object carries Type, Image and
            // an optional Target.
            Iterator<String> iterator = bannerObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject obj = getJsonObject(bannerObj, key);
                BannerData.BannerBean bannerBean = new BannerData.BannerBean();
                bannerBean.setUuid(key);
                String type = getJsonString(obj, "Type");
                bannerBean.setType(type);
                bannerBean.setImage(getJsonString(obj, "Image"));
                // Without a Target object, the bean gets no Target at all.
                JSONObject targetObj = getJsonObject(obj, "Target");
                if (targetObj != null) {
                    String target = getJsonString(targetObj, "target");
                    BannerData.Target targetData = new BannerData.Target();
                    // Type decides which Target field receives the shared "target" string. An
                    // unknown or empty Type still attaches a Target, but with none of these four
                    // fields set.
                    switch (type) {
                        case "anchor":
                            targetData.setCategoryUuid(target);
                            break;
                        case "collections":
                            targetData.setTheme_uuid(target);
                            break;
                        case "picture":
                            targetData.setPicture_uuid(target);
                            break;
                        case "reference_link":
                            targetData.setReference_link(target);
                            break;
                    }
                    bannerBean.setTarget(targetData);
                }
                bannerMap.put(key, bannerBean);
            }

            // Banner order follows the config array, not the feed. For example, Banner
            // ["b2","b1","x"] with a feed holding b1 and b2 gives [b2, b1]: x has no feed entry
            // and is dropped, and a uuid listed twice would be added twice.
            List<BannerData.BannerBean> list = new ArrayList<>();
            JSONObject paint = getJsonObject(object, "com.qybteck.color.by.number.paint");
            JSONArray banners = getJsonArray(paint, "Banner");
            int length = banners.length();
            for (int i = 0; i < length; i++) {
                String uuid = banners.getString(i);
                BannerData.BannerBean banner = bannerMap.get(uuid);
                if (banner != null) {
                    list.add(banner);
                }
            }
            BannerData data = new BannerData();
            data.setBanner(list);
            return data;
        } catch (JSONException ex) {
            JSONObject object = new JSONObject();
            // A failure while filling the report object is ignored, so the event is still sent.
            try {
                object.put("class", "Save2DbConverter");
                object.put("method", "getBannerData");
                object.put("msg", ex.getMessage());
            } catch (Exception e) {

            }
            EventReporter.reportTypedEvent(LogLevel.ERROR, "parse_config_failed", object);
            return null;
        }
    }

    /**
     * Only config, category and picture are checked for emptiness up front. Besides returning the
     * assembled PictureData, the method stores the sorted daily items in AppDataManager and writes
     * them to disk.
     */
    public static PictureData parsePictureData(String configJson, String categoryJson,
                                               String pictureJson, String themeJson,
                                               String dailyJson, String collectionJson) {
        if (TextUtils.isEmpty(configJson) || TextUtils.isEmpty(categoryJson) ||
            TextUtils.isEmpty(pictureJson)) {
            return null;
        }

        // start is taken once, so each timing log below reports milliseconds elapsed since entry,
        // cumulative rather than per stage.
        long start = System.currentTimeMillis();
        LogUtils.logInfo("luck", "savePictureToDbPart start");
        try {

            PictureData pictureData = new PictureData();
            // This is set before parsing, and the failure paths return null rather than clearing
            // it.
            pictureData.isSuccess = true;
            JSONObject object = new JSONObject(configJson);
            JSONObject categoryObject = new JSONObject(categoryJson);
            JSONObject themeObject = new JSONObject(themeJson);

            JSONObject collectionObject = new JSONObject(collectionJson);

            JSONObject pictureObj = new JSONObject(pictureJson);
            // Without a Pictures object there is nothing to link, so the method logs and returns
            // null, and the PicturePrefix already read is discarded along with the object.
            JSONObject picObj = getJsonObject(pictureObj, "Pictures");
            pictureData.PicturePrefix = getJsonString(pictureObj, "PicturePrefix");
            if (picObj == null) {
                Log.e("Save2DbConverter", "picture count is 0");
                return null;
            }

            Gson gson = GsonProvider.getGson();
            HashMap<String, ItemInfo> itemInfoMap = new HashMap<>();

            // Picture index: each key is a picture uuid, and the key overrides whatever Uuid the
            // Gson mapping produced.
            Iterator<String> iterator = picObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject obj = picObj.getJSONObject(key);
                ItemInfo itemInfo = gson.fromJson(obj.toString(), ItemInfo.class);
                itemInfo.Uuid = key;
                itemInfoMap.put(key, itemInfo);
            }
            LogUtils.logInfo("luck", "savePictureToDbPart 0 time : " +
                    (System.currentTimeMillis() - start));

            // The category index holds only the uuid and the localized Name. Each category's
            // picture List is resolved later, and only for categories the config names.
            HashMap<String, CategoryBean> categoryMap = new HashMap<>();
            Iterator<String> categoryIt = categoryObject.keys();
            while (categoryIt.hasNext()) {
                String key = categoryIt.next();
                CategoryBean item = new CategoryBean();
                item.CategoryUuid = key;
                JSONObject obj = getJsonObject(categoryObject, key);
                JSONObject nameObj = getJsonObject(obj, "Name");
                item.Localization = GsonProvider.getGson().fromJson(nameObj.toString(),
                        LocalizationBean.class);
                categoryMap.put(key, item);
            }

            // Theme index with pictures resolved by uuid; uuids missing from the picture index are
            // skipped.
            HashMap<String, ThemeBean> themeMap = new HashMap<>();
            Iterator<String> themeIt = themeObject.keys();
            while (themeIt.hasNext()) {
                List<ItemInfo> list = new ArrayList<>();
                String key = themeIt.next();
                JSONObject obj = themeObject.getJSONObject(key);
                ThemeBean item = new ThemeBean();
                item.ThemeUuid = key;
                item.Background = getJsonString(obj, "Background");

                JSONObject nameObj = getJsonObject(obj, "Name");
                item.Name = GsonProvider.getGson().fromJson(nameObj.toString(),
                        NameBean.class);

                JSONObject desObj = getJsonObject(obj, "Description");
                item.Description = GsonProvider.getGson().fromJson(desObj.toString(),
                        NameBean.class);

                JSONArray array = getJsonArray(obj, "List");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String uuid = array.getString(i);
                    ItemInfo info = itemInfoMap.get(uuid);
                    if (info != null) {
                        list.add(info);
                    }
                }

                // setList runs only when at least one picture resolved, so a theme with none keeps
                // whatever list ThemeBean starts with.
                if (list.size() > 0) {
                    item.setList(list);
                }
                themeMap.put(key, item);
            }

            // The collection index is built the same way as themes, except that Description is
            // optional here.
            HashMap<String, CollectionBean> collectionMap = new HashMap<>();
            Iterator<String> collectionIt = collectionObject.keys();
            while (collectionIt.hasNext()) {
                List<ItemInfo> list = new ArrayList<>();
                String key = collectionIt.next();
                JSONObject obj = collectionObject.getJSONObject(key);
                CollectionBean item = new CollectionBean();
                item.CollectionUuid = key;
                item.UnlockType = getJsonString(obj, "UnlockType");
                item.UnlockTimes = getJsonString(obj, "UnlockTimes");
                item.Cover = getJsonString(obj, "Cover");
                item.BigCover = getJsonString(obj, "BigCover");
                item.TargetUuid = getJsonString(obj, "TargetUuid");

                JSONObject nameObj = getJsonObject(obj, "Name");
                item.Name = GsonProvider.getGson().fromJson(nameObj.toString(),
                        NameBean.class);

                JSONObject desObj = getJsonObject(obj, "Description");
                if (desObj != null) {
                    item.Description = GsonProvider.getGson().fromJson(desObj.toString(),
                            NameBean.class);
                }

                JSONArray array = getJsonArray(obj, "List");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String itemKey = array.getString(i);
                    ItemInfo info = itemInfoMap.get(itemKey);
                    if (info != null) {
                        list.add(info);
                    }
                }
                if (list.size() > 0) {
                    item.setListItems(list);
                }
                collectionMap.put(key, item);
            }

            // The config's top-level section object holds the Categories, Theme and Collection
            // arrays that select and order entries from the indexes above.
            JSONObject paint = getJsonObject(object, "com.qybteck.color.by.number.paint");
            JSONArray array = getJsonArray(paint, "Categories");
            List<CategoryBean> categoryList = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                List<ItemInfo> itemList = new ArrayList<>();
                String uuid = array.getString(i);
                CategoryBean bean = categoryMap.get(uuid);
                // A uuid that the category feed does not hold is skipped.
                if (bean == null) {
                    continue;
                }

                // The category's List is read again from the feed, so pictures are resolved only
                // for listed categories. Unlike themes, setList runs here even when the list is
                // empty.
                JSONObject obj = getJsonObject(categoryObject, uuid);
                JSONArray ids = getJsonArray(obj, "List");
                int count = ids.length();
                for (int j = 0; j < count; j++) {
                    String key = ids.getString(j);
                    ItemInfo info = itemInfoMap.get(key);
                    if (info != null) {
                        itemList.add(info);
                    }
                }
                bean.setList(itemList);
                categoryList.add(bean);
            }
            pictureData.Category = categoryList;
            LogUtils.logInfo("luck", "savePictureToDbPart 1 time : " +
                    (System.currentTimeMillis() - start));

            // Theme entries are objects, not plain uuids: Theme_id picks the indexed bean, and
            // Cover1 and Iap_id are copied onto it as Cover and ProductId. If the Theme array is
            // missing, pictureData.Theme stays unset.
            JSONArray themeArray = getJsonArray(paint, "Theme");
            if (themeArray != null) {
                int themeCount = themeArray.length();
                List<ThemeBean> themeList = new ArrayList<>();
                for (int i = 0; i < themeCount; i++) {
                    JSONObject obj = themeArray.getJSONObject(i);
                    String id = getJsonString(obj, "Theme_id");
                    ThemeBean bean = themeMap.get(id);
                    if (bean != null) {
                        String cover = getJsonString(obj, "Cover1");
                        bean.Cover = cover;
                        String iapId = getJsonString(obj, "Iap_id");
                        bean.ProductId = iapId;
                        themeList.add(bean);
                    }
                }
                pictureData.Theme = themeList;
            }
            LogUtils.logInfo("luck", "savePictureToDbPart 2 time : " +
                    (System.currentTimeMillis() - start));

            // Collections follow the same pattern, selected by Collection_id, with no extra fields
            // copied.
            JSONArray collectionArray = getJsonArray(paint, "Collection");
            if (collectionArray != null) {
                int collectionCount = collectionArray.length();
                List<CollectionBean> cList = new ArrayList<>();
                for (int i = 0; i < collectionCount; i++) {
                    JSONObject obj = collectionArray.getJSONObject(i);
                    String id = getJsonString(obj, "Collection_id");
                    CollectionBean bean = collectionMap.get(id);
                    if (bean != null) {
                        cList.add(bean);
                    }
                }
                pictureData.Collection = cList;
            }

            // daily keys are dates (yyyyMMdd) mapped to picture uuids
            JSONObject obj = new JSONObject(dailyJson);
            List<ItemInfo> itemList = new ArrayList<>();
            Iterator<String> itr = obj.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                String uuid = getJsonString(obj, key);
                // Days whose picture uuid is not in the picture index are skipped.
                ItemInfo info = itemInfoMap.get(uuid);
                if (info != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    // The key is parsed in the default time zone, so Timestamp becomes local
                    // midnight of that day in seconds since the epoch (milliseconds divided by
                    // 1000). Because ItemInfo objects are shared, the same Timestamp appears on
                    // this picture inside categories, themes and collections.
                    info.Timestamp = format.parse(key, new ParsePosition(0)).getTime() / 1000;
                    itemList.add(info);
                }
            }

            // newest first
            Collections.sort(itemList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ItemInfo t1 = (ItemInfo) o1;
                    ItemInfo t2 = (ItemInfo) o2;
                    if (t1.Timestamp == t2.Timestamp) {
                        return 0;
                    }
                    // For example, timestamps 200 and 100 compare to -1, so 200 sorts first. Equal
                    // timestamps keep their relative order because Collections.sort is stable.
                    return (t1.Timestamp > t2.Timestamp) ? -1 : 1;
                }
            });
            // The daily directory is created even when there are no daily items to write.
            String savePath = FileUtils.getDailyPath(AppDataManager.getInstance().getContext());
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // With an empty daily list, neither AppDataManager nor the daily_items file is
            // touched.
            if (itemList.size() > 0) {
                AppDataManager.getInstance().setDailyItems(itemList);
                String json = gson.toJson(itemList);
                FileUtils.writeFile(json, savePath + "daily_items");
            }
            LogUtils.logInfo("luck", "savePictureToDbPart 3 time : " +
                    (System.currentTimeMillis() - start));
            return pictureData;
        } catch (JSONException ex) {
            JSONObject object = new JSONObject();
            try {
                object.put("class", "Save2DbConverter");
                object.put("method", "savePictureToDbPart");
                object.put("msg", ex.getMessage());
            } catch (Exception e) {

            }
            EventReporter.reportTypedEvent(LogLevel.ERROR, "parse_config_failed", object);
            return null;
        }
    }

}
