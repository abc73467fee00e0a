/*
 * Exercises MainActivity's tabs after a real start: the splash loads content and its outgoing
 * intent builds MainActivity. The tabs are home, featured, categories, daily and My Art. Tests
 * click views, let the looper run with Loop.idle, and poll with Loop.waitFor until asynchronously
 * filled lists bind their holders. Results are read from started intents, dialogs, view state and
 * GreenDaoManager records. The fragment helper finds a tab's fragment by type among those attached
 * to the current main activity.
 */
package com.bralazo.color;

import static com.bralazo.color.Loop.idle;
import static com.bralazo.color.Loop.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.fragment.MainFragment;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import app.fragment.ArtFragment;
import app.fragment.DailyFragment;
import app.fragment.FavoriteFragment;
import app.fragment.FeaturedFragment;
import app.util.DataStore;
import app.util.FileUtils;

/**
 * The main screen and its five tabs (J2-J6), reached the way the app reaches it: the splash loads
 * the bundled content and opens MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainTabsTest {

    private MainActivity main;
    /**
     * Kept so a test can build a second MainActivity from the same launch intent.
     */
    private Intent mainIntent;

    @Before
    public void startApp() throws Exception {
        // Each test starts as a fresh process does: the app's singletons outlive a Robolectric
        // test, so the content unpacked and parsed by an earlier test is dropped first.
        Field store = DataStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        AppDataManager.getInstance().setPictureData(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The splash must hand off to MainActivity, or every test here starts from the wrong
        // screen.
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        mainIntent = next[0];
        main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle(500);
    }

    @Test
    public void homeTabSwitchesCategoriesAndMoreTapsKeepPremiumLocked() {
        MainFragment home = fragment(MainFragment.class);
        RadioGroup tabs = home.getView().findViewById(R.id.radio_group);
        ViewPager grids = home.getView().findViewById(R.id.viewPager);
        assertTrue(tabs.getChildCount() > 1);
        // The hot category fills the Top 10 row (its pictures and the "more" tile).
        RecyclerView top10 = home.getView().findViewById(R.id.home_top10_recyclerview);
        // More than one item means at least one picture besides the more tile.
        assertTrue(top10.getAdapter().getItemCount() > 1);

        tabs.getChildAt(1).performClick();
        idle(500);
        assertEquals(1, grids.getCurrentItem());
        // Each category page is a picture grid.
        RecyclerView grid = (RecyclerView) ((ViewGroup) grids.getChildAt(0)).getChildAt(0);
        // Polled because the grid's adapter fills after the page is selected.
        waitFor(() -> grid.getAdapter().getItemCount() > 0);

        home.getView().findViewById(R.id.home_collections_more).performClick();
        idle(500);
        // The more link switches the main pager to page 1, and premium stays off.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(AppDataManager.getInstance().isPremium());
    }

    // Content with no banner and no daily picture: the home tab still opens, and a tap on
    // today's picture opens nothing.
    @Test
    public void homeTabWithoutBannersOrDailyPictures() throws Exception {
        try (FileWriter out = new FileWriter(FileUtils.getBannerPath(main) + "banner_items")) {
            // An empty banner array replaces the unpacked banner content.
            out.write("{\"banner\":[]}");
        }
        new File(FileUtils.getDailyPath(main) + "daily_items").delete();
        // The cached daily items are dropped too, or the new screen would reuse them instead of
        // reading the deleted file.
        AppDataManager.getInstance().setDailyItems(null);

        MainActivity bare = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle(500);
        // Reassigned so fragment() searches the new activity, not the first one.
        main = bare;
        fragment(MainFragment.class).getView().findViewById(R.id.home_daily_today_img).performClick();
        idle(200);
        // A tap on today's picture with no daily data starts nothing.
        assertNull(shadowOf(bare).getNextStartedActivity());
    }

    @Test
    public void featuredTabOpensThemePage() {
        main.findViewById(R.id.feature_layout).performClick();
        idle(1000);
        RecyclerView themes = fragment(FeaturedFragment.class).getView().findViewById(R.id.rv_featured);
        waitFor(() -> themes.findViewHolderForAdapterPosition(0) != null);

        themes.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FeaturedContentActivity.class.getName(), started.getComponent().getClassName());
        // The theme page needs the theme object passed under the "theme" extra.
        assertNotNull(started.getExtras().get("theme"));
    }

    @Test
    public void categoriesTabOpensCategoryGrid() {
        // A pager may mark the page visible before its views are set up.
        new FavoriteFragment().setUserVisibleHint(true);
        main.findViewById(R.id.fav_heart).performClick();
        idle(1000);
        RecyclerView rows = fragment(FavoriteFragment.class).getView().findViewById(R.id.rv_fav);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);

        // The more button inside the first row opens that row's category grid.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FavCategoryActivity.class.getName(), started.getComponent().getClassName());
        // The category page is built from the started intent, and its grid is checked for
        // pictures.
        FavCategoryActivity page = Robolectric.buildActivity(FavCategoryActivity.class, started).setup().get();
        RecyclerView grid = page.findViewById(R.id.fav_category_recycler);
        assertTrue(grid.getAdapter().getItemCount() > 0);
    }

    @Test
    public void dailyTabShowsMonthHeaderAndOpensTodaysPicture() {
        main.findViewById(R.id.daily_layout).performClick();
        idle(1000);
        RecyclerView calendar = fragment(DailyFragment.class).getView().findViewById(R.id.recycleView);
        // Position 0 is the month header, so at least one more item must be bound before position
        // 1 can be clicked.
        waitFor(() -> calendar.getAdapter().getItemCount() > 2
                && calendar.findViewHolderForAdapterPosition(1) != null);

        // Calendar.MONTH counts from 0 for January, matching an index into the months array.
        String month = main.getResources().getStringArray(R.array.months)[Calendar.getInstance().get(Calendar.MONTH)];
        TextView monthText = calendar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_month);
        assertEquals(month, monthText.getText().toString());

        calendar.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(200);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SvgActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void myArtTabDeletesAWorkAfterConfirm() {
        // The first picture of the first category gets a saved in-progress record, so My Art has
        // exactly one work to delete.
        ItemInfo info = AppDataManager.getInstance().getPictureData().Category.get(0).getSortList().get(0);
        Record record = new Record();
        record.setUuid(info.Uuid);
        record.setGameMode("progress");
        record.setProgress(new ArrayList<>(Arrays.asList(1, 2)));
        record.setModifiedTime(System.currentTimeMillis());
        GreenDaoManager.getInstance().addOrUpdateRecord(record);

        main.findViewById(R.id.art_layout).performClick();
        idle(1000);
        View artView = fragment(ArtFragment.class).getView();
        RecyclerView works = artView.findViewById(R.id.recycleView);
        waitFor(() -> works.findViewHolderForAdapterPosition(0) != null);

        works.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.image).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // iv3 on the sheet opens the delete confirmation, which becomes the latest dialog.
        sheet.findViewById(R.id.iv3).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.delete).performClick();
        // Deletion finishes in the background, so the test waits until the empty view shows.
        waitFor(() -> artView.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        assertNull(GreenDaoManager.getInstance().getRecord(info.Uuid));
    }

    /**
     * Returns the first attached fragment of the type; a missing tab fails the test with an
     * AssertionError.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
