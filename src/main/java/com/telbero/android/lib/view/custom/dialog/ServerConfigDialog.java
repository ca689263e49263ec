/*
 * A settings dialog for the app identifier, the API server or workspace, a logger IP and port, a
 * web view layer type, and ignore-cache and save-config flags, all loaded from and saved to the
 * shared preferences cache. On confirm it applies the identifier and server URL to AppConfig,
 * clears the activity's cache when the identifier or server differs from the stored value, saves
 * every field, notifies the listener and dismisses. Cancel only notifies the listener and
 * dismisses. The hosting activity must be an SGActivityAbstract that also implements
 * ServerConfigDialogListener.
 */
package com.telbero.android.lib.view.custom.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.LayoutResources;
import com.telbero.android.lib.ResourceIds;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

public class ServerConfigDialog
extends DialogFragment
implements android.view.View.OnClickListener, HtmlPatterns {

    private static String TAG = ServerConfigDialog.class.getSimpleName();

    /**
     * No title bar; the theme is chosen once when the class loads: Holo on API 11 and later, the
     * plain dialog theme below that.
     */
    private static int dialogStyle = DialogFragment.STYLE_NO_TITLE;
    private static int dialogTheme = DeviceInfo.isSdkAtLeast(11) ? android.R.style.Theme_Holo
            : android.R.style.Theme_Dialog;

    /**
     * Both this field and the listener hold the same hosting activity, set in onAttach.
     */
    private SGActivityAbstract activity;
    private ServerConfigDialogListener listener;

    private EditText appIdentifierInput;
    private EditText serverUrlInput;

    private Button confirmButton;
    private Button cancelButton;

    private CheckBox saveConfigCheckBox;

    private CheckBox ignoreCacheCheckBox;

    private RadioGroup layerGroup;
    private RadioButton softwareRadio;
    private RadioButton hardwareRadio;
    private RadioButton noneRadio;

    private RelativeLayout nsLoggerWrapper;
    private EditText nsLoggerIpInput;
    private EditText nsLoggerPortInput;

    /**
     * The radio buttons only log here; their checked state is read later by saveSettings. Confirm
     * runs confirmSettings before notifying the listener, so the listener sees settings that are
     * already applied and saved.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdResources.rbNone) {
            Log.v(TAG, "selected none: ");

        } else if (id == IdResources.rbSoftware) {
            Log.v(TAG, "selected software: ");

        } else if (id == IdResources.rbHardware) {
            Log.v(TAG, "selected hardware: ");

        } else if (id == IdResources.btnConfirmInput) {
            confirmSettings();
            listener.onConfirm(this);

            closeDialog();

        } else if (id == IdResources.btnCancelInput) {
            listener.onCancel(this);

            closeDialog();
        }
    }

    /**
     * A null or whitespace-only identifier is ignored and AppConfig keeps its current one; any
     * other value is stored untrimmed.
     */
    public static void applyAppIdentifier(String appIdentifier) {
        if (appIdentifier != null && appIdentifier != null && appIdentifier.trim().length() > 0) {
            AppConfig.setAppIdentifier(appIdentifier);
        }
    }

    /**
     * True only when the old value is non-null and non-empty and differs from the current one
     * ignoring case. Example: old "" and new "abc" gives false, so a first entry never counts as a
     * change; old "Live" and new "live" also gives false.
     */
    private boolean isChanged(String oldValue, String currentValue) {
        if (currentValue == null) {
            return false;

        } else if (oldValue != null
                && !oldValue.equals("")
                && !currentValue.equalsIgnoreCase(oldValue)) {
            return true;
        }
        return false;
    }

    /**
     * Turns the entered workspace into an API URL and stores it in AppConfig only if it matches
     * Patterns.WEB_URL; a log line and a long toast always report the outcome. Text containing
     * "http" is used as typed, "live" and "pg" (any case) map to fixed servers, and any other word
     * is placed in the local development URL pattern, so "team1" becomes a URL with "team1" in its
     * host.
     */
    public static void applyServerUrl(Context context, String workspace) {
        String toastString = "connect to live server: " + "https://api.live.example/";

        if (workspace != null) {
            // A non-null but blank workspace clears the message and reaches the URL check below
            // untouched.
            toastString = "";

            if (workspace != null && workspace.trim().length() > 0) {
                workspace = workspace.trim();

                // The test looks for "http" anywhere in the text, not only at the start.
                if (workspace.contains("http")) {
                    toastString = "connect to custom server: " + workspace;
                } else {
                    if (workspace.equalsIgnoreCase("live")) {
                        workspace = "https://api.live.example/";

                        toastString = "connect to live server: " + "https://api.live.example/";

                    } else if (workspace.equalsIgnoreCase("pg")) {
                        workspace = "https://api.playground.example/";

                        toastString = "connect to playground server: " + "https://api.playground.example/";

                    } else {
                        // any other value names a workspace on the local development server
                        workspace = String.format("http://api.%s.localdev.example/php/app/", workspace);

                        toastString = "connect to workspace on localdev server: " + workspace;
                    }
                }
            }

        } else {
            // no workspace given: fall back to the live server
            workspace = "https://api.live.example/";
        }
        // A string that fails the check changes the message to an invalid-URL notice and leaves
        // the stored API URL as it was.
        if (Patterns.WEB_URL.matcher(workspace).matches()) {
            AppConfig.setApiUrl(workspace);

        } else {
            toastString = "the given url is invalid: '" + workspace + "'";
        }
        Log.v(TAG, toastString);
        Toast.makeText(context, toastString, Toast.LENGTH_LONG).show();
    }

    /**
     * Compares with the stored value, which saveSettings overwrites later, so this must run before
     * saving.
     */
    private boolean appIdentifierChanged(String currentAppIdentifier) {
        String oldAppIdentifier = ControllerRegistry.getSharedPrefsCache().getString(
                "sg_app_identifier", "");
        return isChanged(oldAppIdentifier, currentAppIdentifier);
    }

    /**
     * Compares with the stored raw field text, which saveSettings overwrites later, so this must
     * run before saving.
     */
    private boolean serverUrlChanged(String currentServerUrl) {
        String oldServerUrl = ControllerRegistry.getSharedPrefsCache().getString(
                "sg_api_server_url", "");
        return isChanged(oldServerUrl, currentServerUrl);
    }

    /**
     * Fills the inputs from the preferences cache, with defaults: the AppConfig identifier when
     * none is stored, an empty port field when the stored port is 0, and software layering when
     * the stored layer type is absent or unknown.
     */
    private void loadSettings() {

        if (ControllerRegistry.getSharedPrefsCache().getInt(
                "ignore_cache",
                0) == 1) {

            ignoreCacheCheckBox.setChecked(true);
        } else {
            ignoreCacheCheckBox.setChecked(false);
        }

        String appIdentifier = ControllerRegistry.getSharedPrefsCache().getString(
                "sg_app_identifier", "");

        if (appIdentifier != null && appIdentifier.trim().length() > 0) {
            appIdentifierInput.setText(appIdentifier);
        } else {
            appIdentifierInput.setText(AppConfig.getAppIdentifier());
        }

        String workspace = ControllerRegistry.getSharedPrefsCache().getString(
                "sg_api_server_url", "");

        if (workspace != null && workspace.trim().length() > 0) {
            serverUrlInput.setText(workspace);
        } else {
            // With no stored server the field shows "live", which applyServerUrl maps to the live
            // server.
            serverUrlInput.setText("live");
        }

        String nsIp = ControllerRegistry.getSharedPrefsCache().getString(
                "sg_ns_logger_ip", "");

        if (nsIp != null) {
            nsLoggerIpInput.setText(nsIp);
        }

        int nsPort = ControllerRegistry.getSharedPrefsCache().getInt(
                "sg_ns_logger_port", 0);

        if (nsPort == 0) {
            nsLoggerPortInput.setText("");

        } else {
            nsLoggerPortInput.setText(String.valueOf(nsPort));

        }

        // Stored values 0, 1 and 2 mean none, software and hardware, the same values saveSettings
        // writes.
        switch (ControllerRegistry.getSharedPrefsCache().getInt("layer_type", -1)) {

        case 0:
            noneRadio.setChecked(true);
            break;

        case 1:
            softwareRadio.setChecked(true);
            break;

        case 2:
            hardwareRadio.setChecked(true);
            break;

        default:
            softwareRadio.setChecked(true);
            break;
        }
    }

    /**
     * @return if true is returned there is no need to return false because
     *         when clearing the cache it does not matter if the server changed too
     */
    private boolean clearCacheIfAppChanged() {
        // With no activity, or one that is finishing, no cache is cleared and false is returned.
        if (activity == null
                || (activity != null
                && activity.isFinishing())) {

            Log.v(TAG, "no change on appIdentifier");
            return false;
        }

        // applyAppIdentifier has already run, so the key read here holds the newly entered identifier,
        // compared with the stored one.
        if (appIdentifierChanged(AppConfig.getAppIdentifier())) {
            Log.v(TAG, "changed appIdentifier => clear cache");
            Toast.makeText(activity, "changed appIdentifier => clear cache",
                           Toast.LENGTH_SHORT).show();

            // The cache is cleared through the activity with a fresh web view built on the
            // application context.
            activity.clearCache(
                    new SGWebView(SGAbstractApplication.getAppContext()),
                    null, null, true);

            return true;
        }
        return false;
    }

    /**
     * @return if true is returned there is no need to return false because
     *         when clearing the cache it does not matter if the appIdentifier changed too
     */
    private boolean clearCacheIfServerChanged() {
        // Also returns false, clearing nothing, when the field's text is null.
        if (activity == null
                || (activity != null
                && activity.isFinishing())
                || serverUrlInput.getText() == null) {

            return false;
        }
        // The entered text is compared raw, not the URL resolved by applyServerUrl.
        if (serverUrlChanged(serverUrlInput.getText().toString())) {
            Log.v(TAG, "changed workspace => clear cache");
            Toast.makeText(activity, "changed workspace => clear cache",
                           Toast.LENGTH_SHORT).show();

            activity.clearCache(
                    new SGWebView(SGAbstractApplication.getAppContext()),
                    null, null, true);

            return true;
        }
        Log.v(TAG, "no change on workspace");
        return false;
    }

    /**
     * A blank server URL or logger IP keeps the previously stored value. The identifier is always
     * written from AppConfig, so it holds the applied value rather than the raw field text.
     */
    private void saveSettings() {
        String serverUrl = serverUrlInput.getText().toString();

        if (serverUrl != null && serverUrl.trim().length() > 0) {
            ControllerRegistry.getSharedPrefsCache().putString(
                    "sg_api_server_url", serverUrl);
        }

        ControllerRegistry.getSharedPrefsCache().putString(
                "sg_app_identifier", AppConfig.getAppIdentifier());

        // A checked save-config box stores 0 for "show_server_config_dialog", an unchecked one
        // stores 1.
        if (saveConfigCheckBox.isChecked()) {
            // save config
            ControllerRegistry.getSharedPrefsCache().putInt(
                    "show_server_config_dialog", 0);

        } else {
            ControllerRegistry.getSharedPrefsCache().putInt(
                    "show_server_config_dialog", 1);
        }
        if (ignoreCacheCheckBox.isChecked()) {
            // ignora cache = true
            ControllerRegistry.getSharedPrefsCache().putInt(
                    "ignore_cache", 1);

        } else {
            ControllerRegistry.getSharedPrefsCache().putInt(
                    "ignore_cache", 0);
        }
        String nsIp = nsLoggerIpInput.getText().toString();
        String nsPort = nsLoggerPortInput.getText().toString();

        if (nsIp != null && nsIp.trim().length() > 0) {
            ControllerRegistry.getSharedPrefsCache().putString(
                    "sg_ns_logger_ip", nsIp);
        }
        if (nsPort != null && nsPort.trim().length() > 0) {
            // Text that is not a number, or too long for one, keeps the stored port, as a blank
            // entry does, and the settings below are still saved.
            try {
                int port = Integer.parseInt(nsPort);
                ControllerRegistry.getSharedPrefsCache().putInt(
                        "sg_ns_logger_port", port);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The layer type is written only on API 11 and later, and stays as stored when no radio
        // button is checked.
        if (DeviceInfo.isSdkAtLeast(11)) {
            if (hardwareRadio.isChecked()) {
                ControllerRegistry.getSharedPrefsCache().putInt("layer_type",
                                                   2);

            } else if (softwareRadio.isChecked()) {
                ControllerRegistry.getSharedPrefsCache().putInt("layer_type",
                                                   1);

            } else if (noneRadio.isChecked()) {
                ControllerRegistry.getSharedPrefsCache().putInt("layer_type",
                                                   0);
            }
        }
    }

    private void closeDialog() {
        Log.v(TAG, "closeDialog");
        dismiss();
    }

    /**
     * Order matters: identifier and URL go to AppConfig first, the cache checks then compare with
     * values still stored from the last save, and saveSettings runs last. When the identifier
     * check clears the cache, the server check is skipped, since one clear is enough.
     */
    public void confirmSettings() {
        applyAppIdentifier(appIdentifierInput.getText().toString());
        // Takes the raw field text; an invalid URL only produces a toast, and the rest of the
        // confirm still runs.
        applyServerUrl(activity, serverUrlInput.getText().toString());

        if (!clearCacheIfAppChanged()) {
            clearCacheIfServerChanged();
        }
        saveSettings();
    }

    /**
     * Casts the same activity to both required types; a failed cast is rethrown with a message
     * naming both requirements.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.activity = (SGActivityAbstract) activity;
            listener = (ServerConfigDialogListener) activity;

        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException(activity.toString()
                    + " must implement SGServerConfigDialogListener"
                    + " and has to be an instance of SGActivityAbstract.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(dialogStyle, dialogTheme);
        // Back presses and outside touches do not dismiss the dialog, so it closes only through
        // the confirm or cancel button.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the activity set in onAttach, which the fragment lifecycle runs before this method.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, dialogTheme));

        View dialogContent = View.inflate(activity,
                                          LayoutResources.sg_dialog_serverconfig, null);

        appIdentifierInput = (EditText) dialogContent.findViewById(IdResources.etAppIdentifier);
        serverUrlInput = (EditText) dialogContent.findViewById(IdResources.etApiServerUrl);

        confirmButton = (Button) dialogContent.findViewById(IdResources.btnConfirmInput);
        cancelButton = (Button) dialogContent.findViewById(IdResources.btnCancelInput);

        saveConfigCheckBox = (CheckBox) dialogContent.findViewById(IdResources.cbSaveConfig);
        ignoreCacheCheckBox = (CheckBox) dialogContent.findViewById(IdResources.cbIgnoreCache);

        layerGroup = (RadioGroup) dialogContent.findViewById(IdResources.radioGroupContainer);
        noneRadio = (RadioButton) dialogContent.findViewById(IdResources.rbNone);
        softwareRadio = (RadioButton) dialogContent.findViewById(IdResources.rbSoftware);
        hardwareRadio = (RadioButton) dialogContent.findViewById(IdResources.rbHardware);
        noneRadio.setOnClickListener(this);
        hardwareRadio.setOnClickListener(this);
        softwareRadio.setOnClickListener(this);

        // Button labels come from the string resolver rather than from the layout.
        confirmButton.setText(
                ControllerRegistry.getStringResolver().getString(ResourceIds.confirm_ok));
        cancelButton.setText(
                ControllerRegistry.getStringResolver().getString(ResourceIds.confirm_cancel));

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        nsLoggerWrapper = (RelativeLayout) dialogContent.findViewById(IdResources.nsLoggerWrapper);
        // The logger fields are looked up inside their wrapper layout.
        nsLoggerIpInput = (EditText) nsLoggerWrapper.findViewById(IdResources.etNsLoggerIp);
        nsLoggerPortInput = (EditText) nsLoggerWrapper.findViewById(IdResources.etNsLoggerPort);

        // Must follow every lookup above, because it writes into those fields.
        loadSettings();

        dialogBuilder.setView(dialogContent);
        return dialogBuilder.create();
    }
}
