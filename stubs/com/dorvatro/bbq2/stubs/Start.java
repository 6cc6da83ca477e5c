/*
 * The start: runs the app under Robolectric as a user would, with the thermometer stand-in, and
 * prints what the screens show. Run it with: mvn -q -B test -Dtest=Start 2>/dev/null
 */
package com.dorvatro.bbq2.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatro.bbq2.R;
import com.dorvatro.bbq2.activity.DeviceListActivity;
import com.dorvatro.bbq2.activity.Main;
import com.dorvatro.bbq2.bar.PhasedSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        Phone.bindServices();
        Thermometer thermometer = new Thermometer("C4:7F:51:0A:3E:21");
        thermometer.setTemperature(1, 150);
        thermometer.setTemperature(2, 72);

        // The launcher scans; the thermometer shows up and is picked.
        DeviceListActivity scan = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        thermometer.advertise(-52);
        ListView devices = scan.findViewById(R.id.new_devices);
        devices.measure(0, 0);
        devices.layout(0, 0, 1080, 1920);
        View row = devices.getChildAt(0);
        System.out.println("Scan:  " + text(row, R.id.name) + "  " + text(row, R.id.address));
        devices.performItemClick(row, 0, 0);

        // Main connects, discovers and reads; then the thermometer sends two readings.
        Main main = Robolectric.buildActivity(Main.class, shadowOf(scan).getNextStartedActivity())
                .setup().get();
        Phone.idle();
        show(main);
        thermometer.pushTemperature(1, 155);
        Phone.idle();
        show(main);
        thermometer.pushTemperature(1, 158);
        Phone.idle();
        show(main);
    }

    private static void show(Main main) {
        PhasedSeekBar probes = main.findViewById(R.id.psb_hor);
        int probe = probes.getChildAt(1).isSelected() ? 2 : 1;
        boolean connected = main.findViewById(R.id.temp).getVisibility() == View.VISIBLE;
        System.out.println("Main:  probe " + probe
                + "  temperature " + (connected ? text(main, R.id.temp) : text(main, R.id.tempnoconnected))
                + " " + text(main, R.id.famtt)
                + "  target " + text(main, R.id.settemp)
                + "  " + text(main, R.id.food) + " " + text(main, R.id.status));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
