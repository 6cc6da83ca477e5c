/*
 * Drives the main thermometer screen for a Bluetooth LE probe device: it binds to HRServices,
 * listens for its GATT broadcasts, decodes probe readings, battery, probe-state bits and firmware
 * text, and shows the selected probe's reading against a target with a coloured frame and a
 * progress bar. Users pick a food and doneness, type a custom target, or type a BBQ high and low
 * range in dialogs; each choice is stored as a colon-separated record under p1 to p4 and pushed to
 * the device as a four-byte limit command. Readings are kept as strings in C1Value to C4Value,
 * with "0" meaning no reading, and are converted for display only when the corf setting is not
 * "f". Each new reading passes through its tempAlarmN check before it replaces the stored value,
 * so alarms compare the new reading with the previous one. Connection state lives in MainHelper as
 * a status that this class sets to 2 on connect, 0 once services are discovered and -1 on
 * disconnect, and most device traffic waits for 0.
 */
package com.dorvatro.bbq2.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatro.bbq2.R;
import com.dorvatro.bbq2.adapter.ArrayWheelAdapter;
import com.dorvatro.bbq2.adapter.OnWheelChangedListener;
import com.dorvatro.bbq2.adapter.OnWheelScrollListener;
import com.dorvatro.bbq2.adapter.WheelView;
import com.dorvatro.bbq2.bar.PhasedListener;
import com.dorvatro.bbq2.bar.PhasedSeekBar;
import com.dorvatro.bbq2.bar.SimplePhasedAdapter;
import com.dorvatro.bbq2.bluebooth.BackGroudService;
import com.dorvatro.bbq2.bluebooth.HRServices;
import com.dorvatro.bbq2.help.MainHelper;
import com.dorvatro.bbq2.pojo.Meat;
import com.dorvatro.bbq2.tools.DataTools;
import com.dorvatro.bbq2.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements MainHelper.MainHelpCallBack so the helper can call connect and disconnect below.
 * hService, hDeviceAddress, alarmService, list and initMenu are not declared here and come from
 * the superclass chain.
 */
public class Main extends BaseActivity implements MainHelper.MainHelpCallBack {

    protected static final String TAG = Main.class.getSimpleName();

    /**
     * Service and characteristic UUIDs copied from HRServices. temp_s1 is the service that holds
     * the four probe characteristics temp_c1 to temp_c4 and temp_porbe_notiy_c. The pair
     * temp_sbattery and temp_cbattery is the one GetC1Task reads while the battery level is still
     * 0.
     */
    private UUID temp_s1 = HRServices.TEMP_TSERVICE;

    private UUID temp_c1 = HRServices.TEMP_C1;

    private UUID temp_c2 = HRServices.TEMP_C2;

    private UUID temp_c3 = HRServices.TEMP_C3;

    private UUID temp_c4 = HRServices.TEMP_C4;

    private UUID temp_sbattery = HRServices.TEMP_SBATTERY;

    private UUID temp_cbattery = HRServices.TEMP_CBATTERY;

    private UUID temp_porbe_notiy_c = HRServices.TEMP_CPORBE;

    /**
     * Characteristic of the probe picked on the seek bar. The position listener moves it together
     * with currValue, and onResume and onNewIntent request a fresh read of it.
     */
    private UUID currTemp = temp_c1;

    private WheelView foodWheel;

    private WheelView typeWheel;

    /**
     * Food names in wheel order. Index i here matches foodImage[i] and the Meat stored in foodMap
     * under foods[i], and field 5 of a probe record stores this index.
     */
    private String[] foods;

    /**
     * Doneness labels currently on the type wheel. The field is replaced by the chosen meat's own
     * list, so its indices line up with that meat's getTemps() array; for BBQ and Others it
     * becomes empty.
     */
    protected String[] types;

    /**
     * Food name last chosen on the food wheel. The save button branches on it, and it is written
     * as field 3 of the probe record.
     */
    protected String selected;

    /**
     * Doneness label last chosen on the type wheel. It is written as field 2 of the record, and
     * the preset path resets it when it is not in the current list.
     */
    protected String type_select;

    /**
     * Food pictures in the same order as foods. selectPic is the entry at the wheel index, and
     * loadFood maps field 5 of a record back to a picture through this array.
     */
    protected int[] foodImage = {R.drawable.beff, R.drawable.veal, R.drawable.lamb,
            R.drawable.pork, R.drawable.chicken, R.drawable.turkey, R.drawable.fish, R.drawable.bbq,
            R.drawable.other};

    /**
     * Preset meats keyed by the same strings as foods, filled once by initData. The save paths
     * look up the chosen name here, and the restore code on dialog open looks up field 3 of the
     * stored record.
     */
    private Map<String, Meat> foodMap = new HashMap<String, Meat>();

    /**
     * Points at different preference files over time: "setting", which holds the corf unit flag,
     * or "food", depending on which assignment ran last. Every read of corf or of a p1 to p4
     * record, and every commit, goes to the file it points to at that moment. Changing the order
     * of those assignments therefore changes where records are read and written.
     */
    private SharedPreferences sharedata;

    private RelativeLayout foodPic;

    private LinearLayout llTemp;

    private RelativeLayout bbq;

    private LinearLayout llTempText;

    private ImageView kuan;

    private TextView temperatureBBQ;

    private TextView temperature;

    private TextView tempNoConnected;

    private TextView tempBBQNoConnected;

    private Button temp_f;

    /**
     * Created by play and stopped by stop; only those two methods touch it.
     */
    private MediaPlayer mediaPlayer;

    private Button bbqtemp_f;

    private ProgressBar pb;

    private TextView foodText;

    private TextView status;

    private ImageView foodPics;

    private Button setTemp;

    /**
     * Keypad buffer shared by the custom, BBQ high and BBQ low dialogs. It holds the typed
     * characters, optionally led by "-", and each dialog clears it when it opens. Only the first
     * three characters are kept when a value is confirmed.
     */
    private String temp;

    /**
     * Drawable id of the chosen food, 0 until the food wheel first changes. Every save path shows
     * 0 as the beef picture.
     */
    private int selectPic = 0;

    /**
     * Wheel index of the chosen food, saved as field 5 so loadFood and getHistory can restore the
     * picture and wheel position.
     */
    private int selectPicNum = 0;

    /**
     * Wheel index of the chosen doneness, saved as field 6. It is updated only when a type-wheel
     * scroll finishes, not on every change.
     */
    private int selectTempNum = 0;

    private Button bbqMin, bbqMax;

    private Vibrator vibrator;

    /**
     * True while the food wheel is flinging. onChanged then skips updateTypes, so the type list is
     * rebuilt once when scrolling stops.
     */
    private boolean scrolling = false;

    /**
     * Daemon timer created in onCreate. It runs GetC1Task every five seconds after services are
     * discovered and is cancelled in onDestroy.
     */
    private Timer timer;

    private Timer reConnectTimer;

    private PhasedSeekBar psbHorizontal;

    private SimplePhasedAdapter adapter;

    /**
     * Last decoded reading of each probe as a whole-number string from getTemp, before any unit
     * conversion. "0" means no reading yet, and several checks skip on it.
     */
    private String C1Value = "0";

    private String C2Value = "0";

    private String C3Value = "0";

    private String C4Value = "0";

    /**
     * Probe selected on the seek bar, 1 to 4. It decides which record p1 to p4 is read or written,
     * which CnValue the view shows, and which probe setPb and sw may redraw.
     */
    private int currValue = 1;

    /**
     * State of each probe from the latest status bits: "-1" before any status arrived, "1" after a
     * disconnect or when its bit is set, and "0" when its bit is clear. A probe's reading is shown
     * only when its state is neither "1" nor "-1".
     */
    private String porbe1 = "-1";

    private String porbe2 = "-1";

    private String porbe3 = "-1";

    private String porbe4 = "-1";

    /**
     * Target of each probe as a string, default 160. For a BBQ probe it is the high bound of the
     * range. In BBQ mode tempAlarmN rewrites it in the display unit.
     */
    private String porbe1TempMax = "160";

    private String porbe2TempMax = "160";

    private String porbe3TempMax = "160";

    private String porbe4TempMax = "160";

    /**
     * Lower bound of each probe, used only for BBQ ranges. The non-BBQ alarm paths reset it to
     * "0".
     */
    private String porbe1TempMin = "0";

    private String porbe2TempMin = "0";

    private String porbe3TempMin = "0";

    private String porbe4TempMin = "0";

    /**
     * Cleared before the BBQ high-value dialog opens, so that dialog gets the high-temperature
     * label. The low entry is labelled by showLowTempDialog itself.
     */
    private boolean isMin = false;

    private ImageButton home;

    private AppSession app;

    /**
     * Last characteristic that advertised notify. Before each read, notification is re-enabled on
     * it and the slot is cleared, so only one characteristic is remembered at a time.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    /**
     * Current polling task. It is created when services are discovered and cancelled on disconnect
     * and in onDestroy.
     */
    private GetC1Task c1Task = null;

    private boolean isFirst = true;

    /**
     * Latched once the "foodok" alert for a probe has been shown. It is cleared when the reading
     * falls below the target or when setAlreadyAlarm rearms the probe, so the alert fires once per
     * upward crossing.
     */
    private boolean isSent1;

    private boolean isSent2;

    private boolean isSent3;

    private boolean isSent4;

    /**
     * Latched after a BBQ "high" alert and cleared once the reading is at or below the high bound
     * again.
     */
    private boolean isBBQSent1;

    private boolean isBBQSent2;

    private boolean isBBQSent3;

    private boolean isBBQSent4;

    /**
     * Latched after a BBQ "low" alert. It is cleared once the reading is at or above the low bound
     * again, and by setAlreadyAlarm.
     */
    private boolean isMinSent1;

    private boolean isMinSent2;

    private boolean isMinSent3;

    private boolean isMinSent4;

    /**
     * Whether each probe is in BBQ range mode. When it is set, setPb colours the frame by the
     * range instead of drawing progress toward a target.
     */
    private boolean isBBQ1;

    private boolean isBBQ2;

    private boolean isBBQ3;

    private boolean isBBQ4;

    /**
     * Reset to 0 when services are discovered and written to the log by connect.
     */
    private int connectNum = 0;

    /**
     * Holds the connection status and reconnect logic, and calls back into connect and disconnect
     * below.
     */
    MainHelper helper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved address is used only when DataTools has none yet. It becomes the address that
        // connect() passes to the service.
        if (TextUtils.isEmpty(DataTools.hAddress)) {
            // 获取保存的蓝牙地址
            String address = getSharedPreferences("bluetooth_config", MODE_PRIVATE).getString(
                    "BluetoothAddress", "");
            Log.d(TAG, "address : " + address);
            if (!TextUtils.isEmpty(address)) {
                DataTools.hAddress = address;

                hDeviceAddress = address;
            }
        }
        setContentView(R.layout.main);
        Log.d(TAG, "Main--onCreate----");
        helper = new MainHelper(this, this);
        // Default type labels. updateTypes later replaces this array with the selected meat's own
        // list.
        types = new String[] {
                getResources().getString(R.string.welldone),
                getResources().getString(R.string.medium),
                getResources().getString(R.string.mediumrare),
                getResources().getString(R.string.rare),
                getResources().getString(R.string.customized)
        };
        // Every BBQ check in this class compares with the literal "BBQ", so this entry must keep
        // that exact text rather than a resource string.
        foods = new String[] {
                getResources().getString(R.string.beef), getResources().getString(R.string.veal),
                getResources().getString(R.string.lamb), getResources().getString(R.string.pork),
                getResources().getString(R.string.chicken),
                getResources().getString(R.string.turkey), getResources().getString(R.string.fish),
                "BBQ", getResources().getString(R.string.others)
        };
        // Defaults are beef and the first doneness label, used when the dialog is saved without
        // moving the wheels.
        selected = foods[0];
        type_select = types[0];
        // Timer(true) runs its thread as a daemon, so polling cannot keep the process alive on its
        // own.
        timer = new Timer(true);
        llTempText = (LinearLayout) findViewById(R.id.lltemptext);
        kuan = (ImageView) findViewById(R.id.kuan);
        llTemp = (LinearLayout) findViewById(R.id.lltemp);
        bbq = (RelativeLayout) findViewById(R.id.bbq);
        temperatureBBQ = (TextView) findViewById(R.id.bbqtemp);
        bbqMin = (Button) findViewById(R.id.bbqmin);
        bbqMax = (Button) findViewById(R.id.bbqmax);
        pb = (ProgressBar) findViewById(R.id.progressBar1);
        // C1Value is "0" here, so the bar starts at 0; the quotient is not scaled to a percentage.
        pb.setProgress((int) (Double.valueOf(C1Value) / Double.valueOf(porbe1TempMax)));
        temperature = (TextView) findViewById(R.id.temp);
        tempNoConnected = (TextView) findViewById(R.id.tempnoconnected);
        tempBBQNoConnected = (TextView) findViewById(R.id.tempbbqnoconnected);
        temp_f = (Button) findViewById(R.id.famtt);
        bbqtemp_f = (Button) findViewById(R.id.bbqfamtt);
        // First of several reassignments of sharedata. Here it is the settings file, so the unit
        // label can be chosen.
        sharedata = getSharedPreferences("setting", MODE_PRIVATE);
        // corf defaults to "f", so a fresh install shows Fahrenheit labels.
        if (sharedata.getString("corf", "f").equals("f"))// 开启 F
        {
            bbqtemp_f.setText("°F");
        } else// 开启 c
        {
            bbqtemp_f.setText("°C");
        }
        // Copies the address again, so hDeviceAddress matches DataTools even when DataTools was
        // already set before this activity started.
        hDeviceAddress = DataTools.hAddress;
        foodPic = (RelativeLayout) findViewById(R.id.foodpic);
        status = (TextView) findViewById(R.id.status);
        // Session singleton shared across screens. This class stores the meat map, probe readings,
        // battery, versions and the unit flag in it.
        app = AppSession.getInstance();
        foodPics = (ImageView) findViewById(R.id.foodpics);
        foodText = (TextView) findViewById(R.id.food);
        setTemp = (Button) findViewById(R.id.settemp);
        psbHorizontal = (PhasedSeekBar) findViewById(R.id.psb_hor);

        home = (ImageButton) findViewById(R.id.home);

        // 打开probe设置界面
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a fresh probe-state read, then loads p1 to p4 into the probe fields and
                // the session meat map so the list screen gets current targets. The read finishes
                // asynchronously and is not waited for, so the extras carry the states known
                // before it.
                getUUIDValue(temp_s1, temp_porbe_notiy_c);
                initPorbeData();
                // Every per-probe state, reading, target and lower bound is passed as a string
                // extra.
                Intent newIntent = new Intent(Main.this, PorbeListActivity.class);
                newIntent.putExtra("porbe1", porbe1);
                newIntent.putExtra("porbe2", porbe2);
                newIntent.putExtra("porbe3", porbe3);
                newIntent.putExtra("porbe4", porbe4);
                newIntent.putExtra("C1Value", C1Value);
                newIntent.putExtra("C2Value", C2Value);
                newIntent.putExtra("C3Value", C3Value);
                newIntent.putExtra("C4Value", C4Value);
                newIntent.putExtra("porbe1TempMax", porbe1TempMax);
                newIntent.putExtra("porbe2TempMax", porbe2TempMax);
                newIntent.putExtra("porbe3TempMax", porbe3TempMax);
                newIntent.putExtra("porbe4TempMax", porbe4TempMax);
                newIntent.putExtra("porbe1TempMin", porbe1TempMin);
                newIntent.putExtra("porbe2TempMin", porbe2TempMin);
                newIntent.putExtra("porbe3TempMin", porbe3TempMin);
                newIntent.putExtra("porbe4TempMin", porbe4TempMin);
                startActivity(newIntent);
            }
        });
        // 初始化 psb
        sharedata = getSharedPreferences("food", MODE_PRIVATE);

        // The adapter gets two state drawables, one per seek-bar position. setPorbeNull swaps in
        // the "_no" variants for probes without a reading.
        adapter = new SimplePhasedAdapter(getResources(), new int[] {
                R.drawable.p1_selector, R.drawable.p2_selector
        });
        psbHorizontal.setAdapter(adapter);
        psbHorizontal.setListener(new PhasedListener() {
            @Override
            public void onPositionSelected(int position) {
                switch (position) {
                    case 0:
                        currTemp = temp_c1;
                        currValue = 1;
                        if (!porbe1.equals("1") && !porbe1.equals("-1")
                                && helper.getConnectStatus() == 0) {
                            // Only probe 1 keeps the previous big number when its reading is "0";
                            // the branches for the other probes always write it.
                            if (!C1Value.equals("0")) {
                                temperature.setText(getMaxTempValue(C1Value));
                            }
                            temperatureBBQ.setText(getMaxTempValue(C1Value));
                            getUUIDValue(temp_s1, currTemp);
                            // setPorbeNull("5") restores the normal selector drawables without
                            // greying the frame or clearing the bar.
                            setPorbeNull("5");
                            switchNoConnect(false);
                            // setPb gets the reading in the display unit, the stored target, which
                            // setPb converts itself in the non-BBQ path, and the converted lower
                            // bound.
                            setPb(1, getMaxTempValue(C1Value), porbe1TempMax,
                                    getMaxTempValue(porbe1TempMin));
                        } else {
                            setPorbeNull("1");
                            switchNoConnect(true);
                        }
                        // Setting the position again keeps the bar on this probe after
                        // setPorbeNull has replaced its adapter.
                        psbHorizontal.setPosition(0);
                        // loadFood reads the record named by currValue, so it must run after
                        // currValue changes.
                        loadFood();
                        break;
                    case 1:
                        // Probe 2 mirrors probe 1 with temp_c2, C2Value and the probe 2 bounds.
                        currTemp = temp_c2;
                        currValue = 2;
                        if (!porbe2.equals("1") && !porbe2.equals("-1")
                                && helper.getConnectStatus() == 0) {
                            temperature.setText(getMaxTempValue(C2Value));
                            temperatureBBQ.setText(getMaxTempValue(C2Value));
                            getUUIDValue(temp_s1, currTemp);
                            setPorbeNull("5");
                            switchNoConnect(false);
                            setPb(2, getMaxTempValue(C2Value), porbe2TempMax,
                                    getMaxTempValue(porbe2TempMin));
                        } else {
                            setPorbeNull("2");
                            switchNoConnect(true);
                        }
                        psbHorizontal.setPosition(1);
                        loadFood();
                        break;
                    case 2:
                        // Probe 3 mirrors probe 1 with temp_c3, C3Value and the probe 3 bounds;
                        // here the read is requested after the selector is updated.
                        currTemp = temp_c3;
                        currValue = 3;
                        if (!porbe3.equals("1") && !porbe3.equals("-1")
                                && helper.getConnectStatus() == 0) {
                            temperature.setText(getMaxTempValue(C3Value));
                            temperatureBBQ.setText(getMaxTempValue(C3Value));
                            setPorbeNull("5");
                            switchNoConnect(false);
                            getUUIDValue(temp_s1, currTemp);
                            setPb(3, getMaxTempValue(C3Value), porbe3TempMax,
                                    getMaxTempValue(porbe3TempMin));
                        } else {
                            setPorbeNull("3");
                            switchNoConnect(true);
                        }
                        psbHorizontal.setPosition(2);
                        loadFood();
                        break;
                    case 3:
                        // Probe 4 mirrors probe 1 with temp_c4, C4Value and the probe 4 bounds.
                        currTemp = temp_c4;
                        currValue = 4;
                        if (!porbe4.equals("1") && !porbe4.equals("-1")
                                && helper.getConnectStatus() == 0) {
                            temperature.setText(getMaxTempValue(C4Value));
                            temperatureBBQ.setText(getMaxTempValue(C4Value));
                            getUUIDValue(temp_s1, currTemp);
                            setPorbeNull("5");
                            switchNoConnect(false);
                            setPb(4, getMaxTempValue(C4Value), porbe4TempMax,
                                    getMaxTempValue(porbe4TempMin));
                        } else {
                            setPorbeNull("4");
                            switchNoConnect(true);
                        }
                        psbHorizontal.setPosition(3);
                        loadFood();
                        break;
                    default:
                        break;
                }
            }
        });

        psbHorizontal.setPosition(0);
        // initData must fill foodMap before any dialog save or restore, because both look meats up
        // there by name.
        initData();
        // 食物选择对话框
        foodPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = new Dialog(Main.this, R.style.FoodDialog);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(R.layout.ctrolactivitydialog);
                dlg.show();
                foodWheel = (WheelView) dlg.findViewById(R.id.country);
                typeWheel = (WheelView) dlg.findViewById(R.id.city);
                isFirst = false;
                Button cancelButton = (Button) dlg.findViewById(R.id.CancelButton);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.cancel();
                    }
                });
                Button saveButton = (Button) dlg.findViewById(R.id.SaveButton);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Others, or a customized doneness for any food except BBQ, opens the
                        // keypad for a single target.
                        if (selected.equals(getResources().getString(R.string.others))
                                || (getResources().getString(R.string.customized).equals(type_select) && !selected
                                        .equals("BBQ"))) {
                            // The wheel dialog closes before the keypad opens, and temp is cleared
                            // so earlier keypad input does not carry over.
                            dlg.cancel();
                            temp = "";
                            final Dialog setting = new Dialog(Main.this);
                            setting.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            setting.setContentView(R.layout.custtempdialog);
                            setting.show();
                            final TextView result = (TextView) setting.findViewById(R.id.result);
                            final Button jian = (Button) setting.findViewById(R.id.jian);
                            TextView unite = (TextView) setting.findViewById(R.id.unite);
                            sharedata = getSharedPreferences("setting", MODE_PRIVATE);
                            // The unit label follows corf from the settings file just assigned to
                            // sharedata.
                            String type = sharedata.getString("corf", "f");
                            if (type.equals("f")) {
                                unite.setText("°F");
                            } else {
                                unite.setText("°C");
                            }
                            jian.setOnClickListener(new View.OnClickListener() {
                                // The same key types a leading minus on an empty buffer and a 0
                                // otherwise. Example: pressing it, then 5, then it again gives
                                // "-", "-5", "-50", and the label reads 0 after the first press.
                                @Override
                                public void onClick(View v) {
                                    if (temp.length() >= 1) {
                                        temp += "0";
                                        result.setText(temp);
                                    } else {
                                        jian.setText("0");
                                        temp = "-";
                                        result.setText("-");
                                    }
                                }
                            });
                            Button v9 = (Button) setting.findViewById(R.id.v9);
                            v9.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Digits append with no length limit; the enter and delete
                                    // keys cut the buffer to three characters.
                                    temp += "9";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v8 = (Button) setting.findViewById(R.id.v8);
                            v8.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "8";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v7 = (Button) setting.findViewById(R.id.v7);
                            v7.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "7";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v6 = (Button) setting.findViewById(R.id.v6);
                            v6.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "6";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v5 = (Button) setting.findViewById(R.id.v5);
                            v5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "5";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v4 = (Button) setting.findViewById(R.id.v4);
                            v4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "4";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v3 = (Button) setting.findViewById(R.id.v3);
                            v3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "3";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v2 = (Button) setting.findViewById(R.id.v2);
                            v2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "2";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v1 = (Button) setting.findViewById(R.id.v1);
                            v1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "1";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button del = (Button) setting.findViewById(R.id.del);
                            del.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Backspace first trims the buffer to the three characters
                                    // enter would keep, then drops one. Example: "1234" becomes
                                    // "123", then "12". A buffer of one character, including a
                                    // lone "-", is cleared and the key label returns to "-".
                                    int num = temp.length();
                                    if (num > 3) {
                                        temp = temp.substring(0, 3);
                                    }
                                    num = temp.length();
                                    if (num > 1) {
                                        temp = temp.substring(0, num - 1);
                                        result.setText(temp);
                                    } else {
                                        result.setText("");
                                        jian.setText("-");
                                        temp = "";
                                    }
                                }
                            });
                            final Button ent = (Button) setting.findViewById(R.id.ent);
                            ent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismisses the wheel dialog again, then validates. Example:
                                    // "2055" is cut to "205", an empty buffer is saved as 0, and a
                                    // lone "-" returns and leaves the keypad open.
                                    dlg.dismiss();
                                    int tempNum = 0;
                                    if (temp.length() > 3) {
                                        temp = temp.substring(0, 3);
                                    }
                                    if (temp != null && !"".equals(temp)) {
                                        if (temp.equals("-")) {
                                            return;
                                        }
                                        tempNum = Integer.parseInt(temp);
                                    } else {
                                        temp = "0";
                                    }
                                    sharedata = getSharedPreferences("setting", MODE_PRIVATE);
                                    String type = sharedata.getString("corf", "f");
                                    if (type.equals("f")) {
                                        // Bounds are inclusive. In Fahrenheit -2 and 572 pass
                                        // while 573 shows the outcut toast and keeps the keypad
                                        // open; in Celsius the range is -19 to 300.
                                        if (tempNum > 572 || tempNum < -2) {// 开启华氏度
                                            Toast.makeText(Main.this, R.string.outcut,
                                                    Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    } else {// 开启 c
                                        if (tempNum > 300 || tempNum < -19) {
                                            Toast.makeText(Main.this, R.string.outcutc,
                                                    Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    // The chosen meat becomes probe 0 of the session. Every name
                                    // on the food wheel has an entry in foodMap.
                                    Meat meat = foodMap.get(selected);
                                    app.setProbe0(meat);
                                    app.setName(meat.getName());
                                    if (selectPic == 0) {
                                        foodPics.setImageResource(R.drawable.beff);
                                    } else {
                                        foodPics.setImageResource(selectPic);
                                    }
                                    // Others shows no doneness label. A customized food keeps
                                    // type_select, so its label reads as the customized string.
                                    if (selected.equals(getResources().getString(
                                            R.string.others))) {
                                        status.setText("");
                                    } else {
                                        status.setText(type_select);
                                    }

                                    foodText.setText(selected + ":");
                                    // In Celsius the typed number is shown as is and converted
                                    // with Tools.CtoF before storing, so targets and records stay
                                    // on one scale. In Fahrenheit getMaxTempValue returns the
                                    // number unchanged.
                                    if (!type.equals("f")) {
                                        setTemp.setText(tempNum + "");
                                        tempNum = Tools.CtoF(tempNum);
                                    } else {
                                        setTemp.setText(getMaxTempValue(tempNum + ""));
                                    }
                                    // Only the selected probe's target changes, and it stores the
                                    // converted number.
                                    if (currValue == 1) {
                                        porbe1TempMax = tempNum + "";
                                        setPb(1, getMaxTempValue(C1Value), tempNum + "",
                                                getMaxTempValue(porbe1TempMin));
                                    } else if (currValue == 2) {
                                        porbe2TempMax = tempNum + "";
                                        setPb(2, getMaxTempValue(C2Value), tempNum + "",
                                                getMaxTempValue(porbe2TempMin));
                                    } else if (currValue == 3) {
                                        porbe3TempMax = tempNum + "";
                                        setPb(3, getMaxTempValue(C3Value), tempNum + "",
                                                getMaxTempValue(porbe3TempMin));
                                    } else if (currValue == 4) {
                                        porbe4TempMax = tempNum + "";
                                        setPb(4, getMaxTempValue(C4Value), tempNum + "",
                                                getMaxTempValue(porbe4TempMin));
                                    }
                                    // The record has seven fields and no BBQ bound. It goes to the
                                    // settings file that sharedata was switched to above.
                                    SharedPreferences.Editor editor = sharedata.edit();
                                    editor.putString("p" + currValue, currValue
                                            + ":"
                                            + selectPic
                                            + ":"
                                            + type_select
                                            + ":"
                                            + selected
                                            + ":"
                                            + tempNum
                                            + ":"
                                            + selectPicNum
                                            + ":" + selectTempNum);
                                    // The record must be stored before sentThreadTempToDevice
                                    // runs, because that thread reads targets from the p1 to p4
                                    // records, not from the fields.
                                    editor.commit();
                                    setting.cancel();
                                    llTemp.setVisibility(View.VISIBLE);
                                    llTempText.setVisibility(View.VISIBLE);
                                    bbq.setVisibility(View.GONE);
                                    pb.setVisibility(View.VISIBLE);
                                    // With services discovered, the probe's alarm latches are
                                    // cleared and all four limits are resent; otherwise the probe
                                    // is greyed until a connection exists.
                                    if (helper.getConnectStatus() == 0) {
                                        setAlreadyAlarm();
                                        sentThreadTempToDevice();
                                    } else {
                                        setPorbeNull("" + currValue);
                                        setNoConnectPb();
                                    }
                                    // A typed target takes the probe out of BBQ range mode, so
                                    // setPb draws progress again.
                                    switch (currValue) {
                                        case 1:
                                            isBBQ1 = false;
                                            break;
                                        case 2:
                                            isBBQ2 = false;
                                            break;
                                        case 3:
                                            isBBQ3 = false;
                                            break;
                                        case 4:
                                            isBBQ4 = false;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        } else if (selected.equals("BBQ")) {
                            // BBQ asks for two values: the high bound here, then the low bound in
                            // showLowTempDialog, which stores both.
                            dlg.dismiss();
                            temp = "";
                            isMin = false;
                            final Dialog setting = new Dialog(Main.this);
                            setting.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            setting.setContentView(R.layout.custtempdialog);
                            setting.show();
                            TextView unite = (TextView) setting.findViewById(R.id.unite);
                            sharedata = getSharedPreferences("setting", MODE_PRIVATE);
                            String type = sharedata.getString("corf", "f");
                            if (type.equals("f")) {
                                unite.setText("°F");
                            } else {
                                unite.setText("°C");
                            }
                            TextView custtemp = (TextView) setting.findViewById(R.id.custtemp);
                            // isMin was just cleared, so this dialog always gets the
                            // high-temperature text.
                            if (!isMin) {
                                custtemp.setText(R.string.hitemp);
                            } else {
                                custtemp.setText(R.string.lowtemp);
                            }
                            final TextView result = (TextView) setting.findViewById(R.id.result);
                            final Button jian = (Button) setting.findViewById(R.id.jian);
                            // Works like the custom-target keypad: this key types a leading minus
                            // on an empty buffer and a 0 otherwise.
                            jian.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (temp.length() >= 1) {
                                        temp += "0";
                                        result.setText(temp);
                                    } else {
                                        jian.setText("0");
                                        temp = "-";
                                        result.setText("-");
                                    }
                                }
                            });
                            Button v9 = (Button) setting.findViewById(R.id.v9);
                            v9.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Digits append freely here too; only the enter key limits the
                                    // value to three characters.
                                    temp += "9";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v8 = (Button) setting.findViewById(R.id.v8);
                            v8.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "8";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v7 = (Button) setting.findViewById(R.id.v7);
                            v7.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "7";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v6 = (Button) setting.findViewById(R.id.v6);
                            v6.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "6";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v5 = (Button) setting.findViewById(R.id.v5);
                            v5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "5";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v4 = (Button) setting.findViewById(R.id.v4);
                            v4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "4";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v3 = (Button) setting.findViewById(R.id.v3);
                            v3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "3";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v2 = (Button) setting.findViewById(R.id.v2);
                            v2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "2";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button v1 = (Button) setting.findViewById(R.id.v1);
                            v1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    temp += "1";
                                    result.setText(temp);
                                    jianHao(temp, jian);
                                }
                            });
                            Button del = (Button) setting.findViewById(R.id.del);
                            del.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Backspace keeps at most two characters of an over-long
                                    // entry, the same as in the custom-target keypad.
                                    int num = temp.length();
                                    if (num > 3) {
                                        temp = temp.substring(0, 3);
                                    }
                                    num = temp.length();
                                    if (num > 1) {
                                        temp = temp.substring(0, num - 1);
                                        result.setText(temp);
                                    } else {
                                        result.setText("");
                                        jian.setText("-");
                                        temp = "";
                                    }
                                }
                            });
                            final Button ent = (Button) setting.findViewById(R.id.ent);
                            // Validates the high bound and hands it on without storing anything.
                            // If the low step is never confirmed, the previous record for this
                            // probe stays in place.
                            ent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty high entry is taken as 0, while the low-bound
                                    // dialog ignores an empty entry.
                                    if ("".equals(temp)) {
                                        temp = "0";
                                    }
                                    int num = temp.length();
                                    if (num > 3) {
                                        temp = temp.substring(0, 3);
                                    }
                                    if (temp.equals("-")) {
                                        return;
                                    }
                                    // Example in Fahrenheit: "275" passes to the low step, "600"
                                    // shows outcut and the dialog stays open.
                                    int tempNum = Integer.parseInt(temp);
                                    sharedata = getSharedPreferences("setting", MODE_PRIVATE);
                                    // Upper-bound limits: -2..572 in Fahrenheit and -19..300 in
                                    // Celsius. The lower bound is checked with its own limits in
                                    // showLowTempDialog.
                                    if (sharedata.getString("corf", "f").equals("f")) {
                                        if (tempNum > 572 || tempNum < -2) {// 开启华氏度
                                            Toast.makeText(Main.this, R.string.outcut,
                                                    Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    } else {// 开启 c
                                        if (tempNum > 300 || tempNum < -19) {
                                            Toast.makeText(Main.this, R.string.outcutc,
                                                    Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    // The high value is passed on still in the unit typed.
                                    // showLowTempDialog converts both bounds together.
                                    showLowTempDialog(setting, temp);
                                }
                            });
                        } else {
                            // Preset path: the target comes from the meat's temps at the index of
                            // the chosen doneness. Any exception only dismisses the dialog and
                            // skips the save.
                            try {
                                Meat meat = foodMap.get(selected);
                                app.setProbe0(meat);
                                app.setName(meat.getName());
                                // types now holds the selected meat's list (set by updateTypes),
                                // so the position of type_select in it is also the index into
                                // getTemps().
                                int[] tempNums = meat.getTemps();
                                int tempNum = 0;
                                // Only the first four labels are matched. Example: pork has labels
                                // welldone, medium, customized and temps 160, 150, 160, so medium
                                // gives 150. A label not in the list, such as rare left over from
                                // beef, falls back to index 0 and resets type_select to that
                                // label.
                                if (types.length >= 1 && type_select.equals(types[0])) {
                                    tempNum = tempNums[0];
                                } else if (types.length >= 2 && type_select.equals(types[1])) {
                                    tempNum = tempNums[1];
                                } else if (types.length >= 3 && type_select.equals(types[2])) {
                                    tempNum = tempNums[2];
                                } else if (types.length >= 4 && type_select.equals(types[3])) {
                                    tempNum = tempNums[3];
                                } else {// 自定义
                                    tempNum = tempNums[0];
                                    type_select = types[0];
                                }
                                if (selectPic == 0) {
                                    foodPics.setImageResource(R.drawable.beff);
                                } else {
                                    foodPics.setImageResource(selectPic);
                                }
                                status.setText(type_select);
                                status.setVisibility(View.VISIBLE);
                                foodText.setText(selected + ":");
                                // The preset number is stored as is and converted for the label
                                // only.
                                setTemp.setText(getMaxTempValue(tempNum + ""));
                                if (currValue == 1) {
                                    porbe1TempMax = tempNum + "";
                                    setPb(1, getMaxTempValue(C1Value), tempNum + "", porbe1TempMin);
                                } else if (currValue == 2) {
                                    porbe2TempMax = tempNum + "";
                                    setPb(2, getMaxTempValue(C2Value), tempNum + "", porbe2TempMin);
                                } else if (currValue == 3) {
                                    porbe3TempMax = tempNum + "";
                                    setPb(3, getMaxTempValue(C3Value), tempNum + "", porbe3TempMin);
                                } else if (currValue == 4) {
                                    porbe4TempMax = tempNum + "";
                                    setPb(4, getMaxTempValue(C4Value), tempNum + "", porbe4TempMin);
                                }
                                // Written through whichever file sharedata last pointed to; this
                                // path does not switch it first.
                                SharedPreferences.Editor editor = sharedata.edit();
                                editor.putString("p" + currValue, currValue + ":" + selectPic + ":"
                                        + type_select + ":" + selected + ":"
                                        + tempNum + ":" + selectPicNum + ":" + selectTempNum);
                                editor.commit();
                                dlg.dismiss();
                                llTemp.setVisibility(View.VISIBLE);
                                llTempText.setVisibility(View.VISIBLE);
                                bbq.setVisibility(View.GONE);
                                pb.setVisibility(View.VISIBLE);
                                // Same rule as the custom path: limits are pushed and alarms
                                // rearmed only once services are discovered.
                                if (helper.getConnectStatus() == 0) {
                                    setAlreadyAlarm();
                                    sentThreadTempToDevice();
                                } else {
                                    setNoConnectPb();
                                    setPorbeNull("" + currValue);
                                }
                                switch (currValue) {
                                    case 1:
                                        isBBQ1 = false;
                                        break;
                                    case 2:
                                        isBBQ2 = false;
                                        break;
                                    case 3:
                                        isBBQ3 = false;
                                        break;
                                    case 4:
                                        isBBQ4 = false;
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dlg.dismiss();
                            }

                        }
                    }
                });
                // The dialog takes the screen width less one seventh. Example: 1080 px gives 1080
                // - 154 = 926 px.
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                Window window = dlg.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.CENTER;
                lp.width = displayMetrics.widthPixels - displayMetrics.widthPixels / 7;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                // Both wheels share one text size, the largest at which the longest label fits
                // half the dialog.
                float maxWidth = getMaxWheelWidth(lp.width);
                foodWheel.setTEXT_SIZE((int) maxWidth);
                typeWheel.setTEXT_SIZE((int) maxWidth);

                typeWheel.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // Keeps type_select in step while the wheel moves; the wheel index itself
                        // is saved only when scrolling stops.
                        type_select = types[newValue];
                    }
                });

                typeWheel.addScrollingListener(new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(WheelView wheel) {
                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel) {
                        // The guard avoids indexing an empty list, which BBQ and Others have.
                        if (types.length > 0) {
                            type_select = types[wheel.getCurrentItem()];
                            selectTempNum = wheel.getCurrentItem();
                        }
                    }
                });
                // While the food wheel is flinging, updateTypes runs once at the end instead of
                // on every step.
                foodWheel.addScrollingListener(new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(WheelView wheel) {
                        scrolling = true;
                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel) {
                        scrolling = false;
                        updateTypes(selected);
                    }
                });
                foodWheel.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // One wheel index picks the food name, its picture and field 5 together,
                        // so foods and foodImage must stay in the same order.
                        selected = foods[wheel.getCurrentItem()];
                        selectPic = foodImage[wheel.getCurrentItem()];
                        selectPicNum = wheel.getCurrentItem();
                        if (!scrolling) {
                            updateTypes(selected);
                        }
                    }
                });
                // Opening the dialog restores the wheels from the current probe's record in
                // whichever file sharedata points to. If the record names a known food, the type
                // wheel gets that meat's list and both wheels move to the saved choices; otherwise
                // both wheels show the current lists from their start.
                String datas = sharedata.getString("p" + currValue, null);
                if (datas != null) {
                    // currValue:selectPic:type_select:selected:tempNum:selectPicNum:selectTempNum
                    String[] temp = datas.split(":");
                    String type_value = temp[2];
                    String selecte = temp[3];
                    final Meat meat = foodMap.get(selecte);
                    if (meat != null) {
                        types = meat.getType();
                        typeWheel.setAdapter(new ArrayWheelAdapter<String>(types));
                        for (int i = 0; i < foods.length; i++) {
                            if (foods[i].equals(selecte)) {
                                foodWheel.setAdapter(new ArrayWheelAdapter<String>(foods));
                                foodWheel.setCurrentItem(i);
                                break;
                            }
                        }
                        // If the saved doneness is not in the list, type_select keeps its current
                        // value.
                        for (int j = 0; j < types.length; j++) {
                            if (types[j].equals(type_value)) {
                                typeWheel.setCurrentItem(j);
                                type_select = type_value;
                                break;
                            }
                        }
                    } else {
                        foodWheel.setAdapter(new ArrayWheelAdapter<String>(foods));
                        typeWheel.setAdapter(new ArrayWheelAdapter<String>(types));
                    }
                } else {
                    foodWheel.setAdapter(new ArrayWheelAdapter<String>(foods));
                    typeWheel.setAdapter(new ArrayWheelAdapter<String>(types));
                }
            }
        });
        // Marks the thermometers entry of the bottom menu built by the base class.
        initMenu(BaseActivity.BottomMenu.thermometers);
        // Binds the background service whose instance alarmConnection stores; onDestroy unbinds
        // it.
        Intent alarmIntent = new Intent(this, BackGroudService.class);
        bindService(alarmIntent, alarmConnection, BIND_AUTO_CREATE);
        // Adds this activity to the shared list of the base class; onDestroy removes it.
        list.add(this);

        // porbe1 still holds its initial "-1" here, so probe 1 is shown as unavailable until
        // status data arrives.
        if (!porbe1.equals("1") && !porbe1.equals("-1")) {
            if (!C1Value.equals("0")) {
                temperature.setText(getMaxTempValue(C1Value));
            }
            temperatureBBQ.setText(getMaxTempValue(C1Value));
            setPorbeNull("5");
            switchNoConnect(false);
        } else {
            setPorbeNull("1");
            switchNoConnect(true);
        }
        // Switches sharedata back to the settings file; loadFood below reads the current record
        // from it.
        sharedata = getSharedPreferences("setting", MODE_PRIVATE);
        if (sharedata.getString("corf", "f").equals("f"))// 开启 F
        {
            // app.setF records the unit for the alarm code, which converts limits only when it is
            // false.
            app.setF(true);
            temp_f.setText("°F");
            if (currValue == 1) {
                setTemp.setText(getMaxTempValue(porbe1TempMax));
            } else if (currValue == 2) {
                setTemp.setText(getMaxTempValue(porbe2TempMax));
            } else if (currValue == 3) {
                setTemp.setText(getMaxTempValue(porbe3TempMax));
            } else if (currValue == 4) {
                setTemp.setText(getMaxTempValue(porbe4TempMax));
            }
        } else// 开启 c
        {
            app.setF(false);
            temp_f.setText("°C");
            if (currValue == 1) {
                setTemp.setText(getMaxTempValue(porbe1TempMax));
            } else if (currValue == 2) {
                setTemp.setText(getMaxTempValue(porbe2TempMax));
            } else if (currValue == 3) {
                setTemp.setText(getMaxTempValue(porbe3TempMax));
            } else if (currValue == 4) {
                setTemp.setText(getMaxTempValue(porbe4TempMax));
            }
        }
        // Applies the selected probe's record now that the unit flag and sharedata are set.
        loadFood();
        // Registering before binding means broadcasts from the connection that binding starts can
        // reach hGattUpdateReceiver.
        registerReceiver(hGattUpdateReceiver, makeGattUpdateIntentFilter());
        registerReceiver(mPairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        Intent gattServiceIntent = new Intent(this, HRServices.class);
        // When the service connects, mServiceConnection drops any old link and posts a message
        // that makes the helper connect.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // Runs after setContentView, so the layout params of the frame and picture exist.
        resizeFoodImage();
    }

    /**
     * Requests a fresh reading for the selected probe each time the screen returns. When no probe
     * state is "1", the GATT receiver is registered again.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        getUUIDValue(temp_s1, currTemp);
        if (!porbe1.equals("1") && !porbe2.equals("1") && !porbe3.equals("1") && !porbe4.equals("1"))
        {
        // Replaces the registration from onCreate instead of adding a second one.
        unregisterReceiver(hGattUpdateReceiver);
        registerReceiver(hGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    /**
     * Only intents with these four actions reach hGattUpdateReceiver, so this list and the
     * receiver's branches must name the same actions.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hsyd.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.hsyd.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.hsyd.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.hsyd.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Enables notification on the probe characteristics, temp_porbe_notiy_c and the battery
     * characteristic, and requests a first read of each readable one. A null list is logged and
     * ignored.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            Log.i(TAG, "gattServices null!");
            return;
        }
        UUID uuid = null;
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid();
            // Only the temperature and battery services are handled; other services are skipped.
            if (uuid.equals(HRServices.TEMP_TSERVICE)) {
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    uuid = gattCharacteristic.getUuid();
                    Log.i(TAG, "  -gattCharacteristic uuid:" + uuid.toString());
                    // Probe characteristics 1 to 4 and temp_porbe_notiy_c are handled the same
                    // way.
                    if (uuid.equals(HRServices.TEMP_C1)) {
                        int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            // Before each read, notification is re-enabled on the characteristic
                            // remembered from the previous match and the slot is cleared; a
                            // notifiable match then takes the slot. The net effect is that every
                            // notifiable match gets notification enabled at least once.
                            if (mNotifyCharacteristic != null) {
                                hService.setCharacteristicNotification(mNotifyCharacteristic, true);
                                mNotifyCharacteristic = null;
                            }
                            hService.readCharacteristic(gattCharacteristic);
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            mNotifyCharacteristic = gattCharacteristic;
                            hService.setCharacteristicNotification(gattCharacteristic, true);
                        }
                    }
                    if (uuid.equals(HRServices.TEMP_C2)) {
                        int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            if (mNotifyCharacteristic != null) {
                                hService.setCharacteristicNotification(mNotifyCharacteristic, true);
                                mNotifyCharacteristic = null;
                            }
                            hService.readCharacteristic(gattCharacteristic);
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            mNotifyCharacteristic = gattCharacteristic;
                            hService.setCharacteristicNotification(gattCharacteristic, true);
                        }
                    }
                    if (uuid.equals(HRServices.TEMP_C3)) {
                        int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            if (mNotifyCharacteristic != null) {
                                hService.setCharacteristicNotification(mNotifyCharacteristic, true);
                                mNotifyCharacteristic = null;
                            }
                            hService.readCharacteristic(gattCharacteristic);
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            mNotifyCharacteristic = gattCharacteristic;
                            hService.setCharacteristicNotification(gattCharacteristic, true);
                        }
                    }
                    if (uuid.equals(HRServices.TEMP_C4)) {
                        int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            if (mNotifyCharacteristic != null) {
                                hService.setCharacteristicNotification(mNotifyCharacteristic, true);
                                mNotifyCharacteristic = null;
                            }
                            hService.readCharacteristic(gattCharacteristic);
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            mNotifyCharacteristic = gattCharacteristic;
                            hService.setCharacteristicNotification(gattCharacteristic, true);
                        }
                    }
                    if (uuid.equals(temp_porbe_notiy_c)) {
                        int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            if (mNotifyCharacteristic != null) {
                                hService.setCharacteristicNotification(mNotifyCharacteristic, true);
                                mNotifyCharacteristic = null;
                            }
                            hService.readCharacteristic(gattCharacteristic);
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            mNotifyCharacteristic = gattCharacteristic;
                            hService.setCharacteristicNotification(gattCharacteristic, true);
                        }
                    }
                }
            } else if (uuid.equals(HRServices.TEMP_SBATTERY)) {
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    uuid = gattCharacteristic.getUuid();
                    if (uuid.equals(HRServices.TEMP_CBATTERY)) {
                        int charaProp = gattCharacteristic.getProperties();
                        // The battery characteristic is read once here regardless of its
                        // properties, and again when its read property is set.
                        hService.readCharacteristic(gattCharacteristic);
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            if (mNotifyCharacteristic != null) {
                                hService.setCharacteristicNotification(mNotifyCharacteristic, true);
                                mNotifyCharacteristic = null;
                            }
                            hService.readCharacteristic(gattCharacteristic);
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            mNotifyCharacteristic = gattCharacteristic;
                            hService.setCharacteristicNotification(gattCharacteristic, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes a reading made of two space-separated hex bytes, low byte first, and subtracts 54.
     * Example: "0C 01" gives 0x010C = 268, and 268 - 54 = 214; "F4 00" gives 244 - 54 = 190. "00
     * 00" and a raw value of 0 give "0", the no-reading marker. Null and strings of two characters
     * or fewer are returned unchanged.
     */
    private String getTemp(String temp) {
        String result = temp;
        if (result != null && result.length() > 2) {
            if ("00 00".equals(result.trim())) {
                return "0";
            }
            String lowByte = temp.substring(0, 2);
            // The high byte is taken from the fourth and fifth characters of the trimmed string,
            // so the two bytes must be separated by exactly one character.
            String highByte = temp.trim().substring(3, 5);
            int i = Integer.parseInt(highByte + lowByte, 16);
            if (i == 0) {
                return "0";
            }
            // sentTempCMD adds the same 54 before encoding a limit, so readings and limits share
            // one scale.
            i = i - 54;
            result = i + "";
        }

        return result;
    }

    /* Returns a Fahrenheit value in the chosen unit; "0" and null stay as they are. */
    private String getMaxTempValue(String temp) {
        // Reads corf from whichever file sharedata points to at the time of the call, and a file
        // without corf yields the "f" default. Example in Celsius: "212" goes through Tools.FtoC,
        // while "0" skips conversion so the no-reading marker survives. A non-numeric string
        // throws.
        String result = temp;
        if (result != null && !result.equals("0")) {
            int i = Integer.parseInt(temp);
            if (!sharedata.getString("corf", "f").equals("f"))// 开启 c
            {
                i = Tools.FtoC(i);
                result = String.valueOf(i);
            }
        }
        return result;
    }

    /**
     * Releases everything onCreate set up: status back to -1, both receivers, both service
     * bindings, the poll task, the timer and the helper. hService is cleared last, and
     * getUUIDValue and setNotifiy return early once it is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        list.remove(this);
        helper.setStatus(-1);
        unregisterReceiver(hGattUpdateReceiver);
        unregisterReceiver(mPairReceiver);
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        if (c1Task != null) {
            c1Task.cancel();
            c1Task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        helper.release();
        unbindService(alarmConnection);
        hService = null;
        Log.i(TAG, "onDestroy");
    }

    /*16进制GATT属性+通道获取温度*/
    private void getUUIDValue(UUID serviceUUID, UUID charUUID) {
        // Requests a read of one characteristic when the service, its GATT, the service entry and
        // the characteristic all exist and the characteristic is readable; any missing piece
        // returns quietly. No value comes back here, because this class takes readings only in the
        // ACTION_DATA_AVAILABLE branch of hGattUpdateReceiver.
        if (hService == null) {
            Log.e(TAG, "hService is null");
            return;
        }
        BluetoothGatt mGatt = hService.getBluetoothGatt();
        if (mGatt == null) {
            return;
        }
        BluetoothGattService gattService = mGatt.getService(serviceUUID);
        if (gattService != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(charUUID);
            if (characteristic != null) {
                int charaProp = characteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    hService.readCharacteristic(characteristic);
                }
            }
        }

    }

    // 食材数据
    private void initData() {
        // Fills foodMap with one Meat per entry of foods, keyed by the same string. Each temps
        // array lines up with its type list, so temps[i] is the target for label i, and a trailing
        // customized label may have no entry. BBQ and Others get empty lists, which sends their
        // saves through the keypad dialogs. The per-doneness setters are filled too, but the save
        // paths here read only getTemps().
        Meat meat = new Meat();
        meat.setName(getResources().getString(R.string.beef));
        meat.setMedium_F(150);
        meat.setMediumRare_F(140);
        meat.setRare_F(125);
        meat.setWell_Done_F(160);
        meat.setType(new String[] {
                getResources().getString(R.string.welldone),
                getResources().getString(R.string.medium),
                getResources().getString(R.string.mediumrare),
                getResources().getString(R.string.rare),
                getResources().getString(R.string.customized)
        });
        meat.setTemps(new int[] { 160, 150, 140, 125, 160 });
        foodMap.put(foods[0], meat);

        Meat meat1 = new Meat();
        meat1.setName(getResources().getString(R.string.veal));
        meat1.setWell_Done_F(160);
        meat1.setMedium_F(150);
        meat1.setMediumRare_F(140);
        meat1.setRare_F(0);
        meat1.setType(new String[] {
                getResources().getString(R.string.welldone),
                getResources().getString(R.string.medium),
                getResources().getString(R.string.mediumrare),
                getResources().getString(R.string.customized)
        });
        meat1.setTemps(new int[] { 160, 150, 140 });
        foodMap.put(foods[1], meat1);

        Meat meat2 = new Meat();
        meat2.setName(getResources().getString(R.string.lamb));
        meat2.setWell_Done_F(160);
        meat2.setMedium_F(150);
        meat2.setMediumRare_F(140);
        meat2.setRare_F(0);
        meat2.setType(new String[] {
                getResources().getString(R.string.welldone),
                getResources().getString(R.string.medium),
                getResources().getString(R.string.mediumrare),
                getResources().getString(R.string.customized)
        });
        meat2.setTemps(new int[] { 160, 150, 140 });
        foodMap.put(foods[2], meat2);

        Meat meat3 = new Meat();
        meat3.setName(getResources().getString(R.string.pork));
        meat3.setWell_Done_F(160);
        meat3.setMedium_F(150);
        meat3.setMediumRare_F(0);
        meat3.setRare_F(0);
        meat3.setType(new String[] {
                getResources().getString(R.string.welldone),
                getResources().getString(R.string.medium),
                getResources().getString(R.string.customized)
        });
        meat3.setTemps(new int[] { 160, 150, 160 });
        foodMap.put(foods[3], meat3);

        Meat meat4 = new Meat();
        meat4.setName(getResources().getString(R.string.chicken));
        meat4.setWell_Done_F(170);
        meat4.setMedium_F(0);
        meat4.setMediumRare_F(0);
        meat4.setRare_F(0);
        meat4.setType(new String[] {
                getResources().getString(R.string.welldone),
                getResources().getString(R.string.customized)
        });
        meat4.setTemps(new int[] { 170, 170 });
        foodMap.put(foods[4], meat4);

        Meat meat5 = new Meat();
        meat5.setName(getResources().getString(R.string.turkey));
        meat5.setWell_Done_F(170);
        meat5.setMedium_F(0);
        meat5.setMediumRare_F(0);
        meat5.setRare_F(0);
        meat5.setType(new String[] {
                getResources().getString(R.string.welldone),
                getResources().getString(R.string.customized)
        });
        meat5.setTemps(new int[] { 170, 170 });
        foodMap.put(foods[5], meat5);

        Meat meat6 = new Meat();
        meat6.setName(getResources().getString(R.string.fish));
        meat6.setWell_Done_F(0);
        meat6.setMedium_F(0);
        meat6.setMediumRare_F(135);
        meat6.setRare_F(125);
        meat6.setType(new String[] {
                getResources().getString(R.string.mediumrare),
                getResources().getString(R.string.rare),
                getResources().getString(R.string.customized)
        });
        meat6.setTemps(new int[] { 135, 125, 135 });
        foodMap.put(foods[6], meat6);

        Meat meat7 = new Meat();
        meat7.setName("BBQ");
        meat7.setWell_Done_F(0);
        meat7.setMedium_F(0);
        meat7.setMediumRare_F(0);
        meat7.setRare_F(0);
        meat7.setType(new String[] {});
        meat7.setTemps(new int[] {});
        foodMap.put(foods[7], meat7);

        Meat meat8 = new Meat();
        meat8.setName(getResources().getString(R.string.others));
        meat8.setWell_Done_F(0);
        meat8.setMedium_F(0);
        meat8.setMediumRare_F(0);
        meat8.setRare_F(0);
        meat8.setType(new String[] {});
        meat8.setTemps(new int[] {});
        foodMap.put(foods[8], meat8);
    }

    /**
     * Swaps the type wheel to the food's doneness list and moves it to the first entry when there
     * is one. types is replaced by reference, so later index lookups use this meat's list. The
     * food must be a key of foodMap.
     */
    private void updateTypes(String food) {
        Meat meat = foodMap.get(food);
        types = meat.getType();
        typeWheel.setAdapter(new ArrayWheelAdapter<String>(types));
        if (meat.getType().length > 0) {
            typeWheel.setCurrentItem(0, true);
        }
    }

    /**
     * Puts the type wheel on the current types and, if the current probe has a record, moves both
     * wheels to the indices saved in fields 5 and 6.
     */
    private void getHistory(boolean isFirst) {
        typeWheel.setAdapter(new ArrayWheelAdapter<String>(types));
        String datas = sharedata.getString("p" + currValue, null);
        if (datas != null) {
            String[] temp = datas.split(":");
            String foodNum = temp[5];
            String tempNum = temp[6];
            foodWheel.setCurrentItem(Integer.parseInt(foodNum), true);
            typeWheel.setCurrentItem(Integer.parseInt(tempNum), true);
        }
    }

    /**
     * Brings the display and the probe fields in line with the selected probe's record. The
     * session meat map gets beef well-done entries for p1 and p2 when it is empty, because the
     * record path edits the entry for p plus currValue. With a record, the target and picture come
     * from its fields and a BBQ record switches to the range layout; without one, the default beef
     * well-done view at 160 is shown. Finally, without discovered services the reading is hidden
     * and the probe greyed.
     */
    private void loadFood() {
        if (app.getMeatMap().size() == 0) {
            Meat info = new Meat();
            info.setFoodName(getResources().getString(R.string.beef));
            info.setFoodType(getResources().getString(R.string.welldone));
            info.setMaxTemp("160");
            info.setMinTemp("");
            app.getMeatMap().put("p1", info);
            Meat info1 = new Meat();
            info1.setFoodName(getResources().getString(R.string.beef));
            info1.setFoodType(getResources().getString(R.string.welldone));
            info1.setMaxTemp("160");
            info1.setMinTemp("");
            app.getMeatMap().put("p2", info1);
        }
        String datas = sharedata.getString("p" + currValue, null);
        if (datas != null) {
            switchNoConnect(false);
            String[] temp = datas.split(":");
            String type = temp[2];
            String selecte = temp[3];
            String tempnum = temp[4];
            String tempMin = "";
            // Only BBQ records have an eighth field. tempMin receives it even though
            // showLowTempDialog writes the upper bound there, and the code below uses it as the
            // high value.
            if (temp.length == 8) {
                tempMin = temp[7];
            }
            if (currValue == 1) {
                porbe1TempMax = tempnum;
                setPb(1, getMaxTempValue(C1Value), porbe1TempMax,
                        getMaxTempValue(porbe1TempMin));
            } else if (currValue == 2) {
                porbe2TempMax = tempnum;
                setPb(2, getMaxTempValue(C2Value), porbe2TempMax,
                        getMaxTempValue(porbe2TempMin));
            } else if (currValue == 3) {
                porbe3TempMax = tempnum;
                setPb(3, getMaxTempValue(C3Value), porbe3TempMax,
                        getMaxTempValue(porbe3TempMin));
            } else if (currValue == 4) {
                porbe4TempMax = tempnum;
                setPb(4, getMaxTempValue(C4Value), porbe4TempMax,
                        getMaxTempValue(porbe4TempMin));
            }
            // Field 5 is the food wheel index, turned back into a picture through foodImage.
            foodPics.setImageResource(foodImage[Integer.parseInt(temp[5])]);
            foodText.setText(selecte + ":");
            setTemp.setText(getMaxTempValue(tempnum));
            final Meat info = app.getMeatMap().get("p" + currValue);
            info.setFoodName(selecte);

            // Others and the customized label hide the doneness text; other foods show the saved
            // label.
            if (info.getFoodName().equals(getResources().getString(R.string.others))
                    || info.getFoodName().equals(getResources().getString(R.string.customized))) {
                info.setFoodType("");
                status.setText("");
            } else {
                info.setFoodType(type);
                status.setText(type);
            }
            info.setMaxTemp(tempnum);
            if (info.getFoodName().equals("BBQ") ) {
                llTemp.setVisibility(View.GONE);
                llTempText.setVisibility(View.GONE);
                bbq.setVisibility(View.VISIBLE);
                pb.setVisibility(View.INVISIBLE);
                status.setVisibility(View.GONE);
                switchNoConnect(false);
                setBBQ(currValue, true);
                sharedata = getSharedPreferences("setting", MODE_PRIVATE);
                if (sharedata.getString("corf", "f").equals("f"))// 开启 F
                {
                    // In Fahrenheit the stored numbers are shown directly, with bbqMin showing
                    // field 4, the lower bound, and bbqMax showing field 7, the upper bound. In
                    // Celsius both pass through Tools.FtoC.
                    bbqMin.setText(tempnum);
                    bbqMax.setText(tempMin);
                    info.setBBQMinTemp(tempMin);
                } else// 开启 c
                {
                    bbqMin.setText(Tools.FtoC(Integer.parseInt(tempnum)) + "");
                    bbqMax.setText(Tools.FtoC(Integer.parseInt(tempMin)) + "");
                    info.setBBQMinTemp(Tools.FtoC(Integer.parseInt(tempMin)) + "");
                }
                // For BBQ the probe's target becomes the upper bound and its min the lower bound,
                // replacing the field 4 value assigned above.
                if (currValue == 1) {
                    porbe1TempMax = tempMin;
                    porbe1TempMin = tempnum;
                } else if (currValue == 2) {
                    porbe2TempMax = tempMin;
                    porbe2TempMin = tempnum;
                } else if (currValue == 3) {
                    porbe3TempMax = tempMin;
                    porbe3TempMin = tempnum;
                } else if (currValue == 4) {
                    porbe4TempMax = tempMin;
                    porbe4TempMin = tempnum;
                }
            } else {
                llTemp.setVisibility(View.VISIBLE);
                llTempText.setVisibility(View.VISIBLE);
                bbq.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
                setBBQ(currValue, false);
            }
        } else {
            llTemp.setVisibility(View.VISIBLE);
            llTempText.setVisibility(View.VISIBLE);
            bbq.setVisibility(View.GONE);
            foodPics.setImageResource(R.drawable.beff);
            status.setText(getResources().getString(R.string.welldone));
            foodText.setText(getResources().getString(R.string.beef));
            setTemp.setText(getMaxTempValue("160"));
            pb.setVisibility(View.VISIBLE);
        }
        // Runs after either branch, so without discovered services the view is greyed whatever the
        // record holds.
        if (helper.getConnectStatus() != 0) {
            switchNoConnect(true);
            setPorbeNull("0");
            setNoConnectPb();
        }
    }

    /**
     * Relabels the minus/zero key to match what it will type next: "0" once the buffer has any
     * character, "-" while it is empty.
     */
    private void jianHao(String result, Button jian) {
        if (result.length() > 0) {
            jian.setText("0");
        } else {
            jian.setText("-");
        }

    }

    // Receiver 蓝牙广播
    private BroadcastReceiver hGattUpdateReceiver = new BroadcastReceiver() {
        // Handles the four actions from makeGattUpdateIntentFilter on the main thread. Connect
        // only sets status 2. Disconnect marks every probe unavailable and hands reconnection to
        // the helper. Discovery sets status 0, requests readings, enables notifications, pushes
        // limits and starts polling, and each data intent updates one value.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.hsyd.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(TAG, "CONNECTED");
                helper.setStatus(2);
            } else if ("com.hsyd.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // The off toast appears only when the link had reached the discovered state; a
                // failed attempt at status 2 or -1 stays silent.
                if (helper.getConnectStatus() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.BluetoothStateOff,
                            Toast.LENGTH_SHORT).show();
                }
                setPorbeNull("0");
                Log.i(TAG, "DISCONNECTED");
                switchNoConnect(true);
                // Setting every probe to "1" makes sw and the selector treat them as unavailable
                // until new status bits arrive.
                porbe1 = "1";
                porbe2 = "1";
                porbe3 = "1";
                porbe4 = "1";
                // Polling stops so GetC1Task does not request reads on a dropped link; a new task
                // is scheduled after the next discovery.
                if (c1Task != null) {
                    c1Task.cancel();
                    c1Task = null;
                }
                if (hService != null) {
                    hService.disconnect();
                }
                helper.setStatus(-1);
                // Reconnection is left to the helper; this class acts again only when the helper
                // calls connect.
                helper.checkReconnect(300);
            } else if ("com.hsyd.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                helper.setStatus(0);
                switchNoConnect(false);
                // Only the selected probe's selector is restored, and only if a status has already
                // been seen for it.
                if (currValue == 1 && !porbe1.equals("-1")) {
                    setPorbeNull("5");
                } else if (currValue == 2 && !porbe2.equals("-1")) {
                    setPorbeNull("5");
                } else if (currValue == 3 && !porbe3.equals("-1")) {
                    setPorbeNull("5");
                } else if (currValue == 4 && !porbe4.equals("-1")) {
                    setPorbeNull("5");
                }
                connectNum = 0;
                // Reads of the probe-state, probe 1 and probe 2 characteristics are requested
                // first; displayGattServices then enables notifications and requests reads for all
                // of them.
                getUUIDValue(temp_s1, temp_porbe_notiy_c);
                getUUIDValue(temp_s1, temp_c1);
                getUUIDValue(temp_s1, temp_c2);
                displayGattServices(hService.getSupportedGattServices());
                // The limit push waits 2.5 s on its own thread, and sentFirstTempToDevice sleeps
                // 500 ms per probe, so neither may run on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2500);
                            sentFirstTempToDevice();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // Polling starts after the same 2.5 s and repeats every 5 s on the daemon timer,
                // with one missing value requested per run.
                c1Task = new GetC1Task();
                timer.schedule(c1Task, 2500, 5000);
            } else if ("com.hsyd.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                try {
                    // Only the first extra present is handled, in this order: probes 1 to 4,
                    // battery, probe state, version. Any parse error is caught below and the
                    // intent is ignored.
                    if (intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_1") != null) {
                        String data = intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_1");
                        data = getTemp(data);
                        // 温度警告
                        tempAlarm1(data);
                        // C1Value is replaced only after tempAlarm1, which compares the new
                        // reading with this previous one to detect a crossing; swapping the two
                        // steps would hide every crossing.
                        C1Value = data;
                        app.setProbeTemp1(C1Value);
                        // sw redraws the selected probe first; setPb then recolours it using the
                        // stored target and lower bound.
                        sw();
                        setPb(1, getMaxTempValue(C1Value), porbe1TempMax,
                                porbe1TempMin);
                    } else if (intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_2") != null) {
                        String data = intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_2");
                        data = getTemp(data);
                        // 温度警告
                        tempAlarm2(data);
                        // Probe 2 follows the same order as probe 1: alarm check, store, session
                        // update, redraw.
                        C2Value = data;
                        app.setProbeTemp2(C2Value);
                        sw();
                        setPb(2, getMaxTempValue(C2Value), porbe2TempMax,
                                porbe2TempMin);
                    } else if (intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_3") != null) {
                        String data = intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_3");
                        data = getTemp(data);
                        // 温度警告
                        tempAlarm3(data);
                        // Probe 3 follows the same order, so tempAlarm3 still sees the previous
                        // C3Value.
                        C3Value = data;
                        app.setProbeTemp3(C3Value);
                        sw();
                        setPb(3, getMaxTempValue(C3Value), porbe3TempMax,
                                porbe3TempMin);
                    } else if (intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_4") != null) {
                        String data = intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_4");
                        data = getTemp(data);
                        // 温度警告
                        tempAlarm4(data);
                        // Probe 4 follows the same order, so tempAlarm4 still sees the previous
                        // C4Value.
                        C4Value = data;
                        app.setProbeTemp4(C4Value);
                        sw();
                        setPb(4, getMaxTempValue(C4Value), porbe4TempMax,
                                porbe4TempMin);
                    } else if (intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_BATTERY") != null) {
                        String data = intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_BATTERY");
                        if (data != null) {
                            // The battery extra is parsed as one hex number. Example: "5A" gives
                            // 90, and once it is not 0 GetC1Task stops asking for the battery.
                            int level = Integer.parseInt(data.trim(), 16);
                            app.setBattery(level);
                        }
                    } else if (intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_PORBE") != null) {
                        String presence = intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_PORBE");
                        if (presence != null) {
                            // Only the first byte is used; it is turned into a bit string and
                            // handed to getPorbeIsIn.
                            String statusByte = presence.trim().substring(0, 2);
                            String bits = Tools.hexString2binaryString(statusByte);
                            getPorbeIsIn(bits);
                        }
                    } else if (intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_VERSION") != null) {
                        String version = intent.getStringExtra("com.dorvatro.bluetooth.le.EXTRA_DATA_VERSION");
                        if (version != null && !"".equals(version)) {
                            // Each space-separated hex byte becomes one character, and the text is
                            // split on "-". Example: "31 2E 30 2D 32" reads "1.0-2", giving
                            // firmware "1.0" and Bluetooth "2". Unless there is exactly one "-",
                            // nothing is stored.
                            String[] parts = version.trim().split(" ");
                            StringBuffer text = new StringBuffer("");
                            for (int i = 0; i < parts.length; i++) {
                                char ch = (char) Integer.parseInt(parts[i], 16);
                                text.append(ch);
                            }
                            parts = text.toString().split("-");
                            if (parts.length == 2) {
                                app.setFirmwareVersion(parts[0]);
                                app.setBluetoothVersion(parts[1]);
                            }
                        }
                    }
                }
                catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
    };

    /**
     * Applies the first four characters of the status bit string: the last of them belongs to
     * probe 1 and the first to probe 4. A probe whose bit has just turned to "1" from another
     * state raises one AlertNoSound naming it, and only probes 1 and 2 are checked for this.
     * Example: "0010" with probe 2 at "0" sets probe 2 to "1" and shows Probehead followed by "2";
     * if probes 1 and 2 both change, the text ends in "1/2". Shorter strings are ignored.
     */
    private void getPorbeIsIn(String msg) {
        if (msg.length() >= 4) {
            String s = msg.substring(0, 4);
            String porbe1Temp = s.substring(s.length() - 1, s.length());
            String porbe2Temp = s.substring(2, 3);
            String porbe3Temp = s.substring(1, 2);
            String porbe4Temp = s.substring(0, 1);
            StringBuffer content = new StringBuffer("");
            String head = getResources().getString(R.string.Probehead);
            List<String> who = new ArrayList<String>();
            // 警报
            if (porbe1Temp.equals("1") && !porbe1Temp.equals(porbe1)) {
                who.add("1");
            }
            if (porbe2Temp.equals("1") && !porbe2Temp.equals(porbe2)) {
                who.add("2");
            }
            if (who.size() > 0) {
                for (int i = 0; i < who.size(); i++) {
                    if (i == 0) {
                        content.append(who.get(i));
                    } else {
                        content.append("/" + who.get(i));
                    }
                }
                head = head + content.toString();
                Intent porbeIntent = new Intent(this, AlertNoSound.class);
                porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                porbeIntent.putExtra("title", "Probe");
                porbeIntent.putExtra("content", head);
                startActivity(porbeIntent);
            }
            // sw runs before the new states are stored, so this redraw uses the previous states;
            // the next reading or selection picks up the new ones.
            sw();
            porbe1 = porbe1Temp;
            porbe2 = porbe2Temp;
            porbe3 = porbe3Temp;
            porbe4 = porbe4Temp;
        }
    }

    // c1定期执行任务
    class GetC1Task extends TimerTask {
        /**
         * Each run requests at most one value, the first one still missing in this order: battery
         * while it is 0, version while it is null, then the probe 1 and probe 2 readings while
         * they are "0". Once all are known the task does nothing. It runs on the timer thread and
         * only issues read requests.
         */
        @Override
        public void run() {
            try {
                if (app.getBattery() == 0) {
                    getUUIDValue(temp_sbattery, temp_cbattery);
                    Log.i(TAG, "task getBattery");
                } else if (app.getBluetoothVersion() == null) {
                    getUUIDValue(HRServices.TEMP_TSERVICE, HRServices.VERSION);
                    Log.i(TAG, "task Version");
                } else if (C1Value.equals("0")) {
                    getUUIDValue(temp_s1, temp_c1);
                    Log.i(TAG, "task C1Value");
                } else if (C2Value.equals("0")) {
                    getUUIDValue(temp_s1, temp_c2);
                    Log.i(TAG, "task C2Value");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 取得当前sw状态-数据
    private void sw() {
        // Redraws the big number and progress bar for the selected probe from its stored reading,
        // or greys the probe when its state is "1" or "-1". Unlike the selector listener, it does
        // not check the connection status.
        switch (currValue) {
            case 1:
                if (!porbe1.equals("1") && !porbe1.equals("-1")) {
                    temperature.setText(getMaxTempValue(C1Value));
                    temperatureBBQ.setText(getMaxTempValue(C1Value));
                    setPorbeNull("5");
                    switchNoConnect(false);
                    setProgressBarValue(C1Value, porbe1TempMax);
                } else {
                    setPorbeNull("1");
                    switchNoConnect(true);
                }
                break;
            case 2:
                if (!porbe2.equals("1") && !porbe2.equals("-1")) {
                    temperature.setText(getMaxTempValue(C2Value));
                    temperatureBBQ.setText(getMaxTempValue(C2Value));
                    setPorbeNull("5");
                    switchNoConnect(false);
                    setProgressBarValue(C2Value, porbe2TempMax);
                } else {
                    setPorbeNull("2");
                    switchNoConnect(true);
                }
                break;
            case 3:
                if (!porbe3.equals("1") && !porbe3.equals("-1")) {
                    temperature.setText(getMaxTempValue(C3Value));
                    temperatureBBQ.setText(getMaxTempValue(C3Value));
                    setPorbeNull("5");
                    switchNoConnect(false);
                    setProgressBarValue(C3Value, porbe3TempMax);
                } else {
                    setPorbeNull("3");
                    switchNoConnect(true);
                }
                break;
            case 4:
                if (!porbe4.equals("1") && !porbe4.equals("-1")) {
                    temperature.setText(getMaxTempValue(C4Value));
                    temperatureBBQ.setText(getMaxTempValue(C4Value));
                    setPorbeNull("5");
                    switchNoConnect(false);
                    setProgressBarValue(C4Value, porbe4TempMax);
                } else {
                    setPorbeNull("4");
                    switchNoConnect(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the reading over the target as a percentage, both in the display unit. Example: a
     * reading of 120 and a target of 160 give 75.
     */
    private void setProgressBarValue(String value, String max) {
        Double temps = Double.valueOf(getMaxTempValue(value));
        Double maxs = Double.valueOf(getMaxTempValue(max));
        Double result = temps / maxs * 100;
        pb.setProgress(result.intValue());
        pb.setMax(100);
    }

    // 算出是否达到用户的设定温度
    private void isTimeUp() {
        // Shows the "foodok" Alert for each probe whose reading has reached its target and has not
        // alerted yet, skipping probes in state "1", and rearms a probe once its reading drops
        // below the target. In Celsius the targets are converted like the readings, so both sides
        // share a unit. Example: target 160 and reading 161 alert once, and a later 159 rearms.
        String porbe1TempMaxV = porbe1TempMax;
        String porbe2TempMaxV = porbe2TempMax;
        String porbe3TempMaxV = porbe3TempMax;
        String porbe4TempMaxV = porbe4TempMax;
        String porbe1TempMinV = porbe1TempMin;
        String porbe2TempMinV = porbe2TempMin;
        String porbe3TempMinV = porbe3TempMin;
        String porbe4TempMinV = porbe4TempMin;
        if (!app.isF()) {
            porbe1TempMaxV = getMaxTempValue(porbe1TempMaxV);
            porbe2TempMaxV = getMaxTempValue(porbe2TempMaxV);
            porbe3TempMaxV = getMaxTempValue(porbe3TempMaxV);
            porbe4TempMaxV = getMaxTempValue(porbe4TempMaxV);
            porbe1TempMinV = getMaxTempValue(porbe1TempMinV);
            porbe2TempMinV = getMaxTempValue(porbe2TempMinV);
            porbe3TempMinV = getMaxTempValue(porbe3TempMinV);
            porbe4TempMinV = getMaxTempValue(porbe4TempMinV);
        }
        if (Integer.parseInt(getMaxTempValue(C1Value)) >= Integer.parseInt(porbe1TempMaxV)
                && !isSent1
                && !porbe1.equals("1")) {
            Intent porbeIntent = new Intent(this, Alert.class);
            porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            porbeIntent.putExtra("title", "Probe1");
            porbeIntent.putExtra("content", "foodok");
            startActivity(porbeIntent);
            isSent1 = true;
            Log.i(TAG, "C1Value:" + C1Value + " porbe1TempMax:" + porbe1TempMax
                    + " isSent1:" + isSent1);
        }
        if (Integer.parseInt(getMaxTempValue(C1Value)) < Integer.parseInt(porbe1TempMaxV)) {
            isSent1 = false;
        }

        if (Integer.parseInt(getMaxTempValue(C2Value)) >= Integer.parseInt(porbe2TempMaxV)
                && !isSent2
                && !porbe2.equals("1")) {
            Intent porbeIntent = new Intent(this, Alert.class);
            porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            porbeIntent.putExtra("title", "Probe2");
            porbeIntent.putExtra("content", "foodok");
            startActivity(porbeIntent);
            isSent2 = true;
        }
        if (Integer.parseInt(getMaxTempValue(C2Value)) < Integer.parseInt(porbe2TempMaxV)) {
            isSent2 = false;
        }
        if (Integer.parseInt(getMaxTempValue(C3Value)) >= Integer.parseInt(porbe3TempMaxV)
                && !isSent3
                && !porbe3.equals("1")) {
            Intent porbeIntent = new Intent(this, Alert.class);
            porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            porbeIntent.putExtra("title", "Probe3");
            porbeIntent.putExtra("content", "foodok");
            startActivity(porbeIntent);
            isSent3 = true;
        }
        if (Integer.parseInt(getMaxTempValue(C3Value)) < Integer.parseInt(porbe3TempMaxV)) {
            isSent3 = false;
        }
        if (Integer.parseInt(getMaxTempValue(C4Value)) >= Integer.parseInt(porbe4TempMaxV)
                && !isSent4
                && !porbe4.equals("1")) {
            Intent porbeIntent = new Intent(this, Alert.class);
            porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            porbeIntent.putExtra("title", "Probe4");
            porbeIntent.putExtra("content", "foodok");
            startActivity(porbeIntent);
            isSent4 = true;
        }
        if (Integer.parseInt(getMaxTempValue(C4Value)) < Integer.parseInt(porbe4TempMaxV)) {
            isSent4 = false;
        }
    }

    /**
     * Loads the four saved records into the probe target fields and into the session meat entries
     * p1 to p4, so the probe list screen sees current values. Each entry gets the food name, the
     * current reading as its min temp, and its max: field 7 for eight-field records, with field 4
     * as BBQ min, and field 4 otherwise. Only probe 1 also updates its BBQ flag.
     */
    private void initPorbeData() {
        String porbe1Datas = sharedata.getString("p1", null);
        String porbe2Datas = sharedata.getString("p2", null);
        String porbe3Datas = sharedata.getString("p3", null);
        String porbe4Datas = sharedata.getString("p4", null);
        if (porbe1Datas != null) {
            String[] temp = porbe1Datas.split(":");
            String selectes = temp[3];
            String tempnum = temp[4];

            // A non-BBQ record sets probe 1's target before the flag; both branches below set the
            // target again.
            if (!selectes.equals("BBQ")) {
                porbe1TempMax = tempnum;
                setBBQ(1, false);
            } else {
                setBBQ(1, true);
            }
            final Meat info = app.getMeatMap().get("p1");
            info.setFoodName(selectes);
            info.setMinTemp(C1Value);
            if (temp.length == 8) {
                porbe1TempMax = temp[7];
                info.setMaxTemp(temp[7]);
                info.setBBQMinTemp(tempnum);

            } else {
                info.setMaxTemp(tempnum);
                porbe1TempMax = tempnum;
            }
        }
        // Probes 2 to 4 set the target first and do not touch their BBQ flags.
        if (porbe2Datas != null) {
            String[] temp = porbe2Datas.split(":");
            String selecte = temp[3];
            String tempnum = temp[4];
            porbe2TempMax = tempnum;
            final Meat info = app.getMeatMap().get("p2");
            info.setFoodName(selecte);
            info.setMinTemp(C2Value);
            if (temp.length == 8) {
                porbe2TempMax = temp[7];
                info.setMaxTemp(temp[7]);
                info.setBBQMinTemp(tempnum);
            } else {
                info.setMaxTemp(tempnum);
                porbe2TempMax = tempnum;
            }
        }
        if (porbe3Datas != null) {
            String[] temp = porbe3Datas.split(":");
            String selecte = temp[3];
            String tempnum = temp[4];
            porbe3TempMax = tempnum;
            final Meat info = app.getMeatMap().get("p3");
            info.setFoodName(selecte);
            info.setMinTemp(C3Value);
            if (temp.length == 8) {
                porbe3TempMax = temp[7];
                info.setMaxTemp(temp[7]);
                info.setBBQMinTemp(tempnum);
            } else {
                info.setMaxTemp(tempnum);
                porbe3TempMax = tempnum;
            }
        }
        if (porbe4Datas != null) {
            String[] temp = porbe4Datas.split(":");
            String selecte = temp[3];
            String tempnum = temp[4];
            porbe4TempMax = tempnum;
            final Meat info = app.getMeatMap().get("p4");
            info.setFoodName(selecte);
            info.setMinTemp(C4Value);
            if (temp.length == 8) {
                porbe4TempMax = temp[7];
                info.setMaxTemp(temp[7]);
                info.setBBQMinTemp(tempnum);
            } else {
                info.setMaxTemp(tempnum);
                porbe4TempMax = tempnum;
            }
        }

    }

    /**
     * Redraws the frame colour and progress for probe p, where temp is the reading in the display
     * unit. A selected probe in BBQ mode compares temp with max and min as given: red at or beyond
     * either bound, green between, and the method returns. Otherwise, only for the selected probe
     * and a reading other than "0", progress is the reading over the converted target, and the
     * colour depends on the gap that is left.
     */
    private void setPb(int p, String temp, String max, String min) {
        // Both strings must be numeric; callers pass "0" when there is no reading.
        Double temps = Double.valueOf(temp);
        Double maxs = Double.valueOf(max);
        switch (p) {
            case 1:
                if (isBBQ1 && currValue == 1) {
                    Double mins = null;
                    if (min != null) {
                        mins = Double.valueOf(min);
                    }
                    if (temps >= maxs) {
                        kuan.setImageResource(R.drawable.bg_photo_red);
                        return;
                    } else if (temps <= mins) {
                        kuan.setImageResource(R.drawable.bg_photo_red);
                        return;
                    } else {
                        kuan.setImageResource(R.drawable.bg_photo_green);
                        return;
                    }
                }
                break;
            case 2:
                if (isBBQ2 && currValue == 2) {
                    Double mins = null;
                    if (min != null) {
                        mins = Double.valueOf(min);
                    }
                    if (temps >= maxs) {
                        kuan.setImageResource(R.drawable.bg_photo_red);
                        return;
                    } else if (temps <= mins) {
                        kuan.setImageResource(R.drawable.bg_photo_red);
                        return;
                    } else {
                        kuan.setImageResource(R.drawable.bg_photo_green);
                        return;
                    }
                }
                break;
            case 3:
                if (isBBQ3 && currValue == 3) {
                    Double mins = null;
                    if (min != null) {
                        mins = Double.valueOf(min);
                    }
                    if (temps >= maxs) {
                        kuan.setImageResource(R.drawable.bg_photo_red);
                        return;
                    } else if (temps <= mins) {
                        kuan.setImageResource(R.drawable.bg_photo_red);
                        return;
                    } else {
                        kuan.setImageResource(R.drawable.bg_photo_green);
                        return;
                    }
                }

                break;
            case 4:
                if (isBBQ4 && currValue == 4) {
                    Double mins = null;
                    if (min != null) {
                        mins = Double.valueOf(min);
                    }
                    if (temps >= maxs) {
                        kuan.setImageResource(R.drawable.bg_photo_red);
                        return;
                    } else if (temps <= mins) {
                        kuan.setImageResource(R.drawable.bg_photo_red);
                        return;
                    } else {
                        kuan.setImageResource(R.drawable.bg_photo_green);
                        return;
                    }
                }
                break;
            default:
                break;
        }
        // The target is converted to the display unit here, so non-BBQ callers pass the stored
        // number.
        maxs = Double.valueOf(getMaxTempValue(max));
        Double result = temps / maxs * 100;
        if (p == currValue) {
            if (!temp.equals("0")) {
                pb.setProgress(result.intValue());
                pb.setMax(100);
                // At 100 percent or more the frame turns red. The gap checks below then match no
                // band because the gap is zero or negative, so red stays.
                if (result.intValue() >= 100) {
                    kuan.setImageResource(R.drawable.bg_photo_red);
                    pb.setProgressDrawable(getResources().getDrawable(
                            R.drawable.alarmprogressbarred));
                }
                sharedata = getSharedPreferences("setting", MODE_PRIVATE);
                if (sharedata.getString("corf", "f").equals("f"))// 开启 F
                {
                    // Fahrenheit bands by degrees left to the target: up to 5 is orange, over 5 up
                    // to 15 is yellow, over 15 is green. Example: target 160 and reading 150 leave
                    // a gap of 10, which is yellow, with progress 93.
                    if ((maxs - temps) <= 5 && (maxs - temps) > 0) {
                        kuan.setImageResource(R.drawable.bg_photo_orange);
                        pb.setProgressDrawable(getResources().getDrawable(
                                R.drawable.alarmprogressbarorange));
                    }

                    if ((maxs - temps) <= 15 && (maxs - temps) > 5) {
                        kuan.setImageResource(R.drawable.bg_photo_yellow);
                        pb.setProgressDrawable(getResources().getDrawable(
                                R.drawable.alarmprogressbaryellow));
                    }

                    if ((maxs - temps) > 15) {
                        kuan.setImageResource(R.drawable.bg_photo_green);
                        pb.setProgressDrawable(getResources().getDrawable(
                                R.drawable.alarmprogressbargreen));
                    }
                } else// 开启 c
                {
                    // Celsius uses narrower bands: up to 2.5 is orange, over 2.5 up to 8 is
                    // yellow, over 8 is green. Example: target 71 and reading 65 leave a gap of 6,
                    // which is yellow.
                    if ((maxs - temps) <= 2.5 && (maxs - temps) > 0) {
                        kuan.setImageResource(R.drawable.bg_photo_orange);
                        pb.setProgressDrawable(getResources().getDrawable(
                                R.drawable.alarmprogressbarorange));
                    }

                    if ((maxs - temps) <= 8 && (maxs - temps) > 2.5) {
                        kuan.setImageResource(R.drawable.bg_photo_yellow);
                        pb.setProgressDrawable(getResources().getDrawable(
                                R.drawable.alarmprogressbaryellow));
                    }
                    if ((maxs - temps) > 8) {
                        kuan.setImageResource(R.drawable.bg_photo_green);
                        pb.setProgressDrawable(getResources().getDrawable(
                                R.drawable.alarmprogressbargreen));
                    }
                }
            }
        }
    }

    /**
     * Second step of the BBQ range entry. The high parameter carries the first value typed, the
     * high temperature. The value typed here is the low bound and must end up strictly below it.
     */
    private void showLowTempDialog(final Dialog highDialog, final String high) {
        // Closes the high dialog first, then opens a fresh keypad whose enter key validates the
        // low value, stores the BBQ record with both bounds and pushes the limits.
        highDialog.dismiss();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custtempdialog);
        dialog.show();
        final TextView custtemp = (TextView) dialog.findViewById(R.id.custtemp);

        custtemp.setText(R.string.lowtemp);
        final TextView unite = (TextView) dialog.findViewById(R.id.unite);
        sharedata = getSharedPreferences("setting", MODE_PRIVATE);
        String type = sharedata.getString("corf", "f");
        if (type.equals("f")) {
            unite.setText("°F");
        } else {
            unite.setText("°C");
        }
        // The shared buffer is cleared so the high value typed before does not prefix the low one;
        // high keeps its own copy.
        temp = "";
        final TextView result = (TextView) dialog.findViewById(R.id.result);
        final Button jian = (Button) dialog.findViewById(R.id.jian);
        // The same minus/zero key as in the other keypads, working on the cleared buffer.
        jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temp.length() >= 1) {
                    temp += "0";
                    result.setText(temp);
                } else {
                    jian.setText("0");
                    temp = "-";
                    result.setText("-");
                }
            }
        });
        Button v9 = (Button) dialog.findViewById(R.id.v9);
        v9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp += "9";
                result.setText(temp);
                jianHao(temp, jian);
            }
        });
        Button v8 = (Button) dialog.findViewById(R.id.v8);
        v8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp += "8";
                result.setText(temp);
                jianHao(temp, jian);
            }
        });
        Button v7 = (Button) dialog.findViewById(R.id.v7);
        v7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp += "7";
                result.setText(temp);
                jianHao(temp, jian);
            }
        });
        Button v6 = (Button) dialog.findViewById(R.id.v6);
        v6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp += "6";
                result.setText(temp);
                jianHao(temp, jian);
            }
        });
        Button v5 = (Button) dialog.findViewById(R.id.v5);
        v5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp += "5";
                result.setText(temp);
                jianHao(temp, jian);
            }
        });
        Button v4 = (Button) dialog.findViewById(R.id.v4);
        v4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp += "4";
                result.setText(temp);
                jianHao(temp, jian);
            }
        });
        Button v3 = (Button) dialog.findViewById(R.id.v3);
        v3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp += "3";
                result.setText(temp);
                jianHao(temp, jian);
            }
        });
        Button v2 = (Button) dialog.findViewById(R.id.v2);
        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp += "2";
                result.setText(temp);
                jianHao(temp, jian);
            }
        });
        Button v1 = (Button) dialog.findViewById(R.id.v1);
        v1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp += "1";
                result.setText(temp);
                jianHao(temp, jian);
            }
        });
        Button del = (Button) dialog.findViewById(R.id.del);
        // Backspace follows the same three-character trim as in the other keypads.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = temp.length();
                if (num > 3) {
                    temp = temp.substring(0, 3);
                }
                num = temp.length();
                if (num > 1) {
                    temp = temp.substring(0, num - 1);
                    result.setText(temp);
                } else {
                    result.setText("");
                    jian.setText("-");
                    temp = "";
                }
            }
        });
        final Button ent = (Button) dialog.findViewById(R.id.ent);
        ent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty low entry is ignored and the dialog stays open; a lone "-" is ignored
                // the same way.
                int num = temp.length();
                if (num == 0) {
                    return;
                }
                if (num > 3) {
                    temp = temp.substring(0, 3);
                }
                if (temp.equals("-")) {
                    return;
                }
                int tempNum = Integer.parseInt(temp);
                String highValue = high;

                // The high value is cut to three characters like the typed one. Example in
                // Fahrenheit: high "275" with low "275" shows noequals, and low "300" shows nobig.
                if (highValue.length() > 3) {
                    highValue = highValue.substring(0, 3);
                }
                if (tempNum == Integer.parseInt(highValue)) {
                    Toast.makeText(Main.this, R.string.noequals, Toast.LENGTH_LONG).show();
                    return;
                }
                sharedata = getSharedPreferences("setting", MODE_PRIVATE);
                String type = sharedata.getString("corf", "f");
                if (type.equals("f")) {

                    // Inclusive ranges for the low bound: -4 to 570 in Fahrenheit and -20 to 299
                    // in Celsius.
                    if (tempNum > 570 || tempNum < -4) {// 开启华氏度
                        Toast.makeText(Main.this, R.string.outcut, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else// 开启 c
                {
                    if (tempNum > 299 || tempNum < -20) {
                        Toast.makeText(Main.this, R.string.outcutc, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (tempNum >= Integer.parseInt(highValue)) {
                    Toast.makeText(Main.this, R.string.nobig, Toast.LENGTH_LONG).show();
                    return;
                }
                Meat meat = foodMap.get(selected);
                app.setProbe0(meat);
                app.setName(meat.getName());
                if (selectPic == 0) {
                    foodPics.setImageResource(R.drawable.beff);
                } else {
                    foodPics.setImageResource(selectPic);
                }
                status.setText("");
                foodText.setText(selected + ":");

                // Both bounds end up stored after conversion: in Celsius the low and high values
                // each go through Tools.CtoF, while the labels show the numbers as typed.
                String highValueF = highValue;
                if (!type.equals("f")) {
                    setTemp.setText(tempNum + "");
                    bbqMin.setText(tempNum + "");
                    tempNum = Tools.CtoF(tempNum);
                    bbqMax.setText(highValue);
                    int highNum = Tools.CtoF(Integer.parseInt(highValue));
                    highValueF = String.valueOf(highNum);
                } else {
                    setTemp.setText(getMaxTempValue(tempNum + ""));
                    bbqMin.setText(getMaxTempValue(tempNum + ""));
                    bbqMax.setText(highValue);
                }
                // Switches to the range layout: the target and progress views are hidden and the
                // BBQ panel is shown.
                llTemp.setVisibility(View.GONE);
                llTempText.setVisibility(View.GONE);
                bbq.setVisibility(View.VISIBLE);
                pb.setVisibility(View.INVISIBLE);

                SharedPreferences.Editor editor = sharedata.edit();
                // BBQ records add an eighth field. Field 4 is the lower bound (this entry) and
                // field 7 is the upper bound (the first entry). Both are in Fahrenheit. loadFood,
                // initPorbeData, tempAlarm1-4 and sentFirstTempToDevice all rely on this position
                // order.
                editor.putString("p" + currValue, currValue
                        + ":" + selectPic + ":" + type_select
                        + ":" + selected
                        + ":" + tempNum + ":" + selectPicNum
                        + ":" + selectTempNum + ":" + highValueF);
                editor.commit();
                // Limits are pushed here whatever the connection status is.
                sentThreadTempToDevice();
                switch (currValue) {
                    case 1:
                        isBBQ1 = true;
                        break;
                    case 2:
                        isBBQ2 = true;
                        break;
                    case 3:
                        isBBQ3 = true;
                        break;
                    case 4:
                        isBBQ4 = true;
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
                // Rearms the target and low alarms of this probe, so the new range can alert.
                setAlreadyAlarm();
                switchNoConnect(false);
            }
        });
    }

    /**
     * Enables notification on one characteristic when the service, GATT and characteristic all
     * exist, logging which piece is missing. It does not check the notify property.
     */
    private void setNotifiy(UUID serviceUUID, UUID charUUID) {
        if (hService == null) {
            Log.e(TAG, "hService is null");
            return;
        }
        BluetoothGatt mGatt = hService.getBluetoothGatt();
        if (mGatt == null) {
            Log.e(TAG, "BluetoothGatt is null");
            return;
        }
        BluetoothGattService gattService = mGatt.getService(serviceUUID);
        if (gattService == null) {
            Log.e(TAG, "gattService: " + serviceUUID + "is null");
        } else {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(charUUID);
            if (characteristic != null) {
                hService.setCharacteristicNotification(characteristic, true);
            }
        }

    }

    /**
     * Handles the activity being brought back with a new intent. An extra "no" such as "p3"
     * selects probe 3: the first character is dropped, the seek bar moves to index 2 and currValue
     * becomes 3. Then the unit labels, target and progress are refreshed for the selected probe,
     * its record is reloaded and readings of probes 1 and 2 are requested.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        getUUIDValue(temp_s1, currTemp);
        Log.i(TAG, "onNewIntent");
        if (intent.getExtras() != null && intent.getExtras().getString("no") != null) {
            String temp = intent.getExtras().getString("no");
            // Any value containing "p" loses its first character, so the value must be p followed
            // by a number from 1 to 4.
            if (temp.contains("p")) {
                temp = temp.substring(1, temp.length());
                psbHorizontal.setPosition(Integer.parseInt(temp) - 1);
                currValue = Integer.parseInt(temp);
            }
        }
        sharedata = getSharedPreferences("setting", MODE_PRIVATE);
        if (sharedata.getString("corf", "f").equals("f"))// 开启 F
        {
            app.setF(true);
            temp_f.setText("°F");
            bbqtemp_f.setText("°F");
            if (currValue == 1) {
                setTemp.setText(getMaxTempValue(porbe1TempMax));
                setPb(1, getMaxTempValue(C1Value), porbe1TempMax,
                        getMaxTempValue(porbe1TempMin));
            } else if (currValue == 2) {
                setTemp.setText(getMaxTempValue(porbe2TempMax));
                setPb(2, getMaxTempValue(C2Value), porbe2TempMax,
                        getMaxTempValue(porbe2TempMin));
            } else if (currValue == 3) {
                setTemp.setText(getMaxTempValue(porbe3TempMax));
                setPb(3, getMaxTempValue(C3Value), porbe3TempMax,
                        getMaxTempValue(porbe3TempMin));
            } else if (currValue == 4) {
                setTemp.setText(getMaxTempValue(porbe4TempMax));
                setPb(4, getMaxTempValue(C4Value), porbe4TempMax,
                        getMaxTempValue(porbe4TempMin));
            }
        } else// 开启 c
        {
            // The Celsius branch differs only in the unit flag and labels; the conversion itself
            // happens in getMaxTempValue and setPb.
            app.setF(false);
            temp_f.setText("°C");
            bbqtemp_f.setText("°C");
            if (currValue == 1) {
                setTemp.setText(getMaxTempValue(porbe1TempMax));
                setPb(1, getMaxTempValue(C1Value), porbe1TempMax,
                        getMaxTempValue(porbe1TempMin));
            } else if (currValue == 2) {
                setTemp.setText(getMaxTempValue(porbe2TempMax));
                setPb(2, getMaxTempValue(C2Value), porbe2TempMax,
                        getMaxTempValue(porbe2TempMin));
            } else if (currValue == 3) {
                setTemp.setText(getMaxTempValue(porbe3TempMax));
                setPb(3, getMaxTempValue(C3Value), porbe3TempMax,
                        getMaxTempValue(porbe3TempMin));
            } else if (currValue == 4) {
                setTemp.setText(getMaxTempValue(porbe4TempMax));
                setPb(4, getMaxTempValue(C4Value), porbe4TempMax,
                        getMaxTempValue(porbe4TempMin));
            }
        }
        loadFood();
        getTempByThread();
        super.onNewIntent(intent);
    }

    /**
     * Rebuilds the selector adapter to mark probes without a reading: "0" greys both positions,
     * "1" the first, "2" the second, and "3" or "4" neither. Those five codes also grey the frame
     * and clear the bar through setNoConnectPb, while "5" and any other string only restore the
     * normal drawables.
     */
    private void setPorbeNull(String num) {
        if (num.equals("0")) {
            adapter = new SimplePhasedAdapter(getResources(), new int[] {
                    R.drawable.p1_selector_no, R.drawable.p2_selector_no
            });
            psbHorizontal.setAdapter(adapter);
            psbHorizontal.flash();
            setNoConnectPb();
        } else if (num.equals("1")) {
            adapter = new SimplePhasedAdapter(getResources(), new int[] {
                    R.drawable.p1_selector_no, R.drawable.p2_selector
            });
            psbHorizontal.setAdapter(adapter);
            psbHorizontal.flash();
            setNoConnectPb();
        } else if (num.equals("2")) {
            adapter = new SimplePhasedAdapter(getResources(), new int[] {
                    R.drawable.p1_selector, R.drawable.p2_selector_no
            });
            psbHorizontal.setAdapter(adapter);
            psbHorizontal.flash();
            setNoConnectPb();
        } else if (num.equals("3")) {
            adapter = new SimplePhasedAdapter(getResources(), new int[] {
                    R.drawable.p1_selector, R.drawable.p2_selector
            });
            psbHorizontal.setAdapter(adapter);
            psbHorizontal.flash();
            setNoConnectPb();
        } else if (num.equals("4")) {
            adapter = new SimplePhasedAdapter(getResources(), new int[] {
                    R.drawable.p1_selector, R.drawable.p2_selector
            });
            psbHorizontal.setAdapter(adapter);
            psbHorizontal.flash();
            setNoConnectPb();
        } else {
            adapter = new SimplePhasedAdapter(getResources(), new int[] {
                    R.drawable.p1_selector, R.drawable.p2_selector
            });
            psbHorizontal.setAdapter(adapter);
            psbHorizontal.flash();
        }

    }

    /**
     * Runs the same read-then-notify sequence as one branch of displayGattServices on a single
     * characteristic found by UUID, with a log line for each missing piece.
     */
    private void getNotifiyState(UUID serviceUUID, UUID charUUID) {
        if (hService == null) {
            Log.e(TAG, "hService is null");
            return;
        }
        BluetoothGatt mGatt = hService.getBluetoothGatt();
        if (mGatt == null) {
            Log.e(TAG, "BluetoothGatt is null");
            return;
        }
        BluetoothGattService gattService = mGatt.getService(serviceUUID);
        if (gattService == null) {
            Log.e(TAG, "gattService: " + serviceUUID + "is null");
        } else {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(charUUID);
            if (characteristic == null) {
                Log.e(TAG, "characteristic:" + charUUID + " is null");
                return;
            }
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                if (mNotifyCharacteristic != null) {
                    hService.setCharacteristicNotification(mNotifyCharacteristic, true);
                    mNotifyCharacteristic = null;
                }
                hService.readCharacteristic(characteristic);
            }
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mNotifyCharacteristic = characteristic;
                hService.setCharacteristicNotification(characteristic, true);
            }
        }
    }

    /**
     * 是否警告过了
     */
    private void setAlreadyAlarm() {
        // Clears the target and low alarm latches of the selected probe so the next crossing
        // alerts again; the BBQ high latch is left as it is.
        switch (currValue) {
            case 1:
                isSent1 = false;
                isMinSent1 = false;
                break;
            case 2:
                isSent2 = false;
                isMinSent2 = false;
                break;
            case 3:
                isSent3 = false;
                isMinSent3 = false;
                break;
            case 4:
                isSent4 = false;
                isMinSent4 = false;
                break;
            default:
                break;
        }
    }

    /**
     * 如果未连网将温度隐藏
     * 
     * @param isNoConnect
     */
    private void switchNoConnect(boolean isNoConnect) {
        // Swaps the two reading views with their not-connected placeholders; true hides the
        // numbers.
        if (isNoConnect) {
            temperature.setVisibility(View.GONE);
            temperatureBBQ.setVisibility(View.GONE);
            tempBBQNoConnected.setVisibility(View.VISIBLE);
            tempNoConnected.setVisibility(View.VISIBLE);
        } else {
            temperature.setVisibility(View.VISIBLE);
            temperatureBBQ.setVisibility(View.VISIBLE);
            tempNoConnected.setVisibility(View.GONE);
            tempBBQNoConnected.setVisibility(View.GONE);
        }
    }

    /**
     * Encodes the limits for the selected probe into four bytes, as sentTempCMD does, and sends
     * them on a new thread to that probe's set-max characteristic. currValue is read when the
     * thread runs, not when the method is called.
     */
    private void sentTempMaxCMD(final String foodName, final String min, final String max) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    switch (currValue) {
                    case 1:
                        byte[] cmd = new byte[4];
                        if (!foodName.equals("BBQ")) {
                            cmd[2] = 0;
                            cmd[3] = 0;
                        } else {
                            String min1 = Integer.toHexString(Integer.parseInt(min) + 54);
                            if (min1 != null && min1.length() > 2) {
                                cmd[2] =
                                        (byte) Integer.parseInt(
                                                min1.substring(min1.length() - 2, min1.length()),
                                                16);
                                cmd[3] = (byte) Integer.parseInt(min1.substring(0, min1.length() - 2), 16);
                            } else {
                                cmd[2] = (byte) Integer.parseInt(min1, 16);
                                cmd[3] = 0;
                            }
                        }
                        String max16 = Integer.toHexString(Integer.parseInt(max) + 54);
                        if (max16 != null && max16.length() > 2) {
                            cmd[0] =
                                    (byte) Integer.parseInt(
                                            max16.substring(max16.length() - 2, max16.length()),
                                            16);
                            cmd[1] = (byte) Integer.parseInt(max16.substring(0, max16.length() - 2), 16);
                        } else {
                            cmd[0] = (byte) Integer.parseInt(max16, 16);
                            cmd[1] = 0;
                        }
                        Log.e(TAG, "TEMP_C1_SETMAX");
                        hService.Ble_Send_Data(cmd, HRServices.TEMP_TSERVICE,
                                HRServices.TEMP_C1_SETMAX);
                        Tools.printHexString(cmd);
                        break;
                    // Probe 2 builds cmd2 the same way and sends it to TEMP_C2_SETMAX.
                    case 2:
                        byte[] cmd2 = new byte[4];
                        if (!foodName.equals("BBQ")) {
                            cmd2[2] = 0;
                            cmd2[3] = 0;
                        } else {
                            String min1 = Integer.toHexString(Integer.parseInt(min) + 54);
                            if (min1 != null && min1.length() > 2) {
                                cmd2[2] =
                                        (byte) Integer.parseInt(
                                                min1.substring(min1.length() - 2, min1.length()),
                                                16);
                                cmd2[3] = (byte) Integer.parseInt(min1.substring(0, min1.length() - 2), 16);
                            } else {
                                cmd2[2] = (byte) Integer.parseInt(min1, 16);
                                cmd2[3] = 0;
                            }
                        }
                        String max12 = Integer.toHexString(Integer.parseInt(max) + 54);
                        if (max12 != null && max12.length() > 2) {
                            cmd2[0] =
                                    (byte) Integer.parseInt(
                                            max12.substring(max12.length() - 2, max12.length()),
                                            16);
                            cmd2[1] = (byte) Integer.parseInt(max12.substring(0, max12.length() - 2), 16);
                        } else {
                            cmd2[0] = (byte) Integer.parseInt(max12, 16);
                            cmd2[1] = 0;
                        }
                        Log.e(TAG, "TEMP_C2_SETMAX");
                        hService.Ble_Send_Data(cmd2, HRServices.TEMP_TSERVICE,
                                HRServices.TEMP_C2_SETMAX);
                        break;
                    // Probe 3 builds cmd3 the same way, logs it and sends it to TEMP_C3_SETMAX.
                    case 3:
                        byte[] cmd3 = new byte[4];
                        if (!foodName.equals("BBQ")) {
                            cmd3[2] = 0;
                            cmd3[3] = 0;
                        } else {
                            String min1 = Integer.toHexString(Integer.parseInt(min) + 54);
                            if (min1 != null && min1.length() > 2) {
                                cmd3[2] =
                                        (byte) Integer.parseInt(
                                                min1.substring(min1.length() - 2, min1.length()),
                                                16);
                                cmd3[3] = (byte) Integer.parseInt(min1.substring(0, min1.length() - 2), 16);
                            } else {
                                cmd3[2] = (byte) Integer.parseInt(min1, 16);
                                cmd3[3] = 0;
                            }
                        }
                        String max13 = Integer.toHexString(Integer.parseInt(max) + 54);
                        if (max13 != null && max13.length() > 2) {
                            cmd3[0] =
                                    (byte) Integer.parseInt(
                                            max13.substring(max13.length() - 2, max13.length()),
                                            16);
                            cmd3[1] = (byte) Integer.parseInt(max13.substring(0, max13.length() - 2), 16);
                        } else {
                            cmd3[0] = (byte) Integer.parseInt(max13, 16);
                            cmd3[1] = 0;
                        }
                        Tools.printHexString(cmd3);
                        Log.e(TAG, "TEMP_C3_SETMAX");
                        hService.Ble_Send_Data(cmd3, HRServices.TEMP_TSERVICE,
                                HRServices.TEMP_C3_SETMAX);
                        break;
                    // Probe 4 builds cmd4 the same way, logs it and sends it to TEMP_C4_SETMAX.
                    case 4:
                        byte[] cmd4 = new byte[4];
                        if (!foodName.equals("BBQ")) {
                            cmd4[2] = 0;
                            cmd4[3] = 0;
                        } else {
                            String min1 = Integer.toHexString(Integer.parseInt(min) + 54);
                            if (min1 != null && min1.length() > 2) {
                                cmd4[2] =
                                        (byte) Integer.parseInt(
                                                min1.substring(min1.length() - 2, min1.length()),
                                                16);
                                cmd4[3] = (byte) Integer.parseInt(min1.substring(0, min1.length() - 2), 16);
                            } else {
                                cmd4[2] = (byte) Integer.parseInt(min1, 16);
                                cmd4[3] = 0;
                            }
                        }
                        String max14 = Integer.toHexString(Integer.parseInt(max) + 54);
                        if (max14 != null && max14.length() > 2) {
                            cmd4[0] =
                                    (byte) Integer.parseInt(
                                            max14.substring(max14.length() - 2, max14.length()),
                                            16);
                            cmd4[1] = (byte) Integer.parseInt(max14.substring(0, max14.length() - 2), 16);
                        } else {
                            cmd4[0] = (byte) Integer.parseInt(max14, 16);
                            cmd4[1] = 0;
                        }
                        Tools.printHexString(cmd4);
                        Log.e(TAG, "TEMP_C4_SETMAX");
                        hService.Ble_Send_Data(cmd4, HRServices.TEMP_TSERVICE,
                                HRServices.TEMP_C4_SETMAX);
                        break;
                    default:
                        break;
                    }
                    Log.i(TAG, "sentTempMaxCMD is run");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 温度警报1
     * 
     * @param newData
     */
    private void tempAlarm1(String newData) {
        // Checks probe 1's new reading against its limits before C1Value is replaced, so C1Value
        // here is the previous reading. In Celsius all values are converted first, so comparisons
        // share the display unit. A BBQ record with eight fields, for a probe whose state is not
        // "1", uses range alarms; otherwise a "foodok" alert fires on an upward crossing of the
        // target.
        String porbe1TempMaxV = porbe1TempMax;
        String porbe1TempMinV = porbe1TempMin;
        String C1ValueTemp = C1Value;
        if (!app.isF()) {
            porbe1TempMaxV = getMaxTempValue(porbe1TempMaxV);
            porbe1TempMinV = getMaxTempValue(porbe1TempMinV);
            newData = getMaxTempValue(newData);
            C1ValueTemp = getMaxTempValue(C1ValueTemp);
        }
        final String porbe1Datas = sharedata.getString("p1", null);
        if (porbe1Datas != null) {
            String[] temp = porbe1Datas.split(":");
            // In BBQ mode the fields are overwritten with the record's bounds in the display unit,
            // and setPb then compares against them directly.
            if (temp[3].equals("BBQ") && temp.length == 8 && !porbe1.equals("1"))
            {
                porbe1TempMax = temp[7];
                porbe1TempMax = getMaxTempValue(porbe1TempMax);
                porbe1TempMin = getMaxTempValue(temp[4]);
                // Latches rearm on the far side of each bound: rising to the low bound rearms the
                // low alarm, and falling to the high bound rearms the high alarm.
                if (Integer.parseInt(newData) >= Integer.parseInt(getMaxTempValue(temp[4]))) {
                    isMinSent1 = false;
                }
                if (Integer.parseInt(newData) <= Integer.parseInt(porbe1TempMax)) {
                    isBBQSent1 = false;
                }
                // The low alert needs a downward crossing: the new reading at or below the bound,
                // the previous one above it, and falling. Example: bound 225, previous 230 and new
                // 224 alert; a following 223 does not, since the previous 224 is not above 225.
                if (Integer.parseInt(newData) <= Integer.parseInt(getMaxTempValue(temp[4]))
                        && !isMinSent1
                        && Integer.parseInt(newData) < Integer.parseInt(C1ValueTemp)
                        && Integer.parseInt(getMaxTempValue(temp[4])) < Integer
                                .parseInt(C1ValueTemp)) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe1");
                    porbeIntent.putExtra("content", "low");
                    startActivity(porbeIntent);
                    isMinSent1 = true;
                }
                // The high alert mirrors this upward, and no alert fires while the previous
                // reading is "0", so a first reading never alerts. Example: bound 275, previous
                // 270 and new 276 alert.
                if (Integer.parseInt(newData) >= Integer.parseInt(porbe1TempMax) && !isBBQSent1
                        && Integer.parseInt(newData) > Integer.parseInt(C1ValueTemp)
                        && Integer.parseInt(porbe1TempMax) > Integer.parseInt(C1ValueTemp)
                        && !C1Value.equals("0")) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe1");
                    porbeIntent.putExtra("content", "high");
                    startActivity(porbeIntent);
                    isBBQSent1 = true;
                }
            } else {
                // Target alert: new reading at or above the target, previous one below it and not
                // "0", probe state not "1", and not yet latched. Example: target 160, previous 158
                // and new 161 alert once; a later 159 clears the latch.
                if (Integer.parseInt(newData) >= Integer.parseInt(porbe1TempMaxV) && !isSent1
                        && !porbe1.equals("1") && Integer.parseInt(newData) > Integer
                        .parseInt(C1ValueTemp)
                        && Integer.parseInt(porbe1TempMaxV) > Integer.parseInt(C1ValueTemp)
                        && !C1Value.equals("0")) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe1");
                    porbeIntent.putExtra("content", "foodok");
                    startActivity(porbeIntent);
                    isSent1 = true;
                }
                if (Integer.parseInt(newData) < Integer.parseInt(porbe1TempMaxV)) {
                    isSent1 = false;
                }
                // Outside BBQ mode the lower bound is reset to "0", which setPb then reads.
                porbe1TempMin = "0";
            }
        } else {
            // Without a record the target already held in the field is checked in the same way.
            if (Integer.parseInt(newData) >= Integer.parseInt(porbe1TempMaxV) && !isSent1
                    && !porbe1.equals("1") && Integer.parseInt(newData) > Integer
                    .parseInt(C1ValueTemp)
                    && Integer.parseInt(porbe1TempMaxV) > Integer.parseInt(C1ValueTemp)
                    && !C1Value.equals("0")) {
                Intent porbeIntent = new Intent(this, Alert.class);
                porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                porbeIntent.putExtra("title", "Probe1");
                porbeIntent.putExtra("content", "foodok");
                startActivity(porbeIntent);
                isSent1 = true;
            }
            if (Integer.parseInt(newData) < Integer.parseInt(porbe1TempMaxV)) {
                isSent1 = false;
            }
            porbe1TempMin = "0";
        }
    }

    /**
     * 温度警报2
     * 
     * @param newData
     */
    private void tempAlarm2(String newData) {
        // Same checks as tempAlarm1 for probe 2, using record p2, C2Value and the probe 2 latches;
        // C2Value still holds the previous reading.
        String porbe2TempMaxV = porbe2TempMax;
        String porbe2TempMinV = porbe2TempMin;
        String C2ValueTemp = C2Value;
        if (!app.isF()) {
            porbe2TempMaxV = getMaxTempValue(porbe2TempMaxV);
            porbe2TempMinV = getMaxTempValue(porbe2TempMinV);
            newData = getMaxTempValue(newData);
            C2ValueTemp = getMaxTempValue(C2ValueTemp);
        }
        final String porbe2Datas = sharedata.getString("p2", null);
        if (porbe2Datas != null) {
            String[] temp = porbe2Datas.split(":");
            // A BBQ range applies only to a record with eight fields while probe 2's state is not
            // "1".
            if (temp[3].equals("BBQ") && temp.length == 8 && !porbe2.equals("1"))
            {
                porbe2TempMax = temp[7];
                porbe2TempMax = getMaxTempValue(porbe2TempMax);
                porbe2TempMin = getMaxTempValue(temp[4]);
                if (Integer.parseInt(newData) >= Integer.parseInt(getMaxTempValue(temp[4]))) {
                    isMinSent2 = false;
                }
                if (Integer.parseInt(newData) <= Integer.parseInt(porbe2TempMax)) {
                    isBBQSent2 = false;
                }
                if (Integer.parseInt(newData) <= Integer.parseInt(getMaxTempValue(temp[4]))
                        && !isMinSent2
                        && Integer.parseInt(newData) < Integer.parseInt(C2ValueTemp)
                        && Integer.parseInt(getMaxTempValue(temp[4])) < Integer
                                .parseInt(C2ValueTemp)) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe2");
                    porbeIntent.putExtra("content", "low");
                    startActivity(porbeIntent);
                    isMinSent2 = true;
                }
                if (Integer.parseInt(newData) >= Integer.parseInt(porbe2TempMax) && !isBBQSent2
                        && Integer.parseInt(newData) > Integer.parseInt(C2ValueTemp)
                        && Integer.parseInt(porbe2TempMax) > Integer.parseInt(C2ValueTemp)
                        && !C2Value.equals("0")) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe2");
                    porbeIntent.putExtra("content", "high");
                    startActivity(porbeIntent);
                    isBBQSent2 = true;
                }
            } else {
                if (Integer.parseInt(newData) >= Integer.parseInt(porbe2TempMaxV) && !isSent2
                        && !porbe2.equals("1") && Integer.parseInt(newData) > Integer
                        .parseInt(C2ValueTemp)
                        && Integer.parseInt(porbe2TempMaxV) > Integer.parseInt(C2ValueTemp)
                        && !C2Value.equals("0")) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe2");
                    porbeIntent.putExtra("content", "foodok");
                    startActivity(porbeIntent);
                    isSent2 = true;
                }
                if (Integer.parseInt(newData) < Integer.parseInt(porbe2TempMaxV)) {
                    isSent2 = false;
                }
                porbe2TempMin = "0";
            }
        } else {
            // Without a p2 record the field target is checked in the same way.
            if (Integer.parseInt(newData) >= Integer.parseInt(porbe2TempMaxV) && !isSent2
                    && !porbe2.equals("1") && Integer.parseInt(newData) > Integer
                    .parseInt(C2ValueTemp)
                    && Integer.parseInt(porbe2TempMaxV) > Integer.parseInt(C2ValueTemp)
                    && !C2Value.equals("0")) {
                Intent porbeIntent = new Intent(this, Alert.class);
                porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                porbeIntent.putExtra("title", "Probe2");
                porbeIntent.putExtra("content", "foodok");
                startActivity(porbeIntent);
                isSent2 = true;
            }
            if (Integer.parseInt(newData) < Integer.parseInt(porbe2TempMaxV)) {
                isSent2 = false;
            }
            porbe2TempMin = "0";
        }
    }

    /**
     * 温度警报3
     * 
     * @param newData
     */
    private void tempAlarm3(String newData) {
        // Same checks as tempAlarm1 for probe 3, using record p3, C3Value and the probe 3 latches.
        String porbe3TempMaxV = porbe3TempMax;
        String porbe3TempMinV = porbe3TempMin;
        String C3ValueTemp = C3Value;
        if (!app.isF()) {
            porbe3TempMaxV = getMaxTempValue(porbe3TempMaxV);
            porbe3TempMinV = getMaxTempValue(porbe3TempMinV);
            newData = getMaxTempValue(newData);
            C3ValueTemp = getMaxTempValue(C3ValueTemp);
        }
        final String porbe3Datas = sharedata.getString("p3", null);
        if (porbe3Datas != null) {
            String[] temp = porbe3Datas.split(":");
            // A BBQ range applies only to a record with eight fields while probe 3's state is not
            // "1".
            if (temp[3].equals("BBQ") && temp.length == 8 && !porbe3.equals("1"))
            {
                porbe3TempMax = temp[7];
                porbe3TempMax = getMaxTempValue(porbe3TempMax);
                porbe3TempMin = getMaxTempValue(temp[4]);
                if (Integer.parseInt(newData) >= Integer.parseInt(getMaxTempValue(temp[4]))) {
                    isMinSent3 = false;
                }
                if (Integer.parseInt(newData) <= Integer.parseInt(porbe3TempMax)) {
                    isBBQSent3 = false;
                }
                if (Integer.parseInt(newData) <= Integer.parseInt(getMaxTempValue(temp[4]))
                        && !isMinSent3
                        && Integer.parseInt(newData) < Integer.parseInt(C3ValueTemp)
                        && Integer.parseInt(getMaxTempValue(temp[4])) < Integer
                                .parseInt(C3ValueTemp)) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe3");
                    porbeIntent.putExtra("content", "low");
                    startActivity(porbeIntent);
                    isMinSent3 = true;
                }
                if (Integer.parseInt(newData) >= Integer.parseInt(porbe3TempMax) && !isBBQSent3
                        && Integer.parseInt(newData) > Integer.parseInt(C3ValueTemp)
                        && Integer.parseInt(porbe3TempMax) > Integer.parseInt(C3ValueTemp)
                        && !C3Value.equals("0")) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe3");
                    porbeIntent.putExtra("content", "high");
                    startActivity(porbeIntent);
                    isBBQSent3 = true;
                }
            } else {
                if (Integer.parseInt(newData) >= Integer.parseInt(porbe3TempMaxV) && !isSent3
                        && !porbe3.equals("1") && Integer.parseInt(newData) > Integer
                        .parseInt(C3ValueTemp)
                        && Integer.parseInt(porbe3TempMaxV) > Integer.parseInt(C3ValueTemp)
                        && !C3Value.equals("0")) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe3");
                    porbeIntent.putExtra("content", "foodok");
                    startActivity(porbeIntent);
                    isSent3 = true;
                }
                if (Integer.parseInt(newData) < Integer.parseInt(porbe3TempMaxV)) {
                    isSent3 = false;
                }
                porbe3TempMin = "0";
            }
        } else {
            if (Integer.parseInt(newData) >= Integer.parseInt(porbe3TempMaxV) && !isSent3
                    && !porbe3.equals("1") && Integer.parseInt(newData) > Integer
                    .parseInt(C3ValueTemp)
                    && Integer.parseInt(porbe3TempMaxV) > Integer.parseInt(C3ValueTemp)
                    && !C3Value.equals("0")) {
                Intent porbeIntent = new Intent(this, Alert.class);
                porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                porbeIntent.putExtra("title", "Probe3");
                porbeIntent.putExtra("content", "foodok");
                startActivity(porbeIntent);
                isSent3 = true;
            }
            if (Integer.parseInt(newData) < Integer.parseInt(porbe3TempMaxV)) {
                isSent3 = false;
            }
            porbe3TempMin = "0";
        }
    }

    /**
     * 温度警报4
     * 
     * @param newData
     */
    private void tempAlarm4(String newData) {
        // Same checks as tempAlarm1 for probe 4, using record p4, C4Value and the probe 4 latches.
        String porbe4TempMaxV = porbe4TempMax;
        String porbe4TempMinV = porbe4TempMin;
        String C4ValueTemp = C4Value;
        if (!app.isF()) {
            porbe4TempMaxV = getMaxTempValue(porbe4TempMaxV);
            porbe4TempMinV = getMaxTempValue(porbe4TempMinV);
            newData = getMaxTempValue(newData);
            C4ValueTemp = getMaxTempValue(C4ValueTemp);
        }
        final String porbe4Datas = sharedata.getString("p4", null);
        if (porbe4Datas != null) {
            String[] temp = porbe4Datas.split(":");
            // A BBQ range applies only to a record with eight fields while probe 4's state is not
            // "1".
            if (temp[3].equals("BBQ") && temp.length == 8 && !porbe4.equals("1"))
            {
                porbe4TempMax = temp[7];
                porbe4TempMax = getMaxTempValue(porbe4TempMax);
                porbe4TempMin = getMaxTempValue(temp[4]);
                if (Integer.parseInt(newData) >= Integer.parseInt(getMaxTempValue(temp[4]))) {
                    isMinSent4 = false;
                }
                if (Integer.parseInt(newData) <= Integer.parseInt(porbe4TempMax)) {
                    isBBQSent4 = false;
                }
                if (Integer.parseInt(newData) <= Integer.parseInt(getMaxTempValue(temp[4]))
                        && !isMinSent4
                        && Integer.parseInt(newData) < Integer.parseInt(C4ValueTemp)
                        && Integer.parseInt(getMaxTempValue(temp[4])) < Integer
                                .parseInt(C4ValueTemp)) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe4");
                    porbeIntent.putExtra("content", "low");
                    startActivity(porbeIntent);
                    isMinSent4 = true;
                }
                if (Integer.parseInt(newData) >= Integer.parseInt(porbe4TempMax) && !isBBQSent4
                        && Integer.parseInt(newData) > Integer.parseInt(C4ValueTemp)
                        && Integer.parseInt(porbe4TempMax) > Integer.parseInt(C4ValueTemp)
                        && !C4Value.equals("0")) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe4");
                    porbeIntent.putExtra("content", "high");
                    startActivity(porbeIntent);
                    isBBQSent4 = true;
                }
            } else {
                if (Integer.parseInt(newData) >= Integer.parseInt(porbe4TempMaxV) && !isSent4
                        && !porbe4.equals("1") && Integer.parseInt(newData) > Integer
                        .parseInt(C4ValueTemp)
                        && Integer.parseInt(porbe4TempMaxV) > Integer.parseInt(C4ValueTemp)
                        && !C4Value.equals("0")) {
                    Intent porbeIntent = new Intent(this, Alert.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("title", "Probe4");
                    porbeIntent.putExtra("content", "foodok");
                    startActivity(porbeIntent);
                    isSent4 = true;
                }
                if (Integer.parseInt(newData) < Integer.parseInt(porbe4TempMaxV)) {
                    isSent4 = false;
                }
                porbe4TempMin = "0";
            }
        } else {
            if (Integer.parseInt(newData) >= Integer.parseInt(porbe4TempMaxV) && !isSent4
                    && !porbe4.equals("1") && Integer.parseInt(newData) > Integer
                    .parseInt(C4ValueTemp)
                    && Integer.parseInt(porbe4TempMaxV) > Integer.parseInt(C4ValueTemp)
                    && !C4Value.equals("0")) {
                Intent porbeIntent = new Intent(this, Alert.class);
                porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                porbeIntent.putExtra("title", "Probe4");
                porbeIntent.putExtra("content", "foodok");
                startActivity(porbeIntent);
                isSent4 = true;
            }
            if (Integer.parseInt(newData) < Integer.parseInt(porbe4TempMaxV)) {
                isSent4 = false;
            }
            porbe4TempMin = "0";
        }
    }

    /**
     * 发送温度给设备
     */
    private void sentThreadTempToDevice() {
        // Pushes the limits of all four probes three times on a new thread, 200 ms apart. Each
        // pass already sleeps 500 ms per probe, so the whole run takes at least about 6.4 s.
        new Thread() {
            @Override
            public void run() {
                try {
                    sentFirstTempToDevice();
                    Thread.sleep(200);
                    sentFirstTempToDevice();
                    Thread.sleep(200);
                    sentFirstTempToDevice();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends the stored limits of probes 1 to 4 in turn, each after a 500 ms pause, which blocks
     * the calling thread for at least 2 s. A non-BBQ record sends field 4 as the target with min
     * "0". A BBQ record sends field 4 as min and field 7 as max, but only while that probe's
     * reading is below field 7. A missing record sends the beef default of 160 with no min.
     */
    private void sentFirstTempToDevice() {
        final String porbe1Datas = sharedata.getString("p1", null);
        final String porbe2Datas = sharedata.getString("p2", null);
        final String porbe3Datas = sharedata.getString("p3", null);
        final String porbe4Datas = sharedata.getString("p4", null);
        if (porbe1Datas != null) {
            String[] temp = porbe1Datas.split(":");
            String selectes = temp[3];
            String tempnum = temp[4];

            // The else branch takes every BBQ record and every record with eight fields.
            if (!selectes.equals("BBQ") && temp.length != 8)
            {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sentTempCMD(selectes, "0", tempnum,
                        HRServices.TEMP_C1_SETMAX);
            } else {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Skipped while the reading is already at or above the upper bound. Example: a
                // reading of "0" with a bound of 275 sends, and a reading of 280 does not.
                if (Integer.parseInt(C1Value) < Integer.parseInt(temp[7])) {
                    sentTempCMD(selectes, tempnum, temp[7],
                            HRServices.TEMP_C1_SETMAX);
                }
            }
        } else {
            try {
                Thread.sleep(500);
                // "BEEF" is just a name other than "BBQ", so the min bytes stay zero.
                sentTempCMD("BEEF", "0", "160",
                        HRServices.TEMP_C1_SETMAX);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (porbe2Datas != null) {
            String[] temp = porbe2Datas.split(":");
            String selectes = temp[3];
            String tempnum = temp[4];

            if (!selectes.equals("BBQ") && temp.length != 8)
            {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sentTempCMD(selectes, "0", tempnum,
                        HRServices.TEMP_C2_SETMAX);
            } else {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Integer.parseInt(C2Value) < Integer.parseInt(temp[7])) {
                    sentTempCMD(selectes, tempnum, temp[7],
                            HRServices.TEMP_C2_SETMAX);
                }
            }
        } else {
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            sentTempCMD("BEEF", "0", "160",
                    HRServices.TEMP_C2_SETMAX);
        }

        if (porbe3Datas != null) {
            String[] temp = porbe3Datas.split(":");
            String selectes = temp[3];
            String tempnum = temp[4];

            if (!selectes.equals("BBQ") && temp.length != 8)
            {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sentTempCMD(selectes, "0", tempnum,
                        HRServices.TEMP_C3_SETMAX);
            } else {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Integer.parseInt(C3Value) < Integer.parseInt(temp[7])) {
                    sentTempCMD(selectes, tempnum, temp[7],
                            HRServices.TEMP_C3_SETMAX);
                }
            }
        } else {
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            sentTempCMD("BEEF", "0", "160",
                    HRServices.TEMP_C3_SETMAX);
        }

        if (porbe4Datas != null) {
            String[] temp = porbe4Datas.split(":");
            String selectes = temp[3];
            String tempnum = temp[4];

            if (!selectes.equals("BBQ") && temp.length != 8)
            {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sentTempCMD(selectes, "0", tempnum,
                        HRServices.TEMP_C4_SETMAX);
            } else {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Integer.parseInt(C4Value) < Integer.parseInt(temp[7])) {
                    sentTempCMD(selectes, tempnum, temp[7],
                            HRServices.TEMP_C4_SETMAX);
                }
            }
        } else {
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            sentTempCMD("BEEF", "0", "160",
                    HRServices.TEMP_C4_SETMAX);
        }
    }

    /**
     * Builds the four-byte limit command and writes it to characteristic id of the temperature
     * service. Bytes 0 and 1 hold max + 54 low byte first; bytes 2 and 3 hold min + 54 the same
     * way for BBQ and stay zero otherwise. Example: max "160" gives 214 = hex d6, so byte 0 is
     * 0xd6 and byte 1 is 0; max "300" gives 354 = hex 162, so byte 0 is 0x62 and byte 1 is 0x01.
     */
    private void sentTempCMD(String foodName, String min, String max, UUID id) {
        byte[] cmd = new byte[4];
        if (!foodName.equals("BBQ")) {
            cmd[2] = 0;
            cmd[3] = 0;
        } else {
            String min1 = Integer.toHexString(Integer.parseInt(min) + 54);
            // toHexString writes no leading zeros, so more than two digits means a high byte: the
            // last two digits form the low byte and the rest form the high byte.
            if (min1 != null && min1.length() > 2) {
                cmd[2] = (byte) Integer.parseInt(min1.substring(min1.length() - 2, min1.length()),
                        16);
                cmd[3] = (byte) Integer.parseInt(min1.substring(0, min1.length() - 2), 16);
            } else {
                cmd[2] = (byte) Integer.parseInt(min1, 16);
                cmd[3] = 0;
            }
        }
        String max16 = Integer.toHexString(Integer.parseInt(max) + 54);
        if (max16 != null && max16.length() > 2) {
            cmd[0] = (byte) Integer.parseInt(max16.substring(max16.length() - 2, max16.length()),
                    16);
            cmd[1] = (byte) Integer.parseInt(max16.substring(0, max16.length() - 2), 16);
        } else {
            cmd[0] = (byte) Integer.parseInt(max16, 16);
            cmd[1] = 0;
        }
        hService.Ble_Send_Data(cmd, HRServices.TEMP_TSERVICE, id);
    }

    /**
     * Requests the probe 1 and then the probe 2 reading on a new thread, 500 ms apart, so the two
     * GATT reads are spaced.
     */
    private void getTempByThread() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    getUUIDValue(temp_s1, temp_c1);
                    Thread.sleep(500);
                    getUUIDValue(temp_s1, temp_c2);
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Greys the frame and empties the bar for a probe that has no reading to show.
     */
    private void setNoConnectPb() {
        kuan.setImageResource(R.drawable.bg_photo_grey);
        pb.setProgress(0);
    }

    /**
     * Reads the reading of the probe chosen by the currValue field and shows an out-of-range
     * AlertNoSound when that reading is above min or above max, then latches that probe's target
     * alarm.
     */
    private void showBBQHiAlert(int min, int max, int currValue2) {
        int curr;
        switch (currValue) {
            case 1:
                curr = Integer.parseInt(C1Value);
                if (min < curr || max < curr) {
                    Intent porbeIntent = new Intent(this, AlertNoSound.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("type", "out");
                    porbeIntent.putExtra("title", "1");
                    porbeIntent.putExtra("content", getResources().getString(R.string.outofrange));
                    startActivity(porbeIntent);
                    isSent1 = true;
                }
                break;
            case 2:
                curr = Integer.parseInt(C2Value);
                if (min < curr || max < curr) {
                    Intent porbeIntent = new Intent(this, AlertNoSound.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("type", "out");
                    porbeIntent.putExtra("title", "2");
                    porbeIntent.putExtra("content", getResources().getString(R.string.outofrange));
                    startActivity(porbeIntent);
                    isSent2 = true;
                }
                break;
            case 3:
                curr = Integer.parseInt(C3Value);
                if (min < curr || max < curr) {
                    Intent porbeIntent = new Intent(this, AlertNoSound.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("type", "out");
                    porbeIntent.putExtra("title", "3");
                    porbeIntent.putExtra("content", getResources().getString(R.string.outofrange));
                    startActivity(porbeIntent);
                    isSent3 = true;
                }
                break;
            case 4:
                curr = Integer.parseInt(C4Value);
                if (min < curr || max < curr) {
                    Intent porbeIntent = new Intent(this, AlertNoSound.class);
                    porbeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    porbeIntent.putExtra("type", "out");
                    porbeIntent.putExtra("title", "4");
                    porbeIntent.putExtra("content", getResources().getString(R.string.outofrange));
                    startActivity(porbeIntent);
                    isSent4 = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the BBQ mode flag of probe p; values outside 1 to 4 are ignored.
     */
    private void setBBQ(int p, boolean isBBQ) {
        switch (p) {
            case 1:
                isBBQ1 = isBBQ;
                break;
            case 2:
                isBBQ2 = isBBQ;
                break;
            case 3:
                isBBQ3 = isBBQ;
                break;
            case 4:
                isBBQ4 = isBBQ;
                break;
            default:
                break;
        }
    }

    /**
     * Creates a player for the raw resource and starts it; once it is playing, it is set to loop
     * and started again.
     */
    private void play(int name) {
        mediaPlayer = MediaPlayer.create(getBaseContext(), name);
        mediaPlayer.start();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    /**
     * Stops playback only while something is playing; the player is not released here.
     */
    private void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Called by MainHelper to open a link to the saved address. It dereferences hService, so it
     * needs mServiceConnection to have bound the service first.
     */
    @Override
    public void connect() {
        Log.i(TAG, "null!=hService+++++++++++++++++++++++++++++++++" + hDeviceAddress);
        hService.connect(hDeviceAddress);
        Log.i(TAG, "connectNum running " + connectNum);
        Log.i(TAG, "reconnect address:" + hDeviceAddress);
    }

    /**
     * Drops any link and sets status -1, so the selector, the save paths and the receiver treat
     * the device as not connected.
     */
    @Override
    public void disconnect() {
        if (hService != null) {
            hService.disconnect();
        }
        helper.setStatus(-1);
    }

    /**
     * On bind it keeps the service, initialises Bluetooth, drops any previous link and posts to
     * handler so the helper starts a fresh connection; a failed initialise is only logged.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            hService = ((HRServices.LocalBinder) service).getService();
            if (!hService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
            Log.e(TAG, "hService initialize Bluetooth:" + hService);
            disconnect();
            handler.sendEmptyMessage(300);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            hService = null;
        }
    };

    /**
     * Keeps the background service instance in alarmService while it is bound and clears it when
     * the binding is lost.
     */
    private final ServiceConnection alarmConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            alarmService = ((BackGroudService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            alarmService = null;
        }
    };

    /**
     * Any message makes the helper connect; the 300 code sent on bind is not inspected.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            helper.connect(false);
        }
    };

    /**
     * Reacts to bond changes. Completing a pairing, bonding to bonded, sends a fixed four-byte
     * command to SENTMAXMIN, requests reads through getUUIDValue and enables notifications again.
     * Losing a bond only shows a toast.
     */
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    Log.i(TAG, "BOND_BONDED Paired received! ");
                    byte[] cmd = new byte[] {
                            (byte) 0xEE, (byte) 0xFF, (byte) 0xEE, (byte) 0xFF
                    };
                    hService.Ble_Send_Data(cmd, HRServices.TEMP_TSERVICE,
                            HRServices.SENTMAXMIN);
                    getUUIDValue(temp_s1, temp_c1);
                    getUUIDValue(temp_s1, temp_c2);
                    getUUIDValue(temp_s1, temp_porbe_notiy_c);
                    getUUIDValue(temp_s1, temp_cbattery);
                    Toast.makeText(getApplicationContext(), "Paired", Toast.LENGTH_LONG).show();
                    displayGattServices(hService.getSupportedGattServices());
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    Toast.makeText(getApplicationContext(), "UnPaired", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Finds the longest string among the default doneness labels and the food names by character
     * count, with ties keeping the first, then lowers the text size from the foodselect dimension
     * in 5 px steps until it fits. Example: a 926 px dialog and 40 px padding leave 463 - 40 = 423
     * px.
     */
    private float getMaxWheelWidth(int dialogWidth) {
        float len = dialogWidth / 2 - getResources().getDimensionPixelSize(R.dimen.foodselectpadding);

        // This local array shadows the field, so the measure uses the default labels even after
        // updateTypes has changed the field.
        String[] types = new String[] {
                getResources().getString(R.string.welldone),
                getResources().getString(R.string.medium),
                getResources().getString(R.string.mediumrare),
                getResources().getString(R.string.rare),
                getResources().getString(R.string.customized)
        };

        String string = "";

        if (types != null && types.length > 0) {
            for (String foodInfo : types) {
                if (string.length() < foodInfo.length()) {
                    string = foodInfo;
                }
            }
        }

        if (foods != null && foods.length > 0) {
            for (String food : foods) {
                if (string.length() < food.length()) {
                    string = food;
                }
            }
        }

        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.foodselect));

        float textLength = paint.measureText(string);

        // 缩小字号直到最长的文字能放进半个对话框宽度
        while (textLength > len) {
            paint.setTextSize(paint.getTextSize() - 5f);
            textLength = paint.measureText(string);
        }

        return paint.getTextSize();
    }

    /**
     * Sizes the frame to the screen width less the padding on both sides with a fixed aspect, and
     * sets the food picture slightly narrower inside it. Example: a 1080 px screen with 40 px
     * padding gives a frame of 1000 x 776 and a picture of 932 x 722.
     */
    private void resizeFoodImage() {
        int width = getResources().getDisplayMetrics().widthPixels;

        int kuanWidth = width - getResources().getDimensionPixelSize(R.dimen.main_kuan_padding) * 2;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) kuan.getLayoutParams();
        layoutParams.width = kuanWidth;
        layoutParams.height = (int) (kuanWidth * 694 * 1.0f / 894);
        kuan.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) foodPics.getLayoutParams();
        picParams.width = (int) (kuanWidth - kuanWidth * 60 * 1.0f / 894);
        picParams.height = (int) (picParams.width * 692 * 1.0f / 893);
        foodPics.setLayoutParams(picParams);
    }

}
