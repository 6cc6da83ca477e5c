/*
 * Settings screen for the temperature unit, vibration alert, ringtone entry, user manual, battery
 * level and version display. The unit and vibration choices are stored in the "setting"
 * preferences, and the unit is also pushed into the shared AppSession. getUUIDValue asks hService
 * to read the version and battery characteristics. The displayed values change when
 * hGattUpdateReceiver gets data broadcasts, which decode hex text into version strings or a
 * battery level. The receiver is registered in onResume and unregistered in onPause, and this
 * screen adds itself to the inherited list in onCreate and removes itself in onDestroy.
 */
package com.dorvatro.bbq2.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvatro.bbq2.R;
import com.dorvatro.bbq2.bluebooth.HRServices;
import com.dorvatro.bbq2.tools.Tools;

import java.util.UUID;

public class Setting extends BaseActivity {
	protected static final String TAG = Setting.class.getSimpleName();
	private SharedPreferences sharedata;
	private boolean isVibration;
	private CheckBox vibration;
	private CheckBox ringtonesong;
	private RadioGroup rg;
	private RadioButton c, f;
	private ImageView battery;
	private int batteryValue;
	private AppSession app;
	private TextView bluetoothversion, firmwareversion,productFirmwareversion, versiondate;
	private Button userManual;
	private static final Uri PDF_CONTENT_URI = Uri
			.parse("content://bbqmanual2");

	/**
	 * Service and characteristic UUIDs for the battery level; they are always passed to
	 * getUUIDValue as a pair.
	 */
	private UUID temp_sbattery = HRServices.TEMP_SBATTERY;
	private UUID temp_cbattery = HRServices.TEMP_CBATTERY;
	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		app = AppSession.getInstance();
		list.add(this);

		// initView must run before initData, because initData calls setChecked on the vibration
		// box that initView creates.
		initView();
		initData();
		initMenu(BottomMenu.setting);
		getUUIDValue(HRServices.TEMP_TSERVICE, HRServices.VERSION);
	}

	// init Data
	private void initData() {

		// Requests a battery read, which is the same call onResume makes again.
		getUUIDValue(temp_sbattery, temp_cbattery);
		c = (RadioButton) findViewById(R.id.c);
		f = (RadioButton) findViewById(R.id.f);

		sharedata = getSharedPreferences("setting", MODE_PRIVATE);
		// With no stored value the unit defaults to "f"; any stored value other than "f" selects
		// Celsius.
		String iscorf = sharedata.getString("corf", "f");
		if (iscorf.equals("f")) {
			f.setChecked(true);
			c.setChecked(false);
		} else {
			f.setChecked(false);
			c.setChecked(true);
		}

		rg = (RadioGroup) findViewById(R.id.tempgp);
		// The listener is installed after the initial setChecked calls, so showing the stored unit
		// does not write it back or call app.setF.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				SharedPreferences.Editor editor = sharedata.edit();

				switch (radioButtonId) {
				case R.id.f:
					editor.putString("corf", "f");
					editor.commit();
					app.setF(true);
					break;
				case R.id.c:
					editor.putString("corf", "c");
					editor.commit();
					app.setF(false);
					break;
				}

			}
		});
		sharedata = getSharedPreferences("setting", MODE_PRIVATE);
		// Because initView already installed the change listener on this box, checking it here
		// writes the same "vibration" value back to preferences.
		isVibration = sharedata.getBoolean("vibration", false);
		if (isVibration) {
			vibration.setChecked(true);
		} else {
			vibration.setChecked(false);
		}
	}

	private void initView() {

		battery = (ImageView) findViewById(R.id.battery);
		batteryValue = app.getBattery();
		
		// Battery bands: above 75 uses icon 04, 51–75 uses 03, 26–50 uses 02, and 1–25 uses 01;
		// e.g. 60 gives icon 03. For 0 or less, icon 04 is set as the image rather than as the
		// background.
		if (batteryValue > 75) {
			battery.setBackgroundResource(R.drawable.icon_battery_04);
		} else if (75 >= batteryValue && batteryValue > 50) {
			battery.setBackgroundResource(R.drawable.icon_battery_03);
		} else if (50 >= batteryValue && batteryValue > 25) {
			battery.setBackgroundResource(R.drawable.icon_battery_02);
		} else if (25 >= batteryValue && batteryValue > 0) {
			battery.setBackgroundResource(R.drawable.icon_battery_01);
		} else {
			battery.setImageResource(R.drawable.icon_battery_04);
		}

		// user manual
		userManual = (Button) findViewById(R.id.usermanual);
		userManual.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Failures here are caught and only printed, for example when startActivity finds
				// no app to view a PDF.
				try {

					openPDF("manual.pdf");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		vibration = (CheckBox) findViewById(R.id.vibration);
		// Persists every change of the box, whether it comes from a user tap or from setChecked.
		vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					SharedPreferences.Editor editor = sharedata.edit();
					editor.putBoolean("vibration", true);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = sharedata.edit();
					editor.putBoolean("vibration", false);
					editor.commit();
				}
			}
		});

		// Fires only on taps. Turning the option on gives a 500 ms vibration, and the Vibrator is
		// kept in a field so onDestroy can cancel it.
		vibration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vibration.isChecked()) {
					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
				}
			}
		});

		// Ring Settings
		ringtonesong = (CheckBox) findViewById(R.id.ringtonesong);
		// Tapping opens the song list; the box's checked state is recomputed from the sound
		// preferences in onResume.
		ringtonesong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(Setting.this,
						SongListActivity.class);
				startActivity(newIntent);
			}
		});
		ringtonesong.setChecked(true);
		bluetoothversion = (TextView) findViewById(R.id.bluetoothversion);
		firmwareversion = (TextView) findViewById(R.id.firmwareversion);
		productFirmwareversion = (TextView) findViewById(R.id.productFirmwareversion);
		versiondate = (TextView) findViewById(R.id.versiondate);
		versiondate.setText(Tools.getVersionName(this));
		firmwareversion.setText(app.getFirmwareVersion());
		bluetoothversion.setText(app.getBluetoothVersion());
		
		// The combined "firmware-bluetooth" text is shown only when both parts are known.
		if(!TextUtils.isEmpty(app.getBluetoothVersion())
				&&!TextUtils.isEmpty(app.getFirmwareVersion()))
		{
			productFirmwareversion.setText(app.getFirmwareVersion()+"-"+app.getBluetoothVersion());
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		list.remove(Setting.this);
		if (vibrator != null) {
			if (vibrator.hasVibrator()) {
				vibrator.cancel();
			}
		}
		Log.i(TAG, "onDestroy");
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume.
		unregisterReceiver(hGattUpdateReceiver);
		super.onPause();
	}

	// Intent filter
	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hsyd.bluetooth.le.ACTION_DATA_AVAILABLE");

		return intentFilter;
	}

	@Override
	protected void onResume() {

		// Registered here and unregistered in onPause, so broadcasts are handled only while this
		// screen is in the foreground.
		registerReceiver(hGattUpdateReceiver, makeGattUpdateIntentFilter());
		
		// Music set
		sharedata = getSharedPreferences("setting", MODE_PRIVATE);
		boolean bsound1 = sharedata.getBoolean("sound1", true);
		boolean bsound2 = sharedata.getBoolean("sound2", false);
		boolean bsound3 = sharedata.getBoolean("sound3", false);
		boolean bsound4 = sharedata.getBoolean("sound4", false);
		boolean bsound5 = sharedata.getBoolean("sound5", false);
		boolean bmusic = sharedata.getBoolean("music", false);
		// sound1 defaults to true, so with nothing stored the ringtone box shows as checked; it is
		// unchecked only when all six flags are false.
		if (bsound1 == false && bsound2 == false && bsound3 == false
				&& bsound4 == false && bsound5 == false && bmusic == false) {
			ringtonesong.setChecked(false);
		} else {
			ringtonesong.setChecked(true);
		}

		getUUIDValue(HRServices.TEMP_TSERVICE, HRServices.VERSION);

		try {
			// The UI thread blocks for 100 ms between the version read request and the battery
			// read request.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		getUUIDValue(temp_sbattery, temp_cbattery);
		Log.i(TAG, "onResume()");

		super.onResume();
	}

	private void openPDF(String fileName) {

		Uri resultURI = Uri.withAppendedPath(PDF_CONTENT_URI, fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(resultURI, "application/pdf");
		startActivity(intent);

	}

	// Version and battery broadcast receiver
	private BroadcastReceiver hGattUpdateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// A version extra takes priority; the battery extra is read only when no version extra
			// is present.
			if ("com.hsyd.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

				try {
				String version = intent
						.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_VERSION");
				if(version!=null)
				{
					Log.i(TAG,"temperature EXTRA_DATA_PORBE: "+ version);
					if(version!=null&&!"".equals(version))
					{
						version = version.trim();
						Log.i(TAG,"temperature EXTRA_DATA_VERSION: "+"version:"+version);
						// The version arrives as space-separated hex bytes, each turned into one
						// character; e.g. "31 2E 30 2D 32" becomes "1.0-2", which splits into
						// firmware "1.0" and bluetooth "2".
						String[] parts = version.split(" ");
						StringBuffer sb = new StringBuffer("");
						for (int i = 0; i < parts.length; i++) {
							int b = Integer.parseInt(parts[i], 16);
							char c = (char) b;
							sb.append(c);
						}
						parts = sb.toString().split("-");
						// When the decoded text does not split into exactly two parts, the screen
						// falls back to the versions stored in AppSession.
						if(parts.length==2)
						{
							firmwareversion.setText(parts[0]);
							bluetoothversion.setText(parts[1]);
							productFirmwareversion.setText(parts[0]+"-"+parts[1]);
						}
						else
						{
							firmwareversion.setText(app.getFirmwareVersion());
							bluetoothversion.setText(app.getBluetoothVersion());
							
							if(!TextUtils.isEmpty(app.getBluetoothVersion())
									&&!TextUtils.isEmpty(app.getFirmwareVersion()))
							{
								productFirmwareversion.setText(app.getFirmwareVersion()+"-"+app.getBluetoothVersion());
							}
						}
					
					}
				}
				else{

					String value = intent
							.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_BATTERY");

					if (value != null) {

						// The battery level arrives as hex text, e.g. "4B" becomes 75, which falls
						// in the 51–75 band and shows icon 03. Text that does not parse is caught
						// below and leaves the icon unchanged.
						int level = Integer.parseInt(value.trim(), 16);

						app.setBattery(level);

						batteryValue = app.getBattery();
						Log.e("Setting", "batteryValue:" + batteryValue);
						if (batteryValue > 75) {
							battery.setBackgroundResource(R.drawable.icon_battery_04);
						} else if (75 >= batteryValue && batteryValue > 50) {
							battery.setBackgroundResource(R.drawable.icon_battery_03);
						} else if (50 >= batteryValue && batteryValue > 25) {
							battery.setBackgroundResource(R.drawable.icon_battery_02);
						} else if (25 >= batteryValue && batteryValue > 0) {
							battery.setBackgroundResource(R.drawable.icon_battery_01);
						} else {
							battery.setImageResource(R.drawable.icon_battery_04);
						}

					}
				}
				} catch (Exception exp) {
					exp.printStackTrace();
				}

			} else {
				Log.i(TAG, "no action: " + action);
			}
		}
	};

	/**
	 * read uuid
	 * 
	 * @param serviceuuid
	 * @param charauuid
	 */
	private void getUUIDValue(UUID serviceuuid, UUID charauuid) {

		// Walks from hService to the GATT connection, then to the service and the characteristic,
		// and returns silently if any of them is missing. A read is requested only when the
		// characteristic has the READ property; nothing is returned to the caller.
		if (hService == null) {
			return;
		}
		BluetoothGatt mGatt = hService.getBluetoothGatt();
		if (mGatt == null) {
			return;
		}
		BluetoothGattService RxService = mGatt.getService(serviceuuid);
		if (RxService == null) {
			return;
		}
		BluetoothGattCharacteristic RxChar = RxService
				.getCharacteristic(charauuid);
		if (RxChar == null) {
			return;
		}

		final int charaProp = RxChar.getProperties();

		if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {

			hService.readCharacteristic(RxChar);

		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens Main and finishes this screen, instead of returning to whatever screen
		// was below.
		Intent newIntent = new Intent(getApplicationContext(), Main.class);
		startActivity(newIntent);
		finish();
	}

	@Override
	protected void onStop() {

		Log.i(TAG, "onStop()");
		super.onStop();

	}

}
