/*
 * Wraps one BluetoothGatt link. initialize finds the phone's adapter, connect opens the link to an
 * address, and the callback starts service discovery once the link is up. Connection changes,
 * discovery success and each read or notified value of a known characteristic go out as broadcasts
 * limited to this app's package, each value under its own extra. Screens reach the service through
 * LocalBinder, then enable notifications, read values or write bytes with Ble_Send_Data, and these
 * return without action while no client is held. initialize must succeed before connect, which
 * returns false while the adapter is null.
 */
package com.dorvatro.bbq2.bluebooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dorvatro.bbq2.tools.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The GATT client of the thermometer. Connection changes and values are broadcast to the screens.
 */
public class HRServices extends Service {

    private static final String TAG = HRServices.class.getSimpleName();

    public static final UUID TEMP_TSERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");

    public static final UUID TEMP_C1 = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");

    public static final UUID TEMP_C2 = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

    public static final UUID TEMP_C3 = UUID.fromString("0000ffb3-0000-1000-8000-00805f9b34fb");

    public static final UUID TEMP_C4 = UUID.fromString("0000ffb4-0000-1000-8000-00805f9b34fb");

    public static final UUID TEMP_CPORBE = UUID.fromString("0000ffb5-0000-1000-8000-00805f9b34fb");

    public static final UUID VERSION = UUID.fromString("0000ffb6-0000-1000-8000-00805f9b34fb");

    public static final UUID TEMP_C1_SETMAX = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");

    public static final UUID TEMP_C2_SETMAX = UUID.fromString("0000ffc2-0000-1000-8000-00805f9b34fb");

    public static final UUID TEMP_C3_SETMAX = UUID.fromString("0000ffc3-0000-1000-8000-00805f9b34fb");

    public static final UUID TEMP_C4_SETMAX = UUID.fromString("0000ffc4-0000-1000-8000-00805f9b34fb");

    public static final UUID SENTMAXMIN = UUID.fromString("0000ffc5-0000-1000-8000-00805f9b34fb");

    /**
     * The standard Battery Service and its Battery Level.
     */
    public static final UUID TEMP_SBATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    public static final UUID TEMP_CBATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * The standard Client Characteristic Configuration descriptor, whose value switches a
     * characteristic's notifications on or off at the peripheral.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The extra that carries each characteristic's value in ACTION_DATA_AVAILABLE.
     */
    private static final Map<UUID, String> EXTRAS = new HashMap<UUID, String>();

    static {
        // Only these seven characteristics reach the screens. A read or notification from any
        // other UUID, the set-max ones included, is dropped in broadcastData.
        EXTRAS.put(TEMP_C1, "com.dorvatro.bluetooth.le.EXTRA_DATA_1");
        EXTRAS.put(TEMP_C2, "com.dorvatro.bluetooth.le.EXTRA_DATA_2");
        EXTRAS.put(TEMP_C3, "com.dorvatro.bluetooth.le.EXTRA_DATA_3");
        EXTRAS.put(TEMP_C4, "com.dorvatro.bluetooth.le.EXTRA_DATA_4");
        EXTRAS.put(TEMP_CBATTERY, "com.dorvatro.bluetooth.le.EXTRA_DATA_BATTERY");
        EXTRAS.put(TEMP_CPORBE, "com.dorvatro.bluetooth.le.EXTRA_DATA_PORBE");
        EXTRAS.put(VERSION, "com.dorvatro.bluetooth.le.EXTRA_DATA_VERSION");
    }

    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothGatt mBluetoothGatt;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public HRServices getService() {
            return HRServices.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Sent before discovery starts, so receivers learn of the link before its services
                // are reported.
                broadcastUpdate(new Intent("com.hsyd.bluetooth.le.ACTION_GATT_CONNECTED"));
                // Discovery runs asynchronously and ends in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(new Intent("com.hsyd.bluetooth.le.ACTION_GATT_DISCONNECTED"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A failed discovery sends no broadcast at all.
                broadcastUpdate(new Intent("com.hsyd.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A failed read is dropped without any broadcast.
                broadcastData(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so each notified value of a known characteristic is
            // broadcast.
            broadcastData(characteristic);
        }
    };

    private void broadcastUpdate(Intent intent) {
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The value goes out as two-digit upper-case hex bytes separated by spaces, e.g. "17 01".
     */
    private void broadcastData(BluetoothGattCharacteristic characteristic) {
        String extra = EXTRAS.get(characteristic.getUuid());
        byte[] data = characteristic.getValue();
        // An unmapped UUID or a missing value ends here with no broadcast.
        if (extra == null || data == null) {
            return;
        }
        Intent intent = new Intent("com.hsyd.bluetooth.le.ACTION_DATA_AVAILABLE");
        intent.putExtra(extra, Tools.toHexString(data));
        broadcastUpdate(intent);
    }

    /**
     * False when the phone has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null manager leaves the adapter field as it was, so the return value still reports
        // whether an adapter is held.
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "no adapter or no address");
            return false;
        }
        // autoConnect is false, so a direct connection is requested. The client is stored right
        // away, before the link is up, and the other methods use it from then on.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false,
                mGattCallback);
        return true;
    }

    /**
     * Drops the link and closes the client. A connected link reports its disconnection first.
     */
    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        // The field is cleared before the calls, so from this point every method, background
        // writers included, sees no client.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        gatt.disconnect();
        gatt.close();
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            // Without a client this returns null, not an empty list.
            return null;
        }
        return mBluetoothGatt.getServices();
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
            boolean enabled) {
        if (mBluetoothGatt == null) {
            return;
        }
        // This local setting only routes notifications to the callback. The descriptor write below
        // is what asks the thermometer to send them.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // A characteristic without the descriptor is switched only on the phone side.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Writes the bytes to one characteristic of the thermometer. Called from background threads.
     */
    public void Ble_Send_Data(byte[] data, UUID service, UUID characteristic) {
        // The field is read once into a local, so a disconnect on another thread cannot clear it
        // between the service lookup and the write.
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        if (gattService == null) {
            Log.w(TAG, "no service " + service);
            return;
        }
        BluetoothGattCharacteristic c = gattService.getCharacteristic(characteristic);
        if (c == null) {
            Log.w(TAG, "no characteristic " + characteristic);
            return;
        }
        c.setValue(data);
        // Returns without waiting for the write's result, and this callback does not override
        // onCharacteristicWrite.
        gatt.writeCharacteristic(c);
    }
}
