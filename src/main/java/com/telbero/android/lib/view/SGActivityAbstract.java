/*
 * Hosts the native shell of a web-based app. Pages are SGWebFragment instances kept in named
 * TabStack objects, one per tab, and the visible one is swapped into frameLayoutForMainContent as
 * pages are opened, replaced or popped and as tabs are switched. Commands from web views are
 * public methods here. Most resolve a target tab, change that tab's stack, refresh its navigation
 * bar, and run a fragment transaction only when the target is the current tab. Shared state is the
 * navigationStacks map, the current tab name, a capped history of visited tabs and a pending tab
 * to clean. onCreate must bind the controllers before the version check, and MarkerListener
 * subclasses must assign the four layout fields before onResume, which throws otherwise.
 */
package com.telbero.android.lib.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.gson.Gson;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.google.wallet.SGGoogleWalletController;
import com.telbero.android.google.wallet.SGLineItem;
import com.telbero.android.google.wallet.SGWalletConstants;
import com.telbero.android.google.wallet.SGWalletUtil;
import com.telbero.android.lib.AnimResources;
import com.telbero.android.lib.Styles;
import com.telbero.android.lib.controller.ActivityLifecycleTracker;
import com.telbero.android.lib.controller.CommandUtil;
import com.telbero.android.lib.controller.LayerManager;
import com.telbero.android.lib.controller.LocationController;
import com.telbero.android.lib.controller.PageWebViewRegistry;
import com.telbero.android.lib.controller.ResourceMonitor;
import com.telbero.android.lib.controller.WebViewEventRegistry;
import com.telbero.android.lib.controller.WebViewPreloader;
import com.telbero.android.lib.controller.WebViewRegistry;
import com.telbero.android.lib.controller.listener.MarkerListener;
import com.telbero.android.lib.controller.listener.NativeCommandListener;
import com.telbero.android.lib.controller.basket.BasketController;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.controller.exception.MissingLayoutException;
import com.telbero.android.lib.controller.permission.PermissionManager;
import com.telbero.android.lib.controller.storage.SharedPrefsCache;
import com.telbero.android.lib.controller.push.PushNotificationHandler;
import com.telbero.android.lib.controller.push.PushRegistrar;
import com.telbero.android.lib.controller.scanner.ScannerController;
import com.telbero.android.lib.core.CoreManager;
import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.cache.WebStorageEntry;
import com.telbero.android.lib.core.a.CacheStore;
import com.telbero.android.lib.core.a.ResourceManager;
import com.telbero.android.lib.model.NavigationItem;
import com.telbero.android.lib.model.TabStack;
import com.telbero.android.lib.model.Route;
import com.telbero.android.lib.ui.AnimationType;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.ui.PresentationStyle;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.custom.backgroundmenu.SGBackgroundMenu;
import com.telbero.android.lib.view.custom.container.SGBackgroundMenuContainer;
import com.telbero.android.lib.view.custom.container.SGMenuBarContainer;
import com.telbero.android.lib.view.custom.container.SGNavigationBarContainer;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;
import com.telbero.android.lib.view.custom.dialog.TimedProgressDialog;
import com.telbero.android.lib.view.custom.layer.AlertLayer;
import com.telbero.android.lib.view.custom.layer.NotificationLayer;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the app's activities. A subclass opts into tab navigation, the layered back
 * handling, layout checks and web view teardown by also implementing MarkerListener. Without it,
 * onBackPressed and onResume fall back to the framework behaviour, and onDestroy only unregisters
 * the lifecycle tracker.
 */
public abstract class SGActivityAbstract extends FragmentActivity implements HtmlPatterns {

    /**
     * some convenience Vars
     */
    public static List<String> trustedDomains;
    /**
     * Log tag taken from the concrete subclass name, so each log line shows which activity wrote
     * it.
     */
    protected String tag = this.getClass().getSimpleName();
    /**
     * Sentinel for backgroundTimestamp meaning no background entry is pending.
     * onAppEnterForeground dispatches only while the timestamp differs from it.
     */
    private static final long NO_BACKGROUND = -1L;

    /**
     * Registered with the Application in onCreate and unregistered in onDestroy. The same instance
     * must be used for both calls, or the unregister will not match.
     */
    private ActivityLifecycleTracker activityLifecycleTracker;

    /*----------------------------------------VIEWS & STATE--------------------------------------*/

    protected ViewGroup layoutForMainContentAndNavigationBar;
    /**
     * Container whose id every fragment transaction replaces into. switchFragment, showTab,
     * openPage and popFragmentFromStack check it for null. replaceFragment does not check it and
     * relies on those callers.
     */
    protected FrameLayout frameLayoutForMainContent;
    protected FrameLayout frameLayoutForMenuBar;
    protected FrameLayout frameLayoutForNavigationBar;
    /**
     * Passed to the scanner controller by showScanner. Unlike the other frames, onResume does not
     * require it.
     */
    protected FrameLayout frameLayoutForScanner;
    /**
     * Replaced on each createMenuBar call and null until the first one. showMenuBar and
     * hideMenuBar only log a warning while it is null.
     */
    protected SGMenuBarContainer menuBarContainer;
    protected SGSplashScreenContainer splashScreenContainer;
    protected SGInterjectionOverlay interjectionOverlay;
    /**
     * Maps a tab name to its page stack. It is created in initNavigationStacks during onCreate, so
     * every method that reads it must run after that. Keys come from resolved targets, and the
     * empty string becomes a key when openPage starts without a target.
     */
    protected HashMap<String, TabStack> navigationStacks;
    /**
     * Dismissed and set to null in onDestroy for MarkerListener subclasses.
     */
    protected TimedProgressDialog loadingDialog;
    /**
     * Created lazily by openBackgroundMenu and reused after that. Show and close commands only log
     * while it is null.
     */
    protected SGBackgroundMenu backgroundMenu;
    /**
     * Stays null until the first openPage or showTab. openPage uses that null to adopt its own
     * target as the first current tab. showTab sets it to the empty string when its target is
     * null.
     */
    protected String mCurrentNavigationStackName = null;

    // tabs visited before the current one, most recent first
    private Stack<String> visitedTabs = new Stack<>();
    // tab that is currently being returned to via the back button
    private String returningTab;
    /**
     * The stack chosen by cleanTab. It is cleared, pages and reference, by clearCleanTab. That
     * runs when openPage or replacePage next targets this tab, or when a tab switch completes
     * without animation.
     */
    private TabStack tabToClean;
    /**
     * The last value passed to setMenuBarHeight, and zero until then.
     */
    private int menuBarHeight;
    /**
     * Wall-clock milliseconds of the last onAppEnterBackground, or NO_BACKGROUND. It is reset
     * after each foreground event, so a second foreground call without a background call in
     * between dispatches nothing.
     */
    private long backgroundTimestamp = NO_BACKGROUND;

    /*------------------------------------CONVENIENCE METHODS------------------------------------*/

    /**
     * Initializes the list of trusted domains.
     */
    private static void initTrustedDomains() {
        // The list is static and outlives any one activity instance. The null check keeps each
        // later onCreate from appending the same domains again.
        if (trustedDomains == null) {
            trustedDomains = new ArrayList<String>();
            trustedDomains.add("telbero.com");
            trustedDomains.add("localdev.cc");
            trustedDomains.add("shopgatepg.com");
            trustedDomains.add("shopgatepg1.com");
            trustedDomains.add("shopgatepg2.com");
            trustedDomains.add("shopgatepg3.com");
            trustedDomains.add("shopgatepg4.com");
            trustedDomains.add("shopgatepg5.com");
        }
    }

    /*-----------------------------------CONTROLLERS, MANAGER------------------------------------*/

    protected LayerManager layerManager;
    protected SharedPrefsCache preferences;
    protected PushNotificationHandler pushNotificationHandler;
    protected WebViewPreloader webViewPreloader;
    protected ResourceMonitor resourceMonitor;
    protected SGGoogleWalletController googleWalletController;
    protected FragmentManager fragmentManager;
    protected WebViewEventRegistry eventRegistry;
    protected LocationController locationController;
    protected ScannerController scannerController;
    protected CacheStore cacheStore;
    protected ResourceManager resourceManager;
    protected PageWebViewRegistry pageWebViewRegistry;
    protected WebViewRegistry webViewRegistry;
    protected NativeCommandListener requestController;

    /**
     * Binds this activity into the singleton and registry-provided controllers and caches their
     * references in fields. It runs in onCreate and again on every resume of a MarkerListener
     * subclass, so each setter called here is called repeatedly with the same activity.
     */
    private void initControllers() {
        ControllerRegistry.setActivity(this);
        layerManager = LayerManager.getInstance();
        preferences = ControllerRegistry.getSharedPrefsCache();
        webViewPreloader = WebViewPreloader.getInstance();
        pushNotificationHandler = ControllerRegistry.getPushNotificationHandler();
        resourceMonitor = ResourceMonitor.getInstance();
        eventRegistry = ControllerRegistry.getWebViewEventRegistry();
        locationController = LocationController.getInstance(this);
        scannerController = ScannerController.getInstance(this);
        cacheStore = ControllerRegistry.getCacheStore();
        resourceManager = CoreManager.getInstance();
        // The resource manager is told about this activity here. onDestroy calls release on the
        // same reference.
        resourceManager.attachActivity(this);
        googleWalletController = SGGoogleWalletController.getInstance(this);
        pageWebViewRegistry = PageWebViewRegistry.getInstance(this);
        webViewRegistry = WebViewRegistry.getInstance();
        webViewRegistry.setActivity(this);
        requestController = ControllerRegistry.getRequestController();
        requestController.setActivity(this);
    }

    /*--------------------------------------COMMAND UTIL-----------------------------------------*/

    /**
     * Clear the cleanTab stack after use
     */
    public void clearCleanTab() {
        // Pages are cleared before the reference is dropped. The reference is set to null even
        // when nothing was pending, so a second call has no further effect.
        if (tabToClean != null) {
            tabToClean.clearPages();
        }
        this.tabToClean = null;
    }

    /**
     * Clears the pending clean tab only when an incoming page targets that same tab, compared by
     * name. A null target or no pending tab leaves it untouched. Example: cleanTab on 'cart'
     * followed by openPage to 'cart' calls clearPages on 'cart' before the new page is pushed.
     */
    private void clearCleanTabIfTarget(String targetTab) {
        if (targetTab != null && tabToClean != null && targetTab.equals(tabToClean.getName())) {
            clearCleanTab();
        }
    }

    /*-----------------------------------MISC / HELPERS------------------------------------------*/

    /**
     * Checks if the loaded url is a trusted domain
     *
     * @param url to check
     * @return true if the url is trusted and false otherwise
     */
    public static boolean isTrustedUrl(String url) {
        // A null url, or a list not yet built by onCreate, gives false. Uri.parse returns a null
        // host for strings without an authority, such as relative paths, and that also gives
        // false.
        if (url != null && trustedDomains != null) {
            String host = Uri.parse(url).getHost();
            if (host != null) {
                host = host.toLowerCase(Locale.US);
                for (int i = 0; i < trustedDomains.size(); i++) {
                    String domain = trustedDomains.get(i);
                    // Null entries in the public static list are skipped rather than lower-cased.
                    if (domain == null) {
                        continue;
                    }
                    domain = domain.toLowerCase(Locale.US);
                    // A host matches when it equals a domain or ends with "." plus that domain. So
                    // "m.telbero.com" matches "telbero.com", but "xshopgate.com" does not,
                    // because the dot is required. Both sides are lower-cased with Locale.US, so
                    // the match ignores case whatever the device locale is.
                    if (host.equals(domain) || host.endsWith("." + domain)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Get appVersionCode from app manifest
     *
     * @return integer value of the application's version code
     */
    protected int getAppVersionCode() {
        // Stays 0 if the package lookup fails. Compared with the stored default of -1, that still
        // counts as an update on a first run.
        int currentAppVersion = 0;
        try {
            currentAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentAppVersion;
    }

    /**
     * Returns the stored app version code.
     */
    protected int getStoredAppVersion() {
        // Gives -1 when nothing has been stored, so the first launch compares as updated against
        // any non-negative version code.
        return preferences.getInt("sg_app_version", -1);
    }

    /**
     * Stores the current app version code.
     */
    protected void storeAppVersion() {
        // Overwrites the stored code unconditionally. checkAppVersionUpdate calls this after
        // comparing, so the next launch compares against this value.
        preferences.putInt("sg_app_version", getAppVersionCode());
    }

    /**
     * Check for updates on the app (every time the onCreate is called)
     *
     * @return true if the version code has been updated
     */
    protected boolean isAppUpdated() {
        // Only a strictly higher installed code counts. A downgrade or the same code returns
        // false. Example: stored 41 and installed 42 gives true, while stored 42 and installed 42
        // gives false.
        return getStoredAppVersion()
                < getAppVersionCode();
    }

    /*--------------------------------------ACTIVITY LIFECYCLE-----------------------------------*/

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tablet flag forces landscape on every configuration change, and otherwise portrait;
        // the device rotation is never followed.
        if (AppConfig.isTabletApp()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the static list exists before any framework or subclass
        // work of this onCreate starts.
        initTrustedDomains();
        super.onCreate(savedInstanceState);
        initControllers();
        // Must follow initControllers, because the version check reads preferences and the cache
        // store bound there.
        checkAppVersionUpdate();
        // switchFragment fetches the manager again if this field is still null when it runs.
        fragmentManager = getSupportFragmentManager();

        // The map exists before the onAfterLayout hook runs, so a subclass may open pages or
        // switch tabs from that hook.
        initNavigationStacks();
        // Window features must be requested before any content is added to the window, so this
        // precedes onAfterLayout.
        applyNoActionBarTheme();

        // Empty hook for subclasses. It runs after the theme and stacks are ready and before the
        // lifecycle tracker is registered.
        onAfterLayout();

        // A new tracker is created per instance and registered on the Application, which outlives
        // the activity. onDestroy unregisters it.
        activityLifecycleTracker = new ActivityLifecycleTracker(this);
        getApplication()
                .registerActivityLifecycleCallbacks(activityLifecycleTracker);

        // In debug builds, a long toast reports build details taken from AppConfig.
        if (AppConfig.getDebugEnabled()) {
            Toast.makeText(this, "DEV version => sglib version is: '1.2' and appVersion: '" + AppConfig.getAppVersion() + "' and codeBase is: " + AppConfig.getCodeBase() + "'",
                    Toast.LENGTH_LONG).show();
        }
    }

    protected void onAfterLayout() {
    }

    /**
     * Overridable. Each call replaces any existing map with an empty one, dropping all stacks and
     * their pages from this activity's view.
     */
    protected void initNavigationStacks() {
        navigationStacks = new HashMap<>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays -1 when data is null or carries no error extra. That value is passed to
        // checkErrorCode for result codes other than OK and canceled.
        int errorCode = -1;
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(tag, "onActivityResult - requestCode: " + requestCode + " - resultCode: " + resultCode);
        if (data != null) {
            errorCode = data.getIntExtra(SGWalletConstants.EXTRA_ERROR_CODE, -1);
        }
        // Routes the three wallet request codes. For each one, OK hands the parcelable to the
        // matching handler when the extra is present, canceled reports a cancel for that wallet
        // type, and any other result code goes to checkErrorCode. The masked and change-masked
        // requests share the 'maskedWallet' event name. Other request codes are ignored here.
        switch (requestCode) {
            case SGWalletConstants.REQUEST_CODE_MASKED_WALLET:
                switch (resultCode) {
                    case RESULT_OK:
                        // A RESULT_OK without the masked wallet extra does nothing further.
                        if (data.hasExtra(SGWalletConstants.EXTRA_MASKED_WALLET)) {
                            onMaskedWalletReceived((MaskedWallet) data.getParcelableExtra(SGWalletConstants.EXTRA_MASKED_WALLET));
                        }
                        break;
                    case RESULT_CANCELED:
                        cancelGoogleWallet("maskedWallet");
                        break;
                    default:
                        checkErrorCode("maskedWallet", errorCode);
                        break;
                }
                break;
            // A changed masked wallet is handled exactly like a first one: it goes through
            // onMaskedWalletReceived to the server update request.
            case SGWalletConstants.REQUEST_CODE_CHANGE_MASKED_WALLET:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.i(tag, "Masked Wallet Changed... Result OK. Making googleWalletUpdate request to server");
                        if (data.hasExtra(SGWalletConstants.EXTRA_MASKED_WALLET)) {
                            onMaskedWalletReceived((MaskedWallet) data.getParcelableExtra(SGWalletConstants.EXTRA_MASKED_WALLET));
                        }
                        break;
                    case RESULT_CANCELED:
                        cancelGoogleWallet("maskedWallet");
                        break;
                    default:
                        checkErrorCode("maskedWallet", errorCode);
                        break;
                }
                break;
            case SGWalletConstants.REQUEST_CODE_FULL_WALLET:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data.hasExtra(SGWalletConstants.EXTRA_FULL_WALLET)) {
                            onFullWalletReceived((FullWallet) data.getParcelableExtra(SGWalletConstants.EXTRA_FULL_WALLET));
                        }
                        break;
                    case RESULT_CANCELED:
                        cancelGoogleWallet("fullWallet");
                        break;
                    default:
                        checkErrorCode("fullWallet", errorCode);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling runs in a fixed priority order, and the first branch that applies wins:
        // top layer, open background menu, scanner, a step back in the page's own history, a pop
        // within the current tab, a return to an earlier tab, and finally leaving the activity.
        // Reordering these changes what one back press closes.
        if (this instanceof MarkerListener) {
            // Read once for the size check. The pop branch below looks the stack up again by name.
            TabStack currentStack = getCurrentNavigationStack();
            // A queued layer takes the press. refreshFirstLayer is also how closeView dismisses a
            // notification layer.
            if (!layerManager.isQueueEmpty()) {
                layerManager.refreshFirstLayer();
                Log.i(tag, "onBackPressed/on SGLayer");
            } else if (backgroundMenu != null && backgroundMenu.isMenuOpen()) {
                backgroundMenu.closeMenu();
                Log.i(tag, "onBackPressed/on SlidingMenu");
            } else if (scannerController.handleBackPress()) {
                Log.i(tag, "onBackPressed on Scanner Fragment");
            } else if (navigateBackInCurrentPage()) {
                Log.i(tag, "onBackPressed/on current main webview");
            } else if (currentStack != null && currentStack.size() > 1) {
                popFragmentFromStack(getCurrentNavigationStack(), mCurrentNavigationStackName);
                Log.i(tag, "onBackPressed/on currentNavigationStack: " + mCurrentNavigationStackName);
            } else if (visitedTabs.size() > 0) {
                // go back to the previously visited tab
                returningTab = visitedTabs.remove(0);
                // Looked up without creating. If the tab has no stack in the map, this press only
                // drops that history entry.
                TabStack returningStack = getOrCreateNavigationStack(returningTab, false);
                // returningTab stays set, so showTab does not push the tab being left back onto
                // visitedTabs, and repeated back presses keep walking back instead of alternating
                // between two tabs. When the entry equals the current tab, or its stack is empty,
                // the method recurses to try the next entry. Each recursion removes one entry, so
                // the recursion ends once visitedTabs is empty.
                if (!returningTab.equals(getCurrentNavigationStack().getName())) {
                    if (returningStack != null) {
                        if (!returningStack.isEmpty()) {
                            showTab(returningTab, null, null);
                        } else {
                            onBackPressed();
                        }
                    }
                } else {
                    onBackPressed();
                }
            } else {
                // No page history, no poppable page and no earlier tab remain, so the framework
                // default finishes the activity.
                super.onBackPressed();
                Log.i(tag, "onBackPressed/last page on current stack => exit activity");
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Every subclass unregisters the lifecycle callbacks registered in onCreate; only
        // MarkerListener subclasses release the dialog, web views and resource manager.
        getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleTracker);
        if (!(this instanceof MarkerListener)) {
            super.onDestroy();
        } else {

            Log.i(tag, "onDestroy(), " + this.getClass().getSimpleName());

            // Dismissed before the window is torn down, so the dialog is not left attached to a
            // destroyed activity.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // The registry, preloader and layer manager are reached through getInstance and are
            // not tied to this instance, so their web views are released explicitly here.
            WebViewRegistry.getInstance().destroyWebViews();
            WebViewPreloader.getInstance().clearWebViews();

            LayerManager.getInstance().clearWebViews();

            // Pairs with the attachActivity call in initControllers.
            resourceManager.release();
            super.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Keeps two pages per tab stack, the smallest count of any trim path. onTrimMemory keeps
        // 16, 8 or 4 while running, and COMPLETE or an unlisted level comes through this method.
        releaseFragmentsFromStacks(2);
        Log.v(tag, "call  onLowMemory()");
    }

    @Override
    protected void onPause() {
        Log.i(tag, "onPause(), " + this.getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager permissionManager = PermissionManager.getInstance(this);
        // Only the first grant result is examined. A denial, or an empty result from a cancelled
        // dialog, reaches the job that asked as not granted.
        permissionManager.onPermissionResult(requestCode, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onResume() {
        Log.i(tag, "onResume(), " + this.getClass().getSimpleName());
        super.onResume();
        // The layout fields are checked on every resume, not only the first, so a subclass that
        // later sets one to null also fails here.
        if (this instanceof MarkerListener) {
            if (layoutForMainContentAndNavigationBar == null) {
                throw new MissingLayoutException("Please set the required Layout to layoutForMainContentAndNavigationBar");
            }
            if (frameLayoutForMainContent == null) {
                throw new MissingLayoutException("Please set the required Layout to frameLayoutForMainContent");
            }
            if (frameLayoutForNavigationBar == null) {
                throw new MissingLayoutException("Please set the required Layout to frameLayoutForNavigationBar");
            }
            if (frameLayoutForMenuBar == null) {
                throw new MissingLayoutException("Please set the required Layout to frameLayoutForMenuBar");
            }

            // Rebinds the shared controllers to this instance each time it returns to the
            // foreground.
            initControllers();
        }
    }

    @Override
    public void onStart() {
        Log.i(tag, "onStart(), " + this.getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i(tag, "onStop(), " + this.getClass().getSimpleName());
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Running levels shrink the stacks step by step: MODERATE keeps 16 pages per stack, LOW
        // keeps 8 and CRITICAL keeps 4. UI_HIDDEN, BACKGROUND and MODERATE only log. COMPLETE and
        // any unlisted level go through onLowMemory and keep 2.
        switch (level) {

            case TRIM_MEMORY_RUNNING_MODERATE:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_RUNNING_MODERATE");
                releaseFragmentsFromStacks(16);
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_RUNNING_LOW");
                releaseFragmentsFromStacks(8);
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_RUNNING_CRITICAL");
                releaseFragmentsFromStacks(4);
                break;

            case TRIM_MEMORY_UI_HIDDEN:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_UI_HIDDEN");
                break;

            case TRIM_MEMORY_BACKGROUND:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_BACKGROUND");
                break;

            case TRIM_MEMORY_MODERATE:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_MODERATE");
                break;

            case TRIM_MEMORY_COMPLETE:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_COMPLETE");
                onLowMemory();
                break;

            default:
                Log.i(tag, "call onTrimMemory with level - DEFAULT");
                onLowMemory();
                break;
        }
    }

    public void onAppEnterBackground() {
        // The time is recorded first, then the web views registered for
        // applicationDidEnterBackground are notified with no arguments.
        backgroundTimestamp = System.currentTimeMillis();
        eventRegistry.dispatchEvent(new Route("applicationDidEnterBackground", new JSONArray()));
    }

    public void onAppEnterForeground() {
        // Skips the dispatch when no background time is pending, for example when no background
        // event was recorded before this call.
        if (backgroundTimestamp != NO_BACKGROUND) {
            // seconds spent in background
            JSONArray args = new JSONArray();
            // Whole seconds, truncated: 2999 ms in the background gives 2, and 65000 ms gives 65.
            args.put((System.currentTimeMillis() - backgroundTimestamp) / 1000L);
            eventRegistry.dispatchEvent(new Route("applicationWillEnterForeground", args));
            // Reset, so a later foreground call without a new background event sends nothing.
            backgroundTimestamp = NO_BACKGROUND;
        }
    }

    /*------------------------------------ACTIONBAR & THEMING------------------------------------*/

    /**
     * Applies the No ActionBar theme and removes the window title.
     */
    protected void applyNoActionBarTheme() {
        // Runs in onCreate after super.onCreate. requestFeature throws once content has been
        // added, so an override must not set content before calling it.
        setTheme(Styles.sgNoActionBar);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /*-------------------------------NATIVE COMMAND FROM INTERFACE-------------------------------*/

    /**
     * ActionBar Interaction
     */

    @SuppressWarnings("UnusedDeclaration")
    public void showMenuBar(String animation) {
        // The visibility flag is set before animating, so a second show while the animation runs
        // is rejected with a warning. Only 'fade' and 'slide', in any case, pick an animation.
        // Null or any other value passes -1 instead of a resource id.
        if (menuBarContainer != null) {
            if (!menuBarContainer.getIsVisible()) {
                menuBarContainer.setIsVisible(true);
                int animationResId = -1;
                if (animation != null) {
                    if (animation.equalsIgnoreCase("fade")) {
                        animationResId = AnimResources.sg_fade_in;
                    } else if (animation.equalsIgnoreCase("slide")) {
                        animationResId = AnimResources.sg_push_up_in;
                    }
                }
                menuBarContainer.setVisibilityAnimated(true, animationResId);
            } else {
                Log.w(tag, "SGshowMenuBar/mCurrentMenuBar is still visible!");
            }
        } else {
            Log.w(tag, "SGshowMenuBar/mCurrentMenuBar is null!");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void hideMenuBar(String animation) {
        if (menuBarContainer != null) {
            // Mirror of showMenuBar. 'fade' maps to the fade-out animation, 'slide' to
            // pull-down-out, and the flag is cleared before animating.
            if (menuBarContainer.getIsVisible()) {
                menuBarContainer.setIsVisible(false);
                int animationResId = -1;
                if (animation != null) {
                    if (animation.equalsIgnoreCase("fade")) {
                        animationResId = AnimResources.sg_fade_out;
                    } else if (animation.equalsIgnoreCase("slide")) {
                        animationResId = AnimResources.sg_pull_down_out;
                    }
                }
                menuBarContainer.setVisibilityAnimated(false, animationResId);
            } else {
                Log.w(tag, "SGhideMenuBar/mCurrentMenuBar is still not visible.");
            }
        } else {
            Log.w(tag, "SGhideMenuBar/mCurrentMenuBar is null!");
        }
    }

    public void createMenuBar(String src) {
        // Without the menu bar frame, nothing happens at all, and an existing bar is not released
        // either.
        if (frameLayoutForMenuBar != null) {
            if (menuBarContainer != null) {
                // The previous bar's web view is released before a new container replaces it. The
                // frame is emptied below, so one bar at most is attached.
                menuBarContainer.releaseWebView();
                menuBarContainer = null;
            }
            menuBarContainer = new SGMenuBarContainer(this, false);
            // Starts GONE and is not visible while its page loads. showMenuBar makes it visible.
            menuBarContainer.setVisibility(View.GONE);
            Bundle b = new Bundle();
            // The container reads its page address from the 'src' key of this bundle.
            b.putString("src", src);
            menuBarContainer.loadFromBundle(b);
            frameLayoutForMenuBar.removeAllViews();
            frameLayoutForMenuBar.addView(menuBarContainer);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void showNavigationBarForTarget(SGWebView sgWebView, String targetTab, String animationType) {

        // for calls on preloaded webViews.
        targetTab = resolveNavigationTarget(sgWebView, targetTab);
        // Resolved with create=true. A command for a tab without a stack creates an empty one,
        // which has no bar and only logs.
        TabStack activeStack = getOrCreateNavigationStack(targetTab, true);

        if (activeStack != null && activeStack.hasNavigationBar()) {
            SGNavigationBarContainer sgNavigationBarContainer = activeStack.getNavigationBar();
            if (!sgNavigationBarContainer.getIsVisible()) {
                sgNavigationBarContainer.setIsVisible(true);
                int animResId = -1;
                // Animation applies only when the target is the visible tab. A bar on a background
                // tab changes state at once with -1. Example: 'slide' for 'home' while 'cart' is
                // current passes -1.
                if (animationType != null && mCurrentNavigationStackName != null && mCurrentNavigationStackName.equals(targetTab)) {

                    if (animationType.equalsIgnoreCase("fade")) {
                        animResId = AnimResources.sg_fade_in;
                    } else if (animationType.equalsIgnoreCase("slide")) {
                        animResId = AnimResources.sg_pull_down_in;
                    }
                }
                sgNavigationBarContainer.setVisibilityAnimated(true, animResId);
            } else {
                Log.w(tag, "navigationBarContainer is visible.");
            }
        } else {
            Log.w(tag, "stack has no NavigationBar set.");
        }
    }

    public void hideNavigationBarForTarget(SGWebView sgWebView, String targetTab, String animationType) {
        // for calls on preloaded webViews.
        targetTab = resolveNavigationTarget(sgWebView, targetTab);
        TabStack activeStack = getOrCreateNavigationStack(targetTab, true);
        if (activeStack != null && activeStack.hasNavigationBar()) {
            SGNavigationBarContainer sgNavigationBarContainer = activeStack.getNavigationBar();
            if (sgNavigationBarContainer.getIsVisible()) {

                sgNavigationBarContainer.setIsVisible(false);
                int animResId = -1;
                // Same rule as showing: only the current tab animates. 'fade' maps to fade-out and
                // 'slide' to push-up-out.
                if (animationType != null && mCurrentNavigationStackName != null && mCurrentNavigationStackName.equals(targetTab)) {

                    if (animationType.equalsIgnoreCase("fade")) {
                        animResId = AnimResources.sg_fade_out;
                    } else if (animationType.equalsIgnoreCase("slide")) {
                        animResId = AnimResources.sg_push_up_out;
                    }
                }
                sgNavigationBarContainer.setVisibilityAnimated(false, animResId);
            } else {
                Log.w(tag, "navigationBarContainer is not visible.");
            }
        } else {
            Log.w(tag, "stack has no NavigationBar set.");
        }
    }

    public void createNavigationBar(SGWebView sgWebView, String targetTab, String src) {

        // Resolved with create=true, so a bar can be set up for a tab before any page is pushed
        // there.
        TabStack activeStack = getOrCreateNavigationStack(resolveNavigationTarget(sgWebView, targetTab), true);

        if (activeStack != null) {

            SGNavigationBarContainer sgNavigationBarContainer;
            // if we already have a navigationBarContainer => remove it
            if (activeStack.hasNavigationBar()) {

                sgNavigationBarContainer = activeStack.getNavigationBar();
                // The old bar's web view is released and the bar detached from the stack before
                // the new one is built.
                sgNavigationBarContainer.releaseWebView();

                activeStack.setNavigationBar(null);
            }

            // A bar created on an empty stack has no fragment yet. openPage, replacePage and the
            // pop methods call setFragment on it later.
            if (activeStack.isEmpty()) {
                sgNavigationBarContainer = new SGNavigationBarContainer(null, this, false);
            } else {
                sgNavigationBarContainer = new SGNavigationBarContainer(activeStack.peek(), this, false);
            }

            // Starts GONE. showNavigationBarForTarget makes it visible.
            sgNavigationBarContainer.setVisibility(View.GONE);
            Bundle b = new Bundle();
            b.putString("targetTab", targetTab);
            b.putString("src", src);
            sgNavigationBarContainer.loadFromBundle(b);

            activeStack.setNavigationBar(sgNavigationBarContainer);

            // Re-adds the current tab's bar, not necessarily the target's. A bar created for a
            // background tab is stored on its stack but not placed in the frame here.
            addNavigationBarToHierarchy();
        }
    }

    public void setNavigationBarParams(SGWebView sgWebView, String title, String params) {
        // Unlike the other bar commands, this takes the stack straight from the web view instead
        // of resolving a target.
        TabStack navigationStack = sgWebView.getNavigationStack();
        if (navigationStack != null) {
            String targetStackName = navigationStack.getName();
            if (targetStackName != null) {
                JSONObject navigationBarParams = null;
                if (params != null) {
                    try {
                        navigationBarParams = new JSONObject(params);
                        // The params are stored on the top page of that stack, at index size - 1.
                        int stackLocation = navigationStack.size() - 1;
                        if (navigationStack.getFragmentWebViewContainer(stackLocation) != null) {
                            navigationStack.getFragmentWebViewContainer(stackLocation).setNavigationBarParams(title, navigationBarParams);
                        } else {
                            Log.w(tag, "setNavigationBarParams/is not possible with targetTab: '" + targetStackName
                                    + "' and stackLocation: '" + stackLocation + "'");
                        }
                    } catch (JSONException e) {
                        // On malformed JSON, navigationBarParams stays null and the bar update
                        // below still runs, falling back to the top page's stored params.
                        e.printStackTrace();
                    }
                }
                // The visible tab fades its bar to the new values. A background tab updates
                // without animation.
                if (targetStackName.equals(mCurrentNavigationStackName)) {
                    updateNavigationBar(navigationStack, title, "fade", navigationBarParams);
                } else {
                    updateNavigationBar(navigationStack, title, "none", navigationBarParams);
                }
            } else {
                Log.w(tag, "setNavigationBarParams, targetStackName is null.");
            }
        } else {
            Log.w(tag, "setNavigationBarParams, navigationStack is null.");
        }
    }

    public void replacePage(SGWebView sgWebView, String src, String targetTab, String previewSrc, String title, JSONObject previewParams, JSONObject navigationBarParams, boolean emulateBrowser) {

        // for calls from preloaded webViews.
        targetTab = resolveNavigationTarget(sgWebView, targetTab);

        // A pending clean of this tab runs first, before the top page is read.
        clearCleanTabIfTarget(targetTab);

        TabStack stackForTarget = getOrCreateNavigationStack(targetTab, true);
        // A missing or empty stack is left as it is, and nothing is pushed.
        if (stackForTarget != null && !stackForTarget.isEmpty()) {

            Log.d(tag, "replace page on stack: " + targetTab);
            // The old top is popped before the new page is pushed, so the stack size is unchanged:
            // [A, B] becomes [A, C].
            SGWebFragment oldFragment = stackForTarget.pop();
            if (oldFragment != null) {
                MarginAwareFragment newFragment = new MarginAwareFragment();
                // The popped page is linked to the new one through setEnterFragment, as openPage
                // does with the visible page.
                newFragment.setEnterFragment(oldFragment);
                setFragmentArguments(newFragment, src, targetTab, previewSrc, title, previewParams, navigationBarParams, emulateBrowser);
                // in all cases push the new fragment onto the stack
                stackForTarget.push(newFragment);
                newFragment.setNavigationStack(stackForTarget);
                if (stackForTarget.hasNavigationBar()) {
                    stackForTarget.getNavigationBar().setFragment(newFragment);
                }
                newFragment.attachActivity(this);
                // Only the visible tab swaps fragments, without animation. A background tab just
                // holds the new page until it is shown.
                if (targetTab.equals(mCurrentNavigationStackName)) {
                    switchFragment(false, stackForTarget, "none", null, newFragment);
                } else {
                    Log.v(tag, "pushSiteToStack in background with target: " + targetTab);
                }
                // clean up the replaced fragment
                oldFragment.markReleased();
            } else {
                Log.w(tag, "replacePage/top of stack is null.");
            }
        }

        logNavigationStacks(tag);

    }

    /*------------------------------------BACKGROUND MENU----------------------------------------*/

    public void openBackgroundMenu(String targetMenu, String src, String animationType, String gestureRecognizer) {

        // Defaults: menu 'primary' and animation 'backgroundLeft'.
        if (targetMenu == null) {
            targetMenu = "primary";
        }

        if (animationType == null) {
            animationType = "backgroundLeft";
        }

        // The menu host is created and attached once, then reused. Each call installs a fresh
        // container for the target menu.
        if (backgroundMenu == null) {
            backgroundMenu = new SGBackgroundMenu(this);
            backgroundMenu.attachToActivity(this);
        }

        if (backgroundMenu != null) {
            backgroundMenu.setMenu(new SGBackgroundMenuContainer(this, false), targetMenu, animationType);
        }

        // The container loads 'src' from this bundle, routed to the menu named by targetMenu.
        Bundle b = new Bundle();
        b.putString("src", src);
        b.putString("targetMenu", targetMenu);
        backgroundMenu.sendBundleToMenu(b, targetMenu);
    }

    public void showBackgroundMenu(String targetMenu, String animationType) {
        if (backgroundMenu != null) {
            // Refused while a previous open has finished. The default animation here is
            // backgroundRight, unlike the backgroundLeft default of openBackgroundMenu.
            if (!backgroundMenu.getIsMenuOpenFinished()) {
                String defaultAnimationType = AnimationType.backgroundRight.toString();
                if (targetMenu == null) {
                    targetMenu = "primary";
                }
                if (animationType == null) {
                    animationType = defaultAnimationType;
                }
                if (backgroundMenu != null) {
                    backgroundMenu.showMenu(targetMenu, animationType);
                }
            } else {
                Log.w(tag, "showBackgroundMenu, BackgroundMenu is already opened.");
            }
        } else {
            Log.w(tag, "SGshowBackgroundMenu, SGsetBackgroundMenu not called.");
        }
    }

    public void closeBackgroundMenu(String targetMenu) {
        // Closes the menu whose open has finished. The targetMenu argument is not consulted.
        if (backgroundMenu != null) {
            if (backgroundMenu.getIsMenuOpenFinished()) {
                backgroundMenu.closeMenu();
            } else {
                Log.w(tag, "BackgroundMenu is already closed.");
            }
        } else {
            Log.w(tag, "SGshowBackgroundMenu, SGsetBackgroundMenu not called.");
        }
    }

    /**
     * return the menu bar height the menu bar's web view last reported
     *
     * @return the menu bar height in density pixels
     */
    public int getMenuBarHeight() {
        return menuBarHeight;
    }

    public void setMenuBarHeight(int menuBarHeight) {
        this.menuBarHeight = menuBarHeight;
    }

    /*------------------------------------FRAGMENT HANDLING--------------------------------------*/

    /**
     * Sets the arguments for the fragment.
     */
    protected void setFragmentArguments(SGWebFragment fragment, String srcUrl, String targetTab, String previewSrc, String title, JSONObject previewParams, JSONObject navigationBarParams, boolean emulateBrowser) {
        // A null fragment or source leaves the fragment without arguments, and loadArguments is
        // not called.
        if (fragment != null && srcUrl != null) {
            Bundle b = new Bundle();
            b.putString("src", srcUrl);
            b.putString("targetTab", targetTab);
            b.putString("title", title);
            b.putString("previewSrc", previewSrc);
            // JSON params travel as strings because a Bundle cannot hold a JSONObject. Absent
            // params leave the key out instead of storing null.
            if (previewParams != null) {
                String params = previewParams.toString();
                b.putString("previewParams", params);
            }

            if (navigationBarParams != null) {
                String params = navigationBarParams.toString();
                b.putString("navigationBarParams", params);
            }

            b.putBoolean("emulateBrowser", emulateBrowser);
            fragment.setArguments(b);
            // The arguments are read into the fragment right away, before it is pushed, attached
            // or shown.
            fragment.loadArguments();
        }
    }

    /**
     * Replace Fragment on a FragmentStackModel.
     */
    protected void replaceFragment(FragmentTransaction ft, SGWebFragment fragment) {
        // Replaces whatever fragment occupies the main content frame and commits at once.
        if (ft != null && fragment != null) {
            ft.replace(frameLayoutForMainContent.getId(), fragment);
            ft.commit();
        }
    }

    protected TabStack getCurrentNavigationStack() {
        // HashMap accepts a null key, so before any tab is chosen this returns null instead of
        // throwing.
        return navigationStacks.get(mCurrentNavigationStackName);
    }

    /**
     * A null id returns null whatever create says. With create=false, a missing id returns null.
     * With create=true, a missing id gets a new empty stack, stored under the stack's own name.
     */
    protected TabStack getOrCreateNavigationStack(String id, boolean create) {
        TabStack fragmentStack = null;
        if (id != null) {
            if (create) {
                if (navigationStacks.containsKey(id)) {
                    Log.i(tag, "found entry for navigation stack with the given target: '" + id + "'");
                    fragmentStack = navigationStacks.get(id);
                } else {
                    Log.i(tag, "no entry for navigation stack with the given target, create new one: '" + id + "'");
                    fragmentStack = new TabStack(id);
                    navigationStacks.put(fragmentStack.getName(), fragmentStack);
                }
            } else {
                fragmentStack = navigationStacks.get(id);
            }

        } else {
            Log.w(tag, "getNavigationStackByTarget(), target is null!");
        }
        return fragmentStack;
    }

    /**
     * Computes the target tab name for this SGCommand, this can be defined in two places. Either
     * the webView has a fragment and this has been set via the javascript or it has no fragment in
     * which case (if the commandContainsATargetTab) then we return the name of the target tab
     * stored
     *
     * @param sgWebView - WebView reference from where this method was called
     * @param targetTab - String storing the target tab on the SGCommand if it exists
     * @return - String navigationTargetName to use to identify the tab stack
     */
    protected String resolveNavigationTarget(SGWebView sgWebView, String targetTab) {

        // The web view's own tab comes first, and a valid command target overrides it. Example: a
        // page in tab 'home' with targetTab null resolves to 'home'. With a valid 'cart' it
        // resolves to 'cart'. A web view without a fragment and no valid target resolves to null.
        String navigationTargetName = null;

        if (sgWebView != null) {
            // target of the webView's fragment comes first
            if (sgWebView.hasFragment()) {
                navigationTargetName = sgWebView.getNavigationStackTarget();
            }

            // a valid target tab of the sgCommand overrides it
            String validCommandTarget = getValidTarget(targetTab);
            if (validCommandTarget != null) {
                navigationTargetName = validCommandTarget;
            }

        } else {
            navigationTargetName = getValidTarget(targetTab);
        }

        if (navigationTargetName == null) {
            Log.w(tag, "getNavigationStackTargetBySgCommand => no target is selected!");
        }

        return navigationTargetName;
    }

    protected String getValidTarget(String targetTab) {
        // Null, or any string CommandUtil rejects, maps to null. An invalid target therefore falls
        // back to the web view's own tab.
        return targetTab == null || !CommandUtil.isValidTarget(targetTab) ? null : targetTab;
    }

    @SuppressWarnings("UnusedDeclaration")
    public SGWebFragment getCurrentPage() {
        // The top of the current tab's stack, or null when no tab is chosen or its stack is empty.
        TabStack fragmentStackModel = getCurrentNavigationStack();
        if (fragmentStackModel != null && !fragmentStackModel.isEmpty()) {
            return getCurrentNavigationStack().peek();
        }
        return null;
    }

    public CacheStore getCacheStore() {
        return cacheStore;
    }

    @SuppressWarnings("UnusedDeclaration")
    public SGBackgroundMenu getBackgroundMenu() {
        return backgroundMenu;
    }

    /**
     * Returns 1 for null, unparsable or negative input, while zero passes through. Example: '0.5'
     * gives 0.5, '-2' gives 1, 'abc' gives 1 and '0' gives 0.
     */
    protected float parseSpeedFactor(String speedFactor) {
        float f = 1;
        if (speedFactor != null) {
            try {
                f = Float.parseFloat(speedFactor);
                if (f < 0) {
                    return 1;
                }
            } catch (RuntimeException e) {
                // ignore, keep the default
                f = 1;
            }
        }
        return f;
    }

    protected void performShowTabTransition(String animationType, float speedFactor, FragmentTransaction ft, SGWebFragment fragment) {
        // If the layout, type, transaction or fragment is null, nothing is animated or replaced.
        if (layoutForMainContentAndNavigationBar != null && animationType != null && ft != null && fragment != null) {
            Animation animation = null;
            // Animates the whole content-and-bar layout rather than the fragment. For the two
            // slide types, the transaction and fragment go to TransitionAnimationListener instead
            // of being committed here.
            if (animationType.equalsIgnoreCase("slideInFromBottom")) {
                animation = AnimationUtils.loadAnimation(this, AnimResources.sg_slide_in_from_bottom);
            } else if (animationType.equalsIgnoreCase("slideOutToBottom")) {
                animation = AnimationUtils.loadAnimation(this, AnimResources.sg_slide_out_to_bottom);
            }

            if (animation != null) {
                boolean isExit = false;
                // Only slideOutToBottom counts as an exit animation.
                if (animationType.equalsIgnoreCase("slideOutToBottom")) {
                    isExit = true;
                }
                // The layout's current layer type is captured and handed to the listener.
                int previousLayerType = layoutForMainContentAndNavigationBar.getLayerType();
                animation.setAnimationListener(new TransitionAnimationListener(this, isExit, ft, fragment, previousLayerType));
                // Durations scale linearly: a 300 ms animation with factor 0.5 runs 150 ms. A
                // factor of 0 skips scaling and keeps the original duration.
                if (speedFactor > 0) {
                    long durationValueAdaptedToSpeed = (long) ((double) animation.getDuration() * (double) speedFactor);
                    animation.setDuration(durationValueAdaptedToSpeed);
                }
                Log.v(tag, "performShowTabTransition with animationType: '" + animationType + "' and speedFactor: '" + speedFactor + "'");
                layoutForMainContentAndNavigationBar.startAnimation(animation);
            } else {
                // Any other type, 'none' included, replaces at once and runs the pending tab
                // clean.
                Log.w(tag, "performShowTabTransition with no animation.");
                replaceFragment(ft, fragment);
                clearCleanTab();
            }
        }
    }

    protected void switchFragment(boolean doTransition, TabStack fragmentStackModel, String animationType, String speedFactor, SGWebFragment fragmentToShow) {
        if (frameLayoutForMainContent != null) {
            // The main frame, stack, fragment and a non-finishing activity must all be present, or
            // nothing happens.
            if (fragmentStackModel != null && fragmentToShow != null) {
                if (!isFinishing()) {
                    if (fragmentManager == null) {
                        fragmentManager = getSupportFragmentManager();
                    }
                    if (fragmentManager != null) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();

                        // A null type becomes 'none', so the comparisons below never see null.
                        if (animationType == null) {
                            animationType = "none";
                        }

                        // Only showTab passes doTransition=true, so tab switches animate the whole
                        // layout while in-tab navigation uses fragment custom animations.
                        if (doTransition) {
                            performShowTabTransition(animationType, parseSpeedFactor(speedFactor), ft, fragmentToShow);
                        } else {
                            // The speed factor reaches the fragment here. Every caller in this
                            // class passes null on this path, which yields 1.
                            fragmentToShow.setAnimationDurationScale(parseSpeedFactor(speedFactor));
                            // 'push' slides in from the right and out to the left, and 'pop' does
                            // the reverse. Any other type replaces without animation. The
                            // animation ids come from the fragment being shown.
                            if (animationType.equalsIgnoreCase("push")) {
                                ft.setCustomAnimations(fragmentToShow.getSlideInRightAnim(), fragmentToShow.getSlideOutLeftAnim());
                            } else if (animationType.equalsIgnoreCase("pop")) {
                                ft.setCustomAnimations(fragmentToShow.getSlideInLeftAnim(), fragmentToShow.getSlideOutRightAnim());
                            }
                            replaceFragment(ft, fragmentToShow);
                        }
                    }
                }
            }
        } else {
            Log.w(tag, "frameLayoutForMainContent is not set");
        }
    }

    /**
     * Switches to the tab with the given target and remembers the previous tab for back
     * navigation.
     */
    public void showTab(String targetTab, String animationType, String speedFactor) {
        if (frameLayoutForMainContent != null) {
            // Before any page was opened there is no current stack and so no tab to return to.
            String previousTab = getCurrentNavigationStack() != null ? getCurrentNavigationStack().getName() : null;
            SGWebFragment previousFragment = getCurrentPage();
            // Set to the empty string first, so a null target switches to the tab named ''.
            mCurrentNavigationStackName = "";
            if (targetTab != null) {
                mCurrentNavigationStackName = targetTab;
                // The previous tab is remembered only when it differs from the target and the
                // target is not the tab back navigation is returning to. Example: on 'home',
                // showTab('cart') makes visitedTabs [home], then showTab('info') makes [cart,
                // home].
                if (previousTab != null && !targetTab.equals(previousTab) && !targetTab.equals(returningTab)) {
                    // Any forward switch ends a back-navigation sequence, so a later switch to
                    // that tab is recorded again.
                    returningTab = null;
                    visitedTabs.add(0, previousTab);
                    // History is capped at five. After inserting at the front, the oldest entry,
                    // now at index 5, is dropped.
                    if (visitedTabs.size() > 5) {
                        visitedTabs.remove(5);
                    }
                    Log.i(tag, "Add " + previousTab + " to visitedTabs. Stack count : " + visitedTabs.size());
                }
            }
            Log.v(tag, visitedTabs.toString() + ", count : " + visitedTabs.size());
            // The target stack is created if it does not exist yet.
            TabStack stackForTarget = getOrCreateNavigationStack(mCurrentNavigationStackName, true);
            if (stackForTarget != null) {
                Log.v(tag, "switched to stack with target: '" + mCurrentNavigationStackName + "', size: " + stackForTarget.size());
                if (!stackForTarget.isEmpty()) {
                    SGWebFragment fragmentToShow = stackForTarget.peek();
                    // The leaving and entering flags and the previous-fragment link are set before
                    // the transaction is started, so the transition can see both fragments. A tab
                    // without pages has no previous fragment.
                    if (previousFragment != null) {
                        previousFragment.setLeavingTab(true);
                    }
                    fragmentToShow.setEnteringTab(true);
                    fragmentToShow.setPreviousTabFragment(previousFragment);
                    switchFragment(true, stackForTarget, animationType, speedFactor, fragmentToShow);
                } else {
                    Log.v(tag, "stack with target '" + mCurrentNavigationStackName + "' is empty => show empty page");
                    // An empty tab shows a blank fragment that is never pushed. The stack stays
                    // empty, and onBackPressed therefore skips this tab.
                    switchFragment(true, stackForTarget, animationType, speedFactor, new MarginAwareFragment());
                }
                // tabDidChange carries the new tab name and is sent even when that tab's stack was
                // empty.
                eventRegistry.dispatchEvent(new Route("tabDidChange", new JSONArray().put(mCurrentNavigationStackName)));
            }
            logNavigationStacks(tag);
        } else {
            Log.w(tag, "mFrameLayoutForMainContent is not set");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void addNavigationBarToHierarchy() {
        TabStack activeStack = getCurrentNavigationStack();
        // The frame is emptied first. With no current stack, or a stack without a bar, the area
        // ends up blank.
        frameLayoutForNavigationBar.removeAllViews();
        if (activeStack != null) {
            if (activeStack.hasNavigationBar()) {
                Log.v(tag, "add navigation bar to view hierarchy by target: " + activeStack.getName());
                frameLayoutForNavigationBar.addView(activeStack.getNavigationBar());
            } else {
                Log.w(tag, "stack with target: " + activeStack.getName() + " has no navigationbar");
            }
        } else {
            Log.v(tag, "addCurrentNavigationBarToViewHierarchy, no active stack");
        }
    }

    /**
     * Applies the same per-stack count to every tab, whether visible or not.
     */
    protected void releaseFragmentsFromStacks(int keepAliveCountOnStack) {
        Log.v(tag, "call releaseFragmentsFromStacks with keepAliveCountOnStack: " + keepAliveCountOnStack);
        if (navigationStacks != null) {
            Set<String> keys = navigationStacks.keySet();

            for (String key : keys) {
                TabStack tmpStack = navigationStacks.get(key);
                if (tmpStack != null) {
                    tmpStack.destroyPages(keepAliveCountOnStack);
                }
            }
        }
    }

    protected void popFragmentFromStack(TabStack fragmentStackModel, String target) {
        if (frameLayoutForMainContent != null) {
            // Needs at least two pages, and the new top is read before popping. Example: [A, B, C]
            // shows B and releases C.
            if (fragmentStackModel != null && fragmentStackModel.size() > 1) {
                Log.d(tag, "pop fragment from stack with target: " + target);
                SGWebFragment fragToShow = fragmentStackModel.getPage(fragmentStackModel.size() - 2);
                SGWebFragment fragToPop = fragmentStackModel.pop();
                // The popped page is linked as the exit fragment of the page coming back.
                fragToShow.setExitFragment(fragToPop);
                if (fragToPop != null) {
                    fragToPop.markReleased();
                }

                if (fragmentStackModel.hasNavigationBar()) {
                    fragmentStackModel.getNavigationBar().setFragment(fragToShow);
                }

                if (target != null) {
                    // Only the visible tab animates its bar and fragment with 'pop'. A background
                    // tab updates its bar without animation and leaves its fragment unshown.
                    if (target.equals(mCurrentNavigationStackName)) {

                        updateNavigationBar(fragmentStackModel, "pop");
                        switchFragment(false, fragmentStackModel, "pop", null, fragToShow);
                    } else {
                        Log.v(tag, "popFragmentFromStack in background with target: " + target);
                        updateNavigationBar(fragmentStackModel, "none");
                    }
                } else {
                    Log.w(tag, "popFragmentFromStack/stackNavigationTarget is null");
                }

            } else {
                Log.w(tag, "pop operation not allowed on stack with target: " + target + ", size is: " + fragmentStackModel.size());
            }
            logNavigationStacks(tag);
        } else {
            Log.w(tag, "mFrameLayoutForMainContent is not set");
        }
    }

    protected void updateNavigationBar(TabStack fragmentStackModel, String animationType) {
        // Shorthand that reuses the top page's stored title and params.
        updateNavigationBar(fragmentStackModel, null, animationType, null);
    }

    protected void updateNavigationBar(TabStack fragmentStackModel, String title, String animationType, JSONObject params) {

        // Needs a bar, at least one page and a non-null container for the top page. Otherwise only
        // a warning is logged.
        if (fragmentStackModel != null && fragmentStackModel.hasNavigationBar() && fragmentStackModel.size() > 0 && fragmentStackModel.getFragmentWebViewContainer(fragmentStackModel.size() - 1) != null) {

            String backButtonTitle = "";
            String backButtonPointer = "false";
            String backButtonAction = "";
            String navigationBarTitle;

            // An explicit title or params object wins. Otherwise the top page's stored values are
            // used, and missing params become an empty object.
            if (title != null) {
                navigationBarTitle = title;
            } else {
                navigationBarTitle = fragmentStackModel.getFragmentWebViewContainer(fragmentStackModel.size() - 1).getNavigationBarTitle(true);
            }
            JSONObject navigationBarParams;

            if (params != null) {
                navigationBarParams = params;
            } else {
                navigationBarParams = fragmentStackModel.getFragmentWebViewContainer(fragmentStackModel.size() - 1).getNavigationBarParams(true);
            }

            if (navigationBarParams == null) {
                navigationBarParams = new JSONObject();
            }

            if (animationType == null) {
                animationType = "none";
            }

            // A back button appears only when a page lies below the top. Its title is that page's
            // title, the arrow flag is the string 'true', and its action calls the popTab script
            // command. With a single page, the left button has an empty title and the arrow
            // 'false'.
            if (fragmentStackModel.size() > 1 && fragmentStackModel.getFragmentWebViewContainer(fragmentStackModel.size() - 2) != null) {
                backButtonTitle = fragmentStackModel.getFragmentWebViewContainer(fragmentStackModel.size() - 2).getNavigationBarTitle(true);
                backButtonPointer = "true";
                backButtonAction = "SGAction.popTab_1_0()";
            }

            try {
                // These three keys always overwrite same-named keys in the params object,
                // whichever source it came from.
                navigationBarParams.put("leftButtonTitle", backButtonTitle);
                navigationBarParams.put("leftButtonArrow", backButtonPointer);
                navigationBarParams.put("leftButtonAction", backButtonAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The bar receives a three-element array: title, animation type and params.
            JSONArray newNavigationBarItemsArray = new JSONArray();
            newNavigationBarItemsArray.put(navigationBarTitle);
            newNavigationBarItemsArray.put(animationType);
            newNavigationBarItemsArray.put(navigationBarParams);

            Log.v(tag, "updateNavigationBar with title: '" + navigationBarTitle + "' and animation '" + animationType + "' and navigationBarParams: '" + navigationBarParams + "'");
            fragmentStackModel.setNavigationBarItems(newNavigationBarItemsArray);
        } else {
            Log.w(tag, "updateNavigationBar is not possible.");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void openExternalUrl(String url) {
        // With no app that can handle the URL, the exception is printed and nothing opens.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void shareContent(String subject, String text, String streamUri) {
        // A plain-text send intent with subject, text and a stream parsed from streamUri, shown
        // through a chooser titled 'share'.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(streamUri));
        startActivity(Intent.createChooser(intent, "share"));
    }

    @SuppressWarnings("UnusedDeclaration")
    public void openPage(SGWebView sgWebView, String src, String targetTab, String previewSrc, String title, JSONObject previewParams, JSONObject navigationBarParams, boolean emulateBrowser, boolean showNavigationBarTransition) {

        if (frameLayoutForMainContent != null) {

            // for calls from preloaded webViews.
            targetTab = resolveNavigationTarget(sgWebView, targetTab);

            // The first page ever opened fixes the current tab: its resolved target, or '' when
            // none resolves. Later pages for other tabs go to the background.
            if (mCurrentNavigationStackName == null) {
                if (targetTab == null) {
                    targetTab = "";
                }
                mCurrentNavigationStackName = targetTab;
                Log.v(tag, "pushFragmentToStack(), set target for first stack: '" + mCurrentNavigationStackName + "'");
            }

            // A pending clean of the target tab runs before the push, so the new page is not among
            // the cleared pages.
            clearCleanTabIfTarget(targetTab);

            TabStack stackForTarget = getOrCreateNavigationStack(targetTab, true);

            if (stackForTarget != null) {
                Log.d(tag, "push page on stack: " + targetTab);
                MarginAwareFragment fragmentToPush = new MarginAwareFragment();
                setFragmentArguments(fragmentToPush, src, targetTab, previewSrc, title, previewParams, navigationBarParams, emulateBrowser);
                // The visible page of the current tab, which may be in another tab, is linked as
                // the enter fragment before the push.
                fragmentToPush.setEnterFragment(getCurrentPage());
                stackForTarget.push(fragmentToPush);
                fragmentToPush.setNavigationStack(stackForTarget);
                fragmentToPush.attachActivity(this);
                if (stackForTarget.hasNavigationBar()) {
                    stackForTarget.getNavigationBar().setFragment(fragmentToPush);
                }

                // Only the current tab shows the new page. With showNavigationBarTransition, the
                // bar and fragment use 'push', otherwise 'none'. A background tab only updates its
                // bar.
                if (targetTab.equals(mCurrentNavigationStackName)) {
                    Log.v(tag, "openPage in foreground with targetTab: '" + targetTab + "' and animated: '" + showNavigationBarTransition + "'");
                    if (showNavigationBarTransition) {
                        updateNavigationBar(stackForTarget, "push");
                        switchFragment(false, stackForTarget, "push", null, fragmentToPush);
                    } else {
                        updateNavigationBar(stackForTarget, "none");
                        switchFragment(false, stackForTarget, "none", null, fragmentToPush);
                    }
                } else {
                    Log.v(tag, "openPage in background with targetTab: " + targetTab);
                    updateNavigationBar(stackForTarget, "none");
                }
            }

            logNavigationStacks(tag);
        } else {
            Log.w(tag, "mFrameLayoutForMainContent is not set");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void popPage(SGWebView sgWebView, String targetTab) {

        SGWebFragment currentVisibleFragment = getCurrentPage();

        if (currentVisibleFragment != null) {
            // When called from a web view on a page not reached by a tab switch, the page's own
            // history is tried first. A page with a previous tab fragment, or a call without a web
            // view, pops the native stack directly.
            if (sgWebView != null && !currentVisibleFragment.hasPreviousTabFragment()) {
                if (navigateBackInCurrentPage()) {
                    Log.i(tag, "popPage/on current main SGWebView");
                } else {
                    performNativePopTab(sgWebView, targetTab);
                }
            } else {
                performNativePopTab(sgWebView, targetTab);
            }
        } else {
            Log.w(tag, "popPage/currentPage is null.");
        }
    }

    protected boolean navigateBackInCurrentPage() {

        // Returns false when no page is visible, letting onBackPressed and popPage move on to the
        // native stack.
        SGWebFragment currentVisibleFragment = getCurrentPage();

        if (currentVisibleFragment != null) {
            return currentVisibleFragment.navigateBackInPage();
        }
        return false;
    }

    protected void performNativePopTab(SGWebView sgWebView, String targetTab) {
        Log.v(tag, "call performNativePopTab");

        // Resolves the target like the other commands, so the pop may happen in a background tab,
        // where only the bar updates.
        targetTab = resolveNavigationTarget(sgWebView, targetTab);
        TabStack fragmentStackModel = getOrCreateNavigationStack(targetTab, true);
        if (fragmentStackModel != null) {
            popFragmentFromStack(fragmentStackModel, targetTab);
        }
    }

    public void popTabToRoot(SGWebView sgWebView, String targetTab) {

        // for calls from preloaded webViews.
        targetTab = resolveNavigationTarget(sgWebView, targetTab);

        if (targetTab != null) {
            TabStack activeStack = getOrCreateNavigationStack(targetTab, true);
            // Needs two or more pages. The root is the first element and is handed to
            // TabStack.popTabToRoot, then shown with 'pop' if its tab is visible.
            if (activeStack != null && activeStack.size() > 1) {
                SGWebFragment rootFragment = activeStack.firstElement();
                if (rootFragment != null) {
                    logNavigationStacks(tag);
                    activeStack.popTabToRoot(rootFragment);
                    logNavigationStacks(tag);
                    if (activeStack.hasNavigationBar()) {
                        activeStack.getNavigationBar().setFragment(rootFragment);
                    }
                    if (targetTab.equals(mCurrentNavigationStackName)) {
                        updateNavigationBar(activeStack, "pop");
                        switchFragment(false, activeStack, "pop", null, rootFragment);
                    } else {
                        Log.v(tag, "popTabToRoot in background with target: " + targetTab);
                        updateNavigationBar(activeStack, "none");
                    }
                }
            } else {
                Log.w(tag, "can not perform 'popTabToRoot' on navigation stack with target: '" + targetTab
                        + "', activeStack.size() <= 1.");
            }
        } else {
            Log.w(tag, "can not perform 'popTabToRoot' with 'target = null'");
        }
    }

    protected void logNavigationStacks(String tag) {
        // Stack dumps are logged only when the flag from AppConfig.getDebugEnabled() is set.
        if (AppConfig.getDebugEnabled()) {
            // The parameter overrides the log tag, but the line naming the current tab always uses
            // the class tag.
            String logTag = this.tag;
            if (tag != null) {
                logTag = tag;
            }

            Set<String> keys = navigationStacks.keySet();

            Log.v(logTag, "----------");

            if (keys != null) {
                Log.i(this.tag, "mCurrentNavigationStackName: '" + mCurrentNavigationStackName + "'");

                for (String key : keys) {
                    TabStack tmpStack = navigationStacks.get(key);
                    Log.v(logTag, "stack/id: '" + key + "', size: " + tmpStack.size() + ", data: '" + tmpStack.toString() + "'");
                }
                Log.v(logTag, "----------");
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static boolean isSupportedDevice() {
        return true;
    }

    public static String getDeviceType() {
        // Follows the app's tablet flag from AppConfig, not the device's screen.
        if (AppConfig.isTabletApp()) {
            return "tablet";
        }
        return "phone";
    }

	/*-----------------------------------------CONVENIENCE METHODS-----------------------------------------*/

    public static String getCurrentTimeSeconds() {
        // Unix time in whole seconds as a string, truncated: 1500999 ms gives '1500'.
        return "" + System.currentTimeMillis() / 1000;
    }

    @Override
    public void finish() {
        // Every finish, including the one from the default back press, plays the slide-in-left and
        // slide-out-right transition.
        super.finish();
        overridePendingTransition(AnimResources.sg_slide_in_left, AnimResources.sg_slide_out_right);
    }

    // sets tab to clean, all 'flushTabs' from this target are performed on this stack
    public void cleanTab(SGWebView sgWebView, String targetTab) {

        // for calls from preloaded webViews.
        String resolvedTarget = resolveNavigationTarget(sgWebView, targetTab);

        // Only records the stack, and clearing happens later in clearCleanTab. A second cleanTab
        // replaces the first choice without clearing it.
        if (resolvedTarget != null) {
            TabStack clearTab = getOrCreateNavigationStack(resolvedTarget, true);
            Log.d(this.tag, "perform cleanTab with target : '" + resolvedTarget + "'");
            if (clearTab != null) {
                tabToClean = clearTab;
            } else {
                Log.w(this.tag, "Target stack is null for given targetTab  " + targetTab);
            }

        } else {
            Log.w(this.tag, "Cannot perform 'cleanTab'. Given targetTab is null");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void flushTab(SGWebView sgWebView, String targetTab) {

        // for calls from preloaded webViews.
        targetTab = resolveNavigationTarget(sgWebView, targetTab);

        if (targetTab != null) {

            TabStack flushTab = getOrCreateNavigationStack(targetTab, true);
            // Runs only with two or more pages. It passes the top page, lastElement, to
            // TabStack.flushTab, and debug logs show the stacks before and after.
            if (flushTab != null && flushTab.size() > 1) {
                SGWebFragment fragment = flushTab.lastElement();
                if (fragment != null) {
                    logNavigationStacks(tag);
                    flushTab.flushTab(fragment);
                    logNavigationStacks(tag);
                }
            } else {
                Log.w(tag, "can not perform 'flushTab' with target: '" + targetTab + "', activeStack.size() <= 1.");
            }
        } else {
            Log.w(tag, "can not perform 'flushTab' with 'target = null'");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void storeCacheItem(String name, Object data, long ttl) {

        // if data is not set then delete the key from the ram disk cache
        if (data != null) {
            // The value is wrapped in a one-element list before Gson serialises it, so the stored
            // JSON is always an array: storing 5 yields '[5]'.
            try {
                Gson gson = new Gson();
                List<Object> jsonToStore = new ArrayList<Object>();
                jsonToStore.add(data);
                String json = gson.toJson(jsonToStore);
                WebStorageEntry newWebStorageItem = new WebStorageEntry(json, ttl);
                cacheStore.putWebStorageItem(name, newWebStorageItem);
            } catch (Exception e) {
                // On any serialisation or store failure the trace is printed and nothing is
                // stored.
                e.printStackTrace();
            }
        } else {
            cacheStore.removeWebStorageItem(name);
        }
    }

    public void getWebStorageItem(SGWebView sgWebView, String name, String serial) {
        // Always answers with a webStorageResponse event. A miss sends an entry that carries only
        // the serial, so the page still gets a reply for that request.
        WebStorageEntry entry = cacheStore.getWebStorageItem(name, serial);
        if (entry != null) {
            sgWebView.sendEvent("webStorageResponse", entry.toJsonArray());
        } else {
            sgWebView.sendEvent("webStorageResponse", new WebStorageEntry(null, serial, null).toJsonArray());
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void checkErrorCode(String eventName, int errorCode) {
        googleWalletController.checkErrorCode(eventName, errorCode);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void scheduleResourceCommands(SGWebView sgWebView, List<Map<String, Object>> commands, double delayInSeconds) {
        // The commands are queued before the target web view and the timer are set.
        resourceMonitor.addTempSgCommands(commands);
        resourceMonitor.setWebView(sgWebView);
        resourceMonitor.scheduleTimer(delayInSeconds);
    }

    public void startMonitoringResources() {
        resourceMonitor.registerReceiver();
        resourceMonitor.setSplashScreen(splashScreenContainer);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void storeResourceEntry(String pageId, String serial, int status, String body, String bodyContentType, long maxAge, String bucket) {
        // Waiting web views are answered first. Then the response is stored with its bucket and
        // max age.
        pageWebViewRegistry.onDataResponse(serial, status, body, bodyContentType);
        resourceManager.storeDataResponse(status, pageId, serial, body, bodyContentType, bucket, maxAge);
    }

    public void setPage(String pageId, String baseUrl, String content, String bucket, long maxAge) {
        ControllerRegistry.getImageController().log(tag, "setPage -> " + pageId);
        resourceManager.setPage(pageId, baseUrl, content, bucket, maxAge);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void applyOptions(SGWebView webView, Map<String, Object> optionsMap) {
        webView.applyOptions(optionsMap);
    }

    public void refreshWebView(SGWebView webView) {
        webView.refreshContent();
    }

    public void deactivateWebView(SGWebView webView) {
        webView.onPause();
    }

    public void resetWebView(SGWebView webView) {
        webView.resetCommandCounter();
    }

    public void navigateBack(SGWebView webView) {
        onBackPressed();
    }

    public void setTouchEnabled(SGWebView webView, Boolean enabled) {
        // Disabling installs a TouchConsumer as the touch listener. Enabling removes any touch
        // listener on the view, including one set elsewhere.
        if (!enabled) {
            webView.setOnTouchListener(new TouchConsumer(this));
        } else {
            webView.setOnTouchListener(null);
        }
    }

    public void setScrollBarsEnabled(SGWebView webView, Boolean enabled) {
        webView.setVerticalScrollBarEnabled(enabled);
        webView.setHorizontalScrollBarEnabled(enabled);
    }

    public void setKeyboardVisible(SGWebView webView, Boolean visible) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both show and hide act on the currently focused view. With no focus, only a warning is
        // logged.
        View focusView = getCurrentFocus();
        if (inputMethodManager != null) {
            if (visible) {
                if (focusView != null) {
                    inputMethodManager.showSoftInput(focusView, 0);
                } else {
                    Log.w(tag, "focusView is null");
                }
            } else if (focusView != null) {
                if (focusView.getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                } else {
                    Log.w(tag, "Window token is null");
                }
            } else {
                Log.w(tag, "focusView is null");
            }
        } else {
            Log.w(tag, "Keyboard is not available. NULL");
        }
    }

    public void takeScreenshot(SGWebView webView, String id) {
        if (id != null) {
            View contentView = findViewById(android.R.id.content);
            contentView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(contentView.getDrawingCache());
            contentView.setDrawingCacheEnabled(false);
            if (bitmap == null) {
                Log.w(tag, "SGtakeScreenshot/can not create bitmap.");
            }
        }
    }

    public void showSplashScreen(SGWebView webView) {
        // Splash commands are ignored until a subclass assigns splashScreenContainer.
        if (splashScreenContainer != null) {
            splashScreenContainer.showSplashScreen(webView);
        }
    }

    public void hideSplashScreen(SGWebView webView) {
        if (splashScreenContainer != null) {
            splashScreenContainer.hideSplashScreen(webView);
        }
    }

    public void setSplashScreen(SGWebView webView, String src) {
        if (this.splashScreenContainer != null) {
            this.splashScreenContainer.setSplashScreen(webView, src);
        }
    }

    protected void registerInterjectionOverlay() {
        // Publishes the current overlay field to the shared holder. A subclass should call this
        // after assigning interjectionOverlay.
        ControllerRegistry.getInterjectionHolder().setOverlay(interjectionOverlay);
    }

    public void onPageReady() {
    }

    /**
     * The page of the given view is ready: its load listeners reveal it (loading view, preview,
     * refresh spinner, bars, notification layers).
     */
    public void onLoad(SGWebView view) {
        view.notifyLoadListeners();
    }

    /**
     * A page without the page library can never send onload, so it is revealed as soon as the
     * missing library is known.
     */
    public void onLibTelberoMissing(SGWebView view) {
        onLoad(view);
    }

    /**
     * Closes the view the calling page lives in: its notification layer, its background menu or,
     * for a content page, its page in the tab.
     */
    public void closeView(SGWebView view) {
        String type = view.getWebViewType();
        // Types are compared without case, and any other type only logs.
        if ("notification".equalsIgnoreCase(type)) {
            layerManager.refreshFirstLayer();
        } else if ("backgroundMenu".equalsIgnoreCase(type)) {
            closeBackgroundMenu(null);
        } else if ("content".equalsIgnoreCase(type)) {
            // A content page goes through popPage with no target, so the page's own tab decides
            // what is popped.
            popPage(view, null);
        } else {
            Log.w(tag, "closeView is not possible on a web view of type: " + type);
        }
    }

    /**
     * Measures the page of the given view again: bars follow its height, background menus and
     * notifications its height and width. Content pages keep the size of their tab.
     */
    public void pageSizeDidChange(SGWebView view) {
        String type = view.getWebViewType();
        if ("menuBar".equalsIgnoreCase(type) || "navigationBar".equalsIgnoreCase(type)) {
            view.requestWebViewSize(false);
        } else if ("backgroundMenu".equalsIgnoreCase(type) || "notification".equalsIgnoreCase(type)) {
            view.requestWebViewSize(true);
        } else {
            Log.w(tag, "pageSizeDidChange has no size to follow on a web view of type: " + type);
        }
    }

    /**
     * Loads the given source into a preview web view ahead of time, under the key a page's
     * previewSrc is looked up with.
     */
    public void preloadView(String src) {
        // The preload key is the address without its scheme, for every scheme. Api addresses are
        // requested through the resource manager, and others load directly. Example: 'sgapi:/cart'
        // is stored under '/cart'.
        SGWebView webView = webViewPreloader.preloadPreviewWebView(stripUrlScheme(src));
        if (isApiUrl(src)) {
            loadWebViewResource(webView, src);
        } else {
            webView.loadUrl(src);
        }
    }

    public void setMaintenanceMode() {
        Log.w(tag, "There is no implementation for command 'setMaintenanceMode' in this version.");
    }

    /*-----------------------------------------COMMANDS & EVENTS-----------------------------------------*/

    public void performCommands(SGWebView webView, List<Map<String, Object>> commands) {
        SGCommandHandler.getInstance().performCommands(commands, webView);
    }

    public void performDeepLinkCommands(SGWebView webView, int linkSerial, List<Map<String, Object>> commands) {
        // The handler is bound to this activity and told the serial before the commands run.
        BasketController deepLinkHandler = ControllerRegistry.getDeepLinkHandler();
        deepLinkHandler.setActivity(this);
        deepLinkHandler.onDeepLinkResponse(linkSerial);
        SGCommandHandler.getInstance().performCommands(commands, webView);
    }

    public void performCommandsAfterDelay(SGWebView webView, List<Map<String, Object>> commands, double delayInSeconds) {
        // A zero delay runs the commands at once, a positive one starts a timer, and a negative
        // one only logs. Example: 1.5 s gives a 1500 ms timer whose second value is 1501 ms.
        if (delayInSeconds == 0.0) {
            Log.v(tag, "performCommandsAfterDelay => perform SGCommands directly");
            SGCommandHandler.getInstance().performCommands(commands, webView);
        } else if (delayInSeconds > 0.0) {
            long delayInMillis = (long) (1000.0 * delayInSeconds);
            Log.v(tag, "performCommandsAfterDelay => start new timer with: " + delayInMillis + " ms.");
            new PerformCommandsTimer(this, delayInMillis, 1L + delayInMillis, commands, webView).start();
        } else {
            Log.w(tag, "can not performCommandsAfterDelay() with the given delay: " + delayInSeconds);
        }
    }

    public void registerEvents(SGWebView webView, List<Object> eventNames) {
        LinkedList<Route> events = new LinkedList<>();
        for (int i = 0; i < eventNames.size(); i++) {
            String eventName = (String) eventNames.get(i);
            // Null names are skipped, so each remaining name becomes one Route to register.
            if (eventName != null) {
                events.add(new Route(eventName));
            }
        }
        eventRegistry.registerWebView(webView, events);
    }

    public void dispatchEvent(String eventName, JSONArray args) {
        Route event = new Route(eventName, args);
        eventRegistry.dispatchEvent(event);
    }

    public void finishPushNotification(String notificationId) {
        pushNotificationHandler.finishPushNotification(notificationId);
    }

    public void registerPush() {
        PushRegistrar pushRegistrar = ControllerRegistry.getPushRegistrar();
        // Bound to this activity before register is called.
        pushRegistrar.setActivity(this);
        pushRegistrar.register();
    }

    public void requestLocation(SGWebView webView, String minAccuracy, Double timeout) {
        // The web view joins the controller's recipients before the settings change and updates
        // start. The timeout is truncated to whole seconds: 2.9 gives 2.
        locationController.addWebView(webView);
        locationController.setAccuracyThreshold(minAccuracy);
        locationController.setTimeoutSeconds(timeout.intValue());
        locationController.startLocationUpdates();
    }

    /*-----------------------------------------LAYERS-----------------------------------------*/

    public void showNotificationLayer(SGWebView webView, String presentation, String src, String content, Object params, String baseUrl, float timeout, float speedFactor) {
        JSONObject jsonParams = new JSONObject();
        if (layerManager == null) {
            layerManager = LayerManager.getInstance();
        }
        if (params != null) {
            // params is expected to be a Map and is copied into a JSONObject. Null params give an
            // empty object.
            jsonParams = new JSONObject((Map) params);
        }
        PresentationStyle presentationStyle;
        // The name is trimmed and compared without case. Null or an unknown name falls back to
        // centered fade. Example: ' PushTop ' selects PRESENTATION_PUSH_TOP.
        if (presentation == null) {
            presentationStyle = PresentationStyle.PRESENTATION_CENTERED_FADE;
        } else {
            String trimmedPresentation = presentation.trim();
            presentationStyle = trimmedPresentation.equalsIgnoreCase("centeredFade") ? PresentationStyle.PRESENTATION_CENTERED_FADE
                    : trimmedPresentation.equalsIgnoreCase("leftToRight") ? PresentationStyle.PRESENTATION_LEFT_TO_RIGHT
                    : trimmedPresentation.equalsIgnoreCase("pushBottom") ? PresentationStyle.PRESENTATION_PUSH_BOTTOM
                    : trimmedPresentation.equalsIgnoreCase("pushTop") ? PresentationStyle.PRESENTATION_PUSH_TOP
                    : trimmedPresentation.equalsIgnoreCase("topToBottom") ? PresentationStyle.PRESENTATION_TOP_TO_BOTTOM
                    : PresentationStyle.PRESENTATION_CENTERED_FADE;
        }
        // Layers wait in the layer manager's queue. onBackPressed and closeView act on the first
        // one through refreshFirstLayer.
        layerManager.enqueueLayer(new NotificationLayer(this, presentationStyle, src, content, jsonParams, baseUrl, timeout, speedFactor));
    }

    public void showAlertLayer(SGWebView webView, String title, String message, LinkedList<NavigationItem> items,
            NavigationItem primaryItem, int timeoutMillis, String okLabel, Map<String, Object> timeoutCommand) {
        if (layerManager == null) {
            layerManager = LayerManager.getInstance();
        }
        layerManager.enqueueLayer(new AlertLayer(this, title, message, items, primaryItem, timeoutMillis, timeoutCommand, okLabel));
    }

    public void showAlertLayer(SGWebView webView, String title, String message, LinkedList<NavigationItem> items,
            NavigationItem primaryItem, int timeoutMillis, Map<String, Object> timeoutCommand) {
        // Delegates with no OK label.
        showAlertLayer(webView, title, message, items, primaryItem, timeoutMillis, null, timeoutCommand);
    }

    public void showAlertLayer(SGWebView webView, String title, String message, List<Map<String, Object>> items,
            Map<String, Object> primaryItem, int timeoutMillis, Map<String, Object> timeoutCommand) {
        // Raw maps from the command become NavigationItems. A null list gives an empty list, and a
        // null primary item stays null.
        LinkedList<NavigationItem> itemList = new LinkedList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            itemList.add(new NavigationItem(items.get(i)));
        }
        showAlertLayer(webView, title, message, itemList, primaryItem != null ? new NavigationItem(primaryItem) : null, timeoutMillis, timeoutCommand);
    }

    /*-----------------------------------------SCANNER-----------------------------------------*/

    @SuppressWarnings("UnusedDeclaration")
    public void showScanner(SGWebView sgWebView, String src, String eventParams, String animation, Map<String, Object> modes) {
        // An open background menu is closed before the scanner is shown in its frame.
        if (backgroundMenu != null && backgroundMenu.isMenuOpen()) {
            backgroundMenu.closeMenu();
        }
        ScannerController.getInstance(this).show(frameLayoutForScanner, src, eventParams, animation, modes);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void hideScanner(String animation) {
        scannerController.hide(animation);
    }

    public void sendScannerCommand(String command) {
        scannerController.setFlashMode(command);
    }

    public void handleScannerResult(String requestId, int width, int height, String format) {
        scannerController.captureImage(requestId, height, width, format);
    }

    public void resumeScanner() {
        scannerController.startCamera();
    }

    public void pauseScanner() {
        scannerController.stopCamera();
    }

    /*-----------------------------------------GOOGLE WALLET-----------------------------------------*/

    @SuppressWarnings("UnusedDeclaration")
    public void notifyGoogleOnTransaction(SGWebView sgWebView, boolean success, String googleTransactionId, String errorReason, String errorReasonDetailed) {
        googleWalletController.notifyGoogleOnTransaction(success, googleTransactionId);
    }

    public void requestFullWallet(SGWebView webView, String items, String googleTransactionId, String totalPrice, String currencyCode) {
        // The item string is parsed into line items by SGWalletUtil before the full wallet request
        // is made.
        List<SGLineItem> itemList = SGWalletUtil.getItemList(items);
        googleWalletController.makeFullWalletRequestToGoogle(itemList, googleTransactionId, totalPrice, currencyCode);
    }

    public void requestMaskedWallet(String totalPrice, String currencyCode, String merchantName) {
        googleWalletController.makeMaskedWalletRequest(totalPrice, currencyCode, merchantName);
    }

    public void changeMaskedWallet(String googleTransactionId) {
        googleWalletController.changeMaskedWallet(googleTransactionId);
    }

    public void cancelGoogleWallet(String walletType) {
        googleWalletController.sendGoogleWalletCancel(walletType);
    }

    private void onMaskedWalletReceived(MaskedWallet maskedWallet) {
        googleWalletController.sendGoogleWalletUpdateRequestToServer(maskedWallet);
    }

    public void onFullWalletReceived(FullWallet fullWallet) {
        googleWalletController.sendFullWalletResponseToServer(fullWallet);
    }

    /*-----------------------------------------CACHE-----------------------------------------*/

    @SuppressWarnings("UnusedDeclaration")
    public void storeCacheEntry(String name, String value) {
        if (value != null) {
            // The name 'did' is never written by this method, while a null value removes any name,
            // 'did' included. Other values are stored with the string 'null' as the second
            // CacheEntry argument.
            if (!name.equals("did")) {
                CacheEntry cacheItem = new CacheEntry(value, "null", name);
                cacheStore.putVariable(cacheItem);
            }
        } else {
            cacheStore.removeVariable(name);
        }
    }

    public void clearCache(SGWebView webView, List<String> arrayOfTabs, List<String> arrayOfDomain) {
        // Keeps the shared preferences: this is the clear=false form.
        clearCache(webView, arrayOfTabs, arrayOfDomain, false);
    }

    /**
     * Clears the caches used by the CacheStore from a select number of targetTabs and the webView
     * given
     *
     * @param webView       - WebView to clear the WebView cache
     * @param arrayOfTabs   - tabs to clear from the CacheStore
     * @param arrayOfDomain - domains to clear for this webView
     * @param clear         - true to clear everything including the stored preferences
     */
    @SuppressWarnings("UnusedDeclaration")
    public void clearCache(SGWebView webView, List<String> arrayOfTabs, List<String> arrayOfDomain, boolean clear) {

        // When both lists are null the whole cache is cleared, the variables too when clear is set.
        // When either list is given, entries are removed for those tabs and domains.
        if (arrayOfTabs == null && arrayOfDomain == null) {
            cacheStore.clearAll(clear);
        } else {
            cacheStore.removeEntries(arrayOfTabs, arrayOfDomain);
        }

        // The calling web view's own cache is cleared too when a view is given.
        if (webView != null) {
            webView.clearCache(true);
        }

        // clear=true also wipes all shared preferences and calls clearAll(true), even after a
        // selective removal by tab or domain.
        if (clear) {
            if (preferences == null) {
                preferences = ControllerRegistry.getSharedPrefsCache();
            }
            preferences.clearAll();
            cacheStore.clearAll(clear);
        }

        if (AppConfig.getDebugEnabled()) {
            Toast.makeText(this, "cleared cache", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void showBackgroundMenuFor(String url) {
        // Api addresses lose their scheme for the preload key. loadWebViewResource strips the
        // scheme again and requests through the resource manager whatever the scheme was.
        String pureUrl = url;
        if (isApiUrl(url)) {
            pureUrl = stripUrlScheme(url);
        }
        loadWebViewResource(webViewPreloader.preloadPreviewWebView(pureUrl), url);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void storeAutoLoginKey(String autoLoginKey) {
        CacheEntry cacheItem = new CacheEntry(autoLoginKey, "appStart", "autoLoginKey");
        cacheStore.putVariable(cacheItem);
    }

    public void loadWebViewResource(SGWebView webView, String url) {
        // The web view is registered under the stripped address before the request, and
        // pageWebViewRegistry is passed to requestPage.
        String pureUrl = stripUrlScheme(url);
        pageWebViewRegistry.addWebView(pureUrl, webView);
        resourceManager.requestPage(pageWebViewRegistry, AppConfig.getApiUrl(), pureUrl);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void saveWebViewResource(SGWebView webView, boolean noCache, String serialKey, String url, String contentType, String body) {
        // register for listening if the resource request succeeded or failed
        resourceManager.requestData(pageWebViewRegistry, noCache, url, serialKey, body, AppConfig.getApiUrl(), contentType);
    }

    /**
     * Stores a url as does saveWebViewResource, prefixing the serial with the webView's unique id.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void saveResourceFromUrl(SGWebView sgWebView, String url, String serial, String contentType, String body, boolean noCache) {
        if (isApiUrl(url)) {
            url = stripUrlScheme(url);
        }

        // the view has a unique id set on it
        String serialKey = sgWebView.getUniqueIdAsString() + ":" + serial;
        // Example: a view with id 7 and serial 'a1' stores under '7:a1', so equal serials from two
        // views do not collide.
        saveWebViewResource(sgWebView, noCache, serialKey, url, contentType, body);
    }

    public String stripUrlScheme(String url) {
        Uri uri = Uri.parse(url);
        String pureUrl = url.replaceFirst(uri.getScheme() + ":", "");
        return pureUrl;
    }

    /**
     * Determines if a url uses the api scheme and should be stored as an api resource.
     *
     * @param url to check
     * @return true if this url should be stored as an api resource
     */
    public boolean isApiUrl(String url) {
        boolean isApiUrl = false;
        if (url != null) {
            // True only for the scheme 'sgapi', compared case-sensitively. Null input, or an
            // address without a scheme, gives false.
            String urlSchemeString = Uri.parse(url).getScheme();
            if (urlSchemeString != null) {
                if (!urlSchemeString.equals("http") && !urlSchemeString.equals("https") && urlSchemeString.equals("sgapi")) {
                    isApiUrl = true;
                }
            } else {
                Log.w(tag, "isApiUrl has no Scheme(): " + url);
            }
        }
        return isApiUrl;
    }

    /**
     * Clears the cache if the app version changed and stores the current version.
     */
    public void checkAppVersionUpdate() {
        // On an update, the cache store is cleared with clearAll(false), then the current code is
        // saved. The clear therefore happens once per upgrade.
        boolean isUpdatedAppVersion = isAppUpdated();
        if (isUpdatedAppVersion) {
            ControllerRegistry.getCacheStore().clearAll(false);
        }
        Log.v(tag, "isUpdatedAppVersion: " + isUpdatedAppVersion);
        storeAppVersion();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void finishDeepLink(int linkSerial) {
        // Rebinds the handler to this activity on each call, as performDeepLinkCommands does.
        BasketController deepLinkHandler = ControllerRegistry.getDeepLinkHandler();
        deepLinkHandler.setActivity(this);
        deepLinkHandler.finishDeepLink(linkSerial);
    }

}
