package com.telbero.android.lib.view.scanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telbero.android.lib.AnimResources;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.LayoutResources;
import com.telbero.android.lib.controller.WebViewPreloader;
import com.telbero.android.lib.controller.WebViewRegistry;
import com.telbero.android.lib.controller.scanner.ScannerController;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.SGWebFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerFragment extends SGWebFragment implements HtmlPatterns {

    private SGCameraPreview cameraPreview;
    private ScannerController scannerController;
    private String eventParams;
    private String animation;
    /**
     * True when the WebView was created for this fragment rather than taken from the preloader.
     */
    private boolean ownWebView;

    /**
     * Applies the last eventParams to the WebView
     */
    private void dispatchEventParams() {
        // eventParams stays null unless loadArguments found it; then, or when the string is
        // malformed, the WebView receives nothing.
        if (this.eventParams == null) {
            return;
        }
        try {
            webView.sendTemplateContent(new JSONObject(this.eventParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the animation set from the animation parameter
     */
    private void applyAnimation() {

        // push up from bottom
        slideInRightAnim = AnimResources.sg_scanner_pull_up_in;
        // The pull-up set is the default and is restored on every call, so an unknown or null
        // animation value falls back to it rather than keeping the previous set.
        slideOutLeftAnim = AnimResources.sg_scanner_pull_up_out;
        slideInLeftAnim = AnimResources.sg_scanner_pull_down_in;
        slideOutRightAnim = AnimResources.sg_scanner_pull_down_out;

        if (animation != null) {
            // Only the exact strings "foregroundLeft" and "foregroundRight" switch to the
            // horizontal slides.
            if (animation.equals("foregroundLeft")) {
                slideInRightAnim = AnimResources.sg_slide_in_left;
                slideOutLeftAnim = AnimResources.sg_slide_out_right;
                slideInLeftAnim = AnimResources.sg_slide_in_right;
                slideOutRightAnim = AnimResources.sg_slide_out_left;
            } else if (animation.equals("foregroundRight")) {
                slideInRightAnim = AnimResources.sg_slide_in_right;
                slideOutLeftAnim = AnimResources.sg_slide_out_left;
                slideInLeftAnim = AnimResources.sg_slide_in_left;
                slideOutRightAnim = AnimResources.sg_slide_out_right;
            }
        }
    }

    public void attachToActivity(SGActivityAbstract activity) {
        this.activity = activity;
        // The source is resolved before the lookup so the preloader and registry both see the same
        // key: an api url without its scheme.
        boolean apiUrl = this.activity.isApiUrl(source);
        if (apiUrl) {
            source = this.activity.stripUrlScheme(source);
        }

        // get the preloaded webview. Or create a new one if no preloaded one is found.
        webView = WebViewPreloader.getInstance().getWebView(source);
        // A preloaded WebView is reused when one exists for the resolved source; only a newly
        // created one is registered with the activity and loaded.
        ownWebView = webView == null;
        if (ownWebView) {
            webView = WebViewRegistry.getInstance().createWebView("content", this, source);
            if (apiUrl) {
                this.activity.loadWebViewResource(webView, source);
            } else {
                webView.loadUrl(source);
            }
        }

        // Event params are applied only after a WebView is guaranteed to be assigned.
        this.dispatchEventParams();
    }

    /**
     * Change the animation set and apply it.
     *
     * @param animation the new animation.
     */
    public void setAnimation(final String animation) {
        this.animation = animation;
        this.applyAnimation();
    }

    /**
     * Releases the WebView once the fragment is removed: one created here is destroyed, a
     * preloaded one is only detached so that it can be shown again.
     */
    public void cleanUp() {
        if (ownWebView) {
            webView.destroyWebView();
        } else if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }

    /**
     * Sends a scan result to the WebView
     *
     * @param format the format of the scanned code.
     * @param code   the scanned code.
     */
    public void sendScanResult(final String format, final String code) {
        webView.sendScanResult(format, code);
    }

    @Override
    public void loadArguments() {

        super.loadArguments();

        // read out all attributes needed.
        Bundle args = getArguments();
        if (args != null) {

            // get the eventParams
            String eventParams = args.getString("eventParams");
            // A missing eventParams argument keeps the previously stored value instead of clearing
            // it.
            if (eventParams != null) {
                this.eventParams = eventParams;
            }

            //get the animation
            animation = args.getString("animation");
            // The animation set is recomputed even when the argument is absent, resetting to the
            // pull-up default.
            applyAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is built once and reused; on later calls it is detached from its old parent
        // on the UI thread so it can be attached again.
        if (rootLayout == null) {
            activity = (SGActivityAbstract) getActivity();
            rootLayout = (RelativeLayout) View.inflate(activity, LayoutResources.sg_scanner_fragment_layout, null);
            cameraPreview = (SGCameraPreview) rootLayout.findViewById(IdResources.camera_preview);
            scannerController = ScannerController.getInstance(activity);
            scannerController.attachCameraPreview(cameraPreview);
            // A WebView can have only one parent, so it is removed from any previous container
            // before being added here.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            rootLayout.addView(webView);
        } else {
            activity.runOnUiThread(new DetachViewRunnable(this));
        }

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment pauses the camera on destroy after stopping it in onPause.
        scannerController.pauseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerController.stopCamera();
    }

    @Override
    public void onResume() {

        super.onResume();
        webView.resumeTimers();
        webView.onResume();
        // A transparent WebView background lets the camera preview underneath show through.
        webView.setBackgroundColor(0);
        scannerController.startCamera();
    }

}
