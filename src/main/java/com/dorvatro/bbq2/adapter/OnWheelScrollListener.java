/*
 * WheelView calls these when a touch turn starts and stops.
 */
package com.dorvatro.bbq2.adapter;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
