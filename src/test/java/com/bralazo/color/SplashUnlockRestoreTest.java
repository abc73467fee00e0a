/*
 * Checks that creating SplashActivity restores unlock state from the unlock_info preference into
 * AppDataManager: the uuids become unlocked pictures and remain becomes the remaining step count.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SplashUnlockRestoreTest {

    @Test
    public void splashRestoresUnlockedPicturesFromPrefs() {
        Context context = RuntimeEnvironment.getApplication();
        // With remain 3, both getRemainSteps and hasRemainingSteps below have a positive count to
        // report.
        PrefsUtils.putValue(context, "unlock_info", "{\"remain\":3,\"uuids\":[\"a1b2c3\"]}");
        // Offline, so the splash stops at its retry view instead of loading content.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        // Only create() runs, so the restore has to happen in onCreate, before any fetch.
        Robolectric.buildActivity(SplashActivity.class).create();

        assertTrue(AppDataManager.getInstance().isPictureUnlocked("a1b2c3"));
        assertEquals(3, AppDataManager.getInstance().getRemainSteps());
        assertTrue(AppDataManager.getInstance().hasRemainingSteps());
    }
}
