package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.LayoutResources;
import com.telbero.android.lib.ResourceIds;
import com.telbero.android.lib.controller.WebViewRegistry;
import com.telbero.android.lib.controller.listener.BaseListener;
import com.telbero.android.lib.controller.listener.WebViewLoadListener;
import com.telbero.android.lib.controller.utils.DeviceUtils;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.SGWebFragment;
import com.telbero.android.lib.view.custom.SGWebView;

/**
 * Container holding a single SGWebView, used for the navigation bar, the menu bar and the
 * background menu.
 * 
 */
public class SGSimpleWebViewContainer extends RelativeLayout implements HtmlPatterns, BaseListener,
                                                         WebViewLoadListener
{
    
    protected SGActivityAbstract activity;
    protected final String className = this.getClass().getSimpleName();
    protected Context context;
    protected TextView loadingText;
    protected boolean loadingVisible = false;
    protected SGWebFragment fragment = null;
    protected ViewGroup loadingWrapper;
    protected String source;
    protected SGWebView webView;
    private boolean visible;
    
    /**
     * Instantiates a new sGSimpleWebViewContainer.
     * 
     * @param context
     *            the context
     */
    public SGSimpleWebViewContainer(Context context)
    {
        // This constructor alone leaves the visible flag unset, so it stays false by default.
        super(context);
        initView(context);
    }
    
    /**
     * Instantiates a new sGSimpleWebViewContainer.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SGSimpleWebViewContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
        this.setIsVisible(false);
    }
    
    /**
     * Instantiates a new sGSimpleWebViewContainer.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public SGSimpleWebViewContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
        this.setIsVisible(false);
    }
    
    /**
     * Instantiates a new sGSimpleWebViewContainer.
     * 
     * @param fragment
     *            the fragment
     * 
     * @param context
     *            the context
     * @param hasLoadingScreen
     *            the loading screen
     */
    public SGSimpleWebViewContainer(SGWebFragment fragment, Context context, boolean hasLoadingScreen)
    {
        super(context);
        // Both fields must be set before initView, which reads them to show the loading screen and
        // register the web view.
        this.loadingVisible = hasLoadingScreen;
        this.fragment = fragment;
        initView(context);
        this.setIsVisible(false);
    }
    
    /**
     * Initializes the view of the container by getting the views and adding the needed
     * settings
     * 
     * @param context
     *            the context
     */
    protected void initView(Context context) {
        
        this.context = context;
        
        // Other contexts are accepted, but activity then stays null and the loading text is not
        // localized.
        if (context instanceof SGActivityAbstract) {
            this.activity = (SGActivityAbstract) this.context;
        } 
        // Inflates the layout of the container from sg_webview_container_simple
        View.inflate(this.context, LayoutResources.sg_webview_container_simple, this);
        // Initialize main view of the layout
        this.webView = (SGWebView) this.findViewById(IdResources.wvMain);
        // Layout params based on the hierarchy-context of initView() used.
        FrameLayout.LayoutParams params = null;
        // Get Device density
        int density = DeviceInfo.getDensityDpi();
        
        // The subclass decides the registry key and the size; a plain instance gets no layout
        // params and keeps the inflated web view.
        if (this instanceof SGNavigationBarContainer) {
            this.webView = WebViewRegistry.getInstance().initWebView(this.webView, "navigationBar", this.fragment, this.source);
            // 50 dp becomes pixels for the device density, e.g. 100 px at 320 dpi if dpToPx scales
            // by dpi/160.
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(50, density));
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.setVerticalScrollBarEnabled(false);
        } else if (this instanceof SGMenuBarContainer) {
            this.webView = WebViewRegistry.getInstance().initWebView(this.webView, "menuBar", this.fragment, this.source);
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(50, density));
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.setVerticalScrollBarEnabled(false);
        } else if (this instanceof SGBackgroundMenuContainer) {
            this.webView = WebViewRegistry.getInstance().initWebView(this.webView, "backgroundMenu", this.fragment, this.source);
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            // Assumes the inflated web view already has layout params; otherwise this throws.
            this.webView.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
        }
        
        if (params != null) {
            this.setLayoutParams(params);
        }
        
        this.loadingWrapper = (ViewGroup) this.findViewById(IdResources.rlLoadingWrapper);
        this.loadingText = (TextView) this.findViewById(IdResources.tvLoadingText);
        
        if (this.activity != null) {
            this.loadingText.setText(ControllerRegistry.getStringResolver().getString(ResourceIds.dataIsLoading));
        }

        if (this.loadingVisible) {
            this.loadingWrapper.setVisibility(View.VISIBLE);
        } else {
            this.loadingWrapper.setVisibility(View.GONE);
        }
    }

    
    /**
     * Loads the resource specified from the bundle and sets its url as identifier to the webView.
     * 
     * @param bundle
     *            The bundle containing at least 'src' and/or 'targetTab' keys with according
     *            values.
     */
    public void loadFromBundle(Bundle bundle) {
        
        // Without a "src" key nothing is loaded and no listeners are registered.
        if (bundle != null && bundle.containsKey("src")) {        
            this.source = bundle.getString("src");
            this.webView.setSource(this.source);
            
            if (this instanceof SGNavigationBarContainer) {
                // The identifier key depends on the subclass; a missing key gives a null
                // identifier.
                this.webView.setIdentifier(bundle.getString("targetTab"));
            } else if (this instanceof SGBackgroundMenuContainer) {
                this.webView.setIdentifier(bundle.getString("targetMenu"));
            } else {
                this.webView.setIdentifier(null);
            }
            // Listeners are registered before loading so the ready callback cannot be missed.
            this.registerListeners();
                  
            // Requires an activity; a container built from another context throws here.
            if (this.activity.isApiUrl(this.source)) {
                this.activity.loadWebViewResource(this.webView, this.source);
            }
            else {
                this.webView.loadUrl(this.source);
            }
        }
    }

    @Override
    public void onWebViewReady(SGWebView webView)
    {
        if (this.activity == null || this.activity.isFinishing())
            return;
        
        // Callbacks for other web views sharing the listener are ignored.
        if (webView != this.webView)
            return;
        
        if (this instanceof SGNavigationBarContainer) {
            this.webView.setMenuBarMode(false);
        }
        else if (this instanceof SGMenuBarContainer) {
            this.webView.setMenuBarMode(true);
        }
        else if (this instanceof SGBackgroundMenuContainer) {
        }
        
        // Listeners are removed once ready, so later reloads do not hide the loading screen again.
        this.unregisterListeners();  
        // Fully transparent background so the host layout shows through.
        webView.setBackgroundColor(0x00000000);
        
        if (this.loadingWrapper.getVisibility() == View.VISIBLE) {
            this.loadingWrapper.setVisibility(View.GONE);
        }
        
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets Animation for SGWebView.
     * 
     * @param isShown
     * @param animationRes
     *            (int), -1 for no animation
     * 
     */
    public void setVisibilityAnimated(boolean isShown, int animationRes) {
        
        // -1 switches visibility at once; any other value is loaded as an animation resource.
        if (animationRes == -1) {
            if (isShown) {
                this.setVisibility(View.VISIBLE, true);
            } else {
                this.setVisibility(View.GONE, true);
            }
        }
        else {
            Animation animation = AnimationUtils.loadAnimation(this.activity, animationRes);
            animation.setAnimationListener(new AnimationVisibilityListener(this, isShown));
            // The container is made visible before animating even when hiding, so the fade-out can
            // be seen; ViewAppearRunnable hides it afterwards.
            this.setVisibility(View.VISIBLE, false);
            this.startAnimation(animation);
        }
    }
    
    /**
     * Releases the webView of this container.
     * 
     */
    public void releaseWebView() {
        
        if (this.webView != null) {
            this.webView.destroyWebView();
            // Cleared so the null checks in the other methods see the released state.
            this.webView = null;
        }
    }
 
    protected void unregisterListeners()
    {
        if (this.webView == null)
            return;
        
        this.webView.removeHttpErrorListener(this);
        this.webView.removeLoadListener(this);
        // Reached from onWebViewReady, so loading is marked finished only after the listeners are
        // gone.
        this.webView.finishLoading();
    }

    protected void registerListeners()
    {
        if (this.webView == null)
            return;
        
        this.webView.registerHttpErrorListener(this);
        this.webView.addLoadListener(this);
    }
    
    /**
     * Returns if the SGSimpleWebViewContainer is visible or not.
     * @return true if the container is flagged visible, false otherwise.
     */
    public boolean getIsVisible()
    {
        return this.visible;
    }
    
    /**
     * Returns the webView contained in the SGSimpleWebViewContainer.
     * @return the buffered webView of this container.
     */
    public SGWebView getWebView()
    {
        return this.webView;
    }
    
    /**
     * Set the visibility state of this container.
     * @param visible - the actual state of the webView has to be handed over in the calling scope.
     */
    public void setIsVisible(boolean visible)
    {
        // Only a stored flag; it does not change the actual view visibility.
        this.visible = visible;
    }

    public void setVisibility(int visibility, boolean sendEvent)
    {
        // The container and its web view are switched together; the web view is skipped once
        // released.
        this.setVisibility(visibility);

        if (this.webView != null) {
            this.webView.setVisibility(visibility, sendEvent);
        }
    }
}
