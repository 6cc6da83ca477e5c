/*
 * Robolectric tests of the thermometer scan screen. They check which advertising devices get
 * listed and in what order, and how a saved, bonded thermometer appears before any scan result.
 * They also cover the 30-second timeout that shows the no-data view and stops the LE scan, the
 * toast on a phone without Bluetooth LE, and what picking a row stores and opens. Advertisements
 * come from stub Thermometer objects, and rows exist only after the list is laid out.
 */
package com.dorvatro.bbq2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatro.bbq2.activity.DeviceListActivity;
import com.dorvatro.bbq2.activity.Main;
import com.dorvatro.bbq2.stubs.Phone;
import com.dorvatro.bbq2.stubs.Thermometer;
import com.dorvatro.bbq2.tools.DataTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

public class DeviceListActivityTest extends AppTestBase {

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void scanListsThermometersStrongestFirst() {
        DeviceListActivity scan = start(DeviceListActivity.class, null).get();
        Thermometer far = new Thermometer("C4:7F:51:0A:11:B2");
        // Its name has the SMARTBBQ2_ prefix, but the suffix FFFF differs from its address's last
        // digits 22C3, and the count below shows it is left out. The speaker is left out for its
        // name.
        Thermometer wrongSuffix = new Thermometer("C4:7F:51:0A:22:C3");
        shadowOf(wrongSuffix.device).setName("SMARTBBQ2_FFFF");
        Thermometer other = new Thermometer("C4:7F:51:0A:33:D4");
        shadowOf(other.device).setName("SPEAKER_33D4");

        far.advertise(-80);
        thermometer.advertise(-50);
        wrongSuffix.advertise(-40);
        other.advertise(-30);
        // far is already listed from its -80 advertisement. The stronger repeat at -20 neither
        // adds a second row nor moves it ahead of the -50 thermometer, as the asserted order
        // shows.
        far.advertise(-20);

        ListView list = scan.findViewById(R.id.new_devices);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("SMARTBBQ2_3E21", name(row(list, 0)));
        assertEquals("SMARTBBQ2_11B2", name(row(list, 1)));
        assertEquals(View.GONE, scan.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void savedThermometerIsListedGreyedAndPaired() {
        app.getSharedPreferences("bluetooth_config", 0).edit()
                .putString("BluetoothAddress", ADDRESS).commit();
        // With the address saved and the device bonded, its row appears as soon as the scan opens,
        // without any advertisement.
        shadowOf(thermometer.device).setBondState(BluetoothDevice.BOND_BONDED);
        DeviceListActivity scan = start(DeviceListActivity.class, null).get();

        View row = row(scan.findViewById(R.id.new_devices), 0);
        assertEquals("SMARTBBQ2_3E21", name(row));
        assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());
        assertEquals("paired", ((TextView) row.findViewById(R.id.rssi)).getText().toString());
    }

    @Test
    public void nothingFoundShowsNoDataAfterThirtySeconds() {
        DeviceListActivity scan = start(DeviceListActivity.class, null).get();
        // At 29 s the no-data view is still hidden. The last second shows it and also unregisters
        // the LE scan callback.
        Phone.idleFor(29000);
        assertEquals(View.GONE, scan.findViewById(R.id.nodata).getVisibility());
        Phone.idleFor(1000);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.nodata).getVisibility());
        assertTrue(shadowOf(Thermometer.adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void noBluetoothShowsNotSupported() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(DeviceListActivity.class).setup().pause().stop().destroy();
        assertEquals("Bluetooth LE is not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingSavesTheAddressAndOpensMain() {
        DeviceListActivity scan = start(DeviceListActivity.class, null).get();
        thermometer.advertise(-50);
        ListView list = scan.findViewById(R.id.new_devices);
        list.performItemClick(row(list, 0), 0, 0);

        assertEquals(ADDRESS, app.getSharedPreferences("bluetooth_config", 0)
                .getString("BluetoothAddress", null));
        assertEquals(ADDRESS, DataTools.hAddress);
        Intent main = started(Main.class);
        assertNotNull(main);
        assertTrue(scan.isFinishing());
        // Picking a row also ends the scan.
        assertTrue(shadowOf(Thermometer.adapter()).getLeScanCallbacks().isEmpty());
    }
}
