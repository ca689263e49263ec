/*
 * Swipe-to-refresh layout that leaves horizontal drags to its children and can shift all of its
 * drawing down by a set height. A gesture's down X and its dragging flag are kept across the
 * events of one gesture and reset on each ACTION_DOWN.
 */
package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SGSwipeToRefreshContainer extends SwipeRefreshLayout
{
    private int     canvasHeight;
    private boolean hasCanvasHeight = false;
    
    private boolean isDragging;
    private float downX;
    /**
     * Horizontal movement threshold in pixels, fixed at 20 in both constructors.
     */
    private int touchSlop;
    
    public SGSwipeToRefreshContainer(Context context)
    {
        super(context);
        this.touchSlop = 20;
    }
    
    public SGSwipeToRefreshContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.touchSlop = 20;
    }
    
    @Override
    public void draw(Canvas c)
    {
        // Until setCanvasHeight is called, nothing is translated. After that, every draw shifts
        // the content down: for example, 100 moves the whole layout 100 px lower.
        if (c != null && this.hasCanvasHeight) {
            c.translate(0, this.canvasHeight);
        }
        
        super.draw(c);
    }
    
    @Override
    protected int getChildDrawingOrder(int childCount, int iteration)
    {
        // Whenever a custom drawing order is in effect, the children are drawn in plain index
        // order.
        return iteration;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction()) {
            
            case MotionEvent.ACTION_MOVE:
                
                final float currentX = ev.getX();
                final float xDiff = Math.abs(currentX - this.downX);
                
                // Horizontal drags are left to the children
                if (this.isDragging || xDiff > this.touchSlop) {
                    this.isDragging = true;
                    return false;
                }
                
                break;
            
            case MotionEvent.ACTION_DOWN:
                
                this.downX = MotionEvent.obtain(ev).getX();
                this.isDragging = false;
                
                break;
        }
        
        // Moves within the slop, and all other actions, fall through to the normal refresh-gesture
        // detection.
        return super.onInterceptTouchEvent(ev);
    }
    
    public void setCanvasHeight(int height)
    {
        this.canvasHeight = height;
        this.hasCanvasHeight = true;
    }
}
