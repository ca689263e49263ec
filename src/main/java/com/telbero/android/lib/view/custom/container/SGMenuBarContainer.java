package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Class SGMenuBarContainer.
 * 
 */
public class SGMenuBarContainer extends SGSimpleWebViewContainer {

    private String logTag = this.getClass().getSimpleName();
    
    /**
     * Unlike the attribute constructors, this one leaves the visible flag at its default and takes
     * the default of no loading screen.
     */
    public SGMenuBarContainer(Context context)
    {  
        super(context);
    }

    /**
     * Instantiates a new sG menu bar container.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SGMenuBarContainer(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Instantiates a new sG menu bar container.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public SGMenuBarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Instantiates a new menu bar container without a fragment.
     * 
     * @param context
     *            the context
     * @param hasLoadingScreen
     *            whether the loading screen is shown
     */
    public SGMenuBarContainer(Context context, boolean hasLoadingScreen) {
        // No fragment is passed, so initView registers the web view under "menuBar" with a null
        // fragment and a fixed 50 dp height.
        super(null, context, hasLoadingScreen);
    }

}
