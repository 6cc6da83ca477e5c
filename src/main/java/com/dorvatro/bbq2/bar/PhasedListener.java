/*
 * PhasedSeekBar calls onPositionSelected with the touched item's index.
 */
package com.dorvatro.bbq2.bar;

public interface PhasedListener {
    void onPositionSelected(int position);
}
