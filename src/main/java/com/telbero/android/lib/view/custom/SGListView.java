/*
 * A list view that switches off the overscroll effect on Gingerbread and later, except in a layout
 * editor. The one-argument constructor delegates to the two-argument one, so it gets the same
 * setting.
 */
package com.telbero.android.lib.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.telbero.android.lib.util.DeviceInfo;

@TargetApi(9)
public class SGListView extends ListView {

    public SGListView(Context context) {
        this(context, null);
    }

    public SGListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode() && DeviceInfo.isGingerbreadOrLater()) {
            setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
    }

    public SGListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode() && DeviceInfo.isGingerbreadOrLater()) {
            setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
    }

}
