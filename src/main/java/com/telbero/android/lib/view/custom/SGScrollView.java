/*
 * A scroll view that switches off the overscroll effect on Gingerbread and later, except in a
 * layout editor. The one-argument constructor delegates to the two-argument one, so it gets the
 * same setting.
 */
package com.telbero.android.lib.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.telbero.android.lib.util.DeviceInfo;

@TargetApi(9)
public class SGScrollView extends ScrollView {

    public SGScrollView(Context context) {
        this(context, null);
    }

    public SGScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode() && DeviceInfo.isGingerbreadOrLater()) {
            setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }
    }

    public SGScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode() && DeviceInfo.isGingerbreadOrLater()) {
            setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }

    }

}
