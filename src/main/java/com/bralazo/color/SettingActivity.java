/*
 * Shows the settings fragment and passes activity results on to it.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qybteck.color.by.number.paint.R;

import app.fragment.SettingsFragment;

public class SettingActivity extends AppCompatActivity {
    SettingsFragment settingsFragment;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (settingsFragment != null) {
            settingsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        this.settingsFragment = new SettingsFragment();
        // The fragment is created once per onCreate and kept so results can reach it.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_setting, this.settingsFragment).commit();
    }

    protected void onResume() {
        super.onResume();
        // Clearing the reward flag keeps MainActivity's onResume from showing the unlock-pictures
        // dialog after settings are left.
        AppDataManager.getInstance().setRewardGranted(false);
    }
}
