/*
 * Shows web content as a notification layer over an activity. The constructor places the content
 * container below the status bar and picks a web view. attach() moves that web view into the
 * container, registers listeners, loads the page and builds the animations, and onWebViewReady()
 * starts the enter animations and an optional auto-dismiss timer. Leaving goes through
 * provokeDismiss(), which sends viewWillDisappear and starts the exit animations;
 * ExitCompleteRunnable then calls dismiss(), which unregisters the listeners and detaches the web
 * view. The entering and exiting flags, set by the animation listeners, make attach() and
 * provokeDismiss() dismiss at once when called mid-animation.
 */
package com.telbero.android.lib.view.custom.layer;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.telbero.android.lib.AnimResources;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.LayoutResources;
import com.telbero.android.lib.controller.CommandUtil;
import com.telbero.android.lib.controller.LayerManager;
import com.telbero.android.lib.controller.WebViewRegistry;
import com.telbero.android.lib.controller.listener.BaseListener;
import com.telbero.android.lib.controller.listener.LifecycleListener;
import com.telbero.android.lib.controller.listener.WebViewLoadListener;
import com.telbero.android.lib.ui.PresentationStyle;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import org.json.JSONObject;

public class NotificationLayer extends AbstractLayer implements LifecycleListener,
        BaseListener, WebViewLoadListener {

    /**
     * Animations for the content container. Both stay null until setUpAnimations runs from
     * attach(), and onWebViewReady returns early while the enter animation is null.
     */
    private Animation contentEnterAnimation;
    private Animation contentExitAnimation;
    private ViewGroup layerContainer;
    private JSONObject params;
    private CountDownTimer dismissTimer;
    /**
     * Seconds until the auto-dismiss timer fires. Only values above zero enable the timer, so the
     * default of -1 means no timer.
     */
    private float autoDismissSeconds = -1;
    /**
     * Multiplier for the 300 ms base animation duration. Only values above zero apply; otherwise
     * the factor is 1.0.
     */
    private float animationScale = -1;

    private PresentationStyle presentation;
    private String url;
    private String content;
    private String baseUrl;
    /**
     * Package-private so the enter and exit completion runnables can send events through it.
     */
    SGWebView webView;

    public NotificationLayer(SGActivityAbstract activity, PresentationStyle presentation, String url,
                             String content, JSONObject params, String baseUrl, float autoDismissSeconds,
                             float animationScale) {
        super(activity, LayoutResources.sg_layer_notification);
        this.presentation = presentation;
        this.url = url;
        this.content = content;
        this.params = params;
        this.baseUrl = baseUrl;
        this.autoDismissSeconds = autoDismissSeconds;
        this.animationScale = animationScale;

        // Must be looked up before applyStatusBarMargin, which reads this container's layout
        // params.
        layerContainer = (ViewGroup) layerView.findViewById(IdResources.rlContentWrapper);

        // apply status bar margin and gravity
        applyStatusBarMargin();
        // The web view comes from the layer manager, so it may sit inside another layer of the same
        // source, which may still be showing: attach moves it here. Inline content (no url) gets a
        // web view of its own.
        webView = this.url != null ? LayerManager.getInstance().getWebViewBySource(this.url)
                : WebViewRegistry.getInstance().createWebView("notification", null, null);
    }
    /**
     * Detaches the web view from any current parent, such as a layer of the same source, before
     * adding it, because a view can have only one parent. The second check reads the parent again
     * after removal, so the add happens only once the web view is free.
     */
    private void attachWebViewToContainer()
    {
        if(webView.getParent() != null)
            ((ViewGroup) webView.getParent()).removeView(webView);
        if(webView.getParent() == null)
            layerContainer.addView(webView);
    }
    /**
     * Sets the container's top margin to the system status bar height, looked up by resource name.
     * When that resource is missing the id is 0 and the margin stays 0. Every listed presentation
     * centres the content horizontally; push bottom also pins it to the parent's bottom, and push
     * top pins it to the parent's top. The cast expects the container to sit in a RelativeLayout.
     */
    private void applyStatusBarMargin(){
        int statusBarHeight = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
        }
        RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) layerContainer.getLayoutParams();
        currentParams.topMargin = statusBarHeight;
        switch (presentation) {
            case PRESENTATION_CENTERED_FADE:
                currentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            case PRESENTATION_LEFT_TO_RIGHT:
                currentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            case PRESENTATION_TOP_TO_BOTTOM:
                currentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            case PRESENTATION_PUSH_BOTTOM:
                currentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                currentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case PRESENTATION_PUSH_TOP:
                currentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                currentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            default:
                break;
        }
        Log.v(tag, "setTopMarginAsStatusBarLength: " + currentParams.topMargin);
    }


    /**
     * Replaces any running dismiss timer with a new one that fires after millis. The tick interval
     * of millis + 1 is longer than the whole countdown, so the timer serves as a one-shot delay to
     * onFinish. Example: 2.5 seconds gives millis 2500 and an interval of 2501.
     */
    protected void startDismissTimer(long millis) {
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
        dismissTimer = new LayerTimer(this, millis, millis + 1);
        dismissTimer.start();
    }

    @Override
    public void onWebViewReady(SGWebView webView) {
        // Shows nothing until attach() has built the content animation and the inherited layer
        // enter animation exists.
        if (webView == null || contentEnterAnimation == null || enterAnimation == null) {
            return;
        }
        if(activity == null || activity.isFinishing()){
            return;
        }
        // Announces the appearance, makes the layer visible, then animates the container and the
        // layer together. The content animation's listener sends viewDidAppear when it ends.
        webView.requestWebViewSize(true);
        webView.sendIntegerEvent("viewWillAppear", new Integer[]{1});
        layerView.setVisibility(View.VISIBLE);
        layerContainer.startAnimation(contentEnterAnimation);
        layerView.startAnimation(enterAnimation);
        if (hasAutoDismiss()) {
            // Converts seconds to whole milliseconds by truncation; for example, 2.5 seconds
            // becomes 2500 ms.
            startDismissTimer((long) (autoDismissSeconds * 1000));
        }
        if (this.params != null) {
            // Template parameters are sent only when given, and only after the animations have
            // started.
            webView.sendTemplateContent(this.params);
        }
    }
    public boolean hasAnimationScale() {
        return animationScale > 0;
    }

    public boolean hasAutoDismiss() {
        return autoDismissSeconds > 0;
    }

    /**
     * set up and save animation objects for show and hiding
     */
    protected void setUpAnimations() {
        Log.v(tag, "setUpAnimations");
        // Starts at 1.0 so the duration stays 300 ms when no positive scale is set. A scale of 0.5
        // gives 150 ms, and 2 gives 600 ms.
        double durationScale = 1.0f;
        if (hasAnimationScale() && !(animationScale < 0)) {
            durationScale = animationScale;
        }

        // Picks the content's enter and exit animations per presentation, falling back to fades
        // for any other style. Push bottom enters with push-up-in and leaves with pull-down-out,
        // while push top enters with pull-down-in and leaves with push-up-out.
        switch (presentation) {
            case PRESENTATION_CENTERED_FADE:
                contentEnterAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_fade_in);
                contentExitAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_fade_out);
                break;
            case PRESENTATION_LEFT_TO_RIGHT:
                contentEnterAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_slide_in_left);
                contentExitAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_slide_out_right);
                break;
            case PRESENTATION_TOP_TO_BOTTOM:
                contentEnterAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_pull_down_in);
                contentExitAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_pull_down_out);
                break;
            case PRESENTATION_PUSH_BOTTOM:
                contentEnterAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_push_up_in);
                contentExitAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_pull_down_out);
                break;
            case PRESENTATION_PUSH_TOP:
                contentEnterAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_pull_down_in);
                contentExitAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_push_up_out);
                break;
            default:
                contentEnterAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_fade_in);
                contentExitAnimation = AnimationUtils.loadAnimation(activity, AnimResources.sg_fade_out);
                break;
        }

        // The cast truncates: a scale of 1.5 gives 450 ms, and 0.3333 gives 99 ms.
        long animationDuration = (long) (durationScale * 300L);
        Log.v(tag, "set animationDuration: " + animationDuration);

        contentEnterAnimation.setDuration(animationDuration);
        contentExitAnimation.setDuration(animationDuration);
        // The inherited layer enter and exit animations get the same duration, so the layer and
        // its content move in step.
        enterAnimation.setDuration(animationDuration);
        exitAnimation.setDuration(animationDuration);

        //set animation listeners
        contentEnterAnimation.setAnimationListener(new EnterAnimationListener(this));
        // Only the content animations carry listeners. The entering and exiting flags and the
        // appear and disappear events therefore follow the container's animation, not the layer
        // view's.
        contentExitAnimation.setAnimationListener(new ExitAnimationListener(this));
    }

    /**
     * take the web view into the layer, attach the required listeners to it and load the page
     * for the layer:
     * an API url is loaded through the activity, otherwise valid content is loaded with its base url,
     * otherwise a valid url is loaded.
     * <p/>
     * If the layer is still entering or the activity is finishing, the layer is dismissed instead.
     */
    @Override
    public void attach() {
        super.attach();
        if(entering || activity.isFinishing()){
            dismiss();
            return;
        }
        // The web view is placed and its listeners registered before loading starts, so the load
        // listener is in place for onWebViewReady.
        attachWebViewToContainer();
        attachWebViewListeners();
        // API urls go through the activity. Otherwise valid inline content wins over the url, and
        // when neither content nor url is valid, nothing is loaded.
        if (activity.isApiUrl(url)) {
            activity.loadWebViewResource(webView, url);
        } else {
            if (CommandUtil.isContentValid(content, baseUrl)) {
                Log.v(tag, "load site with baseUrl: '" + baseUrl + "' and content: '" + content + "'");
                webView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
            } else if (CommandUtil.isUrlValid(url)) {
                webView.loadUrl(url);
            }
        }


        // Runs after the load request. Until it has run, onWebViewReady returns without showing
        // the layer.
        setUpAnimations();// sets up the animations for the show and hide events respectively.
    }

    /**
     * attach the required listeners to the webview
     */
    protected void attachWebViewListeners() {
        // Registers the layer as HTTP error, load and lifecycle listener; dismiss() removes all
        // three again.
        if (webView != null) {
            webView.registerHttpErrorListener(this);
            webView.addLoadListener(this);
            webView.addLifecycleListener(this);
        }
    }

    /**
     * releases the web view and cancels the dismiss timer
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Log.v(tag, "call dismissLayer()");

        // The layer stops listening to the shared web view and, unless the next layer of the same
        // source has already taken it, detaches it, so another layer can take it.
        webView.removeHttpErrorListener(this);
        webView.removeLoadListener(this);
        webView.removeLifecycleListener(this);
        if (webView.getParent() == layerContainer)
            layerContainer.removeView(webView);
        // clear the dismissTimer
        if (dismissTimer != null) {
            Log.v(tag, "cancel timer");
            // Cancelling keeps a pending timer from calling provokeDismiss on a layer that is
            // already dismissed.
            dismissTimer.cancel();
            dismissTimer = null;
        }
    }

    /**
     * start the exit animations and then dismiss the layer.
     */
    @Override
    public void provokeDismiss() {
        // While an exit animation is already running, or the activity is finishing, a further
        // request dismisses at once instead of restarting the animation.
        super.provokeDismiss();

        if(exiting || activity.isFinishing()){
            dismiss();
            return;
        }
        if (webView != null) {
            // The matching viewDidDisappear event is sent by ExitCompleteRunnable when the
            // container's exit animation ends, just before dismiss().
            webView.sendIntegerEvent("viewWillDisappear", new Integer[]{1});
        }
        if (null != layerContainer) {
            Log.v(tag, "startAnimation/Exit");
            // contentExitAnimation is built in setUpAnimations, so this path expects attach() to
            // have run first.
            layerContainer.startAnimation(contentExitAnimation);
            layerView.startAnimation(exitAnimation);
        }
    }

    /**
     * Always reports that this layer can be cancelled.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }
}
