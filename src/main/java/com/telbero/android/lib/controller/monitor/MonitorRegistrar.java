/*
 * Each new instance logs and then registers itself with the cart controller as a listener under
 * the key "resourceMonitor", so constructing one is the registration.
 */
package com.telbero.android.lib.controller.monitor;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.controller.notification.MonitorListener;

public class MonitorRegistrar implements MonitorListener {

    private String logTag = getClass().getSimpleName();

    public MonitorRegistrar() {
        Logger.info(logTag, "Register for notifications");
        ControllerRegistry.getCartController().addListener("resourceMonitor", this);
    }

}
