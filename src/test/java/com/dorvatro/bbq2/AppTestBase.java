package com.dorvatro.bbq2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatro.bbq2.activity.AppSession;
import com.dorvatro.bbq2.activity.BaseActivity;
import com.dorvatro.bbq2.activity.Main;
import com.dorvatro.bbq2.stubs.Phone;
import com.dorvatro.bbq2.stubs.Thermometer;
import com.dorvatro.bbq2.tools.DataTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A fresh app process with the thermometer in range: probe 1 at 150 °F, probe 2 at 72 °F.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String ADDRESS = "C4:7F:51:0A:3E:21";

    protected Application app;

    protected Thermometer thermometer;

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void newProcess() {
        // Robolectric keeps the app's classes loaded between tests: clear what a new process
        // would start without.
        DataTools.hAddress = null;
        BaseActivity.hService = null;
        BaseActivity.list.clear();
        AppSession session = AppSession.getInstance();
        session.setBattery(0);
        session.setFirmwareVersion(null);
        session.setBluetoothVersion(null);
        session.getMeatMap().clear();
        app = RuntimeEnvironment.getApplication();
        Phone.bindServices();
        thermometer = new Thermometer(ADDRESS);
        thermometer.setTemperature(1, 150);
        thermometer.setTemperature(2, 72);
    }

    @After
    public void stopActivities() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        Phone.idle();
        return controller;
    }

    /** Main as the scan opens it for the chosen thermometer; it connects and reads. */
    protected ActivityController<Main> startMain() {
        DataTools.hAddress = ADDRESS;
        return start(Main.class, null);
    }

    /** The next activity the app asked to start of this type, skipping others. */
    protected Intent started(Class<?> type) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clears the keypad and types the entry ("0" and "-" are the same key), then enter. */
    protected static void keypad(Dialog dialog, String entry) {
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.del).performClick();
        }
        for (char c : entry.toCharArray()) {
            int id = c == '0' || c == '-' ? R.id.jian
                    : app().getResources().getIdentifier("v" + c, "id", app().getPackageName());
            dialog.findViewById(id).performClick();
        }
        dialog.findViewById(R.id.ent).performClick();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lays out a list so its rows exist, and returns row i. */
    protected static View row(ListView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }
}
