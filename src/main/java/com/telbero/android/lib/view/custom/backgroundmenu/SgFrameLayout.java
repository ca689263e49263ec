/*
 * Frame used both for the content and for each menu. A menu frame maps its presentation type to a
 * side in initialize and builds a SlidingMenuController from that side; a content frame gets none.
 * smoothScrollTo starts a Scroller, and computeScroll steps it each frame and reports progress to
 * the listeners through onScroll and onScrollPositionChanged. finishScroll ends the run with
 * onScrollFinished.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.telbero.android.lib.controller.SlidingMenuController;
import com.telbero.android.lib.controller.listener.ViewEventListener;
import com.telbero.android.lib.ui.AnimationType;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.ui.SwipeDirection;

import java.util.LinkedList;

/**
 * Frame layout used by {@link SGBackgroundMenu} as content or menu container; scrolls its content with an
 * interpolated animation and notifies registered scroll listeners.
 */
public class SgFrameLayout extends FrameLayout implements HtmlPatterns
{

	private final String tag = getClass().getSimpleName();
	private int lastScrollX = 0;
	private static final Interpolator scrollInterpolator = new ScrollInterpolator();

	private SGBackgroundMenu slidingMenu;
	private LinkedList<ViewEventListener> listeners = new LinkedList<ViewEventListener>();
	/**
	 * Side the menu opens from; it stays none for content frames and for types the switch does not
	 * list.
	 */
	private SwipeDirection backgroundMenuSide = SwipeDirection.none;
	private Scroller scroller;
	private LayoutType layoutType = LayoutType.contentLayout;

	private boolean scrolling;

	/**
	 * Set only for menuLayout frames and null otherwise, so setOldScrollToX needs a menu frame.
	 */
	public SlidingMenuController gestureDetector;

	private Context context;
	private SgFrameLayout contentLayout = null;

	protected int currentIndex = -1;
	
	
	/** the default animation type if not defined in style */
	private String defaultPresentationType = "backgroundLeft";

	public SgFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * XML constructors leave layoutType as contentLayout, so no controller is built.
	 */
	public SgFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}

	public SgFrameLayout(Context context, SGBackgroundMenu slidingMenu, LayoutType layoutType, String presentationType, SgFrameLayout contentLayout)
	{
		super(context);

		this.context = context;

		this.layoutType = layoutType;

		this.slidingMenu = slidingMenu;

		this.contentLayout = contentLayout;

		if (presentationType != null) {
			defaultPresentationType = presentationType;
		}

		initialize();
	}

	// Private

	private void updateScrollProgress(int scrollPostionXOffset) {
		final int width = getWidth();

		final int position = scrollPostionXOffset / width;
		final int offsetPixels = scrollPostionXOffset % width;
		final float offset = (float) offsetPixels / width;

		notifyScrolled(position, offset, offsetPixels);
	}

	private void finishScroll() {
		// Aborting moves the scroller to its end, so the view snaps to the final position before
		// listeners are told; they are told even when no scroll was running.
		if (scrolling) {

			scroller.abortAnimation();
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			final int x = scroller.getCurrX();
			final int y = scroller.getCurrY();

			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}

		}

		scrolling = false;

		for (ViewEventListener listener : listeners) {
			listener.onScrollFinished(this);
		}
	}

	float interpolateSine(float input) {

		float result = (float) Math.sin((float) ((input - .5f) * 0.4712389167638204));

		return result;

	}

	void initialize() {
		scroller = new Scroller(context, scrollInterpolator);

		if (layoutType == LayoutType.menuLayout) {

			try {
				AnimationType type = AnimationType.valueOf(defaultPresentationType);

				switch (type) {
				case foregroundLeft:
				case backgroundLeft:
				case pushInFromLeft:
					backgroundMenuSide = SwipeDirection.left;
					break;
				case foregroundRight:
				case backgroundRight:
				case pushInFromRight:
					backgroundMenuSide = SwipeDirection.right;
					break;
				default:
					break;
				}

			} catch (IllegalArgumentException e) {
				backgroundMenuSide = SwipeDirection.right;
			}

			gestureDetector = new SlidingMenuController(this, contentLayout, backgroundMenuSide, slidingMenu);

		}

	}

	protected void notifyScrolled(int position, float offset, int offsetPixels) {
		for (ViewEventListener listener : listeners) {
			listener.onScroll(position, offset, offsetPixels);
		}

	}

	/**
	 * A frame with no children skips the call entirely, and one with no distance to go fires
	 * onScrollFinished at once. Otherwise the duration is 4 × 1000 × distance / velocity ms,
	 * capped at 600. For example, width 1000, dx 500 and velocity 10000 give distance 500 and 200
	 * ms, while velocity 0 gives 600 ms.
	 */
	public void smoothScrollTo(int x, int y, int velocity) {

		if (getChildCount() == 0) {
			// Nothing to do.
			return;
		}
		int oldX = getScrollX();
		int oldY = getScrollY();
		int dx = x - oldX;
		int dy = y - oldY;
		if (dx == 0 && dy == 0) {
			finishScroll();
		} else {
			scrolling = true;
			final int width = getWidth();
			final int halfWidth = width / 2;
			final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
			final float distance = halfWidth + halfWidth * interpolateSine(distanceRatio);
			int duration = 300;
			velocity = Math.abs(velocity);
			if (velocity > 0) {
				duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
			} else {
				final float pageWidth = width;
				final float pageDelta = (float) Math.abs(dx) / pageWidth;
				duration = (int) (100 * (pageDelta + 1));
				duration = 600;
			}
			duration = Math.min(duration, 600);

			scroller.startScroll(oldX, oldY, dx, dy, duration);

			invalidate();
		}
	}

	// API

	public void addScrollListener(ViewEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * @return the backgroundMenuSide
	 */
	public SwipeDirection getBackgroundMenuSide()
	{
		return backgroundMenuSide;
	}

	/**
	 * @return the defaultPresentationType
	 */
	public String getDefaultPresentationType()
	{
		return defaultPresentationType;
	}

	public void removeScrollListener(ViewEventListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void computeScroll() {

		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();

			Log.w(tag, "x: " + x);
			Log.w(tag, "y: " + y);

			if (oldX != x || oldY != y) {
				
				scrollTo(x, y);
				updateScrollProgress(x);
				
			}

			// onScrollPositionChanged receives the current scroll position on every animation frame,
			// even when the position did not move.
			for (ViewEventListener listener : listeners) {
				listener.onScrollPositionChanged(x, y);
			}

			invalidate();
		} else {
			finishScroll();
		}
	}

	@Override

	public void scrollTo(int x, int y) {
		// Every scroll, animated or not, records its x in lastScrollX.
		super.scrollTo(x, y);
		lastScrollX = x;
	}

	/**
	 * @param layoutType
	 *            the layoutType to set
	 */
	public void setLayoutType(LayoutType layoutType)
	{
		this.layoutType = layoutType;
	}

	public void setOldScrollToX(int value) {

		gestureDetector.setScrollX(value);
	}
	
	public void setSlidingMenu(SGBackgroundMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}
}
