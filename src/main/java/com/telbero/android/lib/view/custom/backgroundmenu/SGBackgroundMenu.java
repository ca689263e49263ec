/*
 * Wraps an activity's layout in a content frame and slides or expands named menus next to it or
 * over it. attachToActivity moves the decor view's first child into contentLayout and puts this
 * layout in its place. setMenu registers menu frames by key, and showMenu picks one, adds it as a
 * child with the layout rules for its AnimationType and leaves opening to a layout listener.
 * closeMenu parses the stored presentationType again to pick the matching close animation, and
 * releaseCurrentMenu detaches the menu and clears the shared flags. Touch handling intercepts
 * horizontal drags and hands them to one menu frame's SlidingMenuController for the rest of the
 * gesture.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.controller.SlidingMenuController;
import com.telbero.android.lib.controller.animation.ExpandAnimation;
import com.telbero.android.lib.controller.listener.ViewEventListener;
import com.telbero.android.lib.controller.utils.DeviceUtils;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.ui.AnimationType;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.container.SGBackgroundMenuContainer;
import com.telbero.android.lib.view.custom.container.SGSimpleWebViewContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Layout that hosts the activity content and presents the background menus next to or over it.
 */
public class SGBackgroundMenu extends RelativeLayout
{
	private final String tag;

	private Scroller scroller;

	/**
	 * Menu frames keyed by target name; setMenu replaces an existing entry and releases the old
	 * container's web view first.
	 */
	private HashMap<String, SgFrameLayout> menus;
	/**
	 * Menu attached or being shown, null when none; onInterceptTouchEvent uses its hit rectangle
	 * to tell touches inside the menu from touches outside it.
	 */
	SgFrameLayout currentMenu;
	/**
	 * Frame that holds the activity's original layout; menus are placed behind or beside it, and
	 * it is scrolled to uncover them.
	 */
	SgFrameLayout contentLayout;

	private SGActivityAbstract activity;
	
	/**
	 * Name of the AnimationType used to show currentMenu; closeMenu parses it again to choose the
	 * close method, so it must stay set until the menu is closed.
	 */
	private String presentationType;
	/**
	 * Changed through setMenuOpen, which also moves focus back to the page's web view when the
	 * value turns false.
	 */
	private boolean menuOpen;
	private boolean menuOpenFinished;

	/**
	 * Obtained on the first event that reaches onTouchEvent, then recycled and nulled on
	 * ACTION_UP, so each gesture starts with a fresh tracker.
	 */
	private VelocityTracker velocityTracker;

	private boolean scrolling;

	private LinkedList<ViewEventListener> listeners;

	/** remembers which Gesture detector was used to avoid another one taking over somewhere in the middle of the current gesture. */
	private SlidingMenuController currentGestureDetector;
	
	/**
	 * Shared by this layout's scroller and by the close animations of the foreground menus.
	 */
	static final Interpolator scrollInterpolator = new MenuInterpolator();
	
	/**
	 * Flag, if a dragging motion has been detected. onMotionEvents are no longer passed to children then.
	 */
	private boolean mInDragMode = false;
	
	/**
	 * Set when a show or close animation starts and cleared by releaseCurrentMenu; while it is
	 * true, showMenu and closeMenu do nothing, so animations cannot overlap.
	 */
	boolean menuPresenting = false;

	private int downX = 0;
	private int downY = 0;
	/**
	 * Copy of the ACTION_DOWN event that started the gesture, null between gestures;
	 * checkDragStart does nothing without it.
	 */
	private MotionEvent downEvent;

	/** for internal updates only  - stores the downTouch information  - set in {@link #recordTouchDown(MotionEvent, boolean)}*/
	private boolean downInMenu = false;

	/** This reference defines, how many pixel must have happen while scrolling begins*/
	private int touchSlop = 0;
	
	public SGBackgroundMenu(SGActivityAbstract activity)
	{
		super(activity);
		
		listeners = new LinkedList<ViewEventListener>();
		tag = getClass().getSimpleName();
		menuOpen = false;
		menuOpenFinished = false;
		presentationType = null;

		this.activity = activity;

		// Scroller of this layout, stepped by computeScroll on each draw.
		scroller = new Scroller(this.activity, scrollInterpolator);
		currentMenu = null;

		menus = new HashMap<String, SgFrameLayout>();
		// The content frame is built as a contentLayout type and so gets no gesture controller;
		// only the menu frames made in setMenu have one.
		contentLayout = new SgFrameLayout(activity, this, LayoutType.contentLayout, null, null);

		// Minimum horizontal travel before a drag is recognized; it is also the width of the edge
		// strips where a drag may begin while no menu is shown.
		touchSlop = DeviceUtils.dpToPx(ViewConfiguration.get(this.activity).getScaledTouchSlop(), DeviceInfo.getDensityDpi());
		
		Log.v(tag, "mMinimumScrollingDistance: " + touchSlop);

		contentLayout.setId(IdResources.contentLayoutId);

		setBackgroundResource(android.R.color.white);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Content fills this layout, and menus added later are laid out relative to it.
		addView(contentLayout, layoutParams);
	}

	// API

	private void updatePageOffset(int scrollXOffset) {
		final int width = getWidth();

		final int position = scrollXOffset / width;
		final int offsetPixels = scrollXOffset % width;
		final float offset = (float) offsetPixels / width;
	}

	/**
	 * Listeners are notified even when no scroll was running, so a call with scrolling false still
	 * fires onScrollFinished.
	 */
	private void finishScroll() {
		// Aborting moves the scroller to its end point, so the view snaps to the final position
		// instead of stopping partway.
		if (scrolling) {
			scroller.abortAnimation();
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			final int x = scroller.getCurrX();
			final int y = scroller.getCurrY();

			Log.i(tag, "oldX:" + oldX);
			Log.i(tag, "oldY:" + oldY);

			Log.i(tag, "x:" + x);
			Log.i(tag, "y:" + y);
			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
		}
		scrolling = false;

		for (ViewEventListener listener : listeners) {
			listener.onScrollFinished(this);
		}

	}

	/**
	 * Removes the currently selected menu from its parent.
	 */
	protected void removeFromParent() {
		// Nothing to do when no menu is selected or it is already detached; addView would throw
		// while the menu still has a parent.
		if (currentMenu != null && currentMenu.getParent() != null) {
			ViewGroup parent = (ViewGroup) currentMenu.getParent();
			parent.removeView(currentMenu);
		}
	}

	/**
	 * attaches th background menu to the given {@link Activity}
	 * 
	 * @param activity
	 *            - the {@link Activity} via {@link SGActivityAbstract}
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor view's first child is taken as the activity's layout.
		ViewGroup activityLayout = (ViewGroup) decor.getChildAt(0);

		// Gives the moved layout the theme's window background, since the window no longer draws
		// directly behind it; a theme without one yields resource id 0, which clears the
		// background.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int winBackgroundId = a.getResourceId(0, 0);
		a.recycle();

		activityLayout.setBackgroundResource(winBackgroundId);

		// The layout must leave the decor first, because a view that still has a parent cannot be
		// added to contentLayout.
		decor.removeView(activityLayout);
		decor.addView(this);

		setContent(activityLayout);
	}

	public void sendBundleToMenu(Bundle bundle, String target) {
		if (hasMenu(target)) {
			SgFrameLayout f = menus.get(target);
			// Child 0 of a menu frame is the container that setMenu added, so the cast holds for
			// menus registered there.
			SGSimpleWebViewContainer c = (SGSimpleWebViewContainer) f.getChildAt(0);
			c.loadFromBundle(bundle);
		} else {
			Log.e(tag, "backgroundmenu with target: '" + target + "' is not set.");
		}

	}

	/**
	 * Enters drag mode only when horizontal travel exceeds vertical travel and reaches touchSlop.
	 * For example, with touchSlop 16, dx 20 and dy 5 start a drag, while dx 10 does not. Once on,
	 * the mode stays until ACTION_UP clears it.
	 */
	void checkDragStart(MotionEvent event) {
		if (!mInDragMode && downEvent != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Calculate the distance moved
			final int dx = x - downX;
			final int dy = y - downY;

			if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) >= touchSlop) {
				mInDragMode = true;
			} else {
				mInDragMode = false;
			}

		}
	}

	/**
	 * Ignored during a drag so the gesture keeps its original start point; MotionEvent.obtain
	 * copies the event because the framework recycles the one it dispatched.
	 */
	void recordTouchDown(MotionEvent event, boolean isInMenu) {
		if (!mInDragMode) {
			downEvent = MotionEvent.obtain(event);

			downX = (int) event.getX();
			downY = (int) event.getY();
			downInMenu = isInMenu;
		}

	}

	/**
	 * Clears the open flags, detaches the menu and forgets the presentation type. If v is an
	 * SgFrameLayout, scrollListener is removed from it so that listener is not called again.
	 * menuPresenting is cleared last, which lets showMenu run again.
	 */
	public void releaseCurrentMenu(View v, ViewEventListener scrollListener) {
		Log.v(tag, "releaseCurrentMenu");

		this.setMenuOpen(false);
		this.setMenuOpenFinished(false);

		if (currentMenu != null) {
			this.removeView(currentMenu);
			currentMenu = null;
		}

		presentationType = null;

		if (v != null && scrollListener != null && v instanceof SgFrameLayout) {
			SgFrameLayout vgContent = (SgFrameLayout) v;

			vgContent.removeScrollListener(scrollListener);
		}
		
		menuPresenting = false;
	}

	/**
	 * Adds the menu with its own layout params and makes it current, without starting any
	 * animation.
	 */
	public void attachMenu(SgFrameLayout menu) {
		if (menu != null) {
			addView(menu, menu.getLayoutParams());
			currentMenu = menu;
		}
	}

	/**
	 * Does nothing while an animation is running or when target is unknown, and logs in both
	 * cases. Opening is completed by the layout listener that each show method installs.
	 */
	public void showMenu(String target, String presentationType) {

		if (!menuPresenting && hasMenu(target)) {

			this.currentMenu = menus.get(target);
			// No presentation type shows, and later closes, the menu as backgroundRight.
			this.presentationType = presentationType != null ? presentationType : AnimationType.backgroundRight.toString();

			if (currentMenu != null) {
				menuPresenting = true;

				try {
					// valueOf throws on an unknown name, and that case falls back to the
					// background-right style.
					AnimationType type = AnimationType.valueOf(this.presentationType);
					
					switch (type) {
					case foregroundLeft:
						showForegroundLeftMenu();
						break;
					case foregroundRight:
						showForegroundRightMenu();
						break;
					case backgroundRight:
						showBackgroundRightMenu();
						break;
					case pushInFromLeft:
						showPushInFromLeftMenu();
						break;
					case pushInFromRight:
						showPushInFromRightMenu();
						break;
					default:
						showDefaultMenu();
						break;
					}
				}
				catch (IllegalArgumentException e) {
					showBackgroundRightMenu();
				}

			}
		}

		else {
			Log.e(tag, "backgroundmenu with target: '" + target + "' is not set.");
		}

	}

	public boolean hasMenu(String target) {
		return menus.containsKey(target);
	}

	/**
	 * The menu goes behind the content with no alignment rule; the content is brought to front,
	 * and the listener on its layout opens the menu once sizes are known.
	 */
	public void showDefaultMenu() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		removeFromParent();
		addView(currentMenu, layoutParams);
		contentLayout.bringToFront();

		OpenLeftMenuLayoutListener l = new OpenLeftMenuLayoutListener(this);
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(l);

		requestLayout();
	}

	public void showBackgroundRightMenu() {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Right-aligned and placed behind the content; the content's layout listener opens it
		// after the next layout pass.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		removeFromParent();
		addView(currentMenu, layoutParams);
		contentLayout.bringToFront();

		OpenRightMenuLayoutListener l = new OpenRightMenuLayoutListener(this);
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(l);

		requestLayout();
	}

	/**
	 * Called by the framework while drawing. Each call steps the scroller, scrolls to its position
	 * and invalidates to get another frame. Once the scroller is done, finishScroll notifies the
	 * listeners.
	 */
	@Override
	public void computeScroll() {

		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();

			if (oldX != x || oldY != y) {
				scrollTo(x, y);
				updatePageOffset(x);
			}

			invalidate();
		} else {
			finishScroll();
		}
	}

	// Present Animations

	public void showForegroundLeftMenu() {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Foreground menus are added after the content, so they draw above it; INVISIBLE keeps the
		// menu in the layout pass for measuring but hides it until its listener runs.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

		ExpandMenuWidthListener l = new ExpandMenuWidthListener(this);
		currentMenu.getViewTreeObserver().addOnGlobalLayoutListener(l);
		currentMenu.setVisibility(View.INVISIBLE);

		removeFromParent();
		addView(currentMenu, layoutParams);
		requestLayout();
	}

	public void showForegroundRightMenu() {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		// Same as the left variant, but aligned right and driven by its own width listener.
		ExpandMenuWidthAltListener l = new ExpandMenuWidthAltListener(this);
		currentMenu.getViewTreeObserver().addOnGlobalLayoutListener(l);
		currentMenu.setVisibility(View.INVISIBLE);

		removeFromParent();
		addView(currentMenu, layoutParams);
		requestLayout();
	}

	public void showPushInFromLeftMenu() {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

		// Left-aligned menu opened by a slide listener attached to the menu's own layout.
		SlideLeftMenuLayoutListener l = new SlideLeftMenuLayoutListener(this);
		currentMenu.getViewTreeObserver().addOnGlobalLayoutListener(l);
		currentMenu.setVisibility(View.INVISIBLE);

		removeFromParent();
		addView(currentMenu, layoutParams);
		requestLayout();
	}

	public void showPushInFromRightMenu() {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		SlideRightMenuLayoutListener l = new SlideRightMenuLayoutListener(this);
		currentMenu.getViewTreeObserver().addOnGlobalLayoutListener(l);
		currentMenu.setVisibility(View.INVISIBLE);

		removeFromParent();
		addView(currentMenu, layoutParams);
		requestLayout();
	}

	// Getter

	public SgFrameLayout getCurrentlyShowingMenu() {
		return currentMenu;
	}

	public String getCurrentlyUsedPresentationType() {
		return presentationType;
	}

	public boolean getIsMenuOpen() {
		return menuOpen;
	}

	public boolean getIsMenuOpenFinished() {
		return menuOpenFinished;
	}

	// Close Animations

	public void closeMenu() {

		// Acts only when a menu is shown, a presentation type is stored and no animation is
		// running. menuOpen is cleared in finally even if the chosen close method throws some
		// other exception.
		if (currentMenu != null && presentationType != null && !menuPresenting) {
			menuPresenting = true;
			try {
				AnimationType type = AnimationType.valueOf(this.presentationType);

				switch (type) {
				case foregroundLeft:
					closeForegroundLeftMenu();
					break;
				case foregroundRight:
					closeForegroundRightMenu();
					break;
				case backgroundRight:
					closeBackgroundRightMenu();
					break;
				case pushInFromLeft:
					closePushInFromLeftMenu();
					break;
				case pushInFromRight:
					closePushInFromRightMenu();
					break;
				default:
					closeDefaultMenu();
					break;
				}

			} catch (IllegalArgumentException e) {
				// An unknown presentation type was shown as backgroundRight (see showMenu).
				closeBackgroundRightMenu();

			} finally {
				setMenuOpen(false);
			}

		}

	}

	public void closeDefaultMenu() {
		// The listener is registered before scrolling because smoothScrollTo fires
		// onScrollFinished at once when the content is already at the target.
		PageSelectListener l = new PageSelectListener(this);
		contentLayout.addScrollListener(l);

		currentMenu.setOldScrollToX(0);
		// Velocity 0 gives the fixed 600 ms scroll of SgFrameLayout.smoothScrollTo.
		contentLayout.smoothScrollTo(currentMenu.getLeft(), 0, 0);

	}

	public void closeBackgroundRightMenu() {

		PageSelectAltListener l = new PageSelectAltListener(this);
		contentLayout.addScrollListener(l);
		currentMenu.setOldScrollToX(0);
		// Scrolls the content back to its own left edge, its closed position.
		contentLayout.smoothScrollTo(contentLayout.getLeft(), 0, 0);
	}

	public void closeForegroundLeftMenu() {
		// Needs an Integer stored on the menu under widthBeforeHide; a missing tag fails on
		// unboxing.
		int widthBeforeHide = (Integer) currentMenu.getTag(IdResources.widthBeforeHide);
		// A 600 ms ExpandAnimation between 0 and the saved width, with the listener completing the
		// close.
		ExpandAnimation expandAni = new ExpandAnimation(currentMenu, 0, widthBeforeHide, false, 600);
		expandAni.setInterpolator(scrollInterpolator);
		expandAni.setAnimationListener(new CloseForegroundLeftListener(this));

		currentMenu.setOldScrollToX(0);
		currentMenu.startAnimation(expandAni);
	}

	public void closeForegroundRightMenu() {
		int widthBeforeHide = (Integer) currentMenu.getTag(IdResources.widthBeforeHide);
		ExpandAnimation expandAni = new ExpandAnimation(currentMenu, 0, widthBeforeHide, false, 600);
		expandAni.setInterpolator(scrollInterpolator);
		expandAni.setAnimationListener(new CloseForegroundRightListener(this));

		currentMenu.setOldScrollToX(0);
		currentMenu.startAnimation(expandAni);
	}

	public void closePushInFromLeftMenu() {

		PushInFromLeftListener l = new PushInFromLeftListener(this);
		contentLayout.addScrollListener(l);
		currentMenu.setOldScrollToX(0);
		contentLayout.smoothScrollTo(contentLayout.getLeft(), 0, 0);

	}

	public void closePushInFromRightMenu() {

		PushInFromRightListener l = new PushInFromRightListener(this);
		contentLayout.addScrollListener(l);
		currentMenu.setOldScrollToX(0);
		contentLayout.smoothScrollTo(contentLayout.getLeft(), 0, 0);

	}

	/**
	 * Returns true if menu is open
	 */
	public boolean isMenuOpen()
	{
		return menuOpen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		// Masking strips the pointer index bits, so multi-touch events match the plain action
		// constants.
		int action = MotionEventCompat.getActionMasked(ev);

		switch (action) {
		case MotionEvent.ACTION_CANCEL:
			Log.d(tag, "onInterceptTouchEvent() Action was CANCEL");
			intercept = true;
			break;
		case MotionEvent.ACTION_OUTSIDE:
			Log.d(tag, "onInterceptTouchEvent() Movement occurred outside bounds of current screen element");
			intercept = true;
			break;
		case MotionEvent.ACTION_DOWN: {
			Log.d(tag, "onInterceptTouchEvent() Action was DOWN");

			// With a menu shown, a down outside it closes the menu, and a down inside it is
			// recorded as starting in the menu. Neither case returns true, so children still
			// receive the down.
			if (currentMenu != null) {
				Rect r = new Rect();
				currentMenu.getHitRect(r);

				final int x = (int) ev.getX();
				final int y = (int) ev.getY();
				if (!r.contains(x, y)) {
					Log.v(tag, "onDown is NOT in Menu");
					closeMenu();
					Log.d(tag, "onInterceptTouchEvent() --> DOWN --> return FALSE");
				} else {
					Log.v(tag, "onDown is in Menu");
					Log.d(tag, "onInterceptTouchEvent() --> DOWN --> return FALSE");
					recordTouchDown(ev, true);
				}

			} else {
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();
				
				// With no menu shown, only downs within touchSlop of the left or right screen edge
				// are recorded, so only edge drags can open a menu. For example, touchSlop 16 on a
				// 1080 px screen accepts x up to 16 or from 1064.
				if (x > touchSlop && x < DeviceInfo.getScreenWidth() - touchSlop) {
					Log.d(tag, "onInterceptTouchEvent() x is out of touch slope");
					Log.d(tag, "onInterceptTouchEvent() x : " + x);
					Log.d(tag, "onInterceptTouchEvent() touchSlope : " + touchSlop);
					Log.d(tag, "onInterceptTouchEvent() --> DOWN --> return FALSE");
				} else {
					recordTouchDown(ev, false);
					Log.d(tag, "onInterceptTouchEvent() --> DOWN --> return TRUE");
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			Log.d(tag, "onInterceptTouchEvent() Action was UP");

			// Ends the gesture so the next down starts clean.
			if (downEvent != null) {
				downEvent = null;
				downX = 0;
				downY = 0;
				mInDragMode = false;
				downInMenu = false;
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			Log.d(tag, "onInterceptTouchEvent() Action was MOVE");

			// Returning true once a drag is detected makes the framework send the rest of the
			// gesture to onTouchEvent and cancel it for the children.
			if (!mInDragMode) {
				checkDragStart(ev);
			}

			Log.d(tag, "onInterceptTouchEvent() --> MOVE --> return mInDragMode: " + mInDragMode);

			intercept = mInDragMode;

			break;
		}

		default:
			intercept = super.onInterceptTouchEvent(ev);
			break;
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean eventConsumed = false;

		if (velocityTracker == null)		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		int action = MotionEventCompat.getActionMasked(ev);

		switch (action) {
		case MotionEvent.ACTION_OUTSIDE:
			Log.d(tag, "onTouchEvent() Movement occurred outside bounds of current screen element");
			eventConsumed = true;
			break;

		case MotionEvent.ACTION_CANCEL:
			Log.d(tag, "onTouchEvent() Action was CANCEL");
			eventConsumed = true;
			break;

		case MotionEvent.ACTION_DOWN: {
			Log.d(tag, "onTouchEvent() Action was DOWN");
			// A down that reaches here was not claimed by a child and is recorded as outside the
			// menu.
			recordTouchDown(ev, false);
			eventConsumed = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
			Log.d(tag, "onTouchEvent() Action was UP");
			velocityTracker.addMovement(ev);
			if (downEvent != null) {
				if (currentGestureDetector != null) {
					// Velocity in pixels per second, passed with the start event to the controller
					// that owns the gesture.
					velocityTracker.computeCurrentVelocity(1000);
					float xVelocity = velocityTracker.getXVelocity();
					currentGestureDetector.handleUp(downEvent, ev, xVelocity);
				}

				downEvent = null;
				downX = 0;
				downY = 0;
				mInDragMode = false;
				downInMenu = false;
			}
			velocityTracker.recycle();

			velocityTracker = null;
			eventConsumed = true;

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			Log.d(tag, "onTouchEvent() Action was MOVE");

			if (!mInDragMode) {
				checkDragStart(ev);
			}

			if (mInDragMode) {

				// The first menu controller whose handleScroll accepts the gesture owns it from
				// then on; HashMap iteration order decides which controller is asked first.
				if (currentGestureDetector == null) {

					Iterator<String> it = menus.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						SgFrameLayout f = menus.get(key);
						SlidingMenuController sm = f.gestureDetector;
						if (sm != null) {
							if (sm.handleScroll(downEvent, ev, downInMenu)) {
								currentGestureDetector = sm;
								Log.d(tag, "onTouchEvent() --> MOVE --> return TRUE ");
								return true;
							}

						}
					}
				} else {
					// Later moves go straight to the owning controller, whatever it returns.
					currentGestureDetector.handleScroll(downEvent, ev, downInMenu);
					Log.d(tag, "onTouchEvent() --> MOVE --> else return TRUE ");
					return true;
				}
			}

			Log.d(tag, "onTouchEvent() --> MOVE --> return mInDragMode: " + mInDragMode);
			eventConsumed = mInDragMode;

			break;
		}

		default:
			eventConsumed = super.onInterceptTouchEvent(ev);
		}

		return eventConsumed;
	}

	/**
	 * @return the menuPresenting
	 */
	public boolean isMenuPresenting()
	{
		return menuPresenting;
	}
	

	public void resetMenu() {
		releaseCurrentMenu(null, null);
	}

	/**
	 * @param contentViewGroup
	 *            the contentViewGroup to set
	 */
	public void setContent(ViewGroup contentViewGroup)
	{
		contentLayout.addView(contentViewGroup);
	}

	/**
	 * @param currentGestureDetector
	 *            the currentGestureDetector to set
	 */
	public void setCurrentSGGestureDetector(SlidingMenuController currentGestureDetector) {
		this.currentGestureDetector = currentGestureDetector;
	}

	// Setter

	public void setCurrentlyUsedPresentationType(String presentationType) {
		this.presentationType = presentationType;
	}

	/**
	 * Wraps container in a new menu frame tied to contentLayout, whose controller side comes from
	 * presentationType. An existing entry under key is replaced, and its web view is released
	 * first.
	 */
	public void setMenu(SGSimpleWebViewContainer container, final String key, String presentationType) {

		if (menus != null) {

			SgFrameLayout fr = new SgFrameLayout(activity, this, LayoutType.menuLayout, presentationType, contentLayout);
			
			fr.addView(container);

			if (menus.containsKey(key)) {

				SgFrameLayout frOld = menus.remove(key);
				
				if (frOld != null && frOld.getChildAt(0) != null && frOld.getChildAt(0) instanceof SGBackgroundMenuContainer) {
					
					SGBackgroundMenuContainer old = (SGBackgroundMenuContainer) frOld.getChildAt(0);
					
					old.releaseWebView();
					
				}
				
			}

			menus.put(key, fr);
		}
	}

	public void setMenuOpen(boolean isMenuOpen) {
		Log.v(tag, "setMenuOpen: " + isMenuOpen);
		menuOpen = isMenuOpen;
		if (!menuOpen) {
			// Closing hands focus back to the web view of the activity's current page.
			activity.getCurrentPage().getWebView().requestFocus();
		}
	}

	public void setMenuOpenFinished(boolean isMenuOpenFinished) {
		Log.v(tag, "setMenuOpenFinished: " + isMenuOpenFinished);
		menuOpenFinished = isMenuOpenFinished;
	}
}
