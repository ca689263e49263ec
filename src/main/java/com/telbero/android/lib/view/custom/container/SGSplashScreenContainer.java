package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.AnimResources;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.LayoutResources;
import com.telbero.android.lib.RawResources;
import com.telbero.android.lib.StyleableResources;
import com.telbero.android.lib.controller.CommandUtil;
import com.telbero.android.lib.controller.WebViewRegistry;
import com.telbero.android.lib.controller.listener.BaseListener;
import com.telbero.android.lib.controller.listener.WebViewLoadListener;
import com.telbero.android.lib.controller.utils.DeviceUtils;
import com.telbero.android.lib.controller.utils.StreamUtils;
import com.telbero.android.lib.core.cache.WebStorageEntry;
import com.telbero.android.lib.core.a.CacheStore;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

/**
 * The Class SGSplashScreenContainer.
 *
 */
public class SGSplashScreenContainer extends RelativeLayout implements HtmlPatterns, BaseListener, WebViewLoadListener {
    
    // Bar height in dp subtracted from the splash screen offset.
    private static int barHeight = 34;
    // CacheStore object
    private CacheStore cache;
    // Contexts
    SGActivityAbstract activity;
    private Context context;
    // ViewGroup of the splash screen
    ViewGroup parentView;
    // DeviceInfo
    int screenHeight;
    int screenWidth;
    private int density;
    private int statusBarHeight;
    // Provides a String class tag for the logger
    final String className = this.getClass().getSimpleName();
    // Indicates the visibility of the SplashScreen
    private boolean splashVisible = true;
    // Splash screen image id
    int splashImageId = -1;
    // Views
    SGWebView webView;
    ImageView imageView;

    public SGSplashScreenContainer(Context context)
    {  
        super(context);
        this.initView(context);
    }

    /**
     * Instantiates a new splash screen container.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public SGSplashScreenContainer(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        
        // The image id stays -1 when the attribute is missing.
        TypedArray sgSplashScreenContainerArray = context.obtainStyledAttributes(attrs, StyleableResources.SGSplashScreenContainer);
        
        if (sgSplashScreenContainerArray != null) {
            this.splashImageId = sgSplashScreenContainerArray.getResourceId(StyleableResources.SGSplashScreenContainer_nativeSplashScreenImageId, -1);
        
            // TypedArrays are pooled and must be recycled after reading.
            sgSplashScreenContainerArray.recycle(); // Important because its shared resource for better performance	
        }
        
        this.initView(context);
    }

    /**
     * Instantiates a new splash screen container.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public SGSplashScreenContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray sgSplashScreenContainerArray = context.obtainStyledAttributes(attrs, StyleableResources.SGSplashScreenContainer, defStyle, 0);
        
        if (sgSplashScreenContainerArray != null) {
            this.splashImageId = sgSplashScreenContainerArray.getResourceId(StyleableResources.SGSplashScreenContainer_nativeSplashScreenImageId, -1);

            sgSplashScreenContainerArray.recycle(); // Important because its shared resource for better performance	
        }

        this.initView(context);
    }
    
    /**
     * Checks whether splash screen content is available in cache. If cache entry
     * is not available the splash screen will load local html content and sets the progress offset
     * to splash screen.
     * 
     */
    private void loadCachedOrDefaultSplash()
    {
        // The entry stored by setSplashScreen under "splashScreenSource" wins over the bundled
        // default.
        WebStorageEntry splash = this.cache.getWebStorageItem("splashScreenSource", null);
        String cachedSrc = (splash != null) ? splash.json : null;
        
        if (cachedSrc != null) {
            Log.v(this.className, "checkCacheForSplashScreenContent/SplashScreen is coming from cache.");
            // The size is not updated on this path, unlike the default path.
            if (this.activity.isApiUrl(cachedSrc)) {
                this.activity.loadWebViewResource(this.webView, cachedSrc);
            } else {
                this.webView.loadUrl(cachedSrc);
            }
        } else {
            Log.v(this.className, "checkCacheForSplashScreenContent/SplashScreen is not coming from cache.");

            // The offset is set before the default content loads.
            this.updateSplashSize();
            webView.setBackgroundColor(0x00000000);
            
            // The bundled raw page is loaded with a matching file base URL so its relative
            // references resolve.
            String defaultContent = StreamUtils.readToString(this.getResources().openRawResource(
                                                                                        RawResources.defaultsplashscreen));
            
            if (defaultContent != null) {
                this.webView.loadDataWithBaseURL("file:///android_res/raw/defaultsplashscreen.html", defaultContent,
                                                       "text/html", "utf-8", null);
            }
            else {
                Log.w(this.className, "cant read defaultsplashscreen content.");
            }
        }
    }

    /**
     * Calculates the correct progress size for the splash screen based on the currently known
     * screen height (measured in pixels in initView()) and sets the progress offset using the bar
     * height defined in this class.
     * 
     */
    private void updateSplashSize()
    {        
        // Pixel measurements are turned into dp so they match the dp bar height. With a 1920 px
        // screen, 75 px status bar and a 3x factor: 640 - 34 - 25 = 581.
        int screenHeight = DeviceUtils.pxToDp(this.screenHeight, this.density);
        int statusBarHeight = DeviceUtils.pxToDp(this.statusBarHeight, this.density);
                
        this.setSplashScreenOffset((screenHeight - SGSplashScreenContainer.barHeight - statusBarHeight));
    }
    
    /**
     * Shows the splash screen and webView in case of the splash screen is set visible.
     * 
     */
    public void showIfEnabled()
    {
        if (this.splashVisible) {
            // Don't add twice or it will crash!
            if (this.parentView != null && this.getParent() == null) {
                this.parentView.addView(this);
            }
            this.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Sets the splash screen offset of the webView.
     * @param offset - offset to set
     */
    public void setSplashScreenOffset(int offset) 
    {
        this.webView.setSplashScreenOffset(offset);
    }
    
    /**
     * Initializes the view of the SGSplashScreenContainer by getting the views and adding the
     * needed settings
     * 
     * @param context
     * 			the context
     */
    protected void initView(Context context) 
    {
        // Device metrics are read before the context check so updateSplashSize has them.
        this.screenHeight = DeviceInfo.getScreenHeight();
        this.screenWidth = DeviceInfo.getScreenWidth();
        this.density = DeviceInfo.getDensityDpi();
        this.statusBarHeight = DeviceInfo.getStatusBarHeight();
		
        if (context != null) {

            Log.v(this.className, "call initNativeSplashScreen");
			
            this.context = context;

            if (context instanceof SGActivityAbstract) {
                this.activity = (SGActivityAbstract) this.context;
            } 
			
            // Inflates the layout of the splash screen from the sg_splashscreen_container.xml
            View.inflate(this.context, LayoutResources.sg_splashscreen_container, this);

            this.webView = (SGWebView) this.findViewById(IdResources.wvSplashScreen);
            // The registry may return another instance, so the field is reassigned.
            this.webView = WebViewRegistry.getInstance().initWebView(this.webView, "splashScreen", null, null);
            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.setVisibility(View.VISIBLE, false);

            this.cache = ControllerRegistry.getCacheStore();
            // Listeners must be in place before the cached or default load starts.
            this.registerListeners();
            this.loadCachedOrDefaultSplash();
        
            this.imageView = (ImageView) this.findViewById(IdResources.ivSplashScreen);
            this.imageView.setVisibility(View.VISIBLE);
            // Posted so the image task runs after layout.
            this.imageView.post(new SplashImageTask(this));
        }
    }
		
    /**
     * Fades the specified View with a fading animation.
     * @param view
     */
    public void fadeOutView(View view)
    {        
        if (view == null || this.activity == null || this.activity.isFinishing()) {
            return;
        }
        
        Animation anim = AnimationUtils.loadAnimation(this.activity, AnimResources.sg_fade_out);
        anim.setDuration(300L);
        anim.setAnimationListener(new SplashAnimationListener(this, view));
        view.startAnimation(anim);
    }
    
    /**
     * Fades the specified View with fading animation after a specified delay.
     * @param view
     * @param delay
     */
    public void fadeOutViewDelayed(View view, int delay)
    {
        // Unlike fadeOutView, activity is not null checked here.
        if (view == null || this.activity.isFinishing()) {
            return;
        }
        
        if (delay > 0) {
            // Any positive delay goes through SplashTimer; zero or less fades at once.
            SplashTimer timer = new SplashTimer(this, delay, delay + 1, view);
            timer.start();
        } else {
            this.fadeOutView(view);
        }
    }

    @Override
    public void onWebViewReady(SGWebView webView)
    {
        if (this.activity ==  null || this.activity.isFinishing() || webView == null)
            return;
        
        if (webView == this.webView && this.splashVisible) {
            this.webView.requestFocus();
            // Toggling to GONE and back forces the ready splash view to redraw.
            this.webView.setVisibility(View.GONE);
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the splash remover on the UI thread on API level 11 and above.
     * 
     */
    protected void removeFromParentOnUiThread()
    {
        // Below API 11 nothing runs.
        if (DeviceInfo.isSdkAtLeast(11)) {
            SplashRemover remover = new SplashRemover(this);
            this.activity.runOnUiThread(remover);
        }
    }

    public void hideSplashScreen(SGWebView sgWebView)
    {
        // The content is stopped and the flag cleared before fading, so showIfEnabled will not
        // reattach it.
        this.stopWebView();
        this.splashVisible = false;
        // A 1 ms delay routes the fade through SplashTimer.
        this.fadeOutViewDelayed(this, 1);
    }

    protected void releaseWebView() {

        if (this.webView != null) {
            this.webView.removeHttpErrorListener(this);
            this.webView.removeLoadListener(this);
            this.webView.finishLoading();

            ControllerRegistry.getWebViewEventRegistry().unregisterWebView(this.webView);
        }

    }

    public void showSplashScreen(SGWebView sgWebView)
    {
        this.splashVisible = true;
        this.showIfEnabled();
    }
    
    protected void registerListeners() 
    {
        if (this.webView != null) {
            this.webView.registerHttpErrorListener(this);
            this.webView.addLoadListener(this);
        }
    }
    
    public void stopWebView() {
        this.webView.stopLoading();
    }
    
    /**
     * Sets the given a resource source url to the containers webView and caches the url.
     */
    public void setSplashScreen(SGWebView requestingWebView, String url)
    {                        
        // Invalid URLs are ignored, so neither the cache nor the view changes.
        if (CommandUtil.isValidUrl(url)) {
            this.registerListeners();
            
            // The URL is cached first so the next start loads it in loadCachedOrDefaultSplash.
            WebStorageEntry splashCacheItem = new WebStorageEntry(url, 0L);
            this.cache.putWebStorageItem("splashScreenSource", splashCacheItem);
            
            if (this.activity.isApiUrl(url)) {
                this.activity.loadWebViewResource(this.webView, url);
            }
            else {
                this.webView.loadUrl(url);
            }
            this.showIfEnabled();
        }
    }
}
