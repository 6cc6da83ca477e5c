package com.dorvatro.bbq2.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The adapter's items in a row, the one at the current position selected. A touch on an item
 * selects it and tells the listener.
 */
public class PhasedSeekBar extends LinearLayout {

    private SimplePhasedAdapter adapter;

    private PhasedListener listener;

    private int position;

    public PhasedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(SimplePhasedAdapter adapter) {
        this.adapter = adapter;
        flash();
    }

    public void setListener(PhasedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects an item without telling the listener.
     */
    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Shows the items of the current adapter.
     */
    public void flash() {
        while (getChildCount() > adapter.getCount()) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < adapter.getCount()) {
            final int item = getChildCount();
            ImageView view = new ImageView(getContext());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPosition(item);
                    if (listener != null) {
                        listener.onPositionSelected(item);
                    }
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(adapter.getItem(i));
        }
        setPosition(position);
    }
}
