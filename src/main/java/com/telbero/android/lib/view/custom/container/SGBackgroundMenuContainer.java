package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Class SGBackgroundMenuContainer.
 * 
 */
public class SGBackgroundMenuContainer extends SGSimpleWebViewContainer {

    private String logTag = this.getClass().getSimpleName();
    
    /**
     * Unlike the attribute constructors, this one leaves the visible flag at its default and takes
     * the default of no loading screen.
     */
    public SGBackgroundMenuContainer(Context context)
    {  
        super(context);
    }

    /**
     * Instantiates a new background menu container.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SGBackgroundMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new background menu container.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public SGBackgroundMenuContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Instantiates a new background menu container without a fragment.
     * 
     * @param context
     *            the context
     * @param hasLoadingScreen
     *            whether the loading screen is shown
     */
    public SGBackgroundMenuContainer(Context context, boolean hasLoadingScreen) {
        // No fragment is passed, so initView registers the web view under "backgroundMenu" with a
        // null fragment and the view fills its parent.
        super(null, context, hasLoadingScreen);
    }


}
