/*
 * Drives FunItemClickHelper.onItemClick with hand-built ItemInfo and Record objects. Each test
 * reads which activity was started and how the shared AppDataManager state and star balance
 * changed. AppDataManager is a singleton that outlives each test, so setUp and tearDown reset its
 * purchase flags and unlock steps around every case. Activities started are read back through the
 * Robolectric shadow of the hosting activity. The reward-video path is completed by clicking the
 * popup's watch button and running the main looper.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.ShareActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * J7: a tapped picture opens by its unlock rules, in order: done, in progress, premium, iap (free
 * step or subscription), ad (10 or 20 stars, or the reward video).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FunItemClickHelperTest {

    private AppCompatActivity activity;
    private FunItemClickHelper helper;
    private AppDataManager data;

    @Before
    public void setUp() {
        // The singleton keeps its values across tests, so every flag the unlock rules read is
        // cleared here before the helper is built.
        data = AppDataManager.getInstance();
        data.setVip(false);
        data.setRemoveAds(false);
        data.setUnlimitedSteps(false);
        data.setUnlockPic(new UnlockPicBean());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        helper = new FunItemClickHelper(activity);
        // Runs any work the activity or helper posted during setup, so each test starts from an
        // idle looper.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ItemInfo item(String uuid, String unlockType, int unlockTimes) {
        ItemInfo item = new ItemInfo();
        item.Uuid = uuid;
        item.Unlock_type_android = unlockType;
        item.Unlock_times = unlockTimes;
        // Only the uuid, unlock type and unlock count vary between cases; the preview path is
        // built from the uuid so each item has one.
        item.Art_complete_preview_l = "preview/" + uuid + ".png";
        return item;
    }

    private String opened() {
        // getNextStartedActivity removes the intent it returns, so a second call sees only later
        // starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Leaves no purchase or purchase flag behind for the next test. */
    @After
    public void tearDown() {
        BillingClient.reset();
        data.setVip(false);
        data.setRemoveAds(false);
        data.setUnlimitedSteps(false);
    }

    @Test
    public void aFinishedPictureOpensTheShareScreen() {
        Record record = new Record();
        record.setGameMode("complete");
        // The item is an iap picture with no free step, yet a finished record opens the share
        // screen before any unlock check.
        helper.onItemClick(item("done-1", "iap", 0), record);
        assertEquals(ShareActivity.class.getName(), opened());
    }

    @Test
    public void aPictureInProgressReopensTheEditorWithoutUnlockCheck() {
        Record record = new Record();
        record.setGameMode("progress");
        record.setProgress(new ArrayList<>(Arrays.asList(1, 2)));
        helper.onItemClick(item("progress-1", "iap", 0), record);
        assertEquals(SvgActivity.class.getName(), opened());
        // Reopening a picture in progress also leaves ads visible.
        assertTrue(data.isAdVisible());
    }

    @Test
    public void premiumOpensALockedPicture() {
        data.setVip(true);
        helper.onItemClick(item("premium-1", "iap", 0), null);
        assertEquals(SvgActivity.class.getName(), opened());
    }

    @Test
    public void anIapPictureSpendsAFreeStep() {
        UnlockPicBean steps = new UnlockPicBean();
        steps.remain = 2;
        data.setUnlockPic(steps);
        helper.onItemClick(item("iap-1", "iap", 0), null);
        assertEquals(SvgActivity.class.getName(), opened());
        // One step is spent: 2 becomes 1, and the uuid is both marked unlocked and added to the
        // unlock info.
        assertEquals(1, data.getUnlockPic().remain);
        assertTrue(data.isPictureUnlocked("iap-1"));
        assertTrue(data.getUnlockInfo().contains("iap-1"));
    }

    @Test
    public void anIapPictureWithoutStepsOffersTheSubscription() {
        // The UnlockPicBean installed in setUp has no steps to spend, so the subscription screen
        // opens and the picture stays locked.
        helper.onItemClick(item("iap-2", "iap", 0), null);
        assertEquals(SubActivity.class.getName(), opened());
        assertTrue(!data.isPictureUnlocked("iap-2"));
    }

    @Test
    public void anAdPictureUnlockedOnceSpendsTenStars() {
        RatingHelper.addStars(15);
        // An unlock count of 1 costs 10 stars: 15 - 10 leaves 5.
        helper.onItemClick(item("ad-1", "ad", 1), null);
        assertEquals(SvgActivity.class.getName(), opened());
        assertEquals(5, RatingHelper.getStars(activity));
        assertTrue(data.isPictureUnlocked("ad-1"));
    }

    @Test
    public void anAdPictureUnlockedTwiceSpendsTwentyStars() {
        RatingHelper.addStars(25);
        // An unlock count of 2 costs 20 stars: 25 - 20 leaves 5.
        helper.onItemClick(item("ad-2", "ad", 2), null);
        assertEquals(SvgActivity.class.getName(), opened());
        assertEquals(5, RatingHelper.getStars(activity));
    }

    @Test
    public void withoutStarsTheRewardVideoOpensThePicture() {
        // No stars are added, so the star price cannot be paid; nothing opens until the reward
        // popup is used.
        helper.onItemClick(item("ad-3", "ad", 2), null);
        assertNull(opened());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.watch).performClick();
        // Lets the reward callback posted after the click run before the started activity is read.
        idle();
        assertEquals(SvgActivity.class.getName(), opened());
        assertEquals(0, RatingHelper.getStars(activity));
    }
}
