/*
 * Maps seek-bar positions to drawable resource ids, and loads the drawable from Resources on each
 * getItem call instead of caching it.
 */
package com.dorvatro.bbq2.bar;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * One item of the seek bar per drawable.
 */
public class SimplePhasedAdapter {

    private final Resources resources;

    private final int[] drawableIds;

    public SimplePhasedAdapter(Resources resources, int[] drawableIds) {
        this.resources = resources;
        this.drawableIds = drawableIds;
    }

    public int getCount() {
        return drawableIds.length;
    }

    /**
     * position must lie in 0 to getCount() minus one, or the array access throws.
     */
    public Drawable getItem(int position) {
        return resources.getDrawable(drawableIds[position]);
    }
}
