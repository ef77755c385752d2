/*
 * Adds hidden header and footer rows to a ListView that the user reveals by dragging down at the
 * top or up at the bottom, asking an OnRefreshListener to load the previous or next page.
 * initViews builds both rows in code, measures them, and hides each with a top padding of minus
 * its own height. onScroll caches the visible range, which onTouchEvent uses to decide whether a
 * drag is a header pull (DIR_UP) or a footer pull (DIR_DOWN). The drag distance moves state
 * between STATE_DONE, STATE_PULL_TO_REFRESH and STATE_RELEASE_TO_REFRESH, and lifting in the
 * release state switches to STATE_REFRESHING and calls onRefresh. applyState turns state and
 * pullDirection into padding, arrow, progress and text changes, and callers end a refresh through
 * completeRefresh, refreshHeader or refreshFooter.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;

/**
 * 支持下拉显示上一页、上拉显示下一页的列表
 *
 */
public class MeasureListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Heights measured before the negative padding is set; each is also the damped drag distance
	 * (raw offset / 3) needed to reach STATE_RELEASE_TO_REFRESH.
	 */
	private int headerHeight;
	private int footerHeight;
	private LinearLayout headerLayout;
	private LinearLayout footerLayout;
	private TextView headerHintText;
	private TextView footerHintText;
	private TextView headerTimeText;
	private TextView footerTimeText;
	private ImageView headerArrow;
	private ImageView footerArrow;
	private ProgressBar headerProgress;
	private ProgressBar footerProgress;

	/**
	 * Y where the current pull began; offsets are measured from it, and it is reset whenever a
	 * pull direction is first taken.
	 */
	private int touchStartY;

	private RotateAnimation arrowUpAnimation;
	private RotateAnimation arrowDownAnimation;
	/**
	 * Set when a pull reaches the release state, so that dropping back to STATE_PULL_TO_REFRESH
	 * plays arrowDownAnimation once; cleared when it plays and on ACTION_UP.
	 */
	private boolean rotateRequested;
	/**
	 * Both start false, so no pull is recognised until setHeaderEnabled or setFooterEnabled turns
	 * that edge on.
	 */
	private boolean headerEnabled;
	private boolean footerEnabled;

	/**
	 * Filled by onScroll; lastVisibleItem is first plus visible count, one past the last shown
	 * position.
	 */
	private int firstVisibleItem;
	private int lastVisibleItem;
	private int totalItemCount;

	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 0;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_MORE_TO_REFRESH = 4;
	/**
	 * DIR_UP means the header side (drag down at the top), DIR_DOWN the footer side; this value is
	 * what onRefresh receives.
	 */
	private static final int DIR_NONE = 0;
	private static final int DIR_UP = -1;
	private static final int DIR_DOWN = 1;

	private int state;
	private int pullDirection;

	private OnRefreshListener refreshListener;

	/**
	 * Text shown in the time line; setTimeLabels replaces it and the views pick it up on the next
	 * applyState.
	 */
	private String headerTimeLabel = "上次更新";
	private String footerTimeLabel = "上次更新";

	public MeasureListView(Context context) {
		super(context);
		this.initViews(context);
	}

	public MeasureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews(context);
	}

	/**
	 * Builds header and footer in the same shape: an arrow and a hidden progress bar placed left
	 * of a centered text block, measured before being hidden. Both are added as unselectable rows,
	 * and this view registers itself as scroll listener so onScroll keeps the cached positions
	 * current.
	 */
	private void initViews(Context context) {
		// Header
		headerLayout = new LinearLayout(context);
		headerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		headerLayout.setBackgroundColor(0xFFFFFFFF);
		RelativeLayout headerContent = new RelativeLayout(context);
		headerContent.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		headerArrow = new ImageView(context);
		RelativeLayout.LayoutParams headerArrowParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// LEFT_OF refers to id 1, the text block set below; arrow and progress bar share that spot
		// and applyState shows one at a time.
		headerArrowParams.addRule(RelativeLayout.LEFT_OF, 1);
		headerArrowParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		headerArrow.setLayoutParams(headerArrowParams);
		headerArrow.setImageResource(R.drawable.arrow_down);
		headerContent.addView(headerArrow);
		headerProgress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		RelativeLayout.LayoutParams headerProgressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerProgressParams.addRule(RelativeLayout.LEFT_OF, 1);
		headerProgressParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		headerProgress.setLayoutParams(headerProgressParams);
		headerProgress.setIndeterminateDrawable(this.getResources().getDrawable(
				R.drawable.myprogressdrawable));
		headerProgress.setVisibility(View.GONE);
		headerContent.addView(headerProgress);
		// 中部
		LinearLayout headerTextBlock = new LinearLayout(context);
		headerTextBlock.setId(1);
		headerTextBlock.setPadding(20, 0, 0, 0);
		RelativeLayout.LayoutParams headerTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		headerTextBlock.setLayoutParams(headerTextParams);
		headerTextBlock.setOrientation(LinearLayout.VERTICAL);
		headerTextBlock.setGravity(Gravity.CENTER_HORIZONTAL);
		// 提示文字
		headerHintText = new TextView(context);
		headerHintText.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		headerHintText.setText("下拉显示上一页...");
		headerHintText.setTextSize(16);
		headerHintText.setTextColor(0xFF000000);
		headerTextBlock.addView(headerHintText);
		headerTimeText = new TextView(context);// 时间
		headerTimeText.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		headerTimeText.setText(headerTimeLabel);
		headerTimeText.setTextSize(12);
		headerTimeText.setTextColor(0xFF000000);
		headerTextBlock.addView(headerTimeText);

		headerContent.addView(headerTextBlock);// 文字
		headerLayout.addView(headerContent);
		// Measuring must come before the negative padding below, or the height would be taken with
		// it; the padding then shifts the content fully above the row.
		this.measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
		headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
		// footer
		footerLayout = new LinearLayout(context);
		footerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		footerLayout.setBackgroundColor(0xFFFFFFFF);
		RelativeLayout footerContent = new RelativeLayout(context);
		footerContent.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		footerArrow = new ImageView(context);
		RelativeLayout.LayoutParams footerArrowParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footerArrowParams.addRule(RelativeLayout.LEFT_OF, 1);
		footerArrowParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		footerArrow.setLayoutParams(footerArrowParams);
		footerArrow.setImageResource(R.drawable.arrow_up);
		footerContent.addView(footerArrow);
		footerProgress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		RelativeLayout.LayoutParams footerProgressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footerProgressParams.addRule(RelativeLayout.LEFT_OF, 1);
		footerProgressParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		footerProgress.setLayoutParams(footerProgressParams);
		footerProgress.setIndeterminateDrawable(this.getResources()
				.getDrawable(R.drawable.myprogressdrawable));
		footerProgress.setVisibility(View.GONE);
		footerContent.addView(footerProgress);
		// 中部
		LinearLayout footerTextBlock = new LinearLayout(context);
		footerTextBlock.setId(1);
		footerTextBlock.setPadding(20, 0, 0, 0);
		RelativeLayout.LayoutParams footerTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footerTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		footerTextBlock.setLayoutParams(footerTextParams);
		footerTextBlock.setOrientation(LinearLayout.VERTICAL);
		footerTextBlock.setGravity(Gravity.CENTER_HORIZONTAL);
		footerTimeText = new TextView(context);// 时间
		footerTimeText.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		footerTimeText.setText(footerTimeLabel);
		footerTimeText.setTextSize(12);
		footerTimeText.setTextColor(0xFFA5A5A5);
		footerTextBlock.addView(footerTimeText);
		footerHintText = new TextView(context);
		footerHintText.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		footerHintText.setText("上拉显示下一页...");
		footerHintText.setTextSize(15);
		footerHintText.setTextColor(0xFF575757);
		footerTextBlock.addView(footerHintText);
		footerContent.addView(footerTextBlock);
		footerLayout.addView(footerContent);
		this.measureView(footerLayout);
		footerHeight = footerLayout.getMeasuredHeight();
		footerLayout.setPadding(0, -1 * footerHeight, 0, 0);

		// The false argument makes these rows unselectable.
		this.addHeaderView(headerLayout, null, false);
		this.addFooterView(footerLayout, null, false);
		this.setOnScrollListener(this);
		this.setBackgroundColor(NavHelper.currentThemeColor());
		// The up rotation flips the arrow over 250 ms and setFillAfter keeps the end pose; the
		// down animation turns it back over 200 ms.
		arrowUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowUpAnimation.setInterpolator(new LinearInterpolator());
		arrowUpAnimation.setDuration(250);
		arrowUpAnimation.setFillAfter(true);

		arrowDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowDownAnimation.setInterpolator(new LinearInterpolator());
		arrowDownAnimation.setDuration(200);
		arrowDownAnimation.setFillAfter(true);

		state = STATE_DONE;
		pullDirection = DIR_NONE;
		headerEnabled = false;
		footerEnabled = false;
	}

	// 预先测量视图,以得到其高度
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		int space = this.getWidth() - p.width;
		if (space > 0)
			child.setPadding(space >> 1, 0, 0, 0);
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Acts only on the side pullDirection names; with DIR_NONE no view changes. STATE_DONE hides
	 * that row again and restores arrow and hint, the release state rotates the arrow, the pull
	 * state reverses it only when rotateRequested, and STATE_REFRESHING sets padding 0 so the
	 * whole row shows with progress in place of the arrow.
	 */
	private void applyState() {
		switch (state) {
		case STATE_DONE:
			if (pullDirection == DIR_UP) {
				headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
				headerProgress.setVisibility(View.GONE);
				headerArrow.clearAnimation();
				headerArrow.setImageResource(R.drawable.arrow_down);
				headerHintText.setText("下拉显示上一页...");
				headerTimeText.setText(headerTimeLabel);
				headerTimeText.setVisibility(View.VISIBLE);
			} else if (pullDirection == DIR_DOWN) {
				footerLayout.setPadding(0, -1 * footerHeight, 0, 0);
				footerProgress.setVisibility(View.GONE);
				footerArrow.clearAnimation();
				footerArrow.setImageResource(R.drawable.arrow_up);
				footerHintText.setText("上拉显示下一页...");
				footerTimeText.setText(footerTimeLabel);
				footerTimeText.setVisibility(View.VISIBLE);
			}
			break;
		case STATE_RELEASE_TO_REFRESH:
			if (pullDirection == DIR_UP) {
				headerArrow.setVisibility(View.VISIBLE);
				headerProgress.setVisibility(View.GONE);
				headerHintText.setVisibility(View.VISIBLE);
				headerTimeText.setVisibility(View.VISIBLE);
				headerArrow.clearAnimation();
				headerArrow.startAnimation(arrowUpAnimation);
				headerHintText.setText("松开立刻刷新...");
				headerTimeText.setText(headerTimeLabel);
			} else if (pullDirection == DIR_DOWN) {
				footerArrow.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.GONE);
				footerHintText.setVisibility(View.VISIBLE);
				footerTimeText.setVisibility(View.VISIBLE);
				footerArrow.clearAnimation();
				footerArrow.startAnimation(arrowUpAnimation);
				footerHintText.setText("松开立刻刷新...");
				footerTimeText.setText(footerTimeLabel);
			}
			break;
		case STATE_PULL_TO_REFRESH:
			if (pullDirection == DIR_UP) {
				headerProgress.setVisibility(View.GONE);
				headerHintText.setVisibility(View.VISIBLE);
				headerTimeText.setVisibility(View.VISIBLE);
				headerArrow.clearAnimation();
				headerArrow.setVisibility(View.VISIBLE);
				if (rotateRequested) {
					rotateRequested = false;
					headerArrow.clearAnimation();
					headerArrow.startAnimation(arrowDownAnimation);
				}
				headerHintText.setText("下拉显示上一页...");
				headerTimeText.setText(headerTimeLabel);
			} else if (pullDirection == DIR_DOWN) {
				footerProgress.setVisibility(View.GONE);
				footerHintText.setVisibility(View.VISIBLE);
				footerTimeText.setVisibility(View.VISIBLE);
				footerArrow.clearAnimation();
				footerArrow.setVisibility(View.VISIBLE);
				if (rotateRequested) {
					rotateRequested = false;
					footerArrow.clearAnimation();
					footerArrow.startAnimation(arrowDownAnimation);
				}
				footerHintText.setText("上拉显示下一页...");
				footerTimeText.setText(footerTimeLabel);
			}
			break;
		case STATE_REFRESHING:
			if (pullDirection == DIR_UP) {
				headerLayout.setPadding(0, 0, 0, 0);
				headerProgress.setVisibility(View.VISIBLE);
				headerArrow.clearAnimation();
				headerArrow.setVisibility(View.GONE);
				headerHintText.setText("正在下载数据...");
				headerTimeText.setVisibility(View.VISIBLE);
			} else if (pullDirection == DIR_DOWN) {
				footerLayout.setPadding(0, 0, 0, 0);
				footerProgress.setVisibility(View.VISIBLE);
				footerArrow.clearAnimation();
				footerArrow.setVisibility(View.GONE);
				footerHintText.setText("正在下载数据...");
				footerTimeText.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * ACTION_UP resets pullDirection to DIR_NONE, so here applyState changes views only if a pull
	 * is still under way; refreshHeader and refreshFooter name the side first.
	 */
	public final void completeRefresh() {
		state = STATE_DONE;

		applyState();
		this.setSelection(0);
	}

	public final void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public final void setTimeLabels(String headerTimeLabel,
			String footerTimeLabel) {
		this.headerTimeLabel = headerTimeLabel;
		this.footerTimeLabel = footerTimeLabel;
	}

	public final void setHeaderEnabled(boolean enabled) {
		headerEnabled = enabled;
	}

	/**
	 * Sets DIR_UP before applying STATE_DONE so the header is hidden and its texts reset, then
	 * scrolls to the top.
	 */
	public final void refreshHeader() {
		pullDirection = DIR_UP;
		state = STATE_DONE;
		applyState();
		this.setSelection(0);
	}

	public final void setFooterEnabled(boolean enabled) {
		footerEnabled = enabled;
	}

	/**
	 * Same as refreshHeader for the footer, and it too scrolls to position 0.
	 */
	public final void refreshFooter() {
		pullDirection = DIR_DOWN;
		state = STATE_DONE;
		applyState();
		this.setSelection(0);
	}

	/**
	 * Only caches positions for onTouchEvent.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener every event goes straight to the ListView.
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 按下
				// A header pull can begin while position 0 (the header row) or 1 is first visible;
				// a footer pull needs more than 12 items with the end in view. If that edge is
				// disabled the event goes to the ListView at once.
				if (firstVisibleItem <= 1 && pullDirection != DIR_UP) {
					if (!headerEnabled)
						return super.onTouchEvent(event);
					pullDirection = DIR_UP;
					touchStartY = (int) event.getY();
				} else if (totalItemCount > 12
						&& lastVisibleItem >= totalItemCount - 1
						&& pullDirection != DIR_DOWN) {
					if (!footerEnabled)
						return super.onTouchEvent(event);
					pullDirection = DIR_DOWN;
					touchStartY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP: // 放开
				// While refreshing, lifting changes nothing; otherwise a partial pull collapses
				// back, and a pull past the threshold starts refreshing, with applyState run
				// before onRefresh so the progress row shows first.
				if (state != STATE_REFRESHING && state != STATE_MORE_TO_REFRESH) {
					if (state == STATE_PULL_TO_REFRESH) {
						state = STATE_DONE;
						applyState();
					}
					if (state == STATE_RELEASE_TO_REFRESH) {
						state = STATE_REFRESHING;
						applyState();
						if (refreshListener != null) {
							refreshListener.onRefresh(pullDirection);
						}
					}
				}

				// Each gesture ends with no direction, so the next one must qualify again.
				pullDirection = DIR_NONE;
				rotateRequested = false;
				break;
			case MotionEvent.ACTION_MOVE:// 拖动
				// Down drags give positive offsets and up drags negative ones; no movement, or a
				// drag toward a disabled edge, is left to the ListView.
				int offset = (int) event.getY() - touchStartY;
				if (offset == 0 || (offset > 0 && !headerEnabled)
						|| (offset < 0 && !footerEnabled))
					return super.onTouchEvent(event);
				if (firstVisibleItem <= 1 && pullDirection != DIR_UP) {
					if (!headerEnabled)
						return super.onTouchEvent(event);
					pullDirection = DIR_UP;
					touchStartY = (int) event.getY();
				} else if (totalItemCount > 12
						&& lastVisibleItem >= totalItemCount - 1
						&& pullDirection != DIR_DOWN) {
					if (!footerEnabled)
						return super.onTouchEvent(event);
					pullDirection = DIR_DOWN;
					touchStartY = (int) event.getY();
				}
				// Recomputed because touchStartY may just have been reset, making the offset 0 on
				// the move that starts a pull.
				offset = (int) event.getY() - touchStartY;

				// The checks run in sequence, so one move can pass through more than one step, for
				// example STATE_DONE to STATE_PULL_TO_REFRESH and then the padding update.
				if (state != STATE_REFRESHING
						&& state != STATE_MORE_TO_REFRESH) {
					if (pullDirection == DIR_UP) {
						if (state == STATE_RELEASE_TO_REFRESH) {
							// Keeps the list pinned to the top while the header is pulled.
							setSelection(0);
							if ((offset / 3) < headerHeight && offset > 0) {
								state = STATE_PULL_TO_REFRESH;
								applyState();
							} else if (offset <= 0) {
								state = STATE_DONE;
								applyState();
							}
						}
						if (state == STATE_PULL_TO_REFRESH) {
							setSelection(0);
							// Movement is damped by 3: with headerHeight 60, a drag of 179 pixels
							// gives 59 and stays pulling, while 180 gives 60 and reaches release.
							if ((offset / 3) >= headerHeight) {
								state = STATE_RELEASE_TO_REFRESH;
								rotateRequested = true;
								applyState();
							} else if (offset <= 0) {
								state = STATE_DONE;
								applyState();
							}
						}
						if (state == STATE_DONE && offset > 0) {
							state = STATE_PULL_TO_REFRESH;
							applyState();
						}
						if (state == STATE_PULL_TO_REFRESH) {
							// Top padding rises from -headerHeight toward 0 as the drag grows;
							// headerHeight 60 and offset 90 give -30, showing half the header. In
							// the release state it keeps growing past 0.
							headerLayout.setPadding(0, -1 * headerHeight
									+ (offset / 3), 0, 0);
						}
						if (state == STATE_RELEASE_TO_REFRESH) {
							headerLayout.setPadding(0,
									(offset / 3) - headerHeight, 0, 0);
						}
					} else if (pullDirection == DIR_DOWN) {
						if (state == STATE_RELEASE_TO_REFRESH) {
							// The footer mirrors the header using -offset, since pulling up gives
							// negative offsets, with the selection pinned to the last item.
							setSelection(totalItemCount - 1);
							if ((-offset / 3) < footerHeight && -offset > 0) {
								state = STATE_PULL_TO_REFRESH;
								applyState();
							} else if (-offset <= 0) {
								state = STATE_DONE;
								applyState();
							}
						}
						if (state == STATE_PULL_TO_REFRESH) {
							setSelection(totalItemCount - 1);
							if ((-offset / 3) >= footerHeight) {
								state = STATE_RELEASE_TO_REFRESH;
								rotateRequested = true;
								applyState();
							} else if (-offset <= 0) {
								state = STATE_DONE;
								applyState();
							}
						}
						if (state == STATE_DONE && -offset > 0) {
							state = STATE_PULL_TO_REFRESH;
							applyState();
						}
						if (state == STATE_PULL_TO_REFRESH) {
							// Footer padding rises the same way: footerHeight 50 and offset -75
							// give -50+25=-25.
							footerLayout.setPadding(0, -1 * footerHeight
									+ (-offset / 3), 0, 0);
						}
						if (state == STATE_RELEASE_TO_REFRESH) {
							footerLayout.setPadding(0,
									(-offset / 3) - footerHeight, 0, 0);
						}
					}
				}
				break;
			}
		}
		// The ListView still receives every event, so the list scrolls normally alongside the pull
		// handling.
		return super.onTouchEvent(event);
	}
}
