package com.dorvatro.bbq2.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dorvatro.bbq2.R;
import com.dorvatro.bbq2.bluebooth.BackGroudService;
import com.dorvatro.bbq2.bluebooth.HRServices;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    /**
     * The open activities. Main and Setting add and remove themselves.
     */
    public static List<Activity> list = new ArrayList<Activity>();

    /**
     * Bound by Main and shared with the other screens, which read the thermometer through it.
     */
    public static HRServices hService;

    public static BackGroudService alarmService;

    protected String hDeviceAddress;

    public enum BottomMune {
        thermometers, setting
    }

    /**
     * Marks the current screen's entry of the bottom menu and makes the other entry open its
     * screen.
     */
    protected void initMenu(final BottomMune current) {
        Button thermometers = (Button) findViewById(R.id.menu_thermometers);
        Button setting = (Button) findViewById(R.id.menu_setting);
        thermometers.setSelected(current == BottomMune.thermometers);
        setting.setSelected(current == BottomMune.setting);
        thermometers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != BottomMune.thermometers) {
                    onBackPressed();
                }
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != BottomMune.setting) {
                    startActivity(new Intent(BaseActivity.this, Setting.class));
                }
            }
        });
    }
}
