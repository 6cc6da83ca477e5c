/*
 * Builds one text row per probe from Main's extras and shows the rows in a plain list. A tap
 * starts Main with extra "no" set to "p1" or "p2", then closes this screen. The unit is read once
 * in onCreate from the "corf" preference, defaulting to "f", and unit() applies it to every
 * reading and bound in the rows.
 */
package com.dorvatro.bbq2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvatro.bbq2.R;
import com.dorvatro.bbq2.tools.Tools;

/**
 * Each probe's state, reading and target, from Main's extras (Fahrenheit, "0" for no reading).
 * Picking one brings Main back on that probe.
 */
public class PorbeListActivity extends BaseActivity {

    private boolean isF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Any stored value other than exactly "f" selects Celsius.
        isF = getSharedPreferences("setting", MODE_PRIVATE).getString("corf", "f").equals("f");
        Intent intent = getIntent();
        // The seek bar and the meat map hold probes 1 and 2.
        String[] rows = new String[2];
        for (int i = 1; i <= rows.length; i++) {
            String state = intent.getStringExtra("porbe" + i);
            String value = intent.getStringExtra("C" + i + "Value");
            String max = intent.getStringExtra("porbe" + i + "TempMax");
            String min = intent.getStringExtra("porbe" + i + "TempMin");
            String row = getString(R.string.probe, i) + "\n";
            // The state is checked before the value, so a probe reported as "1" or "-1" reads as
            // not connected even when a value came along.
            if ("1".equals(state) || "-1".equals(state)) {
                row += getString(R.string.noconnected);
            } else if ("0".equals(value)) {
                row += getString(R.string.noreading);
            } else {
                row += unit(value);
            }
            // Only a BBQ probe has a lower bound.
            if (!"0".equals(min)) {
                // Both bounds pass through unit() separately, so in Celsius mode each one is
                // converted on its own.
                row += "\n" + getString(R.string.range) + " " + unit(min) + " - " + unit(max);
            } else {
                row += "\n" + getString(R.string.target) + " " + unit(max);
            }
            rows[i - 1] = row;
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent main = new Intent(PorbeListActivity.this, Main.class);
                // position is 0-based, so the first row maps to "p1" and the second to "p2", the
                // keys the meat map uses.
                main.putExtra("no", "p" + (position + 1));
                startActivity(main);
                // Finishing here keeps this list off the back stack, so Back from the reopened
                // Main does not return to it.
                finish();
            }
        });
    }

    /**
     * A Fahrenheit value in the chosen unit, with the unit.
     */
    private String unit(String f) {
        if (isF) {
            return f + "°F";
        }
        // The Fahrenheit text must be a whole number: parseInt throws NumberFormatException on
        // anything else before Tools.FtoC converts it.
        return Tools.FtoC(Integer.parseInt(f)) + "°C";
    }
}
