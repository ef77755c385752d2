/*
 * Adds pull gestures at both ends of the list for its owning ScrollListView and keeps all gesture
 * state in that view's fields. That state covers direction, startY, refreshState, the visible-item
 * counts and the header and footer views with their heights. Press and move events decide which
 * pull is active and map the finger distance to a refreshState and a padding.
 * ScrollListView.changeViewByState is called after each state change. Release settles the state
 * and clears the direction.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Pull-down uses pullDirection -1 and the header; pull-up uses 1 and the footer. It reacts only
 * when pullListener is set.
 */
final class PullListView extends ListView {
	PullListView(ScrollListView scrollListView, Context context) {
		super(context);
		scrollView = scrollListView;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		if (scrollView.pullListener != null)
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A header pull starts on press when the first visible item is 0 or 1 and no
				// header pull is active; startY anchors the distance for later moves.
				if (scrollView.firstVisibleItem <= 1
						&& scrollView.pullDirection != -1) {
					if (!scrollView.headerReady)
						return super.onTouchEvent(motionEvent);
					scrollView.pullDirection = -1;
					scrollView.startY = (int) motionEvent.getY();
					break;
				}
				// A footer pull needs more than 12 items and the end near view. lastVisibleItem is
				// one past the last visible row, so with 20 items the check passes once row 18 is
				// on screen (19 >= 19).
				if (scrollView.totalItemCount > 12
						&& scrollView.lastVisibleItem >= -1 + scrollView.totalItemCount
						&& scrollView.pullDirection != 1) {
					if (!scrollView.footerReady)
						return super.onTouchEvent(motionEvent);
					scrollView.pullDirection = 1;
					scrollView.startY = (int) motionEvent.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int i = (int) motionEvent.getY();
				// A move counts only if the finger actually moved; a downward move also needs
				// headerReady and an upward one needs footerReady. Any other move is plain list
				// scrolling.
				if (i != scrollView.startY
						&& (i <= scrollView.startY || scrollView.headerReady)
						&& (i >= scrollView.startY || scrollView.footerReady)) {
					// A pull can also begin mid-gesture once the top or end comes into view.
					// startY is reset to the current y so that pull's distance starts at zero.
					if (scrollView.firstVisibleItem <= 1
							&& scrollView.pullDirection != -1) {
						if (!scrollView.headerReady)
							return super.onTouchEvent(motionEvent);
						scrollView.pullDirection = -1;
						scrollView.startY = i;
					} else if (scrollView.totalItemCount > 12
							&& scrollView.lastVisibleItem >= -1
									+ scrollView.totalItemCount
							&& scrollView.pullDirection != 1) {
						if (!scrollView.footerReady)
							return super.onTouchEvent(motionEvent);
						scrollView.pullDirection = 1;
						scrollView.startY = i;
					}
					// States 2 and 4 ignore movement; during a header pull, setSelection keeps the
					// list pinned to its first row.
					if (scrollView.refreshState != 2
							&& scrollView.refreshState != 4)
						if (scrollView.pullDirection == -1) {
							if (scrollView.refreshState == 0) {
								setSelection(0);
								// One third of the travel is compared with headerHeight. With
								// headerHeight 60, a 90 px drag gives 30 and state 1, and a 180 px
								// drag gives 60 and state 0. Moving back to or above startY gives
								// state 3.
								if ((i - scrollView.startY) / 3 < scrollView.headerHeight
										&& i - scrollView.startY > 0) {
									scrollView.refreshState = 1;
									ScrollListView.changeViewByState(scrollView);
								} else if (i - scrollView.startY <= 0) {
									scrollView.refreshState = 3;
									ScrollListView.changeViewByState(scrollView);
								}
							}
							if (scrollView.refreshState == 1) {
								setSelection(0);
								if ((i - scrollView.startY) / 3 >= scrollView.headerHeight) {
									scrollView.refreshState = 0;
									// arrowAnimationPending is set only on this 1-to-0 step,
									// before changeViewByState runs.
									scrollView.arrowAnimationPending = true;
									ScrollListView.changeViewByState(scrollView);
								} else if (i - scrollView.startY <= 0) {
									scrollView.refreshState = 3;
									ScrollListView.changeViewByState(scrollView);
								}
							}
							if (scrollView.refreshState == 3
									&& i - scrollView.startY > 0) {
								scrollView.refreshState = 1;
								ScrollListView.changeViewByState(scrollView);
							}
							// Header top padding is a third of the travel minus headerHeight: a 90
							// px drag with height 60 gives -30, and past the threshold it rises
							// above zero.
							if (scrollView.refreshState == 1)
								scrollView.headerView.setPadding(0, (-1 * scrollView.headerHeight)
										+ (i - scrollView.startY) / 3, 0, 0);
							if (scrollView.refreshState == 0)
								scrollView.headerView.setPadding(0, (i - scrollView.startY) / 3 - scrollView.headerHeight, 0, 0);
						} else if (scrollView.pullDirection == 1) {
							// Mirrors the header branch: distance is measured upward as startY -
							// y, footerHeight is the threshold and the list is pinned to its last
							// item.
							if (scrollView.refreshState == 0) {
								setSelection(-1 + scrollView.totalItemCount);
								if ((scrollView.startY - i) / 3 < scrollView.footerHeight
										&& scrollView.startY - i > 0) {
									scrollView.refreshState = 1;
									ScrollListView.changeViewByState(scrollView);
								} else if (scrollView.startY - i <= 0) {
									scrollView.refreshState = 3;
									ScrollListView.changeViewByState(scrollView);
								}
							}
							if (scrollView.refreshState == 1) {
								setSelection(-1 + scrollView.totalItemCount);
								if ((scrollView.startY - i) / 3 >= scrollView.footerHeight) {
									scrollView.refreshState = 0;
									scrollView.arrowAnimationPending = true;
									ScrollListView.changeViewByState(scrollView);
								} else if (scrollView.startY - i <= 0) {
									scrollView.refreshState = 3;
									ScrollListView.changeViewByState(scrollView);
								}
							}
							if (scrollView.refreshState == 3
									&& scrollView.startY - i > 0) {
								scrollView.refreshState = 1;
								ScrollListView.changeViewByState(scrollView);
							}
							if (scrollView.refreshState == 1)
								scrollView.footerView.setPadding(0, (-1 * scrollView.footerHeight)
										+ (scrollView.startY - i) / 3, 0, 0);
							if (scrollView.refreshState == 0)
								scrollView.footerView.setPadding(0, (scrollView.startY - i) / 3 - scrollView.footerHeight, 0, 0);
						}
				} else {
					return super.onTouchEvent(motionEvent);
				}
				break;

			case MotionEvent.ACTION_UP:
				// On release, state 1 falls back to 3 and state 0 becomes 2; states 2 and 4 are
				// left alone.
				if (scrollView.refreshState != 2
						&& scrollView.refreshState != 4) {
					if (scrollView.refreshState == 1) {
						scrollView.refreshState = 3;
						ScrollListView.changeViewByState(scrollView);
					}
					if (scrollView.refreshState == 0) {
						scrollView.refreshState = 2;
						ScrollListView.changeViewByState(scrollView);
						if (scrollView.pullListener != null) {
							OnPullListener pullListener = scrollView.pullListener;
							int direction = scrollView.pullDirection;
						}
					}
				}
				// Direction and the pending-arrow flag are cleared on every release, whatever the
				// state.
				scrollView.pullDirection = 0;
				scrollView.arrowAnimationPending = false;
				break;

			}
		return super.onTouchEvent(motionEvent);
	}

	final ScrollListView scrollView;
}
