/*
 * Hosts one HTML page (content, menu bar, navigation bar or background menu) and carries native
 * events into its JavaScript as SGEvent.__call(...) strings. sendEvent and its typed variants wrap
 * a name and JSON arguments in a Route and pass it to dispatchEvent, which posts the Route to the
 * main looper once pageFinished is set and otherwise queues it in eventBuffer.
 * setOnPageFinishedAsCalled opens that gate, sends the pageContext event and flushes the queue in
 * order, while loadPage and loadDataWithBaseURL close it again. The page reports its size and
 * whether its library is present, either through evaluateJavascript callbacks or through prefixed
 * messages parsed by handleJsLogMessage, and these drive the layout sizes and margins. initialize
 * must run before events are queued or sizes applied, because it creates eventBuffer and the
 * clients, and it needs a non-null activity.
 */
package com.telbero.android.lib.view.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.CommandUtil;
import com.telbero.android.lib.controller.WebViewRegistry;
import com.telbero.android.lib.controller.listener.BaseListener;
import com.telbero.android.lib.controller.listener.LifecycleListener;
import com.telbero.android.lib.controller.listener.PageLoadListener;
import com.telbero.android.lib.controller.listener.WebViewLoadListener;
import com.telbero.android.lib.controller.utils.DeviceUtils;
import com.telbero.android.lib.controller.webview.SGWebViewClient;
import com.telbero.android.lib.controller.webview.WebChromeHandler;
import com.telbero.android.lib.controller.webview.WebViewHolder;
import com.telbero.android.lib.model.Route;
import com.telbero.android.lib.model.TabStack;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.MarginAwareFragment;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.SGWebFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <code>SGWebView</code> is the Android WebView used for content, menu bar, navigation bar
 * and background menu pages.
 * </p>
 *
 * <p>
 * Events are sent to the page's JavaScript as <code>SGEvent.__call(...)</code> calls and are
 * buffered until the page has finished loading.
 * </p>
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class SGWebView extends WebView implements HtmlPatterns {

    String logTag = this.getClass().getSimpleName();

    /**
     * Stays false until setCanvasHeight runs, and draw translates only when it is true, so an
     * explicitly set height of 0 still counts as set.
     */
    private boolean hasCanvasHeight = false;
    // the canvasHeight holds the offset and must be set on canvas
    private int canvasHeight;
    /**
     * Address reloaded by refreshContent, which first checks it with CommandUtil.isValidCommand
     * and activity.isApiUrl.
     */
    private String source;
    private String identifier;
    private String baseUrl;
    /**
     * Reported to the page as the "cached" flag in the pageContext event.
     */
    private boolean cached;
    /**
     * Compared without regard to case against "content", "menuBar", "navigationBar" and
     * "backgroundMenu". It must be non-null before setWebViewMargins, setMargins, sendPageContext
     * or the pre-KitKat branch of checkLibIsDefined runs, since each calls a method on it.
     */
    private String webViewType;
    private HashMap<String, String> viewProperties;
    SGActivityAbstract activity;
    /**
     * Stays null until initialize creates it, so dispatchEvent drops every event sent before
     * initialize while the page is not finished.
     */
    private LinkedList<Route> eventBuffer;
    private SGWebViewClient webViewClient;
    private WebChromeHandler webChromeClient;
    // counter used to assign a unique id to every created instance
    private static int instanceCounter = 1;
    /**
     * Taken from the static instanceCounter at construction, so the first instance in the process
     * gets 1, the next gets 2, and so on. It is used in logs and by getUniqueIdAsString.
     */
    private long uniqueId;
    /**
     * Set only through setFragment, which ignores null. Without it, getNavigationStack and
     * getNavigationStackTarget log a warning and return null, and the margin methods do nothing.
     */
    private SGWebFragment fragmentContainer;
    /**
     * Exposed to page scripts as SGJavascriptBridge by initialize, and holds a reference back to
     * this view.
     */
    private WebViewHolder javascriptBridge;


    private boolean layoutPending = false;
    private int lastWidth;

    /**
     * Set back to 0 by resetCommandCounter each time a page load starts through loadPage or
     * loadDataWithBaseURL.
     */
    protected int commandCounter = 0;


    private ArrayList<BaseListener> httpErrorListeners = new ArrayList <BaseListener>();
    private ArrayList<WebViewLoadListener> loadListeners = new ArrayList <WebViewLoadListener>();
    private ArrayList<LifecycleListener> lifecycleListeners = new ArrayList <LifecycleListener>();
    /**
     * Notified of page start, progress and finish. The notify methods iterate this list directly,
     * so a listener must not add or remove itself from inside a callback.
     */
    private ArrayList<PageLoadListener> pageLoadListeners = new ArrayList<PageLoadListener>();

    // events are buffered until the page has finished loading
    protected boolean pageFinished = false;

    // last height set by setWebViewHeight
    private int lastHeightSet = -1;
    /**
     * Three states: null until the page answers the lib check, then true or false from
     * setLibIsDefined.
     */
    private Boolean libIsDefined = null;

    /**
     * When true, callJavaScript and loadDataWithBaseURL log a warning and load nothing.
     */
    boolean deallocated = false;
    /**
     * Sent as "src" in pageContext, with an "sgapi:" prefix added when it does not already contain
     * "sgapi".
     */
    String pageIdentifier;
    /**
     * A single instance kept for the view's lifetime, so that unregisterLayoutListener removes the
     * same object that registerLayoutListener added.
     */
    protected final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new WebViewLayoutListener(this);

    //display density
    private int density = DeviceInfo.getDensityDpi();


	/**
	 * Passes a null AttributeSet, so overscroll setup and id assignment run only once, in the
	 * two-argument constructor.
	 */
	public SGWebView(Context context) {
		this(context, null);
	}
	
	public SGWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Turns off the overscroll effect, except in the layout editor, where isInEditMode is
        // true.
        if (!isInEditMode() && Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // Reads and increments the static counter without synchronization, so each instance gets a
        // distinct id only as long as instances are created on one thread.
        uniqueId = instanceCounter++;
	}
	
	public SGWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        if (!isInEditMode() && Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        uniqueId = instanceCounter++;
	}
	

	/**
	 * Private getter used by sendPageContext to add "baseUrl" when the value is not blank.
	 */
	private String getBaseUrl() {
		return baseUrl;
	}


    private String getIdentifier() {
		return identifier;
	}


	/**
	 * <p>
	 * Send the device status bar height as top page inset.
	 * </p>
	 *
	 */
	private void updateStatusBarMargin() {
		
		int statusHeight = 0;
		// getIdentifier returns 0 when the system has no status_bar_height dimension, so the top
		// inset then stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusHeight = getResources().getDimensionPixelSize(resourceId);
		}
		// Converts the pixel size to density-independent units with the density read at
		// construction, because the page insets are sent in dp.
		statusHeight = DeviceUtils.pxToDp(statusHeight, density);
		// The inset arrives as a pageInsetsChanged event, so it is queued until the page has
		// finished loading.
		this.sendPageInsets(0, statusHeight, 0, 0);
	}

    /**
     * <p>
     * Flush the buffered {@link Route}'s.
     * </p>
     */
    private void flushEventBuffer() {
        // While the activity is finishing, the events stay in the buffer rather than being
        // cleared, and they are flushed again on the next setOnPageFinishedAsCalled if they
        // remain.
        if (activity.isFinishing() || null == this.eventBuffer) {
            Log.w(logTag, "can not execute SGEvents from buffer.");
        } else {
            // All buffered Routes go out in one JsCallRunnable, in the order they were queued.
            dispatchBufferedEvents(eventBuffer);
            // Cleared only after the Routes have been copied into the call array, so clearing does
            // not affect the dispatch just posted.
            eventBuffer.clear();
        }
    }

	
	/**
	 * Called on every height report, even when the pixel height is unchanged, so the menu bar
	 * height and the fragment top margin are refreshed each time.
	 */
	private void setWebViewMargins(final int newHeightDp) {
		Log.v(logTag, "call setWebViewMargins with height: " + newHeightDp);
        // Only the menu bar pushes its height to the activity, which uses it for the other pages'
        // layout.
        if (this.webViewType.equalsIgnoreCase("menuBar")) {
            activity.setMenuBarHeight(newHeightDp);
        }
        // The fragment gets the height as its top margin only when it implements
        // MarginAwareFragment; for any other fragment nothing changes.
        if (null != fragmentContainer && fragmentContainer instanceof MarginAwareFragment) {
            ((MarginAwareFragment)fragmentContainer).setTopMargin(newHeightDp);
        }
	}


	/**
	 * <p>
	 * Forwards the given progress to all registered {@link PageLoadListener}'s.
	 * </p>
	 */
	public synchronized void notifyPageProgress(float progress) {

        // Synchronized on this view, the same lock the listener add, remove and clear methods use,
        // so the list cannot change from another thread during the loop.
        for (PageLoadListener pll : pageLoadListeners) {
            pll.setProgress(progress);
        }

	}


	/**
	 * Must run before the page loads: it stores the activity and fragment (keeping earlier ones
	 * when null is passed), creates the event buffer and property map, configures the settings,
	 * and installs the page client, chrome client and script bridge. Calling it again replaces the
	 * buffer and drops any queued events.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initialize(SGActivityAbstract activity, final String webViewType, final SGWebFragment sgFragment, String source) {

        if (null != activity) {
            this.activity = activity;
        }

        this.setSource(source);

		this.setWebViewType(webViewType);

        //set layer type
        this.setLayerType();

        //create buffers
        this.viewProperties = new HashMap<String, String>();
        this.eventBuffer = new LinkedList<Route>();


		setFragment(sgFragment);

		WebSettings settings = getSettings();
		
		// Generic settings
		settings.setAllowFileAccess(false);
		// App cache and database storage stay off, while DOM storage is turned on below.
		settings.setAppCacheEnabled(false);
        settings.setDatabaseEnabled(false);

        // On Lollipop and later, an https page may not load http sub-resources.
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


		// **** JavaScript ****
		settings.setJavaScriptEnabled(true);

        // enable remote webview debugging in the Chrome developer tools for debuggable builds (API=> 19)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging of WebView contents is a process-wide switch, and it is turned on
            // only when the app is built with the debuggable flag.
            setWebContentsDebuggingEnabled(true);
        }

		// **** DOM storage ****
		settings.setDomStorageEnabled(true);
		// getDir creates the private directory when it is missing, so the path passed to the
		// settings always exists.
		settings.setDatabasePath(this.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());


		// **** Set WebViewClient ****
		this.webViewClient = new SGWebViewClient(this, this.activity);
		// The client gets both this view and the activity, so the activity must already be set at
		// this point.
		this.setWebViewClient(this.webViewClient);

        // The chrome handler is kept in a field so getSGWebChromeClient can return it.
        this.webChromeClient = new WebChromeHandler(this);
        this.setWebChromeClient(this.webChromeClient);

        //set sgJs interface
        this.javascriptBridge = new WebViewHolder();
		this.javascriptBridge.setWebView(this);
		// The bridge object becomes visible to page scripts under the name SGJavascriptBridge.
		this.addJavascriptInterface(javascriptBridge, "SGJavascriptBridge");

	}

    /**
     * Iterates the live list under the view's lock, so listeners must not register or unregister
     * themselves from onPageFinished.
     */
    public synchronized void notifyPageFinished(String url) {
        for (PageLoadListener pll : pageLoadListeners) {
            pll.onPageFinished(url);
        }
    }


    /**
     * A JSONException is only logged, and the event is still sent with whatever the array holds at
     * that point, possibly an empty array.
     */
    public void sendScanResult(final String format, final String code) {
        JSONObject scanData = new JSONObject();
        JSONArray args = new JSONArray();
        try {
            scanData.put("format", format);
            scanData.put("code", code);

            args.put(scanData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The page receives one object, for example
        // SGEvent.__call("scannerDidScan",[{"format":"QR_CODE","code":"123"}]) once the event is
        // dispatched.
        this.sendEvent("scannerDidScan", args );
    }

    /**
     * Sends the request id, image data and format together as one object in the
     * scannerDidCaptureImage event.
     */
    public void sendScanImage(final String requestId, final String imageData, final String format) {
        JSONObject scanData = new JSONObject();
        JSONArray args = new JSONArray();
        try {
            scanData.put("requestId", requestId);
            scanData.put("imageData", imageData);
            scanData.put("format", format);

            args.put(scanData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendEvent("scannerDidCaptureImage", args );
    }


	/**
	 * The "title" key is left out when the title is null, while the other four keys are always
	 * present.
	 */
	public void sendPageProgressInfo(String title, String url, boolean isSecure, boolean isTrusted, int historySize){
		JSONObject pageInfo = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			if(null != title){
				pageInfo.put("title", title);
			}
			pageInfo.put("url", url);
			pageInfo.put("isSecure", isSecure);
			pageInfo.put("isTrusted", isTrusted);
			pageInfo.put("historySize", historySize);
			jsonArray.put(pageInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.sendEvent("updatePageProgressInfo", jsonArray );
	}
    /**
     * The offset is sent as the single number in the argument array.
     */
    public void setSplashScreenOffset(final int newOffsetDp){
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(newOffsetDp);
        sendEvent("setSplashScreenProgressOffset", jsonArray);
    }
    /**
     * Arguments are the inset object followed by a literal 0, for example
     * [{"top":24,"bottom":0,"left":0,"right":0},0].
     */
    public void sendPageInsets(int left, int top, int right, int bottom){
        JSONObject pageInfo = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            pageInfo.put("top", top);
            pageInfo.put("bottom", bottom);
            pageInfo.put("left", left);
            pageInfo.put("right", right);
            jsonArray.put(pageInfo);
            jsonArray.put(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendEvent("pageInsetsChanged", jsonArray );

    }


    /**
     * A null name sends nothing, while null args yield a call with the name only (see
     * buildEventCall).
     */
    public void sendEvent(final String eventName, final JSONArray args) {
        if (null != eventName) {
            dispatchEvent(new Route(eventName, args));
        }
    }


    /**
     * Null listeners are ignored, and the same listener can be added more than once, in which case
     * it is notified once per entry.
     */
    public synchronized void addLifecycleListener(LifecycleListener listener){
        if (null != listener) {
            this.lifecycleListeners.add(listener);
        }
    }


    public synchronized void registerHttpErrorListener(BaseListener listener) {
        if (null != listener) {
            Log.i(logTag, "registerHttpErrorListener: "+listener.getClass().getSimpleName());
            httpErrorListeners.add(listener);
        }
    }


    public synchronized void addLoadListener(WebViewLoadListener listener) {
        if (null != listener) {
            this.loadListeners.add(listener);
        }
    }

    public synchronized void addPageLoadListener(PageLoadListener listener) {
        if (null != listener) {
            this.pageLoadListeners.add(listener);
        }
    }




    /**
     * Before setOnPageFinishedAsCalled, and again after each new load resets pageFinished, events
     * are queued. A null Route is queued only when the page is finished and goes straight to
     * dispatchEvents.
     */
    public void dispatchEvent(final Route sgEvent) {

        if (this.pageFinished) {
            dispatchEvents(sgEvent);
        } else if (sgEvent != null && this.eventBuffer != null) {
            // The buffer is unbounded and keeps every event until a flush.
            this.eventBuffer.add(sgEvent);
        }
    }


    /**
     * Closes the event gate, so events sent from here on wait for the next page-finished report.
     */
    protected void loadPage(String url, boolean handledByCache) {
        this.pageFinished = false;
        // Marks the client as loading until finishLoading is called.
        this.webViewClient.setLoading(true);
        this.resetCommandCounter();
        if (!handledByCache) {
            // When the address is handled by the cache, nothing is loaded here, and the content is
            // expected to arrive by other means.
            super.loadUrl(url);
        }
    }

    /**
     * Ends the loading state that loadPage started, once the page has reported ready.
     */
    public void finishLoading() {
        this.webViewClient.setLoading(false);
    }

    /**
     * Puts a ready bar into bar mode: it takes the type of the bar it is and sizes itself to its
     * page's height, which for the menu bar also becomes the bottom inset of the content pages
     * (see setWebViewMargins).
     *
     * @param menuBar true for the menu bar, false for a navigation bar
     */
    public void setMenuBarMode(boolean menuBar) {
        this.setWebViewType(menuBar ? "menuBar" : "navigationBar");
        this.requestWebViewSize(false);
    }

    /**
     * Iterates the live list under the view's lock, like the other page-load notifications.
     */
    public synchronized void notifyPageStarted(String url, boolean isSecure, boolean isTrusted) {
        for (PageLoadListener pll : pageLoadListeners) {
            pll.onPageStarted(url, isSecure, isTrusted);
        }
    }

    /**
     * Each value becomes one array element in the given order, for example
     * sendIntegerEvent("viewWillAppear", 0) sends [0].
     */
    public void sendIntegerEvent(String eventName, Integer ... values) {
        if (null != eventName) {
            JSONArray eventValues = new JSONArray();
            for (Integer value : values) {
                eventValues.put(value);
            }
            dispatchEvent(new Route(eventName, eventValues));
        }
    }

    /**
     * Same as sendIntegerEvent but for boolean values, for example one value true sends [true].
     */
    public void sendBooleanEvent(String eventName, boolean ... values) {
        if (null != eventName) {
            JSONArray eventValues = new JSONArray();
            for (boolean value : values) {
                eventValues.put(value);
            }
            dispatchEvent(new Route(eventName, eventValues));
        }
    }


    /**
     * Copies the list into an array so that every queued Route reaches dispatchEvents in one
     * varargs call. Null or empty lists send nothing.
     */
    protected void dispatchBufferedEvents(LinkedList<Route> events) {
        if (null != events && events.size() > 0) {
            Route[] callSequence = new Route[events.size()];
            int i = 0;
            for(Route thisEvent: events) {
                callSequence[i] = thisEvent;
                i++;
            }
            dispatchEvents(callSequence);
        }
    }


    /**
     * Only the "backgroundMenuWidth" key is applied, and its value must be a Double, which is
     * truncated. For example 280.0 becomes a width of 280 dp. A value of another type throws a
     * ClassCastException here.
     */
    public void applyOptions(final Map<String, Object> options) {

        for (String key : options.keySet()) {
            if (key.equals("backgroundMenuWidth")) {
                setWebViewWidth((((Double)options.get(key)).intValue()));
                // After the width changes, the status bar height is sent again as the page's top
                // inset.
                updateStatusBarMargin();
            }
        }

    }


    /**
     * The array is passed through unchanged as the event arguments.
     */
    public void sendDataResponse(final JSONArray data) {
        sendEvent("dataResponse", data);

    }


    /**
     * The content object becomes the single element of the argument array.
     */
    public void sendTemplateContent(final JSONObject content) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(content);
        sendEvent("updateTemplateContent", jsonArray);
    }

    /**
     * Only the built-in zoom controls change, and getSettings returning null is tolerated.
     */
    public void setZoomControlsEnabled(boolean enable) {
        WebSettings settings = this.getSettings();
        if (null != settings) {
            settings.setBuiltInZoomControls(enable);
        }
    }


    /**
     * When status is false, the event carries an empty argument array and no position.
     */
    public void sendLocation(boolean status, double longitude, double latitude, float accuracy) {
        JSONObject positionInfo = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if(status){
            try {
                positionInfo.put("longitude", longitude);
                positionInfo.put("latitude", latitude);
                positionInfo.put("accuracy", accuracy);
                jsonArray.put(positionInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.sendEvent("setLocation", jsonArray );
    }

    /**
     * A new main-looper Handler is made on each call, so JavaScript always runs on the UI thread,
     * after the message now being handled, whatever thread sent the event.
     */
    protected void dispatchEvents(final Route ... sgEvent) {
        new Handler(Looper.getMainLooper()).post(new JsCallRunnable(this, sgEvent));
    }

    public boolean hasFragment() {
        return (null != this.fragmentContainer);
    }

    /**
     * For example, name "setLocation" with args [1] gives SGEvent.__call("setLocation",[1]), and
     * null args gives SGEvent.__call("setLocation"). JSONObject.quote escapes the name into a
     * JavaScript string literal. A null name gives an empty string.
     */
    protected String buildEventCall(String eventName, JSONArray args) {
        String call = "";
        if (eventName != null) {

            if (eventName != null && args == null) {
                call = "SGEvent.__call(" + JSONObject.quote(eventName) + ")";
            } else {
                call = "SGEvent.__call(" + JSONObject.quote(eventName) + "," + args.toString() + ")";
            }
        }
        return call;
    }

    /**
     * <p>
     * Register an {@link ViewTreeObserver.OnGlobalLayoutListener} at this {@link WebView}.
     * This {@link ViewTreeObserver.OnGlobalLayoutListener} is used to calculate the size of  {@link WebView}.
     * </p>
     *
     */
    public void registerLayoutListener() {

        // The observer may already be dead after a detach, in which case nothing is registered.
        final ViewTreeObserver observer = this.getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void sendPageProgress(final float progress){
        JSONArray jsonArray = new JSONArray();
        try {
            // The float is widened to double because JSONArray.put(double) throws a JSONException
            // for NaN or infinity. That exception is only logged, and the event then goes out with
            // an empty array.
            jsonArray.put((double)progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendEvent("updatePageProgress", jsonArray );
    }

    /**
     * Removes the first matching entry only, so a listener added twice remains once.
     */
    public synchronized void removeHttpErrorListener(BaseListener listener) {
        if (null != listener) {
            Log.i(logTag, "removeHttpErrorListener: "+listener.getClass().getSimpleName());
            httpErrorListeners.remove(listener);
        }
    }


    public synchronized void removeLoadListener(WebViewLoadListener listener) {
        if (null != listener) {
            loadListeners.remove(listener);
        }
    }


    public synchronized void removeLifecycleListener(LifecycleListener listener) {
        if (null != listener) {
            lifecycleListeners.remove(listener);
        }
    }




    /**
     * On KitKat and later, the src of the lib script element is evaluated and the result handled
     * by LibDefinedCallback. On older versions, only content pages run a script that reports
     * "hasLibTelbero:true" or "hasLibTelbero:false", which reaches handleJsLogMessage.
     */
    public void checkLibIsDefined(String url) {

        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {

            // Calls super.evaluateJavascript directly, so the result comes back asynchronously on
            // the UI thread.
            super.evaluateJavascript("document.getElementById('libshopgate') && document.getElementById('libshopgate').src", new LibDefinedCallback(this));
        } else {

            Log.v(logTag, "checkSGLibIsDefined.backward_compatibility");

            if (this.getWebViewType().equalsIgnoreCase("content")) {

                // USE_JS_INTERFACE_MESSAGES chooses between the SGJSInterface bridge and a console
                // message as the return channel.
                if (USE_JS_INTERFACE_MESSAGES) {

                    this.callJavaScript("var lib = document.getElementById('libshopgate'); if(typeof(lib) != 'undefined' && lib != null) {SGJSInterface.evaluateJavaScriptMessage('hasLibTelbero:' + 'true'); } else {SGJSInterface.evaluateJavaScriptMessage('hasLibTelbero:' + 'false') }");

                } else {

                    this.callJavaScript("var lib = document.getElementById('libshopgate'); if(typeof(lib) != 'undefined' && lib != null) { window.console.log('hasLibTelbero:' + 'true'); } else { window.console.log('hasLibTelbero:' + 'false') }");
                }
            }
        }
    }


    public void sendNavigationBar(final JSONArray object) {
        sendEvent("updateNavigationBar", object);
    }


    public void sendLocationStatus(boolean enabled) {

        sendBooleanEvent("locationServiceStatusDidChange",enabled);

    }


    /**
     * Counterpart of registerLayoutListener. Nothing is removed when the observer is no longer
     * alive.
     */
    public void unregisterLayoutListener() {
        final ViewTreeObserver observer = this.getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            // The removal method was renamed in Jelly Bean, so older SDKs need the old name.
            if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                observer.removeOnGlobalLayoutListener(layoutListener);
            } else {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }


    /**
     * <p>
     * Loads and runs the specified javascript at this {@link SGWebView}.
     * </p>
     *
     * @param javascript The given javascript String to run.
     */
    public void callJavaScript(String javascript) {
        // Each call loads a javascript: URL through super.loadUrl, which skips this class's
        // loadUrl override. So running a script neither resets pageFinished nor consults
        // activity.isApiUrl.
        if (null != javascript) {
            if(!this.deallocated) {
                super.loadUrl("javascript:" + javascript);
            } else {
                Log.w(logTag, "callJavaScript/webview is mIsDeAllocated, can not call the given javaScript: " + javascript);
            }
        } else {
            Log.w(logTag, "callJavaScript/the given javascript is null!");
        }
    }



    /**
     * The height is always requested, and the width only when requestWidth is true. The answers
     * arrive later, through HeightCallback and WidthCallback, or on older versions as
     * "webViewHeight:"/"webViewWidth:" messages.
     */
    public void requestWebViewSize(final boolean requestWidth) {

        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {

            // The html element's offsetHeight is in CSS pixels, and setWebViewHeight treats that
            // value as dp.
            super.evaluateJavascript("document.getElementsByTagName('html')[0].offsetHeight", new HeightCallback(this));

            if (requestWidth) {
                super.evaluateJavascript("document.getElementsByTagName('html')[0].offsetWidth", new WidthCallback(this));
            }

        } else {

            // Before KitKat, a script cannot return a value, so the page sends the size back as a
            // prefixed message instead.
            if (USE_JS_INTERFACE_MESSAGES) {
                this.callJavaScript("SGJSInterface.evaluateJavaScriptMessage('webViewHeight:'+document.getElementsByTagName('html')[0].offsetHeight)");
            } else {
                this.callJavaScript("window.console.log('webViewHeight:'+document.getElementsByTagName('html')[0].offsetHeight)");
            }

            if (requestWidth) {
                if (USE_JS_INTERFACE_MESSAGES) {
                    this.callJavaScript("SGJSInterface.evaluateJavaScriptMessage('webViewWidth:'+document.getElementsByTagName('html')[0].offsetWidth)");
                } else {
                    this.callJavaScript("window.console.log('webViewWidth:'+document.getElementsByTagName('html')[0].offsetWidth)");
                }
            }
        }
    }



    // *******************************************************************
    // *** Public overrides
    // *******************************************************************
    @Override
    public boolean canGoBack() {

        // Counts the history entries whose URL is not about:blank, so blank placeholder pages are
        // ignored.
        int validPageCount = 0;
        int currentIndex = 0;

        WebBackForwardList list = copyBackForwardList();
        if (null != list) {
            currentIndex = list.getCurrentIndex();
            for (int i = 0; i < list.getSize(); i++) {
                WebHistoryItem item = list.getItemAtIndex(i);
                if(null != item && null != item.getUrl() && !item.getUrl().equalsIgnoreCase("about:blank")) {
                    validPageCount++;
                }
            }
        }

        Log.v(logTag, "canGoBack with validPageCounter: " + validPageCount + " and currentIndex: " + currentIndex);

        // Going back is allowed only when at least two real pages exist and the current entry is
        // not the first. For example, with history [about:blank, A, B] and the current index at 2,
        // the count is 2 and the result is true. With [about:blank, A] and the current index at 1,
        // the count is 1 and the result is false.
        if (validPageCount > 1 && currentIndex > 0) {
            return true;
        } else {
            return false;
        }
    }


    public synchronized void notifyLoadListeners() {
        // a copy, since a listener may remove itself once its page is ready
        for (WebViewLoadListener wll : new ArrayList<WebViewLoadListener>(loadListeners)) {
            wll.onWebViewReady(this);
        }
    }

    /**
     * Parses messages of the form "prefix:value". For example, "webViewHeight:48" calls
     * setWebViewHeight(48). A value that is not a number throws a NumberFormatException, which is
     * logged.
     */
    public void handleJsLogMessage(String message) {

        Log.v(logTag, "received JS-LogMessage: " + message );

        if (null != message) {

            if (message.startsWith("webViewHeight:")) {
                try {
                    this.setWebViewHeight(Integer.valueOf(message.substring("webViewHeight:".length())));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.w(logTag, "error setting new webView height: " + e.getMessage());
                }
            } else if (message.startsWith("webViewWidth:")) {
                try {
                    this.setWebViewWidth(Integer.valueOf(message.substring("webViewWidth:".length())));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.w(logTag, "error setting new webView width: " + e.getMessage());
                }
            } else if (message.startsWith("hasLibTelbero:")) {
                // Every hasLibTelbero message re-applies the content margins, whatever its value.
                // A missing lib is first reported to the activity, which needs a non-null
                // activity.
                if (message.contains("hasLibTelbero:true")) {
                    Log.v(logTag, "LOG_MESSAGE_KEY__HAS_SG_LIB/sglib is defined");
                    this.setLibIsDefined(true);
                } else if (message.contains("hasLibTelbero:false")) {
                    Log.v(logTag, "LOG_MESSAGE_KEY__HAS_SG_LIB/sglib is not defined");
                    this.activity.onLibTelberoMissing(this);
                    this.setLibIsDefined(false);
                }
                this.setMargins();
            } else if (message.startsWith("webViewBackgroundColor:")) {
                String backgroundColor = "\"" + message.substring("webViewBackgroundColor:".length(), message.length()) + "\"";
            }
        }
    }

    /**
     * <p>
     * Draw this view with the given canvas.
     * </p>
     * <p>
     * On supported devices the canvas is translated by the canvas height, if one is set.
     * </p>
     *
     */
    @Override
    public void draw(Canvas canvas) {
        // The page is drawn shifted down by canvasHeight pixels, and only when the device is
        // supported and a height has been set.
        if (SGActivityAbstract.isSupportedDevice() && hasCanvasHeight) {
            canvas.translate(0, this.canvasHeight);
        }
        super.draw(canvas);
    }


	/**
	 * Clears the list of {@link WebViewLoadListener}'s.
	 */
	public synchronized void clearLoadListeners(){
		this.loadListeners.clear();
	}


	public synchronized void clearLifecycleListeners(){
		this.lifecycleListeners.clear();
	}


	public synchronized void clearHttpErrorListeners(){
		this.httpErrorListeners.clear();
	}




	public boolean getCached() {
		return cached;
	}


	public synchronized int getCommandCounter() {
		return commandCounter;
	}


	/**
	 * Returns an empty string when there is no history list or no item at the current index.
	 */
	public String getCurrentHistoryUrl() {
		String currentHistoryUrl = "";
		WebBackForwardList list = copyBackForwardList();
		if (null != list) {
			WebHistoryItem currentHistoryItem = list.getItemAtIndex(list.getCurrentIndex());
			if (null != currentHistoryItem) {
				currentHistoryUrl = currentHistoryItem.getUrl();
			}
		}
		return currentHistoryUrl;
	}
	

	public Boolean getLibIsDefined() {
		return libIsDefined;
	}
	

	public int getNativeHistorySize() {
		WebBackForwardList list = copyBackForwardList();
		int webViewHistorySize = 0;
		if (null != list) {
			// The count includes the current entry, so entries after it are not counted. For
			// example, a current index of 2 gives 3.
			webViewHistorySize = list.getCurrentIndex() + 1;
		}
		// An empty history has a current index of -1, which would give 0, so the result is raised
		// to at least 1.
		if (webViewHistorySize < 1) {
			webViewHistorySize = 1;
		}
		return webViewHistorySize;
	}
	

	/**
	 * <p>
	 * Get the navigation stack of the fragment container.
	 * </p>
	 * @return Get the navigation stack or null.
	 */
	public TabStack getNavigationStack() {
		TabStack pageStack = null;
		if (null != fragmentContainer) {
			pageStack = fragmentContainer.getNavigationStack();
		} else {
			Log.w(logTag, "getNavigationStackTarget/SGWebView has no reference to SGFragmentWebViewContainer");
		}
		return pageStack;
	}



	/**
	 * <p>
	 * Get the page target of the fragment container's navigation stack.
	 * </p>
	 * @return Get the current page target or null.
	 */
	public String getNavigationStackTarget() {
		String pageStackTarget = null;
		if (null != fragmentContainer) {
			pageStackTarget = fragmentContainer.getNavigationStackName();
		} else {
			Log.w(logTag, "getNavigationStackTarget/SGWebView has no reference to SGFragmentWebViewContainer");
		}
		return pageStackTarget;
	}
	

	
	public String getPageIdentifier() {
		return this.pageIdentifier;
	}
	

	public SGWebFragment getSGFragmentContainer() {
		return fragmentContainer;
	}


	public WebChromeHandler getSGWebChromeClient() {
		return this.webChromeClient;
	}
	

	public SGWebViewClient getSGWebViewClient() {
		return this.webViewClient;
	}


    public long getUniqueId() {
        return uniqueId;
    }


    /**
     * Decimal form of uniqueId, for example "7".
     */
    public String getUniqueIdAsString() {
        return String.valueOf(this.uniqueId);
    }

    public String getWebViewType() {
		
		return webViewType;
	}
	

	/**
	 * Steps back once, and when that lands on about:blank, steps back again so the blank
	 * placeholder is never shown.
	 */
	@Override
	public void goBack() {
		super.goBack();
		WebBackForwardList list = copyBackForwardList();
		if (null != list) {
			WebHistoryItem currentHistoryItem = list.getItemAtIndex(list.getCurrentIndex());
			if (null != currentHistoryItem) {
				String url = currentHistoryItem.getUrl();
				// The current history entry is read again after the first step, so the check
				// applies to the page now being shown.
				if(url.equalsIgnoreCase("about:blank")){
					Log.v(logTag, "goBack jump url: " + url);
					super.goBack();
				} else {
					Log.v(logTag, "goBack not jump url: " + url);
				}
			}
		}
	}


    public synchronized void clearPageLoadListeners() {
        this.pageLoadListeners.clear();
    }


    /**
     * A source that fails CommandUtil.isValidCommand only logs a warning. Other addresses reload
     * the current URL, or the source when the current URL is empty or about:blank. Api addresses
     * instead drop their cached page and ask the activity to load it again.
     */
    public void refreshContent() {
        if (CommandUtil.isValidCommand(source)) {

            if (!activity.isApiUrl(this.source)) {

                if (null != getUrl() && !getUrl().equalsIgnoreCase("about:blank")) {
                    // This goes through the loadUrl override, so the event gate closes and the
                    // load starts again.
                    loadUrl(getUrl());
                } else {
                    loadUrl(this.source);
                }

            } else {
                // The cache key is the source without its URL scheme, so the entry removed is the
                // one the activity stored.
                String coreCacheKey = activity.stripUrlScheme(this.source);
                activity.getCacheStore().removePage(coreCacheKey);
                activity.loadWebViewResource(this, this.source);
            }

        } else {
            Log.w(logTag, "refreshActualContent / can not refresh page, sgCommand is not valid.");
        }
    }


    @Override
    public void invalidate() {
        super.invalidate();
    }



    public void sendSplashScreenFinished(){
        this.sendEvent("splashScreenDidFinish", new JSONArray());
    }

    /**
     * Sends nothing for a type outside the four known ones. A JSONException is only logged, and in
     * that case no pageContext event is sent.
     */
    public void sendPageContext(){


		String type = getWebViewType();
		if(type.equalsIgnoreCase("content") || type.equalsIgnoreCase("menuBar") || type.equalsIgnoreCase("navigationBar") || type.equalsIgnoreCase("backgroundMenu")){
			boolean cached = getCached();
			String src = getPageIdentifier();
			String baseUrl = getBaseUrl();

			//pageContext
	        JSONArray sgEventContext = new JSONArray();
	        JSONObject contextInfos = new JSONObject();
	        try {
	        	contextInfos.put("type", type);
	        	contextInfos.put("cached", cached);

	        	// Blank identifiers are left out. Otherwise "sgapi:" is added unless the string
	        	// already contains "sgapi", for example "home" becomes "sgapi:home".
	        	if(src != null && src.trim().length() > 0){
                    // just ensure that the sgapi prefix is set to pageIdentifier
                    if (!src.contains("sgapi")) {
                        src = "sgapi:" + src;
                    }
	        		contextInfos.put("src", src);
	        	}
	        	
	        	if(baseUrl != null && baseUrl.trim().length() > 0){
		        	contextInfos.put("baseUrl", baseUrl);
	        	}

	        	// Only the background menu and navigation bar send their identifier.
	        	if(type.equalsIgnoreCase("backgroundMenu") || type.equalsIgnoreCase("navigationBar")){
	        		String identifier = this.getIdentifier();
	        		if(identifier != null && identifier.trim().length() > 0){
	        			contextInfos.put("identifier", identifier);
	        		}
	        	}
	        	

	        	// Only content pages carry the name of their navigation stack as "tab", and only
	        	// when a fragment is set.
	        	if(type.equalsIgnoreCase("content")){
		        	String targetInfo = getNavigationStackTarget();
		        	if(targetInfo != null && targetInfo.trim().length() > 0){
		        		contextInfos.put("tab", targetInfo);
		        	}
	        	}

	        	sgEventContext.put(contextInfos);
	        	
	        	// Called from setOnPageFinishedAsCalled after pageFinished is set, so it is
	        	// dispatched at once, ahead of the buffered events.
	        	sendEvent("pageContext", sgEventContext);
	        	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }

	public void sendBeginPageProgress(){
	 	this.sendEvent("beginPageProgress", new JSONArray() );
	}

	/**
	 * Goes straight to the WebView, without the loading flag that loadPage sets.
	 */
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if(!this.deallocated) {
            Log.v(logTag, "loadDataWithBaseURL baseUrl: " + baseUrl + ", and historyUrl: " + historyUrl);
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } else {
            Log.w(logTag, "loadDataWithBaseURL/webview is mIsDeAllocated, can not load content with baseUrl: " + baseUrl);
        }
		// The gate closes and the counter resets even when the view is deallocated and nothing was
		// loaded.
		this.pageFinished = false;
		this.resetCommandCounter();
	}

    /**
     * Every navigation through this view goes through loadPage. Addresses that activity.isApiUrl
     * accepts are marked as handled by the cache and not loaded here.
     */
    @Override
	public void loadUrl(String url) {


        if (this.activity.isApiUrl(url)) {
            loadPage(url, true);
        } else {
            loadPage(url, false);
        }

	}


    public void sendEndPageProgress(){
        this.sendEvent("endPageProgress", new JSONArray());
    }

	
	public synchronized void resetCommandCounter(){
		Log.v("debugSGCommandCount", "resetting command counter webview : " + getUniqueId());
	    this.commandCounter = 0;
	}
	

	/**
	 * Tear-down order: leave both registries, drop all listeners, remove the layout listener, then
	 * post the detach to the UI thread and start WebViewDestroyTimer with 3000 and 3001. A
	 * non-null activity is required.
	 */
	public void destroyWebView() {

		Log.i(logTag, "destroyWebView with id: " + getUniqueId());

		// Unregisters first, so neither registry keeps a reference to this view while it is being
		// torn down.
		ControllerRegistry.getWebViewEventRegistry().unregisterWebView(this);
		WebViewRegistry.getInstance().unregister(this);

		this.clearHttpErrorListeners();
		this.clearLoadListeners();
		this.clearLifecycleListeners();
        this.clearPageLoadListeners();

		// remove the global layout listener
        this.unregisterLayoutListener();
		// Runs the detach through the activity's UI thread, since view hierarchy changes must
		// happen there.
		activity.runOnUiThread(new DetachViewRunnable(SGWebView.this));

		new WebViewDestroyTimer(SGWebView.this, 3000, 3001).start();
	}
	

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * A focus request is passed to the parent only when the focused view is not a WebView;
     * otherwise the request ends here.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        if (!(focused instanceof WebView)) {
            super.requestChildFocus(child, focused);
        }
    }



	public void setBaseUrl(String mBaseUrl) {
		this.baseUrl = mBaseUrl;
	}
	

	public void setCached(boolean cached) {
        this.cached = cached;
	}


    /**
     * The value is used by draw as a downward translation in pixels, and it stays set for the
     * view's lifetime.
     */
    public void setCanvasHeight(final int totalHeight) {
        this.canvasHeight = totalHeight;
        this.hasCanvasHeight = true;
    }
	

	/**
	 * A null argument keeps the current fragment, so there is no way to clear it through this
	 * method.
	 */
	public void setFragment(SGWebFragment sgFragment) {
		if (null != sgFragment) {
			this.fragmentContainer = sgFragment;
		}
	}
	

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}


    /**
     * Sets the android layer type for the webView
     */
    public void setLayerType() {
        // Before Honeycomb nothing happens. On all later versions both branches choose
        // LAYER_TYPE_NONE.
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
                this.setLayerType(View.LAYER_TYPE_NONE);
            } else {
                this.setLayerType(View.LAYER_TYPE_NONE);
            }
        }
    }
    /**
     * <p>
     * Set the android layer type for this view object.
     * </p>
     * @param layerType One of the View.LAYER_TYPE_* values.
     */
    public void setLayerType(int layerType) {

        // The three known layer types are applied with a null Paint. Any other value is only
        // logged and leaves the layer type as it was.
        switch (layerType) {
            case android.view.View.LAYER_TYPE_NONE: {
                Log.v(logTag, "setLayerType() for sgWebView with id: '" + getUniqueId() + "' to none...");
                setLayerType(layerType, null);
                break;
            }
            case android.view.View.LAYER_TYPE_SOFTWARE: {
                Log.v(logTag, "setLayerType() for sgWebView with id: '" + getUniqueId() + "' to software...");
                setLayerType(layerType, null);
                break;
            }
            case android.view.View.LAYER_TYPE_HARDWARE: {
                Log.v(logTag, "setLayerType() for sgWebView with id: '" + getUniqueId() + "' to hardware...");
                setLayerType(layerType, null);
                break;
            }
            default: {
                Log.w(logTag, "setLayerType() for sgWebView with id: '" + getUniqueId() + "' is not given...");
                break;
            }
        }
    }


    public void setLibIsDefined(Boolean defined) {
        Log.v(logTag, "setLibIsDefined: " + defined);
        this.libIsDefined = defined;
    }

    /**
     * Only content views inside a MarginAwareFragment re-apply margins. The type must be set
     * first, or equalsIgnoreCase throws.
     */
    public void setMargins() {
        if (null != fragmentContainer && fragmentContainer instanceof MarginAwareFragment && this.webViewType.equalsIgnoreCase("content")) {
            ((MarginAwareFragment)fragmentContainer).reapplyMargins();
        }
    }


    /**
     * <p>
     * Set new margins at this {@link SGWebView}.
     * </p>
     *
     * @param left The left margin in density pixels.
     * @param top The top margin in density pixels.
     * @param right The right margin in density pixels.
     * @param bottom The bottom margin density pixels.
     */
    public void setNativeMargins(int left, int top, int right, int bottom) {
        // The layout params must be RelativeLayout.LayoutParams; other types throw a
        // ClassCastException, and missing params throw a NullPointerException. The dp arguments
        // are converted to pixels with the density read at construction.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin = DeviceUtils.dpToPx(top, density);
        layoutParams.leftMargin = DeviceUtils.dpToPx(left, density);
        layoutParams.rightMargin = DeviceUtils.dpToPx(right, density);
        layoutParams.bottomMargin = DeviceUtils.dpToPx(bottom, density);
        this.setLayoutParams(layoutParams);

    }
	

	/**
	 * Requires initialize to have run, because eventBuffer is read without a null check.
	 */
	public void setOnPageFinishedAsCalled() {

	    this.pageFinished = true;

        // Sent after the gate opens, so pageContext is posted before the flushed events and the
        // page gets its context first.
        this.sendPageContext();

        if (eventBuffer.size() > 0) {
            flushEventBuffer();
        }
    }
	

	public void setPageIdentifier(String pageIdentifier) {
		this.pageIdentifier = pageIdentifier;
	}
	

	public void setSource(String source) {
		this.source = source;
	}
	

	/**
	 * The map is stored as given, without copying. Only "backgroundMenuWidth" is acted on, and it
	 * is parsed as an integer string, so for example "280" sets 280 dp. A non-numeric value throws
	 * a NumberFormatException.
	 */
	public void setViewProperties(HashMap<String, String> viewProperties) {
		this.viewProperties = viewProperties;
		if (null != this.viewProperties) {
			for (String key : this.viewProperties.keySet()) {
				if (key.equals("backgroundMenuWidth")) {
					this.setWebViewWidth(Integer.parseInt(this.viewProperties.get(key)));
					this.updateStatusBarMargin();
				}
			}
		}
	}


    /**
     * With sendEvent false, this only changes visibility. With it true, it also registers the
     * layout listener, requests focus and sends viewWillAppear or viewWillDisappear with argument
     * 0 before the change.
     */
    public void setVisibility(final int state, final boolean sendEvent) {
        if (sendEvent) {
            registerLayoutListener();
            requestFocus();
            if (state == View.VISIBLE) {
                // The event goes through dispatchEvent, so on an unfinished page it waits in the
                // buffer until the page finishes.
                sendIntegerEvent("viewWillAppear", 0);
            } else if (state == View.GONE || state == View.INVISIBLE) {
                sendIntegerEvent("viewWillDisappear", 0);
            }

            super.setVisibility(state);

        } else {
            super.setVisibility(state);
        }
    }


    /**
     * <p>
     * Set the webView height with given new webView height.
     * </p>
     *
     * @param newHeightDp The given new WebView height in density pixel.
     */
    public void setWebViewHeight(final int newHeightDp) {
        // Callers pass the page height in dp, and RuntimeExceptions here, such as missing layout
        // params, are logged rather than thrown.
        try {

            setWebViewMargins(newHeightDp);

            // Conversion uses the density read at construction, and a negative result is rejected
            // below.
            int newHeight = DeviceUtils.dpToPx(newHeightDp, density);
            Log.i(logTag, "newHeight in density pixel:" + newHeight);
            if (newHeight >= 0) {
                // lastHeightSet starts at -1, so the first valid height, even 0, is always
                // applied. Repeated reports of the same height cause no relayout.
                if (newHeight != lastHeightSet) {
                    Log.i(logTag, "set newHeight in absolute pixel:" + newHeight + ", on webview: " + this.getWebViewType()+ " with identifier: " + getIdentifier() + ", mLastHeightSet was: " + lastHeightSet);
                    lastHeightSet = newHeight;
                    Log.i(logTag, "=> set new webView height: " + lastHeightSet);
                    this.getLayoutParams().height = lastHeightSet;


                    this.requestLayout();

                    // The parent container is resized to the same height so it wraps the view. A
                    // parent without layout params throws, and the exception is caught below.
                    ViewGroup parent = (ViewGroup) getParent();
                    if (null != parent) {
                        parent.getLayoutParams().height = lastHeightSet;
                        parent.requestLayout();
                    }
                }
            } else {
                Log.w(logTag, "newHeight is invalid < 0");
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.w(logTag, "error setting new webView height: " + e.getMessage());
        }

    }


	public void setWebViewType(String webViewType) {
		this.webViewType = webViewType;
	}
	

	/**
	 * Mirrors setWebViewHeight for width. Callers pass dp, which is converted with the
	 * construction-time density, and both the view and its parent get the new width.
	 */
	public void setWebViewWidth(final int newWidthDp) {
		try {
            Log.i(logTag, "newWidth in absolute pixel:" + newWidthDp);

            int newWidth = DeviceUtils.dpToPx(newWidthDp, density);

            Log.i(logTag, "newWidth in density pixel:" + newWidth);
            if (newWidth >= 0) {
                // lastWidth starts at 0, so a width that converts to 0 pixels is not applied until
                // a different width has been set.
                if (newWidth != lastWidth) {
                    lastWidth = newWidth;
                    Log.i(logTag, "=> set new webView width: " + lastWidth);
                    this.getLayoutParams().width = lastWidth;


                    this.requestLayout();

                    ViewGroup parent = (ViewGroup) getParent();
                    if (null != parent) {
                        parent.getLayoutParams().width = lastWidth;
                        parent.requestLayout();
                    }
                }
            } else {
                Log.w(logTag, "newWidth is invalid < 0");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.w(logTag, "error setting new webView width: " + e.getMessage());
        }
	}
}
