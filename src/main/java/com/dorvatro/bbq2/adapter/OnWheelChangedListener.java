/*
 * WheelView calls onChanged with the old and new item index.
 */
package com.dorvatro.bbq2.adapter;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
