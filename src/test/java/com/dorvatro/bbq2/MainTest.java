/*
 * Robolectric tests of Main, the screen that shows one probe of a connected thermometer. They
 * cover connecting and showing readings in °F or °C, and the food dialog and keypad that set a
 * probe's target or BBQ range. They check the preset string stored per probe and the bytes written
 * to the thermometer, plus the alarms for crossing a target or leaving a range, the probe list,
 * the bottom menu, reconnecting and pairing. Each test drives Main through the stub Thermometer
 * and Phone helpers, then reads back views, preferences, written characteristics and the intents
 * Main asked to start.
 */
package com.dorvatro.bbq2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvatro.bbq2.activity.Alert;
import com.dorvatro.bbq2.activity.AlertNoSound;
import com.dorvatro.bbq2.activity.Main;
import com.dorvatro.bbq2.activity.PorbeListActivity;
import com.dorvatro.bbq2.activity.Setting;
import com.dorvatro.bbq2.adapter.WheelView;
import com.dorvatro.bbq2.bar.PhasedSeekBar;
import com.dorvatro.bbq2.bluebooth.HRServices;
import com.dorvatro.bbq2.stubs.Phone;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {

    /**
     * The preferences Main reads and writes: the unit under corf, and each probe's preset under p1
     * and p2.
     */
    private SharedPreferences setting() {
        return app.getSharedPreferences("setting", 0);
    }

    /**
     * The drawable resource an ImageView was last given, so colour bands and probe icons can be
     * compared by resource id.
     */
    private static int shown(Main main, int imageViewId) {
        return shadowOf(((ImageView) main.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * True once Phone.await sees that the last bytes written to the characteristic equal these.
     * The ints let values such as 0xCC be passed without casts, and each is cut to its low byte.
     */
    private boolean sent(UUID characteristic, int... bytes) throws InterruptedException {
        byte[] expected = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            expected[i] = (byte) bytes[i];
        }
        return Phone.await(() -> Arrays.equals(expected, thermometer.written(characteristic)));
    }

    /** Opens the food dialog and turns the food wheel to the given food. */
    private static Dialog chooseFood(Main main, int food) {
        // The wheel index chooses the food: in the presets asserted below, 3 is Pork, 7 BBQ and 8
        // Others.
        main.findViewById(R.id.foodpic).performClick();
        Dialog dialog = latestDialog();
        ((WheelView) dialog.findViewById(R.id.country)).setCurrentItem(food);
        return dialog;
    }

    /**
     * Returns the newest dialog after saving. For foods 7 and 8 that is the keypad opened for a
     * typed target.
     */
    private static Dialog save(Dialog foodDialog) {
        foodDialog.findViewById(R.id.SaveButton).performClick();
        return latestDialog();
    }

    /**
     * A pushed reading reaches Main's views only after the queued work runs.
     */
    private void push(int probe, int fahrenheit) {
        thermometer.pushTemperature(probe, fahrenheit);
        Phone.idle();
    }

    @Test
    public void connectsAndShowsTheReadingInTheChosenUnit() {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();

        assertTrue(thermometer.isConnected());
        assertEquals("150", text(main, R.id.temp));
        assertEquals(View.GONE, main.findViewById(R.id.tempnoconnected).getVisibility());
        assertEquals("°F", text(main, R.id.famtt));
        // With no stored preset, probe 1 shows the default target of 160 °F.
        assertEquals("160", text(main, R.id.settemp));
        assertEquals(93, ((ProgressBar) main.findViewById(R.id.progressBar1)).getProgress());
        // 10 °F short of the target is the yellow band.
        assertEquals(R.drawable.bg_photo_yellow, shown(main, R.id.kuan));
        // Each broadcast reaches Main once, however often it resumes.
        controller.pause().resume();
        assertEquals(1, shadowOf(app).getReceiversForIntent(
                new Intent("com.hsyd.bluetooth.le.ACTION_DATA_AVAILABLE")).size());
    }

    @Test
    public void readingLayoutIsFahrenheitPlus54LowByteFirst() {
        Main main = startMain().get();
        // 300 °F travels as 300 + 54 = 354 = 0x162, low byte first. -10 becomes 44 = 0x2C, so
        // negative readings need no sign.
        push(1, 300);
        assertEquals("300", text(main, R.id.temp));
        push(1, -10);
        assertEquals("-10", text(main, R.id.temp));
    }

    @Test
    public void seekBarSwitchesTheShownProbe() {
        Main main = startMain().get();
        PhasedSeekBar probes = main.findViewById(R.id.psb_hor);

        // Selecting the second segment shows probe 2, and later probe 1 readings must not replace
        // it.
        probes.getChildAt(1).performClick();
        assertEquals("72", text(main, R.id.temp));
        assertTrue(probes.getChildAt(1).isSelected());
        assertFalse(probes.getChildAt(0).isSelected());
        push(1, 151);
        assertEquals("72", text(main, R.id.temp));
        push(2, 80);
        assertEquals("80", text(main, R.id.temp));
    }

    @Test
    public void foodDialogStoresThePresetAndSendsIt() throws InterruptedException {
        Main main = startMain().get();
        Dialog dialog = chooseFood(main, 3);
        WheelView type = dialog.findViewById(R.id.city);
        // The doneness wheel for pork offers three levels. Index 1 is Medium, with a target of 150
        // °F.
        assertEquals(3, type.getDisplayedValues().length);
        type.setCurrentItem(1);
        save(dialog);

        // The preset string is probe:drawable:doneness:food:target in °F:food index:0, with the
        // high temperature appended in BBQ mode.
        assertEquals("1:" + R.drawable.pork + ":Medium:Pork:150:3:0",
                setting().getString("p1", null));
        assertEquals("Pork:", text(main, R.id.food));
        assertEquals("Medium", text(main, R.id.status));
        assertEquals("150", text(main, R.id.settemp));
        // 150 + 54 = 204 = 0xCC, sent low byte first. The last two bytes stay zero outside BBQ
        // mode.
        assertTrue(sent(HRServices.TEMP_C1_SETMAX, 0xCC, 0, 0, 0));
    }

    @Test
    public void keypadSetsACustomTargetWithinRange() throws InterruptedException {
        Main main = startMain().get();
        Dialog keys = save(chooseFood(main, 8));
        assertEquals("°F", text(keys, R.id.unite));

        // -3 and 573 are each rejected with a toast and the keypad stays open. 572 is accepted and
        // closes it, so 572 °F is the top of the range.
        keypad(keys, "-3");
        assertEquals("Temperature out of range (°F)", ShadowToast.getTextOfLatestToast());
        keypad(keys, "573");
        assertTrue(keys.isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        keypad(keys, "572");

        assertFalse(keys.isShowing());
        assertEquals("1:" + R.drawable.other + ":Well done:Others:572:8:0",
                setting().getString("p1", null));
        assertEquals("572", text(main, R.id.settemp));
        // 572 + 54 = 626 = 0x272, sent low byte first as 0x72 0x02.
        assertTrue(sent(HRServices.TEMP_C1_SETMAX, 0x72, 0x02, 0, 0));
    }

    @Test
    public void keypadInCelsiusStoresFahrenheit() {
        setting().edit().putString("corf", "c").commit();
        Main main = startMain().get();
        Dialog keys = save(chooseFood(main, 8));

        // In °C, -20 and 301 are rejected. -19 is accepted and stored in °F as CtoF(-19) =
        // round(-2.2) = -2, while the view keeps showing -19.
        keypad(keys, "-20");
        assertEquals("Temperature out of range (°C)", ShadowToast.getTextOfLatestToast());
        keypad(keys, "301");
        assertEquals(2, ShadowToast.shownToastCount());
        keypad(keys, "-19");

        assertEquals("1:" + R.drawable.other + ":Well done:Others:-2:8:0",
                setting().getString("p1", null));
        assertEquals("-19", text(main, R.id.settemp));
    }

    @Test
    public void bbqRangeHighThenLowIsCheckedStoredShownAndSent() throws InterruptedException {
        Main main = startMain().get();
        // BBQ asks for the high temperature first, then opens a second keypad for the low one.
        Dialog high = save(chooseFood(main, 7));
        assertEquals("High temperature", text(high, R.id.custtemp));
        keypad(high, "275");
        Dialog low = latestDialog();
        assertEquals("Low temperature", text(low, R.id.custtemp));

        // The low entry is checked against the high one: equal and higher values each get their
        // own toast before the range check applies.
        keypad(low, "275");
        assertEquals("The low and high temperatures can't be equal", ShadowToast.getTextOfLatestToast());
        keypad(low, "280");
        assertEquals("The low temperature must be below the high one", ShadowToast.getTextOfLatestToast());
        keypad(low, "-5");
        assertEquals("Temperature out of range (°F)", ShadowToast.getTextOfLatestToast());
        keypad(low, "225");

        assertFalse(low.isShowing());
        // The target field holds the low value, and the high value is appended after the index and
        // the 0.
        assertEquals("1:" + R.drawable.bbq + ":Well done:BBQ:225:7:0:275",
                setting().getString("p1", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bbq).getVisibility());
        // In BBQ mode the range view replaces the single-target view.
        assertEquals(View.GONE, main.findViewById(R.id.lltemp).getVisibility());
        assertEquals("225", text(main, R.id.bbqmin));
        assertEquals("275", text(main, R.id.bbqmax));
        // High 275 + 54 = 329 = 0x149 goes first as 0x49 0x01. Low 225 + 54 = 279 = 0x117 follows
        // as 0x17 0x01.
        assertTrue(sent(HRServices.TEMP_C1_SETMAX, 0x49, 0x01, 0x17, 0x01));
    }

    @Test
    public void bbqRangeInCelsiusIsStoredInFahrenheit() {
        setting().edit().putString("corf", "c").commit();
        Main main = startMain().get();
        keypad(save(chooseFood(main, 7)), "300");
        Dialog low = latestDialog();
        keypad(low, "-21");
        assertEquals("Temperature out of range (°C)", ShadowToast.getTextOfLatestToast());
        // 300 °C and 299 °C are stored as CtoF values 572 and round(570.2) = 570, but they are
        // still shown in °C.
        keypad(low, "299");

        assertEquals("1:" + R.drawable.bbq + ":Well done:BBQ:570:7:0:572",
                setting().getString("p1", null));
        assertEquals("299", text(main, R.id.bbqmin));
        assertEquals("300", text(main, R.id.bbqmax));
    }

    @Test
    public void probe2BbqRangeIsSentWhileProbe1IsAboveIt() throws InterruptedException {
        // A probe 2 BBQ preset already stored is read at start-up, so both probes' settings are
        // written on connect without any dialog.
        setting().edit().putString("p2", "2:" + R.drawable.bbq + ":Well done:BBQ:200:7:0:250").commit();
        thermometer.setTemperature(1, 300);
        startMain();
        // max 250 + 54 = 0x130, min 200 + 54 = 0xFE; probe 1 keeps the default beef target.
        assertTrue(sent(HRServices.TEMP_C2_SETMAX, 0x30, 0x01, 0xFE, 0x00));
        // 160 + 54 = 214 = 0xD6.
        assertTrue(sent(HRServices.TEMP_C1_SETMAX, 0xD6, 0, 0, 0));
    }

    @Test
    public void doneAlarmFiresOnceOnCrossingAndReArmsBelowTarget() {
        thermometer.setTemperature(1, 170);
        startMain();
        // The first reading has no previous one to cross from.
        assertNull(started(Alert.class));
        // Going from 150 to 161 crosses 160 upward, which raises the alarm.
        push(1, 150);
        push(1, 161);
        Intent alert = started(Alert.class);
        assertEquals("Probe1", alert.getStringExtra("title"));
        assertEquals("foodok", alert.getStringExtra("content"));
        // Staying above the target raises nothing. Dropping to 155 re-arms the alarm, so 162
        // raises it again.
        push(1, 165);
        assertNull(started(Alert.class));
        push(1, 155);
        push(1, 162);
        assertEquals("foodok", started(Alert.class).getStringExtra("content"));
    }

    @Test
    public void bbqAlarmsFireOnceOnLeavingTheRange() {
        setting().edit().putString("p1", "1:" + R.drawable.bbq + ":Well done:BBQ:225:7:0:275").commit();
        thermometer.setTemperature(1, 250);
        startMain();
        // Leaving the range downward alarms low once, and 210 stays silent. A return to 230
        // re-arms the alarm, so 224 raises it again.
        push(1, 220);
        assertEquals("low", started(Alert.class).getStringExtra("content"));
        push(1, 210);
        assertNull(started(Alert.class));
        push(1, 230);
        push(1, 224);
        assertEquals("low", started(Alert.class).getStringExtra("content"));
        push(1, 250);
        // Crossing 275 upward alarms high, and the Alert shows that as High temperature.
        push(1, 280);
        Intent high = started(Alert.class);
        assertEquals("Probe1", high.getStringExtra("title"));
        assertEquals("high", high.getStringExtra("content"));
        assertEquals("High temperature", text(start(Alert.class, high).get(), R.id.alert_content));
        push(1, 290);
        assertNull(started(Alert.class));
    }

    @Test
    public void probesPulledOutTogetherAreNamedInOneAlert() {
        startMain();
        // Both probes pulled out at once give one alert that names both. Reporting the same state
        // again raises none.
        thermometer.pushProbes(false, false);
        Phone.idle();
        Intent alert = started(AlertNoSound.class);
        assertEquals("Probe pulled out: 1/2", alert.getStringExtra("content"));
        thermometer.pushProbes(false, false);
        Phone.idle();
        assertNull(started(AlertNoSound.class));
    }

    @Test
    public void homeOpensTheProbeListAndAPickBringsMainBackOnThatProbe() throws InterruptedException {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        main.findViewById(R.id.home).performClick();
        // Each row shows the probe, its reading and its target in the current unit.
        PorbeListActivity list = start(PorbeListActivity.class, started(PorbeListActivity.class)).get();
        ListView rows = list.findViewById(R.id.list);
        assertEquals("Probe 1\n150°F\nTarget 160°F",
                ((TextView) row(rows, 0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Probe 2\n72°F\nTarget 160°F",
                ((TextView) row(rows, 1).findViewById(android.R.id.text1)).getText().toString());

        // Picking row 1 finishes the list and sends Main an intent with no = p2. Delivering that
        // intent to the running Main selects probe 2 and shows its reading.
        rows.performItemClick(row(rows, 1), 1, 1);
        Intent back = started(Main.class);
        assertEquals("p2", back.getStringExtra("no"));
        assertTrue(list.isFinishing());
        controller.newIntent(back);
        assertTrue(((PhasedSeekBar) main.findViewById(R.id.psb_hor)).getChildAt(1).isSelected());
        assertTrue(Phone.await(() -> "72".equals(text(main, R.id.temp))));
    }

    @Test
    public void probeListKeepsTheShownProbesOwnMode() {
        setting().edit().putString("p1", "1:" + R.drawable.bbq + ":Well done:BBQ:225:7:0:275").commit();
        Main main = startMain().get();
        ((PhasedSeekBar) main.findViewById(R.id.psb_hor)).getChildAt(1).performClick();
        main.findViewById(R.id.home).performClick();
        // The band is checked with the probe list open, after a probe 2 reading, while probe 2 is
        // the probe shown.
        push(2, 155);
        // Probe 2 is not BBQ: 5 °F short of its target is the orange band.
        assertEquals(R.drawable.bg_photo_orange, shown(main, R.id.kuan));
    }

    @Test
    public void bottomMenuMovesBetweenThermometerAndSettings() {
        Main main = startMain().get();
        // The bottom menu marks the current screen. Leaving Settings through it finishes Settings
        // and starts Main.
        assertTrue(main.findViewById(R.id.menu_thermometers).isSelected());
        main.findViewById(R.id.menu_setting).performClick();
        Setting setting = start(Setting.class, started(Setting.class)).get();
        assertTrue(setting.findViewById(R.id.menu_setting).isSelected());
        assertFalse(setting.findViewById(R.id.menu_thermometers).isSelected());

        setting.findViewById(R.id.menu_thermometers).performClick();
        assertNotNull(started(Main.class));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void reconnectsAfterTheLinkDrops() {
        Main main = startMain().get();
        // Losing range drops the link. Main then shows a toast, hides the reading, greys the band
        // and marks probe 1 as unconnected.
        thermometer.setInRange(false);
        Phone.idle();
        assertEquals("Thermometer disconnected", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tempnoconnected).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.temp).getVisibility());
        assertEquals(R.drawable.bg_photo_grey, shown(main, R.id.kuan));
        assertEquals(R.drawable.p1_selector_no, shadowOf(((ImageView) ((PhasedSeekBar) main
                .findViewById(R.id.psb_hor)).getChildAt(0)).getDrawable()).getCreatedFromResId());

        // After 300 ms the stub is still unconnected while out of range. Once back in range the
        // link is made again and readings show once more.
        Phone.idleFor(300);
        assertFalse(thermometer.isConnected());
        thermometer.setInRange(true);
        Phone.idle();
        assertTrue(thermometer.isConnected());
        push(1, 152);
        assertEquals("152", text(main, R.id.temp));
        assertEquals(View.VISIBLE, main.findViewById(R.id.temp).getVisibility());
    }

    @Test
    public void completedPairingSendsTheFixedCommand() {
        startMain();
        // Completing the bond through the Phone stub makes the app write EE FF EE FF to SENTMAXMIN
        // and show Paired.
        Phone.bond(thermometer);
        assertArrayEquals(new byte[] {
                (byte) 0xEE, (byte) 0xFF, (byte) 0xEE, (byte) 0xFF
        }, thermometer.written(HRServices.SENTMAXMIN));
        assertEquals("Paired", ShadowToast.getTextOfLatestToast());
    }
}
