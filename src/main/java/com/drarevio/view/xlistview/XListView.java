/*
 * Turns a ListView into a pull-to-refresh, pull-to-load list by tracking finger moves in
 * onTouchEvent. Pulling down at the top grows the header's height, and pulling up at the end grows
 * the footer content's bottom margin. A release past a threshold calls onRefresh or onLoadMore on
 * the registered listener. mRefreshing and mLoading stay true until the screen calls stopRefresh
 * or stopLoadMore, which blocks a second request in the meantime.
 */
package com.drarevio.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevio.activity.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * The constructor adds the refresh header as the list's first header, so the screens subtract it
 * from a clicked position. The load-more footer is added with the first adapter.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 列表的刷新和加载更多回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far (px) the footer must be pulled up before a release loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** Finger travel is divided by this, so the header follows the finger at a drag. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Protected so that SlidingDeleteListView can test it for its extended interface.
	 */
	protected IXListViewListener mListener;
	private OnScrollListener mScrollListener; // the screen's own scroll listener

	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Read once from the layout params before folding; it is both the refresh threshold and the
	 * height kept while a refresh runs.
	 */
	private int mHeaderHeight; // height of the header content when fully shown

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Guards setAdapter so that a later adapter does not add a second footer.
	 */
	private boolean mFooterAdded;

	/**
	 * Refresh starts enabled; load-more starts disabled, with its footer content hidden by init.
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no gesture is being tracked; ACTION_MOVE then starts from the current point, which
	 * covers a move that arrives without a down.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Uses super to make this list the ListView's real scroll listener, because the override
		// below only stores the screen's listener.
		super.setOnScrollListener(this);

		View header = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The layout gives the content its full height; the header starts folded away.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		// Added before any adapter and not selectable, so it is always position 0 and clicks on it
		// do nothing.
		addHeaderView(header, null, false);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Tapping the footer is a second way to load more; startLoadMore ignores the tap while
		// load-more is disabled or already running.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 只添加一次底部的加载更多
		if (!mFooterAdded) {
			// Set before the footer is added, so repeated setAdapter calls add it exactly once.
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// GONE removes the footer content's space, but the footer row itself stays in the list.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// While a load runs, the footer keeps its progress look; only an idle footer is reset to
		// its normal hint.
		if (enable && !mLoading) {
			setFooterState(false);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * Does nothing unless a refresh is running, so extra calls change nothing.
	 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(false);
		}
	}

	/**
	 * Does nothing unless a load is running; the footer then returns to its idle hint.
	 */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterState(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * Stores the listener instead of registering it, so this list stays the ListView's scroll
	 * listener and forwards each event.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Finger travel is scaled down and truncated; for example, a 90 px move gives (int)(90
			// / 1.8) = 50, and a move under 1.8 px gives 0.
			int deltaY = (int) ((ev.getRawY() - mLastY) / OFFSET_RADIO);
			// Updated on every move, so deltaY is per event and not measured from the touch-down
			// point.
			mLastY = ev.getRawY();
			int headerHeight = getHeaderVisibleHeight();
			// The header takes priority: at the top, any downward move, or any move while the
			// header is already open, resizes the header instead of the footer.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// 下拉：展开头部
				setHeaderVisibleHeight(headerHeight + deltaY);
				if (!mRefreshing) {
					// Arrow and hint switch to ready only while the header is taller than its full
					// height, for example 101 px against 100.
					setHeaderState(getHeaderVisibleHeight() > mHeaderHeight);
				}
				// Keeps the list at the top, so normal scrolling does not undo the header's
				// growth.
				setSelection(0);
			} else if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterPull() > 0 || deltaY < 0)) {
				// 上拉：拉高底部
				setFooterPull(getFooterPull() - deltaY);
				// The pull grows by -deltaY because upward moves are negative; 60 px of pull
				// passes the 50 px threshold and shows the ready hint.
				setFooterState(getFooterPull() > PULL_LOAD_MORE_DELTA);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so that the next gesture starts fresh.
			mLastY = -1;
			// Only a release past full height starts a refresh, and only when none is running; the
			// header shows its loading state before the listener is called.
			if (mEnablePullRefresh && !mRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
				mRefreshing = true;
				setHeaderState(true);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			// A running refresh holds the header at full height; otherwise it folds to 0, however
			// far it was pulled.
			setHeaderVisibleHeight(mRefreshing ? mHeaderHeight : 0);
			// The footer pull is checked on every release, even when the gesture moved the header.
			if (getFooterPull() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			// The footer always springs back; its progress view shows the running load instead.
			setFooterPull(0);
			break;
		}
		// super still receives every event, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Both the pull and the tap pass through this guard, so only one load runs until
		// stopLoadMore.
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0 because an upward move can make headerHeight + deltaY negative.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	/** ready: released now, the list would refresh. */
	private void setHeaderState(boolean ready) {
		// While refreshing, the ready flag is ignored and the header shows progress.
		if (mRefreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			// The arrow is turned 180 degrees when a release would refresh.
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private int getFooterPull() {
		// The bottom margin serves as the pull distance, so no separate field is needed; the cast
		// requires the footer content's parent to give it margin layout params.
		return ((MarginLayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		MarginLayoutParams lp = (MarginLayoutParams) mFooterContent.getLayoutParams();
		// Clamped at 0 in the same way as the header height.
		lp.bottomMargin = Math.max(pull, 0);
		mFooterContent.setLayoutParams(lp);
	}

	/** ready: released now, the list would load more. */
	private void setFooterState(boolean ready) {
		// Always returns to the idle look with progress hidden; only startLoadMore shows the
		// progress.
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
