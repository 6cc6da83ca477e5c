/*
 * Fills the alert layout from the launching intent's extras and closes when OK is pressed.
 * Subclasses change the shown message by overriding getMessage, which here passes the "content"
 * extra through unchanged.
 */
package com.dorvatro.bbq2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvatro.bbq2.R;

/**
 * Shows the extras "title" and "content" until the user dismisses it.
 */
public class AlertNoSound extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert);
        ((TextView) findViewById(R.id.alert_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.alert_content)).setText(
                getMessage(getIntent().getStringExtra("content")));
        findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The hook subclasses override to turn the "content" extra into display text. Here a null
     * extra stays null.
     */
    protected String getMessage(String content) {
        return content;
    }
}
