/*
 * Robolectric tests of the Settings screen. They check the battery, firmware and app version it
 * shows, and the unit and vibration switches and how Main picks them up. They also check the
 * ringtone list, which keeps at most one sound on, and the user manual link, which opens the PDF
 * the app's own content provider serves from its assets.
 */
package com.dorvatro.bbq2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvatro.bbq2.activity.AppSession;
import com.dorvatro.bbq2.activity.Main;
import com.dorvatro.bbq2.activity.Setting;
import com.dorvatro.bbq2.activity.SongListActivity;
import com.dorvatro.bbq2.stubs.Phone;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SettingTest extends AppTestBase {

    @Test
    public void unitVibrationBatteryAndVersionsThenBackToMain() {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        // Battery and versions are set on the stub while Main is connected, before Settings opens
        // and shows them.
        thermometer.setBattery(60);
        thermometer.setVersion("3.1", "4.2");
        main.findViewById(R.id.menu_setting).performClick();
        Setting setting = start(Setting.class, started(Setting.class)).get();

        assertEquals("3.1", text(setting, R.id.firmwareversion));
        assertEquals("4.2", text(setting, R.id.bluetoothversion));
        assertEquals("3.1-4.2", text(setting, R.id.productFirmwareversion));
        assertEquals("1.0", text(setting, R.id.versiondate));
        // A 60 % battery is shown with the third battery icon.
        assertEquals(R.drawable.icon_battery_03, shadowOf(((ImageView) setting
                .findViewById(R.id.battery)).getBackground()).getCreatedFromResId());

        setting.findViewById(R.id.c).performClick();
        assertEquals("c", app.getSharedPreferences("setting", 0).getString("corf", null));
        assertFalse(AppSession.getInstance().isF());
        setting.findViewById(R.id.vibration).performClick();
        assertTrue(app.getSharedPreferences("setting", 0).getBoolean("vibration", false));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Turning vibration on also vibrates the phone once for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        // Back finishes Settings and starts Main. Delivering that intent to the existing Main
        // redraws it in °C: 160 °F gives round(71.1) = 71, and 155 °F gives round(68.3) = 68.
        controller.newIntent(started(Main.class));
        assertEquals("°C", text(main, R.id.famtt));
        assertEquals("71", text(main, R.id.settemp));
        thermometer.pushTemperature(1, 155);
        Phone.idle();
        assertEquals("68", text(main, R.id.temp));
    }

    @Test
    public void ringtoneChoiceIsStoredAsTheOnlyOneOnAndAgainTurnsAllOff() {
        ActivityController<Setting> controller = start(Setting.class, null);
        CheckBox ringtone = controller.get().findViewById(R.id.ringtonesong);
        // With nothing stored, the first sound is on and the list checks row 0.
        assertTrue(ringtone.isChecked());
        ringtone.performClick();
        SongListActivity songs = start(SongListActivity.class, started(SongListActivity.class)).get();
        ListView list = songs.findViewById(R.id.list);
        assertEquals(0, list.getCheckedItemPosition());

        // Picking row 2 turns sound1 off and sound3 on. The checkbox reflects the choice after
        // Settings resumes.
        list.performItemClick(row(list, 2), 2, 2);
        SharedPreferences stored = app.getSharedPreferences("setting", 0);
        assertEquals(2, list.getCheckedItemPosition());
        assertFalse(stored.getBoolean("sound1", true));
        assertTrue(stored.getBoolean("sound3", false));
        controller.pause().resume();
        assertTrue(ringtone.isChecked());

        // Picking the checked row again turns sound3 off too, leaving no row checked and the
        // checkbox clear.
        list.performItemClick(row(list, 2), 2, 2);
        assertFalse(stored.getBoolean("sound3", true));
        assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
        controller.pause().resume();
        assertFalse(ringtone.isChecked());
    }

    @Test
    public void userManualOpensTheAppsOwnPdf() throws Exception {
        Setting setting = start(Setting.class, null).get();
        setting.findViewById(R.id.usermanual).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://bbqmanual2/manual.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        // Reading through the content resolver goes to ManualProvider.openAssetFile, which must
        // return the asset's bytes unchanged.
        try (InputStream served = app.getContentResolver().openInputStream(view.getData());
                InputStream asset = app.getAssets().open("manual.pdf")) {
            assertArrayEquals(asset.readAllBytes(), served.readAllBytes());
        }
    }
}
