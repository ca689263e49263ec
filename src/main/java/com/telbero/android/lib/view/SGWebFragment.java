package com.telbero.android.lib.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.telbero.android.lib.AnimResources;
import com.telbero.android.lib.controller.WebViewPreloader;
import com.telbero.android.lib.model.TabStack;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.custom.SGWebView;

import java.lang.reflect.Field;

/**
 * Fragment holding an SGWebView and handling its transition animations
 */
public class SGWebFragment extends Fragment implements HtmlPatterns {

    String tag = this.getClass().getSimpleName();

    protected TabStack navigationStack;
    protected SGActivityAbstract activity;
    public RelativeLayout rootLayout;
    protected SGWebView webView;
    protected WebViewPreloader webViewPreloader;
    protected int slideInRightAnim = AnimResources.sg_slide_in_right;
    protected int slideOutLeftAnim = AnimResources.sg_slide_out_left;
    protected int slideInLeftAnim = AnimResources.sg_slide_in_left;
    protected int slideOutRightAnim = AnimResources.sg_slide_out_right;
    private boolean leavingTab;
    private boolean enteringTab;
    SGWebFragment enterFragment = null;
    SGWebFragment exitFragment = null;
    private SGWebFragment previousTabFragment = null;

    protected boolean released = false;
    protected String source = null;
    protected String targetTab = null;
    /**
     * Values of zero or below leave the loaded animation duration unchanged.
     */
    protected float animationDurationScale = -1.0F;

    public boolean hasPreviousTabFragment() {
        return previousTabFragment != null;
    }

    public TabStack getNavigationStack() {
        return navigationStack;
    }

    public String getNavigationStackName() {
        return navigationStack != null ? navigationStack.getName() : null;
    }

    /**
     * sends "viewWillDisappear" to the WebView of the previous tab's fragment and
     * "viewWillAppear" to the WebView of this fragment
     */
    protected void sendPreviewViewAnimationStartEvents() {
        // skip the previous tab's WebView if it is the same as the current WebView
        if (hasPreviousTabFragment()) {
            // Reference comparison: a previous tab's fragment sharing this WebView would otherwise
            // receive both disappear and appear events.
            if (previousTabFragment.getWebView() != webView) {
                previousTabFragment.getWebView().sendIntegerEvent("viewWillDisappear", new Integer[]{1});
            } else {
                Log.w(tag, "sendPreviewViewAnimationStartEvents/will not send SG_EVENT_VIEW_WILL_DISAPPEAR");
            }
        }
        // Sent even without a previous tab's fragment; webView must be non-null here.
        webView.sendIntegerEvent("viewWillAppear", new Integer[]{1});
    }

    protected void sendPreviewViewAnimationEndEvents() {
        // skip the previous tab's WebView if it is the same as the current WebView
        if (hasPreviousTabFragment()) {
            if (previousTabFragment.getWebView() != webView) {
                previousTabFragment.getWebView().sendIntegerEvent("viewDidDisappear", new Integer[]{1});
            } else {
                Log.w(tag, "sendPreviewViewAnimationEndEvents/will not send SG_EVENT_VIEW_DID_DISAPPEAR");
            }
        }
        webView.sendIntegerEvent("viewDidAppear", new Integer[]{1});
    }

    /**
     * set the navigation stack (tab) this WebFragment is on
     * @param navigationStack the navigation stack, ignored if null
     */
    public void setNavigationStack(TabStack navigationStack) {
        // Null is ignored, so a stack once set can be replaced but never cleared.
        if (navigationStack != null) {
            this.navigationStack = navigationStack;
        }
    }

    /**
     * set the WebFragment whose WebView receives the
     *         disappear events during an enter animation
     * @param target the SGWebFragment
     */
    public void setEnterFragment(SGWebFragment target) {
        this.enterFragment = target;
    }

    /**
     * set if this fragment's tab is being left for another tab
     * @param value boolean
     */
    public void setLeavingTab(boolean value) {
        this.leavingTab = value;
    }

    /**
     * set animation duration time scale
     * @param scale factor applied to the animation duration if greater than 0
     */
    public void setAnimationDurationScale(float scale) {
        this.animationDurationScale = scale;
    }

    /**
     * set the WebFragment whose WebView receives the
     *         disappear events during an exit animation
     * @param fragment the SGWebFragment
     */
    public void setExitFragment(SGWebFragment fragment) {
        this.exitFragment = fragment;
    }

    /**
     * set if this fragment's tab is being switched to
     * @param value boolean
     */
    public void setEnteringTab(boolean value) {
        this.enteringTab = value;
    }

    /**
     * set the WebFragment shown on the previous tab
     * @param target the SGWebFragment, ignored if null
     */
    public void setPreviousTabFragment(SGWebFragment target) {
        // Null is ignored, so once set the previous tab's fragment can never be removed through
        // this setter.
        if (target != null) {
            this.previousTabFragment = target;
        }
    }

    /**
     * load extras/arguments
     */
    public void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Keys absent from the arguments leave source and targetTab as they were, null by
            // default.
            if (args.containsKey("src")) {
                source = args.getString("src");
            }
            if (args.containsKey("targetTab")) {
                targetTab = args.getString("targetTab");
            }
        }
    }

    /**
     * is this fragment's tab being switched to
     */
    public boolean isEnteringTab(){
        return this.enteringTab;
    }

    /**
     * is this fragment's tab being left
     */
    public boolean isLeavingTab() {
        return this.leavingTab;
    }

    /**
     * hook that releases the fragment once it is marked released,
     * does nothing by default
     */
    public void releaseFragment() { }

    /**
     * Loads the transition animation and attaches a FragmentAnimationListener to it
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Log.v(tag, "call onCreateAnimation: "+ toString());
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // fall back to loading the animation resource
        if (anim == null && nextAnim != 0) {
            // Used when the superclass supplies no animation; nextAnim 0 means no transition
            // resource, so anim stays null.
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (anim != null) {
            // render the view on a hardware layer while animating
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // set animation duration scale (scales duration in milliseconds by factor of double)
            if (animationDurationScale > 0.0F) {
                // Example: a 300 ms animation with scale 1.5 runs 450 ms; the product is truncated
                // to a long.
                anim.setDuration((long)((double) anim.getDuration() * animationDurationScale));
            }
            // identify the animation type for the receiver
            boolean isEnterAnimation = true;
            // Both slide in right and slide out left count as enter, the left-moving direction;
            // the two right-moving ones count as exit.
            if (nextAnim == slideInRightAnim ||
                nextAnim == slideOutLeftAnim){
                isEnterAnimation = true;
            }else if(nextAnim == slideInLeftAnim){
                isEnterAnimation = false;
            }else if(nextAnim == slideOutRightAnim) {
                isEnterAnimation = false;
            }

            // The listener reads enterFragment or exitFragment at callback time, not when the
            // animation is created.
            FragmentAnimationListener listener = new FragmentAnimationListener(this, isEnterAnimation);
            anim.setAnimationListener(listener);
        }
        return anim;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's child fragment manager by reflection; if the field is not
            // found the exceptions are only printed and detach still completes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * hook that marks the fragment as released,
     * does nothing by default
     */
    public void markReleased() {
    }

    /**
     * hook that marks the fragment as released and releases it,
     * does nothing by default
     */
    public void markAndReleaseFragment() {}

    /**
     * Getter for the slideInRight-Animation
     */
    public int getSlideInRightAnim() {
        return slideInRightAnim;
    }

    /**
     * Getter for the slideOutLeft-Animation
     */
    public int getSlideOutLeftAnim() {
        return slideOutLeftAnim;
    }

    /**
     * Getter for the slideInLeft-Animation
     */
    public int getSlideInLeftAnim() {
        return slideInLeftAnim;
    }

    /**
     * Getter for the slideOutRight-Animation
     */
    public int getSlideOutRightAnim() {
        return slideOutRightAnim;
    }

    /**
     * checks if an enter fragment is set
     * @return true if an enter fragment is set
     */
    public boolean hasEnterFragment() {
        return (enterFragment != null);
    }

    public boolean hasExitFragment() {
        return (exitFragment != null);
    }

    /**
     * goes back within the page's own history when the back button is pressed, if it can
     * @return true if the back press was used up this way, false by default
     */
    public boolean navigateBackInPage() {
        return false;
    }

    public boolean isLibDefined() {
        boolean libDefined = false;
        // Null from the WebView, or no WebView at all, is reported as false.
        if (webView != null) {
            Boolean libIsDefined = webView.getLibIsDefined();
            if (libIsDefined != null) {
                libDefined = libIsDefined;
            }
        }
        return libDefined;
    }

    public SGWebView getWebView() {
        return webView;
    }
}
