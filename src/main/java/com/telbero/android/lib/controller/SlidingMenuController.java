/*
 * Drives a side menu that a finger drags in from the left or right edge of a content page.
 * handleScroll gets the down event and the current event and checks that the drag starts in the
 * edge strip or is already on the menu. It attaches the menu on first use through addMenuToLayout,
 * then lets handleTouch follow the finger by scrolling the content or shifting the menu's margin,
 * depending on the presentation type. When the finger lifts, handleUp passes the distance and
 * fling velocity to handleRelease, which snaps the menu fully open or closed. scrollX and
 * menuTouched carry drag state between these calls, the layout listeners also write savedWidth,
 * and open state is mirrored into the SGBackgroundMenu.
 */
package com.telbero.android.lib.controller;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.telbero.android.lib.controller.utils.DeviceUtils;
import com.telbero.android.lib.ui.AnimationType;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.ui.SwipeDirection;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.custom.backgroundmenu.SGBackgroundMenu;
import com.telbero.android.lib.view.custom.backgroundmenu.SgFrameLayout;

public class SlidingMenuController extends NoOpGestureListener implements HtmlPatterns {
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Static, so the 50 dp are turned into pixels once, with the density read when the class
     * loads; isMarginTouchAllowed uses this as the strip width.
     */
    private static final int edgeTouchWidth = DeviceUtils.dpToPx(50, DeviceInfo.getDensityDpi()); // width of the edge area in which a touch may open the menu
    /**
     * Offset left by the last handleTouch or handleRelease; handleTouch leaves it at zero or below
     * for a left menu and zero or above for a right one, and handleRelease compares it with half
     * the menu width.
     */
    private int scrollX = 0;
    /**
     * Also written by the foreground layout listeners; handleRelease sets it to the signed menu
     * width on open and to 0 on close, and push-in types scroll the content to this value after a
     * release.
     */
    int savedWidth = 0;           // width of the menu before it is hidden
    /**
     * Set by handleTouch and cleared by handleRelease; while it is set, handleScroll keeps
     * following the drag even after the finger has left the edge strip.
     */
    private boolean menuTouched = false;    // stores if the menu was touched or not. to prevent triggering the menu when swiped over the menu

    private int minFlingVelocity;   // ViewConfiguration.getScaledMinimumFlingVelocity()
    private int maxFlingVelocity;   // ViewConfiguration.getScaledMaximumFlingVelocity()
    /**
     * Starts as 25 dp and the constructor replaces it with its pixel value; a release counts as a
     * fling only if the drag covered at least this many pixels.
     */
    private int flingThreshold = 25;
    SgFrameLayout menuLayout; // the menu

    SgFrameLayout contentLayout; // the content page

    private SwipeDirection menuSide; // the side of the menu

    private SGBackgroundMenu backgroundMenu;  // the backgroundMenu instance which is needed to keep some variables synced between the controller and the instance.

    public SlidingMenuController(SgFrameLayout menuLayout,
                                 SgFrameLayout contentLayout,
                                 SwipeDirection menuSide,
                                 SGBackgroundMenu backgroundMenu) {
        this.menuLayout = menuLayout;
        this.contentLayout = contentLayout;
        this.menuSide = menuSide;
        this.backgroundMenu = backgroundMenu;

        // Scaled values from the menu's context give pixel velocities that suit the device;
        // handleRelease compares the fling velocity with the minimum.
        final ViewConfiguration vc = ViewConfiguration.get(menuLayout.getContext());
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        this.flingThreshold = DeviceUtils.dpToPx(flingThreshold, DeviceInfo.getDensityDpi());
    }

    /**
     * Adds the menu to the layout. Furthermore there are special settings applied to the menu depending on the current presentation type of the menu.
     */
    protected void addMenuToLayout() {
        // Attaching happens only while the menu has no parent, so the calls handleScroll makes on
        // each qualifying scroll event have no effect once the menu sits in a parent.
        if (menuLayout.getParent() == null) {
            Log.v(logTag, "mFlMenuLayout has no parent => add menu...");

            final String presentationType = menuLayout.getDefaultPresentationType();
            Log.v(logTag, "use presentationType: " + presentationType);

            try {
                // Left and right types are grouped here, and each group picks its branch by
                // parsing the same string again.
                switch (AnimationType.valueOf(presentationType)) {
                    case backgroundLeft:
                    case foregroundLeft:
                    case pushInFromLeft:
                        final AnimationType animType = AnimationType.valueOf(menuLayout.getDefaultPresentationType());

                        // Background types keep the menu behind the content: the content is hidden
                        // while the menu is attached, then brought to front and shown, so the menu
                        // only shows where handleTouch scrolls the content aside.
                        if (animType == AnimationType.backgroundLeft) {
                            // set width to wrap content and use full height
                            final LayoutParams menuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                            menuLayout.setLayoutParams(menuLayoutParams);

                            contentLayout.setVisibility(View.INVISIBLE);
                            backgroundMenu.attachMenu(menuLayout);
                            backgroundMenu.setCurrentlyUsedPresentationType(presentationType);
							contentLayout.bringToFront();
                            contentLayout.setVisibility(View.VISIBLE);
                        } else if (animType == AnimationType.foregroundLeft) {
                            // set width to wrap content and use full height
                            final LayoutParams menuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                            menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE); // Align left
                            menuLayout.setLayoutParams(menuLayoutParams);

                            // Kept invisible until ForegroundLeftLayoutListener has measured the
                            // menu and moved it past the left edge, so it is not seen at margin 0
                            // first.
                            menuLayout.setVisibility(View.INVISIBLE);
                            final ForegroundLeftLayoutListener listener = new ForegroundLeftLayoutListener(this);
                            menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);

                            backgroundMenu.attachMenu(menuLayout);
                            backgroundMenu.setCurrentlyUsedPresentationType(presentationType);
                        } else if (animType == AnimationType.pushInFromLeft) {
                            // set width to wrap content and use full height
                            final LayoutParams menuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                            menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE); // Align left
                            menuLayout.setLayoutParams(menuLayoutParams);

                            // The push-in listener makes the menu visible again on its second
                            // layout pass, after moving it out of sight.
                            final PushInFromLeftLayoutListener listener = new PushInFromLeftLayoutListener(this);
                            menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);

                            menuLayout.setVisibility(View.INVISIBLE);
                            backgroundMenu.attachMenu(menuLayout);
                            backgroundMenu.setCurrentlyUsedPresentationType(presentationType);
                        }
                        break;
                    case backgroundRight:
                    case foregroundRight:
                    case pushInFromRight:
                        final AnimationType animType2 = AnimationType.valueOf(menuLayout.getDefaultPresentationType());

                        // Same as backgroundLeft, except the menu is aligned to the parent's right
                        // edge.
                        if (animType2 == AnimationType.backgroundRight) {
                            // set width to wrap content and use full height
                            final LayoutParams menuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                            menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); // Align right
                            menuLayout.setLayoutParams(menuLayoutParams);

                            contentLayout.setVisibility(View.INVISIBLE);
                            backgroundMenu.attachMenu(menuLayout);
                            backgroundMenu.setCurrentlyUsedPresentationType(presentationType);
							contentLayout.bringToFront();
                            contentLayout.setVisibility(View.VISIBLE);
                        } else if (animType2 == AnimationType.foregroundRight) {
                            // set width to wrap content and use full height
                            final LayoutParams menuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                            menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); // Align right
                            menuLayout.setLayoutParams(menuLayoutParams);

                            // ForegroundRightLayoutListener moves and shows the menu in one pass,
                            // unlike the left variant.
                            menuLayout.setVisibility(View.INVISIBLE);
                            final ForegroundRightLayoutListener listener = new ForegroundRightLayoutListener(this);
                            menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);

                            backgroundMenu.attachMenu(menuLayout);
                            backgroundMenu.setCurrentlyUsedPresentationType(presentationType);
                        } else if (animType2 == AnimationType.pushInFromRight) {
                            // set width to wrap content and use full height
                            final LayoutParams menuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                            menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); // Align right
                            menuLayout.setLayoutParams(menuLayoutParams);

                            final PushInFromRightLayoutListener listener = new PushInFromRightLayoutListener(this);
                            menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);

                            menuLayout.setVisibility(View.INVISIBLE);
                            backgroundMenu.attachMenu(menuLayout);
                            backgroundMenu.setCurrentlyUsedPresentationType(presentationType);
                        }
                        break;
                    default:
                        break;
                }
            } catch (final IllegalArgumentException e) {
                // unknown presentation type: the menu is not added
            }
        } else {
            Log.v(logTag, "mFlMenuLayout has a parent");
        }
    }

    /**
     * Sets the current scroll position.
     *
     * @param scrollX
     */
    public void setScrollX(final int scrollX) {
        // Overwrites the offset that handleRelease uses to choose between opening and closing;
        // handleTouch and handleRelease also set it.
        this.scrollX = scrollX;
    }


    /**
     * This method handles the touch (regardless if side is swipe over the content page or the
     * edges)
     *
     * @param actionDownX The ACTION_DOWN x coordinate
     * @param currentX
     * @param side
     */
    protected void handleTouch(
            final int actionDownX,
            final int currentX,
            final SwipeDirection side,
            final boolean marginTouchAllowed) {
        Log.v(logTag, "----------------------");
        Log.v(logTag, "handleTouch()");

        int delta = 0;
        int menuWidth = 0;
        int scrollToX = 0;

        // Values are signed so both sides can share the clamping below. With a 300 px menu on the
        // right, a drag from 700 to 600 gives delta 100, menuWidth 300 and scrollToX 100. On the
        // left, a drag from 10 to 110 gives delta 100, menuWidth -300 and scrollToX -100.
        if (side == SwipeDirection.right) {
            delta = actionDownX - currentX;
            menuWidth = menuLayout.getWidth();
            scrollToX = delta;
        } else if (side == SwipeDirection.left) {
            delta = currentX - actionDownX;
            menuWidth = (menuLayout.getWidth() * -1);
            scrollToX = (delta * -1);
        }

        Log.v(logTag, "isMenuShowing: " + backgroundMenu.isMenuOpen());
        Log.d(logTag, "marginTouchAllowed: " + isMarginTouchAllowed(contentLayout, actionDownX, side));
        Log.v(logTag, "currentX: " + currentX);
        Log.v(logTag, "touchX: " + actionDownX);
        Log.v(logTag, "delta: " + delta);
        Log.v(logTag, "menuWidth: " + menuWidth);

        // When not dragging to side of menu. Do this when mScrollToX is positive.
        // * When the mScrollToX is over menuWidth then do not scroll fully over.
        if ((scrollToX > 0) && (side == SwipeDirection.left)) { // scroll to left resets to not-open state
            scrollToX += menuWidth;
            if (scrollToX > 0)
                scrollToX = 0;

        }

        // When not dragging to side of menu. Do this when mScrollToX is negative.
        // * When the mScrollToX is under menuWidth then do not scroll fully through content view and reset scrollToX.
        if ((scrollToX < 0) && (side == SwipeDirection.right)) { // scroll to right resets to not-open state
            scrollToX += menuWidth;
            if (scrollToX < 0)
                scrollToX = 0;

        }
        Log.i(logTag, "scrollToX: " + scrollToX);


        // if menu is on the left side
        if (side == SwipeDirection.left) {
            // Foreground-left moves only the menu's left margin, never the content. When the
            // fourth argument is false, the margin starts from minus the width, so a 100 px drag
            // on a 300 px menu gives -200. When it is true, the raw delta is used, so dragging 100
            // px left gives -100. handleScroll passes its touchedMenu flag as that argument.
            if ((AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.foregroundLeft)) {
                final LayoutParams menuLayoutParams = (LayoutParams) menuLayout.getLayoutParams();
                if (menuLayoutParams != null) {
                    if (!marginTouchAllowed)
                        delta += menuWidth;

                    Log.v(logTag, "savedWidth: " + savedWidth);
                    Log.v(logTag, "leftMargin: " + delta);
                    // the margin of the swipe menu is never positive
                    delta = delta > 0 ? 0 : delta;
                    menuLayoutParams.leftMargin = delta;
                    if (menuLayout != null)
                        menuLayout.setLayoutParams(menuLayoutParams);
                } else {
                    Log.e(logTag, "mFlMenuLayout/menuLayoutParams are null! " + side);
                }
                // on all other "simple" presentation types
            } else if ((currentX > actionDownX) || (currentX < actionDownX && marginTouchAllowed)) {

                // The content never scrolls further than the menu width: with a 300 px menu, -350
                // becomes -300.
                if (Math.abs(scrollToX) > Math.abs(menuWidth))
                    scrollToX = menuWidth;

                // Marks the menu open while it is dragged; the check after both branches sets it
                // closed again if the offset ended at 0.
                backgroundMenu.setMenuOpen(true);
                backgroundMenu.setMenuOpenFinished(true);

                contentLayout.scrollTo(scrollToX, 0);
                if (AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.pushInFromLeft) {
                    final LayoutParams menuLayoutParams = (LayoutParams) menuLayout.getLayoutParams();
                    if (menuLayoutParams != null) {
                        // The margin follows the content: menuWidth -300 and scrollToX -100 give
                        // -200, so the menu shows exactly the distance scrolled. requestLayout
                        // applies the margin that was changed in place.
                        int newMarginLeft = menuWidth + (scrollToX * -1);
                        Log.v(logTag, "menuWidth: " + menuWidth);
                        Log.v(logTag, "(scrollToX * -1): " + (scrollToX * -1));
                        Log.v(logTag, "newMarginLeft: " + newMarginLeft);
                        menuLayoutParams.leftMargin = newMarginLeft;
                        menuLayout.requestLayout();
                    } else {
                        Log.e(logTag, "mFlMenuLayout/menuLayoutParams are null! " + side);
                    }
                }
            }
            // Set on every left-side call, even when nothing moved, so later events of this
            // gesture are accepted outside the edge strip.
            menuTouched = true;
            // if menu is on the right side
        } else if (side == SwipeDirection.right) {
            // Same idea for a right menu, using its right margin. With the fourth argument false,
            // dragging 100 px left on a 300 px menu gives (300 - 100) * -1 = -200. With it true,
            // dragging 100 px right gives -100.
            if ((AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.foregroundRight)) {
                final LayoutParams menuLayoutParams = (LayoutParams) menuLayout.getLayoutParams();
                if (menuLayoutParams != null) {
                    if (!marginTouchAllowed)
                        delta = (menuWidth - delta) * -1;

                    Log.v(logTag, "savedWidth: " + savedWidth);
                    Log.v(logTag, "rightMargin: " + delta);
                    // the margin of the swipe menu is never positive
                    delta = delta > 0 ? 0 : delta;
                    menuLayoutParams.rightMargin = delta;
                    if (menuLayout != null)
                        menuLayout.setLayoutParams(menuLayoutParams);
                } else {
                    Log.e(logTag, "mFlMenuLayout/menuLayoutParams are null! " + side);
                }
                // on all other "simple" presentation types
            } else if ((currentX <= actionDownX) || (currentX > actionDownX && marginTouchAllowed)) {
                if (scrollToX > menuWidth)  // scrollToX can not be larger than menuWidth
                    scrollToX = menuWidth;

                backgroundMenu.setMenuOpen(true);
                backgroundMenu.setMenuOpenFinished(true);

                contentLayout.scrollTo(scrollToX, 0);
                if (AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.pushInFromRight) {
                    final LayoutParams menuLayoutParams = (LayoutParams) menuLayout.getLayoutParams();
                    if (menuLayoutParams != null) {
                        // menuWidth 300 and scrollToX 100 give -200, keeping the right margin in
                        // step with the content scroll.
                        int newMarginRight = (menuWidth * -1) + scrollToX;
                        Log.v(logTag, "menuWidth: " + menuWidth);
                        Log.v(logTag, "scrollToX: " + scrollToX);
                        Log.v(logTag, "newMarginRight: " + newMarginRight);
                        menuLayoutParams.rightMargin = newMarginRight;
                        menuLayout.requestLayout();
                    } else {
                        Log.e(logTag, "mFlMenuLayout/menuLayoutParams are null! " + side);
                    }
                }
            }
            menuTouched = true;
        }

        if (scrollToX == 0) { // when there is absolutely no scroll movement at all
            backgroundMenu.setMenuOpen(false);
        }
        // Kept for handleRelease, which decides open or closed from it; this includes the
        // foreground types, whose drag moved only the margin.
        this.scrollX = scrollToX;

        Log.v(logTag, "----------------------");
    }

    public void handleUp(final MotionEvent onDownEvet, final MotionEvent onScrollEvent, final float velocityX) {
        Log.v(logTag, "========");
        Log.v(logTag, "onUp");
        // Horizontal travel from the down event to the last event, negative for a leftward drag;
        // handleRelease uses its sign and size to detect a fling.
        float distanceX = onScrollEvent.getX() - onDownEvet.getX();
        // The side is read from the menu layout when the finger lifts.
        final SwipeDirection menuSide = menuLayout.getBackgroundMenuSide();
        handleRelease(menuSide, velocityX, distanceX);
    }


    /**
     * Opens or closes the menu after the finger was lifted, depending on the scroll position and the fling.
     *
     * @param mMenuSide
     * @param mVelocityX
     * @param distanceX
     */
    protected void handleRelease(final SwipeDirection mMenuSide, final float mVelocityX, final float distanceX) {
        int scrollToX = 0;

        boolean shouldDoSomething = false;  // if there is an action (Open/Close Menu) it should be done
        boolean menuClosed = false;  // the menu is reset only when it gets closed

        // Signed as in handleTouch, so for a 300 px menu the halfway point is -150 on the left and
        // 150 on the right.
        int menuWidth = 0;
        if (mMenuSide == SwipeDirection.left) {
            menuWidth = (menuLayout.getWidth() * -1);
        } else {
            menuWidth = menuLayout.getWidth();
        }

        // decide whether the menu is opened or closed
        switch (mMenuSide) {
            case right:
                Log.v(logTag, "mOldScrollToX: " + scrollX);
                Log.v(logTag, "menuWidth: " + menuWidth);
                Log.v(logTag, "veloxityX: " + mVelocityX);
                Log.v(logTag, "distanceX: " + distanceX);

                // && binds tighter than ||. So this opens when scrollX is nonzero and at least
                // half the width (150 of 300), or on a leftward fling. A fling must cover at least
                // flingThreshold and reach the minimum fling velocity.
                if (Math.abs(scrollX) != 0 && scrollX >= (menuWidth / 2.0f) || distanceX < 0 && Math.abs(distanceX) >= flingThreshold && Math.abs(mVelocityX) >= minFlingVelocity) {
                    // Foreground and push-in types open with a right margin of 0 and remember the
                    // width, which push-in uses as the content scroll. Background types scroll the
                    // content by the full width instead.
                    if ((AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.foregroundRight) || (AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.pushInFromRight)) {
                        savedWidth = menuWidth;
                        menuWidth = 0;
                    }
                    scrollToX = menuWidth;
                    shouldDoSomething = true;

                    backgroundMenu.setMenuOpen(true);
                    backgroundMenu.setMenuOpenFinished(true);
                } else if (Math.abs(scrollX) != menuWidth && (scrollX < (menuWidth / 2.0f) || scrollX < menuWidth) || distanceX >= flingThreshold && mVelocityX >= minFlingVelocity) {
                    if ((AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.foregroundRight) || (AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.pushInFromRight)) {
                        // The menu is hidden by the width saved when it opened, or by the
                        // foreground listener. Background types keep scrollToX 0 and scroll the
                        // content back.
                        scrollToX = savedWidth * -1;
                        savedWidth = 0;
                    }
                    shouldDoSomething = true;
                    menuClosed = true;

                    backgroundMenu.setMenuOpen(false);
                }
                break;
            case left:
                // For a left menu the first branch closes: with menuWidth -300, a nonzero scrollX
                // of -150 or above means at most half is revealed, and a leftward fling also
                // closes.
                if (Math.abs(scrollX) != 0 && scrollX >= (menuWidth / 2.0f) || distanceX < 0 && Math.abs(distanceX) >= flingThreshold && Math.abs(mVelocityX) >= minFlingVelocity) {
                    if ((AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.foregroundLeft) || (AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.pushInFromLeft)) {
                        // Foreground and push-in types hide the menu with a left margin of -300;
                        // background types keep scrollToX 0 and scroll the content home.
                        savedWidth = 0;
                        scrollToX = menuWidth;
                    }
                    shouldDoSomething = true;
                    menuClosed = true;

                    backgroundMenu.setMenuOpen(false);
                } else if (Math.abs(scrollX) != menuWidth && (scrollX < (menuWidth / 2.0f) || scrollX < menuWidth) || distanceX >= flingThreshold && mVelocityX >= minFlingVelocity) {
                    scrollToX = menuWidth;
                    // Foreground and push-in types bring the margin to 0 and keep -300 in
                    // savedWidth, which push-in then uses as the content scroll.
                    if ((AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.foregroundLeft) || (AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.pushInFromLeft)) {
                        savedWidth = menuWidth;
                        scrollToX = 0;
                    }
                    shouldDoSomething = true;

                    backgroundMenu.setMenuOpen(true);
                    backgroundMenu.setMenuOpenFinished(true);
                }

                break;
        }

        // do all changes (if there should be any)
        if (shouldDoSomething) {
            Log.v(logTag, "scrollToX: " + scrollToX);
            Log.v(logTag, "savedWidth : " + savedWidth);
            if ((AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.foregroundLeft) || (AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.pushInFromLeft)) {
                final LayoutParams menuLayoutParams2 = (LayoutParams) menuLayout.getLayoutParams();

                menuLayoutParams2.leftMargin = scrollToX;
                menuLayout.setLayoutParams(menuLayoutParams2);
                if (menuClosed) {
                    backgroundMenu.resetMenu();
                }
                if (AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.pushInFromLeft) {
                    contentLayout.scrollTo(savedWidth, 0);
                }
            } else if ((AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.foregroundRight) || (AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.pushInFromRight)) {
                final LayoutParams menuLayoutParams = (LayoutParams) menuLayout.getLayoutParams();

                menuLayoutParams.rightMargin = scrollToX;
                menuLayout.setLayoutParams(menuLayoutParams);
                if (menuClosed) {
                    backgroundMenu.resetMenu();
                }
                if (AnimationType.valueOf(menuLayout.getDefaultPresentationType()) == AnimationType.pushInFromRight) {
                    contentLayout.scrollTo(savedWidth, 0);
                }
            } else {
                contentLayout.scrollTo(scrollToX, 0);
                if (menuClosed) {
                    backgroundMenu.resetMenu();
                }
            }
            // Stores the snapped offset so the next drag and release start from it.
            scrollX = scrollToX;
        }

        // Runs whether or not anything snapped: it ends the gesture, so the next drag must start
        // in the edge strip again.
        backgroundMenu.setCurrentSGGestureDetector(null);
        menuTouched = false;

        Log.v(logTag, "mOldScrollToX: " + scrollX);
        Log.v(logTag, "========");
    }

    /**
     * @param onDownEvet
     * @param onScrollEvent
     * @param touchedMenu
     * @return True if the scroll was handled by the menu.
     */
    public boolean handleScroll(final MotionEvent onDownEvet, final MotionEvent onScrollEvent, boolean touchedMenu) {
        boolean eventHandled = false;

        // Without both events, or while the backgroundMenu reports it is presenting, nothing is
        // handled and false is returned.
        if ((onDownEvet != null) && (onScrollEvent != null)) {
            if (!backgroundMenu.isMenuPresenting()) {
                final SwipeDirection side = menuLayout.getBackgroundMenuSide();
                final int actionDownX = (int) onDownEvet.getX();
                final int currentX = (int) onScrollEvent.getX();

                // Only the left and right sides are handled; any other side leaves the result
                // false.
                switch (side) {
                    case left:
                        // Opening drag for a left menu: it must move rightward and start in the
                        // edge strip or continue a drag already on the menu. The menu is attached
                        // before handleTouch reads its width.
                        if ((currentX > actionDownX) && (isMarginTouchAllowed(contentLayout, actionDownX, side) || menuTouched)) {
                            // scrolls from left to right to open the menu
                            Log.i(logTag, "onScroll left --> menu closed");

                            addMenuToLayout();
                            handleTouch(actionDownX, currentX, side, touchedMenu);

                            eventHandled = true;
                        } else if (currentX < actionDownX && touchedMenu) {
                            // closes the menu by swiping left over the menu itself
                            Log.i(logTag, "onScroll left --> closing menu");
                            handleTouch(actionDownX, currentX, side, touchedMenu);
                            eventHandled = true;
                        } else {
                            Log.d(logTag, "touch is not handled by menu itself");
                        }
                        break;
                    case right:
                        // Same for a right menu: a leftward drag from the right edge strip opens
                        // it, and a rightward drag with touchedMenu closes it.
                        if ((currentX < actionDownX) && (isMarginTouchAllowed(contentLayout, actionDownX, side) || menuTouched)) {
                            addMenuToLayout();
                            handleTouch(actionDownX, currentX, side, touchedMenu);
                            eventHandled = true;
                        } else if (currentX > actionDownX && touchedMenu) {
                            handleTouch(actionDownX, currentX, side, touchedMenu);
                            eventHandled = true;
                        } else {
                            Log.d(logTag, "touch is not handled by menu itself");
                        }
                        break;
                }

            }
        }

        return eventHandled;
    }

    /**
     * Checks if a touch is allowed.
     *
     * @param currentView
     * @param currentX
     * @param side
     * @return True if touch is allowed and false if not.
     */
    protected boolean isMarginTouchAllowed(final View currentView, final int currentX, final SwipeDirection side) {
        boolean touchAllowed = true;

        final int currentViewLeft = currentView.getLeft();
        // For a right menu the edge strip is measured inward from the right edge.
        final int currentViewRight = currentView.getRight();

        // With the content page at left 0 and an edge width of 150 px, a left menu accepts x from
        // 0 to 150; with right at 1080, a right menu accepts 930 to 1080. Both are refused while
        // the menu is open.
        if (side == SwipeDirection.left) {
            if ((currentX < currentViewLeft) || (currentX > currentViewLeft + edgeTouchWidth) || backgroundMenu.getIsMenuOpen())
                touchAllowed = false;
        } else if (side == SwipeDirection.right) {
            if ((currentX > currentViewRight) || (currentX < currentViewRight - edgeTouchWidth) || backgroundMenu.getIsMenuOpen())
                touchAllowed = false;
        } else {
            // Any side other than left or right is refused.
            touchAllowed = false;
        }

        return touchAllowed;
    }


    /**
     * Only logs; drags are handled through handleScroll and handleUp.
     */
    @Override
    public boolean onDown(final MotionEvent e) {
        Log.v(logTag, "========");
        Log.v(logTag, "onDown");
        Log.v(logTag, "currentX: " + e.getX());
        Log.v(logTag, "currentY: " + e.getY());
        Log.v(logTag, "========");

        // defaults to return false
        return false;
    }

    /**
     * Flings are detected in handleRelease from the velocity given to handleUp, so this callback
     * only logs.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        Log.v(logTag, "onFling");
        // this will always return false
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        Log.v(logTag, "onLongPress");
    }

    @Override
    public void onShowPress(final MotionEvent e) {
        Log.v(logTag, "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        Log.v(logTag, "onSingleTapUp");
        return false;
    }

}
