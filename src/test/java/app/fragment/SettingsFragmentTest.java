/*
 * Robolectric tests that open SettingActivity, click its views and check saved preferences,
 * started activities, purchase results and counters. open() builds a fresh activity and idles the
 * main looper so that any setup it posted has run before views are read. setUp and tearDown reset
 * BillingClient and the account flags so that no purchase state leaks between tests.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.SettingActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.bean.UnlockPicBean;
import com.qybteck.color.by.number.paint.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.svg.EditCounter;
import app.util.PrefsUtils;

/**
 * J17: the settings screen (SettingActivity hosting SettingsFragment): switches, VIP, unlock five
 * pictures, a free hint by video, and the hidden debug card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsFragmentTest {

    private AppDataManager data;

    @Before
    public void setUp() {
        // BillingClient is reset before and after each test, so no product or pending purchase set
        // up by another test carries over.
        BillingClient.reset();
        data = AppDataManager.getInstance();
        data.setVip(false);
        data.setRemoveAds(false);
        data.setUnlimitedSteps(false);
        // Replaces any unlock-picture state left by another test; the purchase test expects
        // exactly 5 afterwards.
        data.setUnlockPic(new UnlockPicBean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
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
    public void soundSwitchIsSavedAndDebugCardStaysHidden() {
        // A pager may mark the page visible before its views are set up.
        new SettingsFragment().setUserVisibleHint(true);
        SettingActivity settings = open();
        View music = settings.findViewById(R.id.music);
        // Sound starts on, so the view is selected, and one click saves music_switch as off.
        assertTrue(music.isSelected());
        music.performClick();
        assertFalse((Boolean) PrefsUtils.getValue(settings, "music_switch", Boolean.TRUE));
        // The debug card and its god-mode control stay out of sight.
        assertEquals(View.GONE, settings.findViewById(R.id.cv_debug_purchase).getVisibility());
        assertFalse(settings.findViewById(R.id.debug_godmode).isShown());
    }

    @Test
    public void vipImageOpensSubscriptionOnlyForNonVip() {
        SettingActivity settings = open();
        settings.findViewById(R.id.vip).performClick();
        // A user without VIP is sent to SubActivity.
        assertEquals(SubActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        data.setVip(true);
        SettingActivity vipSettings = open();
        vipSettings.findViewById(R.id.vip).performClick();
        // For a VIP, the click starts nothing and does not close the screen.
        assertNull(shadowOf(vipSettings).getNextStartedActivity());
        assertFalse(vipSettings.isFinishing());
    }

    @Test
    public void buyingFivePicturesRaisesTheFreeSteps() {
        SettingActivity settings = open();
        // The product is registered after the screen is open, and the next purchase is set to go
        // through before the click.
        BillingClient.registerProduct("com.qybteck.color.by.number.paint.pictures", "inapp", "$1.99", 1990000L, "USD");
        BillingClient.payNextPurchase();
        settings.findViewById(R.id.cv_unlock_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One purchase gives five picture unlocks, also shown in remain_unlock.
        assertEquals(5, data.getUnlockPic().remain);
        assertEquals("5", ((TextView) settings.findViewById(R.id.remain_unlock)).getText().toString());
    }

    @Test
    public void aFreeHintByVideoAddsOneHint() {
        SettingActivity settings = open();
        // The hint count is read before the click, so the test holds whatever count an earlier
        // test left.
        int hints = new EditCounter(settings).getTipCount();
        settings.findViewById(R.id.cv_free_hint).performClick();
        // The free-hint card opens a popup, and its action button starts the video whose reward
        // adds the hint.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one hint is added, both in storage and on screen.
        assertEquals(hints + 1, new EditCounter(settings).getTipCount());
        assertEquals(String.valueOf(hints + 1),
                ((TextView) settings.findViewById(R.id.remain_hint)).getText().toString());
    }
}
