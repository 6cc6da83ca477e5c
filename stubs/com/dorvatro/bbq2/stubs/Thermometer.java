/*
 * STAND-IN: the two-probe Bluetooth LE thermometer, which can't be had here. It plays the
 * device on Robolectric's Bluetooth shadows: it advertises to the app's scan, serves the
 * thermometer and battery services when the app connects, answers reads from the values it is
 * given, pushes notifications and link drops, and keeps what the app writes.
 */
package com.dorvatro.bbq2.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvatro.bbq2.bluebooth.HRServices;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

public class Thermometer {

    private static final int READ_NOTIFY = BluetoothGattCharacteristic.PROPERTY_READ
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    private static final UUID[] PROBES = {
            HRServices.TEMP_C1, HRServices.TEMP_C2, HRServices.TEMP_C3, HRServices.TEMP_C4
    };

    public final String address;

    /** SMARTBBQ2_ and the last four hex digits of the address. */
    public final String name;

    public final BluetoothDevice device;

    private final BluetoothGattService thermometer =
            new BluetoothGattService(HRServices.TEMP_TSERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);

    private final BluetoothGattService battery =
            new BluetoothGattService(HRServices.TEMP_SBATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);

    /** The app's latest connection attempt, or null. */
    private BluetoothGatt gatt;

    /** Whether it answers the app's connection attempts. */
    private boolean inRange = true;

    public Thermometer(String address) {
        this.address = address;
        this.name = "SMARTBBQ2_" + address.replace(":", "").substring(8);
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (UUID uuid : PROBES) {
            add(thermometer, uuid, READ_NOTIFY);
        }
        add(thermometer, HRServices.TEMP_CPORBE, READ_NOTIFY);
        add(thermometer, HRServices.VERSION, BluetoothGattCharacteristic.PROPERTY_READ);
        for (UUID uuid : new UUID[] {
                HRServices.TEMP_C1_SETMAX, HRServices.TEMP_C2_SETMAX, HRServices.TEMP_C3_SETMAX,
                HRServices.TEMP_C4_SETMAX, HRServices.SENTMAXMIN
        }) {
            add(thermometer, uuid, BluetoothGattCharacteristic.PROPERTY_WRITE);
        }
        add(battery, HRServices.TEMP_CBATTERY, READ_NOTIFY);
        setProbes(true, true);
        setBattery(100);
        setVersion("1.0", "2.0");
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            shadowOf(newGatt).addDiscoverableService(thermometer);
            shadowOf(newGatt).addDiscoverableService(battery);
            gatt = newGatt;
            if (inRange) {
                answer();
            }
        });
    }

    /** The link comes up a moment after the app asks, not inside connectGatt. */
    private void answer() {
        final BluetoothGatt attempt = gatt;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (attempt == gatt && !shadowOf(attempt).isClosed()) {
                shadowOf(attempt).notifyConnection(address);
            }
        });
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static void add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(
                    "00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
    }

    /** Shows up once in every scan the app is running, with this signal strength. */
    public void advertise(int rssi) {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[nameBytes.length + 2];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE;
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, record);
        }
    }

    /** A probe's temperature in °F, sent as °F + 54 in two bytes, low byte first. */
    public void setTemperature(int probe, int fahrenheit) {
        int raw = fahrenheit + 54;
        characteristic(PROBES[probe - 1]).setValue(new byte[] {
                (byte) raw, (byte) (raw >> 8)
        });
    }

    /** Probe presence in bits 4-7 of the status byte (probe 1 in bit 4); a set bit is no probe. */
    public void setProbes(boolean... probes) {
        int status = 0xF0;
        for (int i = 0; i < probes.length; i++) {
            if (probes[i]) {
                status &= ~(0x10 << i);
            }
        }
        characteristic(HRServices.TEMP_CPORBE).setValue(new byte[] {
                (byte) status, 0
        });
    }

    public void setBattery(int level) {
        battery.getCharacteristic(HRServices.TEMP_CBATTERY).setValue(new byte[] {
                (byte) level
        });
    }

    /** The version as ASCII "firmware-bluetooth". */
    public void setVersion(String firmware, String bluetooth) {
        characteristic(HRServices.VERSION).setValue(
                (firmware + "-" + bluetooth).getBytes(StandardCharsets.US_ASCII));
    }

    /** Sends a probe's new temperature to the app as a notification. */
    public void pushTemperature(int probe, int fahrenheit) {
        setTemperature(probe, fahrenheit);
        notifyApp(characteristic(PROBES[probe - 1]));
    }

    /** Sends the probe presence to the app as a notification. */
    public void pushProbes(boolean... probes) {
        setProbes(probes);
        notifyApp(characteristic(HRServices.TEMP_CPORBE));
    }

    private void notifyApp(BluetoothGattCharacteristic c) {
        if (gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        }
    }

    /** Drops the link, as when the thermometer restarts. */
    public void drop() {
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** Out of range it drops the link and answers no attempt; back in range it answers the last one. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) {
            drop();
        } else if (gatt != null && !isConnected()) {
            answer();
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The bytes the app last wrote to a characteristic of the thermometer service, or null. */
    public byte[] written(UUID uuid) {
        return characteristic(uuid).getValue();
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        return thermometer.getCharacteristic(uuid);
    }
}
