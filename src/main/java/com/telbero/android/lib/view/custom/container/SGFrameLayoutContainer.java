/*
 * Frame layout that takes every touch from its children while the activity's background menu
 * reports that its open animation has finished. Each constructor casts the context to
 * SGActivityAbstract, so any other context type fails with a ClassCastException.
 */
package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.backgroundmenu.SGBackgroundMenu;

/**
 * Frame layout container that intercepts touch events while the background menu
 * is open, so they do not reach the child web views.
 * 
 * 
 */
public class SGFrameLayoutContainer extends FrameLayout {

    private SGActivityAbstract activity;
    // Tag for the logger
    private String logTag = this.getClass().getSimpleName();

    public SGFrameLayoutContainer(Context context) {
        // Chains to the two-argument constructor, so the over-scroll setting applies here too, and
        // then repeats the activity cast.
        this(context, null);
        activity = (SGActivityAbstract) context;
    }

    public SGFrameLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (SGActivityAbstract) context;
        // Skipped in layout previews; over-scroll is turned off only on Gingerbread or later.
        if (!isInEditMode() && DeviceInfo.isGingerbreadOrLater()) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public SGFrameLayoutContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (SGActivityAbstract) context;
        if (!isInEditMode() && DeviceInfo.isGingerbreadOrLater()) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        SGBackgroundMenu bgMenu = activity.getBackgroundMenu();
        // Without a background menu this stays false, so the children receive every touch.
        boolean backgroundMenuOpen = false;
        if (bgMenu != null) {
            
            Log.v(this.logTag, "call SGFrameLayoutContainer/onInterceptTouchEvent: " + bgMenu.getIsMenuOpen());
            // The log prints getIsMenuOpen, but the result depends only on getIsMenuOpenFinished.
            backgroundMenuOpen = bgMenu.getIsMenuOpenFinished();
        }
        // Returning true sends the rest of the gesture to this layout's onTouchEvent, and the
        // children get a cancel event.
        return backgroundMenuOpen;
    }
}
