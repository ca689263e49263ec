package com.telbero.android.lib.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.widget.RelativeLayout;

import com.telbero.android.lib.AnimResources;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.LayoutResources;
import com.telbero.android.lib.controller.CommandUtil;
import com.telbero.android.lib.controller.WebViewPreloader;
import com.telbero.android.lib.controller.WebViewRegistry;
import com.telbero.android.lib.controller.listener.BaseListener;
import com.telbero.android.lib.controller.listener.LifecycleListener;
import com.telbero.android.lib.controller.listener.PageLoadListener;
import com.telbero.android.lib.controller.listener.WebViewLoadListener;
import com.telbero.android.lib.controller.utils.DeviceUtils;
import com.telbero.android.lib.model.TabStack;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.custom.container.SGNavigationBarContainer;
import com.telbero.android.lib.view.custom.container.SGSwipeToRefreshContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The margin aware fragment class is responsible for handling:
 *
 * - preview SGWebView displaying
 * - SGWebView load state handling
 * - relative layout (= preview/content view) switching and the corresponding animation
 * - event forwarding to SGWebView (= page lifecycle)
 * - set/update navigation bar related data (title, params) if page demands
 */
public class MarginAwareFragment extends SGWebFragment implements LifecycleListener, BaseListener, WebViewLoadListener, PageLoadListener {
    String logTag = this.getClass().getSimpleName();

    // preview related members
    protected boolean hasPreview = false;
    protected SGWebView previewWebView;
    protected boolean directLoad = false;
    protected boolean emulateBrowser = false;
    protected String previewSrc = null;
    protected JSONObject previewParams = new JSONObject();
    protected SGNavigationBarContainer navigationBarContainer;
    protected SparseArray<JSONObject> navigationBarParamsByIndex = new SparseArray<JSONObject>();
    protected SparseArray<String> titlesByIndex = new SparseArray<String>();

    // margin values saved until the page is ready
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;

    // progress (loadings/spinner/preview) related members
    private boolean isNewView = false;
    private boolean previewPending = false;
    private boolean pageLoaded = false;
    protected ViewGroup loadingView = null;
    protected SGSwipeToRefreshContainer refreshLayout;

    /**
     * This methods checks if EmulateBrowser (= SGWebView zoom) is enabled/disabled and sets it to the SGWebView
     */
    private void applyEmulateBrowser() {
        if (emulateBrowser) {
            webView.setZoomControlsEnabled(true);
        } else {
            webView.setZoomControlsEnabled(false);
        }
    }

    /**
     * Builds the preview url and enables the preview build/show mechanism
     */
    private void resolvePreviewSrc() {
        if (CommandUtil.isValidUrl(previewSrc)) {
            previewSrc = activity.stripUrlScheme(previewSrc);
            hasPreview = true;
        }
    }

    /**
     * Load/reuse preview SGWebView instance from the WebviewPreloader
     * Add the preview view to the view hierarchy
     * Set previewView as visible
     */
    private void showPreview() {
        previewWebView = webViewPreloader.getWebView(previewSrc);

        // check if the preview webview is alive
        if (previewWebView != null) {
            // send render lifecycle events to preview SGWebView
            if (previewPending) {
                // The "cached" flag is written into the stored preview params and persists across
                // calls.
                try {
                    if (webView.getCached()) {
                        previewParams.put("cached", true);
                    } else {
                        previewParams.put("cached", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                previewWebView.sendTemplateContent(previewParams);
                // Cleared so a later showPreview() only resends the template content after
                // onResume() or initPreview() sets the flag again.
                previewPending = false;
            }
            // remove preview view SGWebView instance
            if (previewWebView.getParent() != null) {
                ((ViewGroup) previewWebView.getParent()).removeView(previewWebView);
            }
            // add preview SGWebView instance
            if (previewWebView.getParent() == null) {
                // The parent check above was just cleared, so the preview is always re-added to
                // this fragment's root layout, on top of views added earlier.
                rootLayout.addView(previewWebView);
            }
            // show preview SGWebView instance
            previewWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method sends the 'viewWillAppear' and 'viewDidAppear' events to the navigation stack when its tab is being switched to
     */
    private void handleAppearEvents() {
        if(navigationStack.isNavigationBarVisible()){
            if (isEnteringTab()) {
                navigationStack.dispatchViewAppearEvent("viewWillAppear", 0);
                navigationStack.dispatchViewAppearEvent("viewDidAppear", 0);
                setEnteringTab(false);
            }
        }else{
            Log.d(logTag, "handleAppearEventsOnNavigationBar()/navigationStack with targetTab: " + targetTab + " has no visible navigationBar / will send no event");
        }
    }

    /**
     * This method sends the 'viewWillDisappear' and 'viewDidDisappear' events to the navigation stack when its tab is being left
     */
    private void handleDisappearEvents() {
        if(navigationStack.isNavigationBarVisible()){
            if (isLeavingTab()) {
                navigationStack.dispatchViewAppearEvent("viewWillDisappear", 0);
                navigationStack.dispatchViewAppearEvent("viewDidDisappear", 0);
                setLeavingTab(false);
            }
        }else{
            Log.d(logTag, "handleDisappearEventsOnNavigationBar()/navigationStack with targetTab: " + targetTab + " has no visible navigationBar / will send no event");
        }
    }

    /**
     * This method stores and applies the given margins on the corresponding SGWebView instance
     * On supported devices the top margin is added on the refresh layout instance,
     * otherwise the margins are passed to the page.
     */
    private void applyMargins(SGWebView webView, int left, int top, int right, int bottom) {
        // apply top margin and height inset
        if (SGActivityAbstract.isSupportedDevice() && webView.equals(this.webView)) {
            // A direct load skips the canvas offset; only sgapi pages loaded through
            // loadWebViewResource get the top inset drawn on the refresh layout.
            if (!directLoad) {
                applyTopInset(top);
            }
            initRefreshLayout();
        }
        if (webView != null) {
            Boolean libIsDefined = webView.getLibIsDefined();

            Log.v(logTag, "call setMargins with webView: " + webView.getWebViewType());

            // A null flag means the page has not reported yet; the values are kept so
            // reapplyMargins() can replay them once the page is ready.
            if (libIsDefined == null) {
                Log.v(logTag, "save the values: true");
                // page is not ready => save values
                this.marginLeft = left;
                this.marginRight = right;
                this.marginTop = top;
                this.marginBottom = bottom;
            } else if (libIsDefined == Boolean.TRUE) {
                Log.v(logTag, "lib is defined => call prepareEventPageInsetsChanged()");

                // the page library is defined => send the page insets
                webView.sendPageInsets(left, top, right, bottom);
            } else if (libIsDefined == Boolean.FALSE) {
                // On supported devices the webview sits inside refreshLayout, so the top margin is
                // moved onto that container instead of the webview; left, right and bottom are not
                // applied here.
                if (SGActivityAbstract.isSupportedDevice()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
                    if (layoutParams != null) {
                        // The margin arrives in dp; for example 48 dp at 320 dpi becomes 96 px if
                        // dpToPx scales by dpi/160.
                        layoutParams.topMargin = DeviceUtils.dpToPx(top, DeviceInfo.getDensityDpi());
                        refreshLayout.setLayoutParams(layoutParams);
                    } else {
                        Log.e(logTag, "LayoutParams for mRefreshLayout are not available.");
                    }
                } else {
                    // the page library is undefined => apply native margins
                    webView.setNativeMargins(left, top, right, bottom);
                }
            }
        }
    }

    /**
     * This method updates the surfaces with the top margins
     * @param edgeInset
     *            The top margin width
     */
    private void applyTopInset(int edgeInset){
        int height = DeviceUtils.dpToPx(edgeInset, DeviceInfo.getDensityDpi());
        // The webview canvas is shifted up by the same pixel amount the refresh layout is grown,
        // so the two offsets cancel and content lines up below the bar.
        webView.setCanvasHeight(height * -1);
        refreshLayout.setCanvasHeight(height);
        refreshLayout.invalidate();
    }

    /**
     * This method initiates SwipeRefreshLayout plus set up listener if the fragment was not deallocated
     */
    protected void initRefreshLayout(){
        // Configuring the layout is skipped once the fragment is released.
        if(!released){
            refreshLayout.setColorSchemeColors(Color.GRAY, Color.GRAY, Color.GRAY,Color.GRAY);
            refreshLayout.setSize(SwipeRefreshLayout.LARGE);
            refreshLayout.setClipChildren(false);
            refreshLayout.setOnRefreshListener(new PageRefreshListener(this));
        }else{
            Log.e(logTag,"initRefreshLayout() is not possible, SGFragment was deallocated.");
        }
    }

    /**
     * This method applies previously saved margin values to the view hierarchy.
     */
    public void reapplyMargins() {
        // Argument order differs from applyMargins: setMargins takes left, top, right, bottom.
        setMargins(marginLeft, marginTop, marginRight, marginBottom);
    }

    /**
     * This method is responsible for adding all listeners mentioned below to the corresponding SGWebView instances
     */
    protected void registerWebViewListeners() {
        if (webView != null) {
            webView.registerHttpErrorListener(this);
            webView.addLoadListener(this);
            webView.addLifecycleListener(this);
            webView.addPageLoadListener(this);
        }
    }

    /**
     * This method is responsible for resolving & preparing the preview if demanded.
     */
    protected void initPreview() {
        // init previewView if available
        hasPreview = false;
        resolvePreviewSrc();

        // we have a preview ? => show/resume preview
        if (hasPreview) {
            // preview webview is pending to be rendered
            previewPending = true;

            showPreview();
        }
    }

    /**
     * This method checks if we have a preview sgwebview and we are allowed to load it
     *
     * @return Check pass flag
     */
    protected boolean hasPreviewView() {
        return hasPreview && previewWebView != null;
    }

    /**
     * This method fades out the preview
     * It is to be called after the sgwebview completed loading the page
     */
    public void fadeOutPreview() {
        // preview fade out animation
        if (activity != null && !activity.isFinishing() && previewWebView.getVisibility() == View.VISIBLE) {
            final Animation animation = AnimationUtils.loadAnimation(activity, AnimResources.sg_fade_out);
            animation.setDuration(250);
            animation.setAnimationListener(new WebViewAnimationListener(this));
            if (hasPreviewView()) {
                previewWebView.startAnimation(animation);
            }
        }
    }

    /**
     * This method returns the actual size of native history
     */
    public int getHistorySize() {
        if (webView != null) {
            return webView.getNativeHistorySize();
        } else {
            // Without a webview the history is reported as one entry rather than zero.
            return 1;
        }
    }

    /**
     * This method returns the current index of the native history, or 0 if there is none
     *
     * @return The index of native history
     */
    protected int getCurrentNativeHistoryIndex() {
        int currentIndex = 0;

        if (webView != null) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList != null) {
                currentIndex = webBackForwardList.getCurrentIndex();
            }
        }

        // WebBackForwardList reports -1 when empty; it is clamped to 0 so stored titles at index 0
        // are still found.
        if (currentIndex == -1) {
            currentIndex = 0;
        }

        Log.v(logTag, "call getCurrentNativeHistoryIndex() with currentIndex: '" + currentIndex + "' and src: '" + source + "' and target: '" + navigationStack.getName());

        return currentIndex;
    }

    /**
     * Update navigation bar with current title and frontend parameter
     */
    protected void updateNavigationBar() {
        String navigationBarTitle = this.getNavigationBarTitle(false);
        JSONObject navigationBarParamsJson = this.getNavigationBarParams(false);

        Log.i(logTag, "updateNavigationBar with title: '" + navigationBarTitle + "' and navigationBarParamsJson: '" + navigationBarParamsJson + "'");
        activity.updateNavigationBar(navigationStack, navigationBarTitle, "none", navigationBarParamsJson);
    }

    /**
     * Get navigationBar title or navigationBar parameter of the given native history index
     *
     * @param navigationBarItems Either navigationbar title or parameter array
     * @param index              Index of native history
     *
     * @return navigationbar item (navigation title or navigation parameter)
     */
    protected Object getNavigationBarItem(SparseArray<?> navigationBarItems, int index) {
        if (navigationBarItems != null) {
            if (index >= 0) {
                return navigationBarItems.get(index);
            } else {
                Log.w(logTag, "getNavigationBarItem() => can not get navigationbar item with the given index: '" + index + "'");
            }
        }
        return null;
    }

    /**
     * Get navigationBar title or navigationBar parameter of the given native history index
     *
     * @param navigationBarItems The navigationbar item store
     * @param force              (Optional) If set, return the entry at position 0 instead of searching
     *                           the history from the current index downwards
     */
    protected Object findNavigationBarItem(SparseArray<?> navigationBarItems, boolean force) {
        Object foundNavigationBarItem = null;
        if (navigationBarItems != null) {
            if (!force) {
                int pageHistoryIndex = getCurrentNativeHistoryIndex();
                if (pageHistoryIndex >= 0) {
                    // Walks down from the current history index to the nearest stored entry, so a
                    // page without its own title inherits the last one set; for example with
                    // entries at 0 and 2 and current index 4, index 2 is returned.
                    while(true){
                        foundNavigationBarItem = getNavigationBarItem(navigationBarItems, pageHistoryIndex);
                        if (foundNavigationBarItem != null) {
                            // stop while loop if we have found the navigationBar item
                            break;
                        }
                        //Break if we have no history items to search
                        if (pageHistoryIndex <= 0){
                            break;
                        }
                        // decrease the index
                        --pageHistoryIndex;
                    }
                }
            } else {
                foundNavigationBarItem = getNavigationBarItem(navigationBarItems, 0);
            }
        }

        return foundNavigationBarItem;
    }

    /**
     * Set the current progress state of the progress bar on navigationBar if emulateBrowser is enabled
     *
     * @param progress The current progress
     */
    @Override
    public void setProgress(float progress) {
        Log.v(logTag, "call onProgressChanged with progress: '" + progress + "'");

        if (emulateBrowser) {
            if (navigationStack != null) {
                // update the progress state of the progress bar on navigationBar
                navigationStack.updatePageProgress(progress);
            } else {
                Log.w(logTag, "onProgressChanged/SGNavigationStack is null.");
            }
        }
    }

    /**
     * This method calls set (content) top margins without top/bottom bar setting application
     * @param height top margin
     */
    public void setTopMargin(int height) {
        // The bottom margin is the height of the menu bar below the content.
        setMargins(0, height, 0, activity.getMenuBarHeight());
    }

    /**
     * This method is used to forward the setMargins call from activity to corresponding SGWebFragment handler
     */
    public void setMargins(int left, int top, int right, int bottom) {
        applyMargins(webView, left, top, right, bottom);

        // The preview gets the same margins so both webviews lay out identically while they
        // overlap.
        if (hasPreviewView()) {
            applyMargins(previewWebView, left, top, right, bottom);
        }
    }

    /**
     * This method starts the timer to render the webview after the given delay
     *
     * @param delay    Time till the end of count down
     * @param showView (Optional) If set, we will display the webview, omit the preview and ignore the check for pageloaded
     */
    protected void renderWebViewDelayed(int delay, final boolean showView) {
        if (delay > 0) {
            // The countdown interval is set one past the delay so no tick fires before onFinish().
            CountDownTimer countDownTimer = new RenderWebViewTimer(this, delay, delay + 1, showView);
            countDownTimer.start();
        } else {
            renderWebView(showView);
        }
    }

    @Override
    public void setNavigationStack(TabStack navigationStack) {
        if (navigationStack != null) {
            this.navigationStack = navigationStack;
            this.setNavigationBarContainer(navigationStack.getNavigationBar());
        }
    }

    public void attachActivity(SGActivityAbstract activity) {
        this.activity = activity;

        // create and configure the content webview
        webView = WebViewRegistry.getInstance().createWebView("content", this, source);

        applyEmulateBrowser();

        if (SGActivityAbstract.isSupportedDevice()) {
            refreshLayout = new SGSwipeToRefreshContainer(activity);
            // On supported devices the webview lives inside the refresh container, and
            // onCreateView() attaches that container instead of the webview.
            refreshLayout.addView(webView);
        }

        registerWebViewListeners();

        // attempt to load content page
        if (source != null) {
            openPage(this.activity.isApiUrl(source));
        } else {
            Log.w(logTag, "SGFragmentWebViewContainer/show empty page, 'src' is invalid.");
            webView.loadUrl("about:blank");
        }
    }

    public void setNavigationBarContainer(SGNavigationBarContainer navigationBar) {
        if (navigationBar != null) {
            this.navigationBarContainer = navigationBar;
        }
    }

    @Override
    public void onWebViewReady(SGWebView webView) {
        Log.d(logTag, "call onLoad , id: " + this.toString());

        // only display the content while the activity is available
        if (activity != null && !activity.isFinishing() && webView != null && webView.getWebViewType().equalsIgnoreCase("content")) {
            Log.v(logTag, "call onLoad on mWvMain");

            pageLoaded = true;
            // With a visible preview, the content is revealed and the preview faded out after 50
            // ms; otherwise the content is shown right away.
            if (hasPreviewView() && previewWebView.getVisibility() == View.VISIBLE) {
                hideLoadingView(50);
            } else {
                renderWebViewDelayed(0, true);
            }

            if (SGActivityAbstract.isSupportedDevice() && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                Log.v(logTag,"onLoad/refreshPage is finished:");
            }
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (url != null) {
            Log.v(logTag, "call onPageFinished with url: '" + url + "'");

            if (emulateBrowser) {
                if (navigationStack != null) {
                    if (webView != null) {
                        String title = webView.getTitle();
                        Log.v(logTag, "updatePageProgressInfo with siteTitle: '" + title + "' and url: '" + url + "'");
                        // Pages whose url starts with "https" are flagged secure and trusted in
                        // the navigation bar button; all others neither.
                        if (url.startsWith("https")) {
                            navigationStack.updatePageProgressInfo(title, url, true, true, getHistorySize());
                        } else {
                            navigationStack.updatePageProgressInfo(title, url, false, false, getHistorySize());
                        }
                    } else {
                        Log.w(logTag, "onPageFinished/target webview is not given.");
                    }
                    navigationStack.endPageProgress();
                } else {
                    Log.w(logTag, "onPageFinished/SGNavigationStack is null.");
                }

            }
        } else {
            Log.w(logTag, "onPageFinished/url is null.");
        }
    }

    /**
     * Set the navigation bar title or navigation bar buttons (navigationBarParamsJson) of the current page and store it with
     * the current index of native history
     *
     * @param title                  page title
     * @param navigationBarParamsJson navigation bar parameter
     */
    public void setNavigationBarParams(String title, JSONObject navigationBarParamsJson) {
        // save title and navigation bar items for current url to current history index
        int currentIndex = getCurrentNativeHistoryIndex();
        if (currentIndex >= 0) {
            Log.v(logTag, "setNavigationBarParams with currentIndex: '" + currentIndex + "' and title: '" + title + "' and navigationBarParamsJson: '" + navigationBarParamsJson + "'");
            if (title != null) {
                // Entries are keyed by native history index so going back can restore the title of
                // the earlier page.
                titlesByIndex.put(currentIndex, title);
            }
            if (navigationBarParamsJson != null) {
                navigationBarParamsByIndex.put(currentIndex, navigationBarParamsJson);
            }

        } else {
            Log.w(logTag, "can not perform setNavigationBarParams, index is invalid.");
        }
    }

    @Override
    public void onPageStarted(String url, boolean isSecure, boolean isTrusted) {
        Log.v(logTag, "call onPageStarted with url: '" + url + "' and isSecure: '" + isSecure + "' and isTrusted: '" + isTrusted + "'");

        if (emulateBrowser) {
            if (navigationStack != null) {
                navigationStack.updatePageProgressInfo(null, url, isSecure, isTrusted, getHistorySize());
                navigationStack.beginPageProgress();
            } else {
                Log.w(logTag, "onPageStarted/SGNavigationStack is null.");
            }
        }
    }

    /**
     * This method hides the loading view {@link #loadingView}
     */
    public void hideLoadingView(int delay) {
        if (loadingView != null && webView != null) {
            webView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            if (hasPreviewView()) {
                if (delay > 0) {
                    // Same interval trick as renderWebViewDelayed: only onFinish() runs, after the
                    // delay.
                    CountDownTimer countDownTimer = new FadeOutTimer(this, delay, delay + 1);
                    countDownTimer.start();
                } else {
                    fadeOutPreview();
                }
            }
        }
    }

    protected void openPage(boolean isApiUrl) {
        if (CommandUtil.isValidUrl(source)) {
            Log.v(logTag, "call openPage with src: '" + source + "' and emulateBrowser: '" + emulateBrowser + "' and target: '" + navigationStack.getName());
            if(emulateBrowser){
                // In browser emulation the content is revealed at once instead of waiting for the
                // page to signal readiness.
                onWebViewReady(webView);
            }
            if (isApiUrl) {
                // directLoad records which path was used; applyMargins() skips the top inset for
                // direct loads.
                directLoad = false;
                activity.loadWebViewResource(webView, source);
            } else {
                directLoad = true;
                webView.loadUrl(source);
            }
        }
    }

    protected void renderWebView(boolean showView) {
        Log.v(logTag, "call renderWebView : " + this.toString());

        if (loadingView != null && webView != null) {
            loadingView.setVisibility(View.GONE);

            if (showView) {
                webView.setVisibility(View.VISIBLE, true);
                // hide preview SGWebView instance
                if (hasPreviewView()) {
                    previewWebView.setVisibility(View.GONE, true);
                }
            } else if (!pageLoaded) {
                // show preview SGWebView instance
                if (hasPreviewView()) {
                    previewWebView.setVisibility(View.VISIBLE, true);
                }
                // hide main SGWebView instance
                webView.setVisibility(View.GONE, true);
            }
        } else {
            Log.w(logTag, "cant display view: " + this.getClass().getSimpleName() + "/" + this.toString() + " was already released.");
        }
    }

    /**
     * This method retrieves the page title which is stored by the current history position
     *
     * @param force (Optional) If set, we will not search the entire history and force to
     *              return the entry at position 0 if available
     *
     * @return Page title
     */
    public String getNavigationBarTitle(boolean force) {
        Object itemStringFromNavigationBarItems = findNavigationBarItem(titlesByIndex, force);
        return (itemStringFromNavigationBarItems != null) ? (String) itemStringFromNavigationBarItems : null;

    }

    /**
     * This method retrieves the page navigationBarParams which is stored by the current history position
     *
     * @param force (Optional) If set, we will not search the entire history and force to
     *              return the entry at position 0 if available
     *
     * @return json object containing the navigationBarParams
     */
    public JSONObject getNavigationBarParams(boolean force) {
        Object jsonObjectNavigationBarItemsfromNavigationBarItems = findNavigationBarItem(navigationBarParamsByIndex, force);
        return (jsonObjectNavigationBarItemsfromNavigationBarItems != null) ? (JSONObject) jsonObjectNavigationBarItemsfromNavigationBarItems : null;
    }

    @Override
    public void loadArguments() {
        super.loadArguments();
        Bundle arguments = getArguments();

        if (arguments != null) {
            if (arguments.containsKey("previewSrc")) {
                previewSrc = arguments.getString("previewSrc");
            }
            if (arguments.containsKey("previewParams")) {
                try {
                    previewParams = new JSONObject(arguments.getString("previewParams"));
                } catch (JSONException e) {
                    // On malformed JSON previewParams becomes empty, as when none are given, since
                    // showPreview() puts the cached flag into them.
                    previewParams = new JSONObject();
                    e.printStackTrace();
                }
            }
            if (arguments.containsKey("title")) {
                // Arguments seed history index 0, the fallback found when no later index has its
                // own entry.
                titlesByIndex.put(0, arguments.getString("title"));
            }
            if (arguments.containsKey("navigationBarParams")) {
                try {
                    navigationBarParamsByIndex.put(0, new JSONObject(arguments.getString("navigationBarParams")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (arguments.containsKey("emulateBrowser")) {
                emulateBrowser = arguments.getBoolean("emulateBrowser", false);
            }
        }
    }

    /**
     * This method releases the SGWebView instances and member objects once the fragment is deallocated
     */
    @Override
    public void releaseFragment() {
        Log.i(logTag, "call releaseFragment mIsDeAllocated: " + released);

        // Release only runs once the fragment is marked by markReleased(); otherwise
        // onDestroy() leaves everything intact.
        if (released) {
            Log.v(logTag, "releaseFragment with address: " + this.toString());
            if (webView != null) {
                webView.destroyWebView();
            }

            if (hasPreviewView() && previewWebView.getVisibility() == View.VISIBLE) {
                previewWebView.sendIntegerEvent("viewDidDisappear", new Integer[]{Integer.valueOf(1)});
            }

            // Clearing rootLayout makes the next onCreateView() build a new layout instead of
            // reusing this one.
            rootLayout = null;
            loadingView = null;

            // deallocate all member objects
            activity = null;

            hasPreview = false;
            pageLoaded = false;
            previewPending = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null source is taken to mean a released fragment; it is marked deallocated and a null
        // view is returned.
        if (source == null) {
            Log.wtf(logTag, "call onCreateView/released: " + this.toString());
            markReleased();
        } else if (rootLayout == null) {
            Log.i(logTag, "call onCreateView/new: " + this.toString());
            isNewView = true;
            activity = (SGActivityAbstract) getActivity();

            // Inflate the root layout
            rootLayout = (RelativeLayout) View.inflate(activity, LayoutResources.sg_fragment_webview_container, null);
            loadingView = (ViewGroup) rootLayout.findViewById(IdResources.rlLoadingWrapper);
            webViewPreloader = WebViewPreloader.getInstance();

            if (SGActivityAbstract.isSupportedDevice()) {
                // Attach refreshLayout to rootLayout
                RelativeLayout parent = (RelativeLayout) refreshLayout.getParent();
                if(parent != null){
                    parent.removeView(refreshLayout);
                }
                rootLayout.addView(refreshLayout);
            } else {
                rootLayout.addView(webView);
            }

            // init preview if available
            initPreview();
        } else {
            Log.i(logTag, "call onCreateView/reuse: " + this.toString());
            // The existing layout is reused; its detach is posted to the UI thread, so it may
            // still have a parent when returned here.
            isNewView = false;

            // detach the reused root layout from its previous parent
            activity.runOnUiThread(new RemoveViewRunnable(this));
        }

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        Log.i(logTag, "call onDestroy: " + this.toString());

        releaseFragment();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(logTag, "call onDestroyView: " + this.toString());
    }

    @Override
    public void onPause() {
        Log.v(logTag, "call onPause: " + this.toString());
        super.onPause();

        if (!released) {
            handleDisappearEvents();
            // pauseTimers() affects all webviews in the process, not just this one; onResume()
            // must resume them.
            webView.pauseTimers();
            // don't pause the webviews below API 11
            if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                webView.onPause();

                if (hasPreviewView()) {
                    webViewPreloader.pauseWebView(previewSrc);
                }
            }
        }
    }

    @Override
    public void onResume() {
        Log.v(logTag, "call onResume: " + this.toString());
        super.onResume();
        if (!released) {
            activity = (SGActivityAbstract) getActivity();

            webView.resumeTimers();
            // don't resume the webviews below API 11
            if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                webView.onResume();

                handleAppearEvents();

                // we have a preview page => show preview
                if (hasPreviewView()) {
                    // show preview SGWebView instance
                    showPreview();

                    // If the content finished loading while paused, the preview is dismissed: a
                    // new view reveals the content first, a reused one only fades the preview.
                    if (pageLoaded) {
                        // hide loading view for a new view, otherwise fade out preview
                        if (isNewView) {
                            hideLoadingView(100);
                        } else {
                            fadeOutPreview();
                        }
                        webViewPreloader.pauseWebView(previewSrc);
                    } else {
                        // resume preview => re-render content on the preview SGWebView instance
                        previewPending = true;
                        webViewPreloader.resumeWebView(previewSrc);
                    }
                } else {
                    // Without a preview the animation start and end events are sent back to back
                    // so listeners still see both.
                    sendPreviewViewAnimationStartEvents();
                    sendPreviewViewAnimationEndEvents();
                }
            }
            activity.addNavigationBarToHierarchy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void markReleased() {
        // mark this fragment as deallocated
        released = true;
    }

    @Override
    public void markAndReleaseFragment() {
        // Marks the fragment deallocated first so releaseFragment() actually releases it.
        markReleased();
        releaseFragment();
    }

    @Override
    public boolean navigateBackInPage() {
        boolean overrideBackButton = false;
        // check if webview has history and is able to go back then navigates back to history item
        if(webView != null) {
            if(webView.canGoBack()) {
                webView.goBack();
                // The title and params are looked up for the new history index after going back.
                updateNavigationBar();
                overrideBackButton = true;
            }
        }
        return overrideBackButton;
    }
}
