package com.telbero.android;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * Robolectric builds a new Application for each test but keeps the app's static fields, which a
 * new Android process would not have. This rule drops the singletons and the activities they hold
 * before a test, so each test starts the app as a fresh process does.
 */
public class FreshProcess extends ExternalResource {

    /** Classes whose static singletons, activities and flags belong to a process, not to a build. */
    private static final String[] PROCESS_STATE = {
            "com.telbero.android.google.wallet.SGGoogleWalletController",
            "com.telbero.android.view.SGActivityMain",
            "com.telbero.android.lib.controller.cmdhandler.SGCommandHandler",
            "com.telbero.android.lib.controller.WebViewRegistry",
            "com.telbero.android.lib.controller.LayerManager",
            "com.telbero.android.lib.controller.permission.PermissionManager",
            "com.telbero.android.lib.controller.ResourceMonitor",
            "com.telbero.android.lib.controller.WebViewPreloader",
            "com.telbero.android.lib.controller.push.PushNotificationHandler",
            "com.telbero.android.lib.controller.LocationController",
            "com.telbero.android.lib.controller.scanner.ScannerController",
            "com.telbero.android.lib.controller.PageWebViewRegistry",
            "com.telbero.android.lib.controller.RequestController",
            "com.telbero.android.lib.core.CoreManager",
            "com.telbero.android.lib.core.c.a.writer.ConnectionManager",
            "com.telbero.android.lib.core.ErrorDialogHandler",
            "com.telbero.android.lib.core.RequestValidator",
    };

    @Override
    protected void before() throws Throwable {
        // the previous process's connection threads end instead of reconnecting to the next backend
        Field connections = Class.forName("com.telbero.android.lib.core.c.a.writer.ConnectionManager").getDeclaredField("instance");
        // Reconnection is switched off before the loop below nulls the instance, because after
        // that the old connection threads can no longer be reached.
        connections.setAccessible(true);
        if (connections.get(null) != null) {
            Field reconnect = connections.getType().getDeclaredField("shouldReconnect");
            reconnect.setAccessible(true);
            reconnect.set(connections.get(null), false);
        }
        for (String name : PROCESS_STATE) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields that are not static, final fields, Strings and numeric primitives are
                // kept. Booleans go to false and other references to null.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType() == String.class
                        || field.getType().isPrimitive() && field.getType() != boolean.class) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // Collections and maps are emptied in place, so every holder of the same object
                // sees them empty.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else {
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        }
        // PROCESS_STATE[2] is SGCommandHandler and PROCESS_STATE[1] is SGActivityMain, so
        // reordering the array breaks these lookups. The loop skips String fields, so this one is
        // set back to "1.2", the version sgcmd sends.
        Field version = Class.forName(PROCESS_STATE[2]).getDeclaredField("commandHandlerVersion");
        version.setAccessible(true);
        version.set(null, "1.2");
        // The loop leaves this field as it is when it is a String, so it is cleared here.
        Field lastNotification = Class.forName(PROCESS_STATE[1]).getDeclaredField("lastNotificationId");
        lastNotification.setAccessible(true);
        lastNotification.set(null, null);
        // the support library's local broadcasts (ResourceMonitor): its receivers belong to the process too
        Field broadcasts = Class.forName("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // With the instance nulled, the next getInstance builds a new manager without the old
        // process's receivers.
        broadcasts.set(null, null);
    }
}
