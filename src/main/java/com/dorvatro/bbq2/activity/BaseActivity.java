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

    public enum BottomMenu {
        thermometers, setting
    }

    /**
     * Marks the current screen's entry of the bottom menu and makes the other entry open its
     * screen.
     */
    protected void initMenu(final BottomMenu current) {
        Button thermometers = (Button) findViewById(R.id.menu_thermometers);
        Button setting = (Button) findViewById(R.id.menu_setting);
        thermometers.setSelected(current == BottomMenu.thermometers);
        setting.setSelected(current == BottomMenu.setting);
        thermometers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != BottomMenu.thermometers) {
                    onBackPressed();
                }
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != BottomMenu.setting) {
                    startActivity(new Intent(BaseActivity.this, Setting.class));
                }
            }
        });
    }
}
