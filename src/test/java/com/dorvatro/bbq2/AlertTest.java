/*
 * Robolectric tests of the two alert screens that Main opens. The done alarm, raised when probe 1
 * crosses its target, plays the stored ringtone and vibrates until it is dismissed. The
 * probe-removal alert plays nothing. Each test starts Main with the stub thermometer, pushes a
 * reading or a probe state, and runs the queued work. It then opens the alert from the intent Main
 * asked to start.
 */
package com.dorvatro.bbq2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.dorvatro.bbq2.activity.Alert;
import com.dorvatro.bbq2.activity.AlertNoSound;
import com.dorvatro.bbq2.stubs.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AlertTest extends AppTestBase {

    @Test
    public void doneAlarmRingsTheChosenSoundAndVibratesUntilDismissed() {
        List<MediaPlayer> players = new ArrayList<>();
        // Robolectric's media player throws on a data source it has no media info for. This gives
        // every source a 1000 ms length, so the alarm can prepare and start its player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Only sound3 is on, so the player's source must be that raw resource.
        app.getSharedPreferences("setting", 0).edit().putBoolean("vibration", true)
                .putBoolean("sound1", false).putBoolean("sound3", true).commit();
        startMain();
        // Going from 150 °F (from setup) to 161 °F crosses the default 160 °F target, which raises
        // the done alarm.
        thermometer.pushTemperature(1, 161);
        Phone.idle();

        ActivityController<Alert> controller = start(Alert.class, started(Alert.class));
        Alert alert = controller.get();
        assertEquals("Probe1", text(alert, R.id.alert_title));
        assertEquals("Food is ready", text(alert, R.id.alert_content));
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.dorvatro.bbq2/"
                + R.raw.sound3)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(players.get(0).isLooping());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        alert.findViewById(R.id.alert_ok).performClick();
        assertTrue(alert.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the alert releases the player and stops the vibration.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void probePulledOutShowsASilentAlert() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startMain();
        // Only probe 2 is reported out, so the alert content names probe 2 alone.
        thermometer.pushProbes(true, false);
        Phone.idle();

        Intent intent = started(AlertNoSound.class);
        AlertNoSound alert = start(AlertNoSound.class, intent).get();
        assertEquals("Probe", text(alert, R.id.alert_title));
        assertEquals("Probe pulled out: 2", text(alert, R.id.alert_content));
        assertTrue(players.isEmpty());
        alert.findViewById(R.id.alert_ok).performClick();
        assertTrue(alert.isFinishing());
    }
}
