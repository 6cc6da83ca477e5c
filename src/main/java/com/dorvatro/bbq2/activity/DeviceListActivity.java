/*
 * Lists nearby Bluetooth LE devices and hands the chosen address to Main. onCreate seeds the list
 * with a previously saved address, binds a DeviceAdapter to that list and starts a scan. Scan
 * callbacks that pass a name filter are posted to the UI thread as DeviceRunnable, which merges
 * them into the adapter's list. The scan stops after SCAN_PERIOD through a delayed Handler post,
 * on a list click, or in onStop. A click saves the address in DataTools.hAddress and in the
 * "bluetooth_config" preferences, then starts Main and finishes this screen.
 */
package com.dorvatro.bbq2.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatro.bbq2.R;
import com.dorvatro.bbq2.pojo.DeviceInfo;
import com.dorvatro.bbq2.tools.DataTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListActivity extends BaseActivity{
	public String TAG = "DeviceListActivity";
	private BluetoothAdapter mBluetoothAdapter;
	private ListView newDevicesListView;
	private SharedPreferences spSave;
	private SharedPreferences.Editor spe;
	private Handler mHandlers;
	private DeviceAdapter deviceAdapter;
	private ProgressBar bar;
	// Stops scanning after 30 seconds.
	private static final long SCAN_PERIOD = 30000;
	public int somevalue=10;
	private TextView noData;
	/**
	 * Compared against upper-cased names, so it must stay upper case or no device will ever match.
	 */
	private String DEVICE_NAME_PREFIX = "SMARTBBQ2_";

	/**
	 * Wraps the caller's list directly, and getObjects hands back that same list, so
	 * DeviceRunnable changes it in place and must then call notifyDataSetChanged.
	 */
	class DeviceAdapter extends BaseAdapter {
		Context context;
		List<DeviceInfo> devices;
		LayoutInflater inflater;

		public DeviceAdapter(Context context, List<DeviceInfo> devices) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.devices = devices;
		}

		public int getCount() {
			return devices.size();
		}

		public List<DeviceInfo> getObjects() {
			return devices;
		}

		public DeviceInfo getItem(int position) {
			return devices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, so each branch below must reset every colour,
		 * visibility and image the other branch may have set on a reused row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewGroup vg;
			if (convertView != null) {
				vg = (ViewGroup) convertView;
			} else {
				vg = (ViewGroup) inflater.inflate(R.layout.device_elementh,
						null);
			}

			DeviceInfo device = devices.get(position);
			final ImageView image = (ImageView) vg
					.findViewById(R.id.image);
			final TextView tvadd = ((TextView) vg.findViewById(R.id.address));
			final TextView tvname = ((TextView) vg.findViewById(R.id.name));
			final TextView tvpaired = (TextView) vg.findViewById(R.id.paired);
			final TextView tvrssi = (TextView) vg.findViewById(R.id.rssi);
			tvrssi.setVisibility(View.GONE);
			// Narrowing to byte keeps normal RSSI values unchanged, e.g. -60 stays -60; 0 is the
			// value given to the entry seeded from the saved address.
			byte rssival = (byte) device.getRssi();
			if (rssival != 0) {
				tvrssi.setText("Rssi = " + String.valueOf(rssival));
			}

			// Devices that report no name are shown by their address instead.
			if (device.getName()==null) {
				tvname.setText(device.getAddress());
			} else {
				tvname.setText(device.getName());
			}

			tvadd.setText(device.getAddress());
			// In this code only the entry seeded from the saved address gets a bond state; scanned
			// entries are built without one.
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				
				tvname.setTextColor(Color.GRAY);
				tvadd.setTextColor(Color.GRAY);
				tvpaired.setTextColor(Color.GRAY);
				tvpaired.setVisibility(View.GONE);
				tvrssi.setText("paired");
				tvrssi.setVisibility(View.VISIBLE);
			
				image.setImageResource(R.drawable.icon_connected);
			}
			else
			{
				tvname.setTextColor(Color.WHITE);
				tvadd.setTextColor(Color.WHITE);
				tvpaired.setVisibility(View.GONE);
				tvrssi.setVisibility(View.GONE);
				tvrssi.setTextColor(Color.WHITE);
				image.setImageDrawable(null);
			}
			return vg;
		}
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {

			DeviceInfo device = deviceAdapter.getItem(position);
			// The pending delayed stop is removed so it cannot run and touch this screen's views
			// after finish.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mHandlers.removeCallbacksAndMessages(null);
			scanLeDevice(false);
			bar.setVisibility(View.INVISIBLE);
			// Create the result Intentand include the MAC address
			DataTools.hAddress = device.getAddress();
			
			// commit writes synchronously, so the address is stored before Main starts; the next
			// onCreate uses it to seed the list.
			spe.putString("BluetoothAddress", device.getAddress());
			spe.commit();

			Bundle b = new Bundle();
			// The address travels as a String under the EXTRA_DEVICE key, not as a BluetoothDevice
			// object.
			b.putString(BluetoothDevice.EXTRA_DEVICE, device.getAddress());
			Intent result = new Intent(DeviceListActivity.this, Main.class);
			result.putExtras(b);

			startActivity(result);
			// Finishing means the back key in Main does not return to this list.
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);

		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device != null) {
				Log.d(TAG, "device name:" + device.getName());
				String deviceName = device.getName();
				// Builds the four-character suffix from the address, e.g. "AA:BB:CC:DD:EE:F1"
				// becomes "AABBCCDDEEF1" and then "EEF1", so "SMARTBBQ2_EEF1" passes the check
				// below.
				String suffix = device.getAddress();
				if(!TextUtils.isEmpty(suffix))
				{
					suffix = suffix.replace(":", "");
					if(suffix.length()>=4)
					{
						suffix = suffix.substring(suffix.length()-4, suffix.length());
					}
				}
				
				if(!TextUtils.isEmpty(deviceName))
				{
					// A device is listed only if its name starts with DEVICE_NAME_PREFIX and ends with
					// those four digits. Both checks ignore case.
					if(deviceName.toUpperCase().startsWith(DEVICE_NAME_PREFIX)&&
							deviceName.toUpperCase().endsWith(suffix.toUpperCase()))
					{
						Log.d(TAG, "device name:"+device.getName()+","+device.getAddress());
						// Both the list and the adapter are changed only on the UI thread, through
						// this post.
						runOnUiThread(new DeviceRunnable(device, rssi));
					}
				}
				
				
			}
		}
	};

	/**
	 * Merges one scan result into the adapter's list, keyed by address.
	 */
	private class DeviceRunnable implements Runnable {

		private BluetoothDevice device;
		private int rssi;

		public DeviceRunnable(BluetoothDevice device, int rssi) {
			this.device = device;
			this.rssi = rssi;
		}

		@Override
		public void run() {
			boolean isContain = false;
			for (DeviceInfo deviceInfo : deviceAdapter.getObjects()) {
				// A known device only has its RSSI updated; the list is re-sorted only when a new
				// device is added.
				if (deviceInfo.getAddress().equals(device.getAddress())) {
					isContain = true;
					deviceInfo.setRssi(rssi);
					break;
				}
			}
			if (!isContain) {
				DeviceInfo info = new DeviceInfo();
				info.setName(device.getName());
				info.setAddress(device.getAddress());
				info.setRssi(rssi);
				deviceAdapter.getObjects().add(info);
				// Sort devices according to RSSI strength
				Collections.sort(deviceAdapter.getObjects(),
						new Comparator<DeviceInfo>() {

							@Override
							public int compare(DeviceInfo lhs, DeviceInfo rhs) {
								return rhs.getRssi() - lhs.getRssi();
							}
						});
			}
			// Called in both cases so that RSSI updates to existing rows are redrawn too.
			deviceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);
		bar = (ProgressBar) findViewById(R.id.progressBar1);	
		noData = (TextView) findViewById(R.id.nodata);
		// Initializes Bluetooth adapter.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Without an adapter only the toast is shown; mHandlers and deviceAdapter stay null, and
		// no scan starts.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
		} else {
			mHandlers = new Handler();
			List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
			spSave = getSharedPreferences("bluetooth_config", MODE_PRIVATE);
			spe = spSave.edit();
			String address = spSave.getString("BluetoothAddress", "");
			// An empty string means no device has been chosen yet.
			if (!address.equalsIgnoreCase(""))

			{
				// get save bluedtooth
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// The saved device is listed only if it still reports a name with the expected
				// prefix; its RSSI is set to 0 because it has not been seen in this scan.
				if (device != null
						&& !TextUtils.isEmpty(device.getName())
						&& device.getName().toUpperCase().startsWith(DEVICE_NAME_PREFIX))
				{
					DeviceInfo info1 = new DeviceInfo();
					info1.setAddress(address);
					info1.setBondState(device.getBondState());
					info1.setName(device.getName());
					info1.setRssi(0);
					deviceList.add(info1);
				}
			}
			// init devices
			deviceAdapter = new DeviceAdapter(this, deviceList);
			newDevicesListView = (ListView) findViewById(R.id.new_devices);
			newDevicesListView.setAdapter(deviceAdapter);
			newDevicesListView.setOnItemClickListener(mDeviceClickListener);
			// scanning device
			scanLeDevice(true);
		}

	}

	public void onStop() {

		// Without an adapter onCreate started no scan.
		if (mBluetoothAdapter != null) {
			scanLeDevice(false);
		}
		// Each time this screen stops, the "timer" key is removed from the "setting" preferences.
		SharedPreferences sharedata = getSharedPreferences("setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.remove("timer");
		editor.commit();
		super.onStop();
	}

	/**
	 * Scanning device
	 * 
	 */
	private void scanLeDevice(final boolean enable) {
		// The delayed stop is posted before scanning starts. When 30000 ms pass, it hides the
		// progress bar and shows the empty-list text if nothing was found.
		if (enable) {
			Log.d(TAG, "scanLeDevice=" + enable);
			// Stops scanning after a pre-defined scan period.
			mHandlers.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					bar.setVisibility(View.GONE);
					
					if(deviceAdapter.getObjects().size()==0)
					{
						noData.setVisibility(View.VISIBLE);
					}
					
					Log.i(TAG, "stop mScanning");
				}
			}, SCAN_PERIOD);

			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// This branch stops the scan but leaves any posted delayed stop queued; the click
			// listener removes that post on its own.
			bar.clearAnimation();
			bar.setVisibility(View.GONE);

			Log.i(TAG, "false mScanning");
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
}
