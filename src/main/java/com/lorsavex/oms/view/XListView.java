/*
 * List view with a pull-to-refresh header and a pull-up load-more footer, both driven from
 * onTouchEvent. While the finger moves at the top of the list the header's height grows; at the
 * bottom the footer's bottom margin grows, each by the finger distance divided by OFFSET_RATIO. On
 * release past its threshold the matching listener call runs, and the shared Scroller, read in
 * computeScroll, animates the header or footer back. mRefreshing and mLoading stay true until the
 * owner calls stopRefresh or stopLoadMore, which keeps a second refresh or load from starting.
 */
package com.lorsavex.oms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lorsavex.oms.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The footer shows only after
 * setPullLoadEnable(true); it loads on a click or when pulled up at the bottom.
 */
public class XListView extends ListView {

    /** Callbacks for the two gestures. */
    public interface IXListViewListener {
        /**
         * Called once when a pull past the header's height is released; stopRefresh must follow
         * when done.
         */
        void onRefresh();

        /**
         * Called from a footer click or a pull past PULL_LOAD_MORE_DELTA; stopLoadMore must follow
         * when done.
         */
        void onLoadMore();
    }

    /**
     * Shared by header and footer: idle, pulled far enough to trigger on release, and working.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Length in milliseconds of the spring-back animation.
     */
    private static final int SCROLL_DURATION = 400;
    // The header and footer move by the finger's distance divided by this.
    private static final float OFFSET_RATIO = 1.8f;
    // Footer pull (px) past which releasing loads more.
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * One scroller serves both the header and the footer; starting one animation replaces any
     * other still running.
     */
    private final Scroller mScroller;
    /**
     * Tells computeScroll whether the scroller's current value is a header height or a footer
     * margin.
     */
    private boolean mScrollBackHeader;
    /**
     * -1 means no gesture is being tracked; onTouchEvent starts from the first event it sees.
     */
    private float mLastY = -1;
    private IXListViewListener mListener;

    private View mHeaderView;
    private View mHeaderContent;
    private View mHeaderArrow;
    private View mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * The content's layout height before it is collapsed to 0; pulling past it makes the header
     * ready and a running refresh keeps this much shown.
     */
    private int mHeaderHeight;
    private boolean mRefreshing;

    private View mFooterView;
    private View mFooterContent;
    private View mFooterProgress;
    private TextView mFooterHint;
    /**
     * Makes sure the footer is added only once, whatever the number of setAdapter calls.
     */
    private boolean mFooterAdded;
    /**
     * Also gates the bottom pull in onTouchEvent, so with it off the footer never moves.
     */
    private boolean mPullLoadEnable;
    private boolean mLoading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header wraps its content, whose height is what shows: none until pulled.
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        // Read before the next line zeroes the same layout params, so the layout's height is kept
        // as the threshold.
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        setHeaderVisibleHeight(0);
        mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        // Added as a non-selectable row, so a click on it is not reported as an item click.
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // Hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the adapter, so it stays the last row.
        if (!mFooterAdded) {
            mFooterAdded = true;
            // Not selectable, so taps reach the click listener set in setPullLoadEnable rather
            // than item clicks.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        if (enable) {
            // Turning loading on clears any stuck loading flag and puts the footer back to its
            // idle look.
            mLoading = false;
            setFooterState(STATE_NORMAL);
            mFooterContent.setVisibility(View.VISIBLE);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        }
    }

    public void stopRefresh() {
        if (mRefreshing) {
            // The flag is cleared first, so resetHeaderHeight animates the header back to 0 and
            // not to mHeaderHeight.
            mRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            // The footer stays visible; only its hint and progress reset.
            setFooterState(STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        // The text is shown as given; no formatting is done here.
        mHeaderTime.setText(time);
    }

    private void setHeaderState(int state) {
        mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        // Turns the arrow to point the other way once a release would refresh.
        mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
        if (state == STATE_READY) {
            mHeaderHint.setText(R.string.xlistview_header_hint_ready);
        } else if (state == STATE_LOADING) {
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        }
    }

    private void setFooterState(int state) {
        // While loading the progress replaces the hint; otherwise the hint reads ready or normal.
        mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Clamped at 0, so pushing up past the collapsed state does not give a negative height.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }

    private int getFooterBottomMargin() {
        return ((MarginLayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        MarginLayoutParams lp = (MarginLayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = Math.max(margin, 0);
        mFooterContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // For example, a finger move of 90 px reaches here as 50 px of extra height.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mRefreshing) {
            // The state follows the height only when no refresh is running; during a refresh it
            // stays loading.
            setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list scrolled to the top so the growing header stays in view.
        setSelection(0);
    }

    private void updateFooterHeight(float delta) {
        int margin = getFooterBottomMargin() + (int) delta;
        if (!mLoading) {
            // Judged on the unclamped margin; for example 40 plus a pull of 18 makes 58, past 50,
            // so the footer reads ready.
            setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(margin);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // Nothing to do if already collapsed, or if a refresh is running and the header is no
        // taller than its full height.
        if (height == 0 || (mRefreshing && height <= mHeaderHeight)) {
            return;
        }
        // For example, released at 200 px with mHeaderHeight 120 while refreshing, the header
        // scrolls by -80 to 120; otherwise it goes to 0.
        int target = mRefreshing ? mHeaderHeight : 0;
        mScrollBackHeader = true;
        mScroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
        // Starts the redraw that calls computeScroll, which applies the scroller's values frame by
        // frame.
        invalidate();
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin > 0) {
            mScrollBackHeader = false;
            mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Stops a second load while one is running; the click and the pull-up both pass through
        // here.
        if (mLoading) {
            return;
        }
        mLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move can arrive without a prior down seen here, so the first event seen sets the start
        // point.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        boolean atTop = getFirstVisiblePosition() == 0;
        // getCount includes the header and the footer, so this is true only when the footer row is
        // visible.
        boolean atBottom = mPullLoadEnable && getLastVisiblePosition() == getCount() - 1;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // The header takes priority: it grows on a downward move, and while it shows it also
            // shrinks on an upward move.
            if (atTop && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                updateHeaderHeight(deltaY / OFFSET_RATIO);
            } else if (atBottom && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                // The sign is flipped so that an upward move, with a negative delta, grows the
                // footer's margin.
                updateFooterHeight(-deltaY / OFFSET_RATIO);
            }
            break;
        default:
            // Finger up or cancelled.
            mLastY = -1;
            if (atTop) {
                // A release taller than the full header starts one refresh; while one is running a
                // new pull only springs back.
                if (!mRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
                    mRefreshing = true;
                    setHeaderState(STATE_LOADING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                // Runs on every release at the top, including right after a refresh starts, so the
                // header settles at its full height.
                resetHeaderHeight();
            }
            if (atBottom) {
                if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                    startLoadMore();
                }
                resetFooterHeight();
            }
            break;
        }
        // The event always goes on to the list as well, so normal scrolling keeps working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while an animation from resetHeaderHeight or resetFooterHeight is still running.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBackHeader) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            // Requests the next frame until the scroller reports the animation has finished.
            postInvalidate();
        }
        super.computeScroll();
    }
}
