/*
 * Keeps one app-wide instance of each controller and service in static fields, so that any code
 * can reach them through the static getters, as SGGoogleWalletController does for the web view
 * event registry and the request controller. Only initialize fills the fields, and
 * SGAbstractApplication.onCreate calls it once with the application. Before that call, every
 * getter returns null. The current activity is kept apart through setActivity and getActivity,
 * behind a weak reference.
 */
package com.telbero.android.app;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.telbero.android.lib.controller.CrashReporter;
import com.telbero.android.lib.controller.RequestController;
import com.telbero.android.lib.controller.WebViewEventRegistry;
import com.telbero.android.lib.controller.basket.BasketController;
import com.telbero.android.lib.controller.category.CategoryController;
import com.telbero.android.lib.controller.image.loader.ImageController;
import com.telbero.android.lib.controller.cart.CartController;
import com.telbero.android.lib.controller.storage.SharedPrefsCache;
import com.telbero.android.lib.controller.monitor.MonitorRegistrar;
import com.telbero.android.lib.controller.interjection.InterjectionHolder;
import com.telbero.android.lib.controller.push.PushNotificationHandler;
import com.telbero.android.lib.controller.push.PushRegistrar;
import com.telbero.android.lib.core.a.CacheStore;
import com.telbero.android.lib.core.cache.greeendao.DaoCacheStore;
import com.telbero.android.lib.core.network.VolleyRequestQueue;
import com.telbero.android.lib.util.StringResolver;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.lang.ref.WeakReference;

public class ControllerRegistry {

    private static WebViewEventRegistry webViewEventRegistry;
    private static VolleyRequestQueue volleyRequestQueue;
    private static SharedPrefsCache sharedPrefsCache;
    private static PushNotificationHandler pushNotificationHandler;
    private static BasketController deepLinkHandler;
    private static RequestController requestController;
    private static PushRegistrar pushRegistrar;
    private static InterjectionHolder interjectionHolder;
    private static CartController cartController;
    private static MonitorRegistrar monitorRegistrar;
    private static CategoryController categoryController;
    private static ImageController imageController;
    private static StringResolver stringResolver;
	private static CrashReporter crashReporter;
	private static CacheStore cacheStore;

    /**
     * Weak, so the registry does not keep a finished activity alive; getActivity returns null once
     * that activity has been collected.
     */
    private static WeakReference<SGActivityAbstract> activityReference;


    public static CacheStore getCacheStore() {
        return cacheStore;
    }

    /**
     * Replaces the reference on each call, so getActivity reports the most recently set activity.
     */
    public static void setActivity(SGActivityAbstract activity) {
        ControllerRegistry.activityReference = new WeakReference<SGActivityAbstract>(activity);
    }

    public static WebViewEventRegistry getWebViewEventRegistry() {
        return webViewEventRegistry;
    }

    public static VolleyRequestQueue getVolleyRequestQueue() {
        return volleyRequestQueue;
    }

    public static SharedPrefsCache getSharedPrefsCache() {
        return sharedPrefsCache;
    }

    public static BasketController getDeepLinkHandler() {
        return deepLinkHandler;
    }

    public static RequestController getRequestController() {
        return requestController;
    }

    public static PushRegistrar getPushRegistrar() {
        return pushRegistrar;
    }

    public static InterjectionHolder getInterjectionHolder() {
        return interjectionHolder;
    }

    public static PushNotificationHandler getPushNotificationHandler() {
        return pushNotificationHandler;
    }

    public static CartController getCartController() {

        return cartController;
    }

    public static CategoryController getCategoryController() {
        return categoryController;
    }

    public static StringResolver getStringResolver() {
        return stringResolver;
    }

    public static ImageController getImageController() {
        return imageController;
    }

    /**
     * setActivity must have been called first: until then activityReference is null and this call
     * throws a NullPointerException.
     */
    public static SGActivityAbstract getActivity() {
        return activityReference.get();
    }


    /**
     * Although this is an instance method, it writes only static fields, so a second call replaces
     * every shared controller with a new instance, while callers that stored an earlier getter
     * result keep the old one. Only CookieSyncManager and SharedPrefsCache use the context.
     */
    public void initialize(Context context) {

        ControllerRegistry.webViewEventRegistry    = new WebViewEventRegistry();
        ControllerRegistry.categoryController   = new CategoryController();
        // The web views' cookie sync, which CookieSync and SGWebViewClient use.
        CookieSyncManager.createInstance(context);
        ControllerRegistry.volleyRequestQueue       = new VolleyRequestQueue();
        ControllerRegistry.sharedPrefsCache    = new SharedPrefsCache(context);
        ControllerRegistry.pushNotificationHandler       = new PushNotificationHandler();
        ControllerRegistry.deepLinkHandler     = new BasketController();
        ControllerRegistry.requestController        = new RequestController();
        ControllerRegistry.pushRegistrar       = new PushRegistrar();
        ControllerRegistry.interjectionHolder   = new InterjectionHolder();
      // Set without the class prefix, which has the same effect for a static field; the field is
      // declared as CacheStore but filled with a DaoCacheStore, so getCacheStore callers see only
      // the CacheStore type.
      cacheStore       = new DaoCacheStore();
      crashReporter        = new CrashReporter();
      ControllerRegistry.cartController       = new CartController();
      ControllerRegistry.monitorRegistrar   = new MonitorRegistrar();
      ControllerRegistry.imageController      = new ImageController();
      ControllerRegistry.stringResolver       = new StringResolver();

    }

}
