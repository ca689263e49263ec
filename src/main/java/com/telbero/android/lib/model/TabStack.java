/*
 * A stack of web fragments for one named tab, plus an optional navigation bar. Calls that target
 * the bar forward to it only when one is set and do nothing otherwise. The removal methods first
 * call markAndReleaseFragment on the pages being dropped, then cut the stack down with retainAll,
 * so the pages are released before they leave the stack. setNavigationBar hands the bar only to
 * the MarginAwareFragment pages present at that moment.
 */
package com.telbero.android.lib.model;

import android.util.Log;

import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.MarginAwareFragment;
import com.telbero.android.lib.view.SGWebFragment;
import com.telbero.android.lib.view.custom.container.SGNavigationBarContainer;

import java.util.LinkedList;
import java.util.Stack;

import org.json.JSONArray;

/*
 * Represents a tab on the frontend. Manages navigation bar of its assigned tab
 */
public class TabStack extends Stack<SGWebFragment> implements HtmlPatterns {

  private SGNavigationBarContainer navigationBar;
  private String tag;
  /*
   * Tab identifier to link Stack to Tab
   */
  private String name;

  public TabStack(String name) {
    super();
    tag = this.getClass().getSimpleName();
    this.name = name;
  }

  public SGNavigationBarContainer getNavigationBar() {
    return navigationBar;
  }

  public void updatePageProgress(final float progress) {
    if (hasNavigationBar()) {
      navigationBar.updatePageProgress(progress);
    }
  }

  /**
   * Calls releaseFragment on the first size() minus keepAliveCount pages without
   * removing them. For example, with 5 pages and an argument of 2, pages 0 to 2 are notified.
   */
  public void destroyPages(int keepAliveCount) {
    // When keepAliveCount is at least size(), the loop does not run. Pages stay in the stack after
    // release.
    for (int i = 0; i < this.size() - keepAliveCount; i++) {
      SGWebFragment fragment = get(i);
      if (fragment != null) {
        fragment.releaseFragment();
      }
    }
  }

  public void setNavigationBar(SGNavigationBarContainer container) {
    navigationBar = container;
    // Fragments pushed after this call do not get the container from here.
    for (SGWebFragment fragment : this) {
      if (fragment instanceof MarginAwareFragment) {
        ((MarginAwareFragment) fragment).setNavigationBarContainer(container);
      }
    }
  }

  public void dispatchViewAppearEvent(final String event, final int uid) {
    if (hasNavigationBar()) {
      navigationBar.dispatchViewAppearEvent(event, uid);
    }
  }

  public void updatePageProgressInfo(final String title, final String url, boolean isSecure,
      boolean isTrusted, int historySize) {
    if (hasNavigationBar()) {
      navigationBar
          .updatePageProgressInfo(title, url, isSecure, isTrusted, historySize);
    }
  }

  public void setNavigationBarItems(JSONArray items) {
    if (hasNavigationBar()) {
      navigationBar.updateNavigationBar(items);
    }
  }

  public SGWebFragment getPage(int location) {
    // elementAt throws ArrayIndexOutOfBoundsException for a location outside 0 to size()-1.
    return this.elementAt(location);
  }

  /*
   * Removes all pages from stack, except the given top page.
   */
  public void flushTab(SGWebFragment topPage) {
    if (topPage != null) {
      // Releases every page except the one at the last index, whatever topPage is. With 4 pages,
      // indices 0 to 2 are released, then keepOnly keeps only entries equal to topPage.
      for (int i = 0; i < this.size() - 1; i++) {
        SGWebFragment w = this.get(i);
        if (w != null) {
          w.markAndReleaseFragment();
        }
      }
      keepOnly(topPage);
    } else {
      Log.w(tag, "flushTab => the given 'topPage' is null.");
    }
  }

  /*
   * Removes all pages from stack, except first one.
   */
  public void popTabToRoot(SGWebFragment firstPage) {
    if (firstPage != null) {
      // Starts at 1 so index 0 is never released. With 4 pages, indices 1 to 3 are released.
      for (int i = 1; i < this.size(); i++) {
        SGWebFragment w = this.get(i);
        if (w != null) {
          w.markAndReleaseFragment();
        }
      }
      keepOnly(firstPage);
    } else {
      Log.w(tag, "popTabToRoot => the given 'firstPage' is null.");
    }
  }

  protected void keepOnly(SGWebFragment topPage) {
    if (topPage != null) {
      LinkedList<SGWebFragment> remaining = new LinkedList<SGWebFragment>();
      remaining.add(topPage);
      // retainAll removes every element not equal to topPage. If topPage is not in the stack, the
      // stack ends empty, and every copy of topPage stays.
      this.retainAll(remaining);
    }
  }

  public boolean isNavigationBarVisible() {
    // True only when a bar is set and the bar itself reports that it is visible.
    return this.navigationBar != null && this.navigationBar.getIsVisible();
  }

  public boolean hasNavigationBar() {
    return navigationBar != null;
  }

  public String getName() {
    return name;
  }

  public MarginAwareFragment getFragmentWebViewContainer(int location) {
    MarginAwareFragment result = null;
    // Out-of-range locations throw ArrayIndexOutOfBoundsException. A null entry, or one that is
    // not a MarginAwareFragment, gives null; the second case also logs a warning.
    SGWebFragment fragment = this.elementAt(location);
    if (fragment != null) {
      if (fragment instanceof MarginAwareFragment) {
        result = (MarginAwareFragment) fragment;
      } else {
        Log.w(tag, "getFragmentWebViewContainer()/the given SGFragment on " +
            "location: '" + location + "' is not of type SGFragmentWebViewContainer.");
      }
    }
    return result;
  }

  public void beginPageProgress() {
    if (hasNavigationBar()) {
      navigationBar.beginPageProgress();
    }
  }

  public void endPageProgress() {
    if (hasNavigationBar()) {
      navigationBar.endPageProgress();
    }
  }

  public void clearPages() {
    for (int i = 0; i < this.size(); i++) {
      SGWebFragment w = this.get(i);
      if (w != null) {
        w.markAndReleaseFragment();
      }
    }
    // Retaining against an empty list removes every page, leaving the stack empty.
    this.retainAll(new LinkedList<SGWebFragment>());
  }
}
