package com.telbero.android.app;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.telbero.android.lib.controller.CrashReporter;
import com.telbero.android.lib.controller.RequestController;
import com.telbero.android.lib.controller.WebViewEventRegistry;
import com.telbero.android.lib.controller.basket.DeepLinkController;
import com.telbero.android.lib.controller.category.HttpClientController;
import com.telbero.android.lib.controller.image.loader.ImageController;
import com.telbero.android.lib.controller.cart.MonitorListenerRegistry;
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

/**
 * Static holder for the app-wide controllers. Every getter returns null until initialize has run,
 * which happens once in the application's onCreate.
 */
public class ControllerRegistry {

    private static WebViewEventRegistry sessionController;
    private static VolleyRequestQueue paymentFactory;
    private static SharedPrefsCache networkController;
    private static PushNotificationHandler userController;
    private static DeepLinkController basketController;
    private static RequestController appController;
    private static PushRegistrar pushController;
    private static InterjectionHolder trackingController;
    private static MonitorListenerRegistry cartController;
    private static MonitorRegistrar shippingController;
    private static HttpClientController categoryController;
    private static ImageController imageController;
    private static StringResolver dataController;
	private static CrashReporter pluginController;
	private static CacheStore cacheController;

    /**
     * Held weakly so the registry does not keep a finished activity alive.
     */
    private static WeakReference<SGActivityAbstract> activityReference;


    public static CacheStore getCacheController() {
        return cacheController;
    }

    /**
     * Replaces any earlier activity. Only the most recent one is reachable through getActivity.
     */
    public static void setActivity(SGActivityAbstract activity) {
        ControllerRegistry.activityReference = new WeakReference<SGActivityAbstract>(activity);
    }

    public static WebViewEventRegistry getSessionController() {
        return sessionController;
    }

    public static VolleyRequestQueue getPaymentFactory() {
        return paymentFactory;
    }

    public static SharedPrefsCache getNetworkController() {
        return networkController;
    }

    public static DeepLinkController getBasketController() {
        return basketController;
    }

    public static RequestController getAppController() {
        return appController;
    }

    public static PushRegistrar getPushController() {
        return pushController;
    }

    public static InterjectionHolder getTrackingController() {
        return trackingController;
    }

    public static PushNotificationHandler getUserController() {
        return userController;
    }

    public static MonitorListenerRegistry getCartController() {

        return cartController;
    }

    public static HttpClientController getCategoryController() {
        return categoryController;
    }

    public static StringResolver getDataController() {
        return dataController;
    }

    public static ImageController getImageController() {
        return imageController;
    }

    /**
     * Precondition: setActivity must have been called first, because the reference itself starts
     * out null. Once the activity is collected, this returns null.
     */
    public static SGActivityAbstract getActivity() {
        return activityReference.get();
    }


    /**
     * Creates a fresh instance of every controller and overwrites the static fields. Calling it
     * again discards the earlier instances.
     */
    public void initialize(Context context) {

        ControllerRegistry.sessionController    = new WebViewEventRegistry();
        ControllerRegistry.categoryController   = new HttpClientController();
        // The web views' cookie sync, which CookieSync and SGWebViewClient use.
        CookieSyncManager.createInstance(context);
        ControllerRegistry.paymentFactory       = new VolleyRequestQueue();
        // This is the only controller here that receives the Context. It is the application, so it
        // lives as long as the process.
        ControllerRegistry.networkController    = new SharedPrefsCache(context);
        ControllerRegistry.userController       = new PushNotificationHandler();
        ControllerRegistry.basketController     = new DeepLinkController();
        ControllerRegistry.appController        = new RequestController();
        ControllerRegistry.pushController       = new PushRegistrar();
        ControllerRegistry.trackingController   = new InterjectionHolder();
      cacheController       = new DaoCacheStore();
      pluginController        = new CrashReporter();
      ControllerRegistry.cartController       = new MonitorListenerRegistry();
      ControllerRegistry.shippingController   = new MonitorRegistrar();
      ControllerRegistry.imageController      = new ImageController();
      ControllerRegistry.dataController       = new StringResolver();

    }

}
