/*
 * Wraps the platform NumberPicker. Item indexes are the picker's values, 0 to count minus one, and
 * the item labels are its displayed values. The constructor takes over the picker's own value and
 * scroll-state callbacks and forwards them to the two listener lists. Callers therefore register
 * through addChangingListener and addScrollingListener, since calling the NumberPicker setters
 * would replace those forwarders.
 */
package com.dorvatro.bbq2.adapter;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker over the items of an ArrayWheelAdapter. The changing listeners hear every change
 * of the current item, by touch or by setCurrentItem; the scrolling listeners hear when a turn by
 * touch starts and ends.
 */
public class WheelView extends NumberPicker {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * The last reported scroll state. It collapses the picker's touch-scroll and fling states into
     * one started and one finished call per turn.
     */
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus on the picker's inner text field, so the wheel is turned rather than typed
        // into.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        // Starts with one blank item, so the limits and labels are consistent before the caller's
        // adapter arrives.
        setAdapter(new ArrayWheelAdapter<String>(new String[0]));
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChangingListeners(oldVal, newVal);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                // Touch scrolling and flinging both count as scrolling. Only the return to idle
                // ends a turn.
                boolean nowScrolling = scrollState != SCROLL_STATE_IDLE;
                // A fling after a touch scroll repeats a non-idle state. Returning here keeps
                // listeners from hearing a second start.
                if (nowScrolling == scrolling) {
                    return;
                }
                scrolling = nowScrolling;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    if (scrolling) {
                        listener.onScrollingStarted(WheelView.this);
                    } else {
                        listener.onScrollingFinished(WheelView.this);
                    }
                }
            }
        });
    }

    /**
     * An empty adapter shows a blank wheel at item 0.
     */
    public void setAdapter(ArrayWheelAdapter adapter) {
        int count = adapter.getItemsCount();
        // There is always at least one label, so max never falls below min. For example, 0 items
        // give [""] and max 0, and 3 items overwrite the blank first label and give max 2.
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = adapter.getItem(i);
        }
        // Drops the old labels before the limits change, so the picker never holds a label array
        // that does not match its range mid-update.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        // setValue clamps the index to the range, so the value is read back before comparing. For
        // example, index 9 on 3 items becomes 2. Listeners are told only of a real change, because
        // setValue itself triggers no value callback.
        int old = getValue();
        setValue(index);
        if (getValue() != old) {
            notifyChangingListeners(old, getValue());
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setTEXT_SIZE(int textSize) {
        // NumberPicker has setTextSize only from API 29, so older devices keep the default size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextSize(textSize);
        }
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
