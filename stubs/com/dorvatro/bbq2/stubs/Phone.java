/*
 * STAND-IN: the phone's system side that Robolectric leaves to its host: binding the app's own
 * services to the activities that bind them, running the main thread, and the Bluetooth stack's
 * bond broadcast.
 */
package com.dorvatro.bbq2.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorvatro.bbq2.bluebooth.BackGroudService;
import com.dorvatro.bbq2.bluebooth.HRServices;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Phone {

    /** Makes bindService hand the app's HRServices and BackGroudService to their callers. */
    public static void bindServices() {
        bind(HRServices.class);
        bind(BackGroudService.class);
    }

    private static void bind(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        Service service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main thread. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits up to ten seconds of real time for a background thread's work, running the main thread. */
    public static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return done.getAsBoolean();
    }

    /** The Bluetooth stack's broadcast when pairing with the thermometer completes. */
    public static void bond(Thermometer thermometer) {
        shadowOf(thermometer.device).setBondState(BluetoothDevice.BOND_BONDED);
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, thermometer.device);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }
}
