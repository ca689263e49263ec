package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.telbero.android.lib.view.SGWebFragment;

import org.json.JSONArray;

/**
 * The Class SGNavigationBarContainer.
 * 
 */
public class SGNavigationBarContainer extends SGSimpleWebViewContainer {
    
    private String logTag = this.getClass().getSimpleName();
    
    /**
     * Unlike the attribute constructors, this one leaves the visible flag at its default.
     */
    public SGNavigationBarContainer(Context context)
    {  
        super(context);
    }
    
    /**
     * Instantiates a new sG navigation bar container.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SGNavigationBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Instantiates a new sG navigation bar container.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public SGNavigationBarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Instantiates a new sGNavigationbarcontainer.
     * 
     * @param fragment
     *            the fragment
     * @param context
     *            the context
     * @param hasLoadingScreen
     *            the loading screen
     */
    public SGNavigationBarContainer(SGWebFragment fragment, Context context, boolean hasLoadingScreen) {
        // The fragment must be set before initView runs, which the parent constructor ensures,
        // because initView hands it to the web view registry.
        super(fragment, context, hasLoadingScreen);
    }

    /**
     * Begins the page progress.
     * 
     */
    public void beginPageProgress()
    {
        // Each send below checks for a web view first, since releaseWebView sets it to null; a
        // missing view only logs.
        if (this.webView != null) {
            this.webView.sendBeginPageProgress();
        }
        else {
            Log.e(this.logTag, "prepareSGEventBeginPageProgress/SGWebView of " + "SGNavigationBarContainer is null.");
        }
    }
    
    /**
     * Updates the ProgressBar
     * 
     */
    public void updatePageProgress(float progress)
    {
        if (this.webView != null) {
            this.webView.sendPageProgress(progress);
        }
        else {
            Log.e(this.logTag, "prepareSGEventUpdatePageProgress/SGWebView of " + "SGNavigationBarContainer is null.");
        }
    }
    
    /**
     * Dispatches Appear/Disappear events of the current view to the controller.
     * 
     * @param event
     * 
     * @param value
     * 
     */
    public void dispatchViewAppearEvent(String event, int value)
    {
        // Only the four appear and disappear event names are forwarded; any other name is dropped
        // silently, and a null event throws.
        if (this.webView != null) {
            if (event.equals("viewWillAppear")) {
                this.webView.sendIntegerEvent("viewWillAppear", new Integer[] { value });
            } else if (event.equals("viewDidAppear")) {
                this.webView.sendIntegerEvent("viewDidAppear", new Integer[] { value });
            } else if (event.equals("viewWillDisappear")) {
                this.webView.sendIntegerEvent("viewWillDisappear", new Integer[] { value });
            } else if (event.equals("viewDidDisappear")) {
                this.webView.sendIntegerEvent("viewDidDisappear", new Integer[] { value });
            }
        } else {
            Log.w(this.logTag, "can not perform prepareSGViewAppearEvent()" + " => SGWebView of SGNavigationBarContainer is null.");
        }
    }

    /**
     * Updates the page progress information.
     * 
     */
    public void updatePageProgressInfo(String title, String url, boolean isSecure, boolean isTrusted, int historySize)
    {
        if (this.webView != null) {
            this.webView.sendPageProgressInfo(title, url, isSecure, isTrusted, historySize);
        }
        else {
            Log.e(this.logTag, "prepareSGEventUpdatePageProgressInfo/SGWebView of " + "SGNavigationBarContainer is null.");
        }
    }
    
    /**
     * Updates the navigation bar with the given items: title, animation type and params.
     * 
     */
    public void updateNavigationBar(JSONArray navigationBarItems)
    {
        // Only the items are checked here, not the web view, so a call after releaseWebView throws.
        if (navigationBarItems != null) {
            this.webView.sendNavigationBar(navigationBarItems);
        } else {
            Log.e(this.logTag, "updateNavigationBar/SGWebView of " + "SGNavigationBarContainer is null.");
        }
    }
    
    /**
     * Ends the page progress.
     * 
     */
    public void endPageProgress()
    {
        if (this.webView != null) {
            this.webView.sendEndPageProgress();
        }
        else {
            Log.e(this.logTag, "prepareSGEventEndPageProgress/SGWebView of " + "SGNavigationBarContainer is null.");
        }
    }

    public SGWebFragment getFragmentWebViewContainer()
    {
        return this.fragment;
    }

    public String getNavigationStackTarget()
    {
        // Null when the container was built without a fragment.
        return (this.fragment != null) ? this.fragment.getNavigationStackName() : null; 
    }

    /**
     * Sets the fragment the webView of this container is in.
     * 
     * @param fragment
     * 
     */
    public void setFragment(SGWebFragment fragment)
    {
        // A null fragment is ignored, so the previous fragment stays on both the container and its
        // web view.
        if (fragment != null) {
            this.fragment = fragment;
            this.webView.setFragment(this.fragment);
        }
    }
}
