/*
 * Tests the converter that merges several JSON feeds into PictureData and BannerData. Fixed string
 * fixtures name content in a bundle list, and each feed supplies the details by id. The assertions
 * check that bundle order is kept, that ids missing from a feed are skipped, that daily items come
 * newest first and are shared with category items, and that a Gson round trip keeps the converted
 * fields.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import app.util.FileUtils;
import app.util.GsonProvider;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JsonConfigConverterTest {
    /**
     * The bundle lists set the order: banners b2, b1, bx and categories c2, cx, c1, where bx and
     * cx have no entry in their feeds.
     */
    private static final String BUNDLE = "{\"com.qybteck.color.by.number.paint\":{\"Banner\":[\"b2\",\"b1\",\"bx\"],"
            + "\"Categories\":[\"c2\",\"cx\",\"c1\"],"
            + "\"Theme\":[{\"Theme_id\":\"t1\",\"Cover1\":\"cover/t1.png\",\"Iap_id\":\"com.qybteck.color.by.number.paint.flowers\"}],"
            + "\"Collection\":[{\"Collection_id\":\"k1\"}]}}";
    private static final String CATEGORY = "{\"c1\":{\"Name\":{\"en\":\"Animals\"},\"List\":[\"p1\",\"nope\"]},"
            + "\"c2\":{\"Name\":{\"en\":\"New\"},\"List\":[\"p2\",\"p1\"]}}";
    /**
     * p1 carries a different Uuid inside its body, yet the tests expect the key p1; p2's preview
     * ends in upper-case .GIF, which isGif must still accept.
     */
    private static final String PICTURES = "{\"PicturePrefix\":\"http://host/\",\"Pictures\":{"
            + "\"p1\":{\"Uuid\":\"other\",\"Art_type\":\"svg\",\"Unlock_type_android\":\"ad\",\"Unlock_times\":1},"
            + "\"p2\":{\"Art_type\":\"twin\",\"Art_complete_preview_l\":\"p/p2.GIF\"}}}";
    private static final String THEME = "{\"t1\":{\"Background\":\"bg\",\"Name\":{\"en\":\"Flowers\"},"
            + "\"Description\":{\"en\":\"Blooms\"},\"List\":[\"p2\"]}}";
    /**
     * Keys are yyyyMMdd days mapped to picture ids; the later key must come first in the daily
     * list.
     */
    private static final String DAILY = "{\"20240101\":\"p1\",\"20240301\":\"p2\"}";
    private static final String COLLECTION = "{\"k1\":{\"UnlockType\":\"ad\",\"UnlockTimes\":2,\"Cover\":\"c.png\","
            + "\"BigCover\":\"bc.png\",\"TargetUuid\":\"p1\",\"Name\":{\"en\":\"Kit\"},\"List\":[\"p1\"]}}";
    private static final String BANNER = "{\"b1\":{\"Type\":\"anchor\",\"Image\":\"b1.png\",\"Target\":{\"target\":\"c1\"}},"
            + "\"b2\":{\"Type\":\"picture\",\"Image\":\"b2.png\",\"Target\":{\"target\":\"p2\"}}}";

    @Test
    public void parsesContentInBundleOrderAndStoresDailyNewestFirst() throws Exception {
        PictureData data = JsonConfigConverter.parsePictureData(BUNDLE, CATEGORY, PICTURES, THEME, DAILY, COLLECTION);

        assertEquals("http://host/", data.PicturePrefix);
        // "cx" is not in the category feed and is skipped.
        assertEquals(2, data.Category.size());
        assertEquals("c2", data.Category.get(0).CategoryUuid);
        // Index 1 is c1 because c2 comes before it in the bundle.
        assertEquals("Animals", data.Category.get(1).Localization.getTranslate());
        List<ItemInfo> c1 = data.Category.get(1).getSortList();
        // c1 lists p1 and nope; nope has no picture entry and is dropped.
        assertEquals(1, c1.size());
        assertEquals("p1", c1.get(0).Uuid);
        assertEquals("cover/t1.png", data.Theme.get(0).Cover);
        assertEquals("com.qybteck.color.by.number.paint.flowers", data.Theme.get(0).ProductId);
        assertEquals("p2", data.Theme.get(0).getList().get(0).Uuid);
        assertTrue(data.Theme.get(0).getList().get(0).isGif());
        // The numeric UnlockTimes of 2 is kept as the string "2".
        assertEquals("2", data.Collection.get(0).UnlockTimes);
        assertEquals("Kit", data.Collection.get(0).getName().getTranslate());

        List daily = AppDataManager.getInstance().getDailyItems();
        assertEquals("p2", ((ItemInfo) daily.get(0)).Uuid);
        // Timestamps are in seconds, at local midnight of the day key.
        long midnight = new SimpleDateFormat("yyyyMMdd").parse("20240101").getTime() / 1000;
        assertEquals(midnight, ((ItemInfo) daily.get(1)).Timestamp);
        // The same object, not a copy: the daily entry reuses the item already built for the
        // category.
        assertSame(c1.get(0), daily.get(1));
        // Parsing also writes the daily list to a daily_items file.
        assertTrue(new File(FileUtils.getDailyPath(AppDataManager.getInstance().getContext()) + "daily_items").exists());

        // Serialising and reading back with the app's Gson must keep the timestamp, the
        // description and the big cover.
        PictureData back = GsonProvider.getGson().fromJson(GsonProvider.getGson().toJson(data), PictureData.class);
        assertEquals(midnight, back.Category.get(1).getSortList().get(0).Timestamp);
        assertEquals("Blooms", back.Theme.get(0).Description.getTranslate());
        assertEquals("bc.png", back.Collection.get(0).getBigCover());
    }

    @Test
    public void missingThemeGivesNull() {
        // An empty theme feed makes the whole parse return null instead of partial data.
        assertNull(JsonConfigConverter.parsePictureData(BUNDLE, CATEGORY, PICTURES, "", DAILY, COLLECTION));
    }

    @Test
    public void bannersFollowBundleOrderWithTargetByType() {
        BannerData data = JsonConfigConverter.parseBannerData(BUNDLE, BANNER);

        List<BannerData.BannerBean> banners = data.getBanner();
        assertEquals(2, banners.size());
        // b2 comes first, as in the bundle; a picture banner fills only the picture id and an
        // anchor banner only the category id.
        assertEquals("p2", banners.get(0).getTarget().getPicture_uuid());
        assertNull(banners.get(0).getTarget().getCategoryUuid());
        assertEquals("c1", banners.get(1).getTarget().getCategoryUuid());
    }
}
