/*
 * Wraps a ListView in a FrameLayout and watches its touches to drive a pull-to-refresh header,
 * which is the list's first, unselectable row. A drag made while the list is at its top records
 * its starting y. Once the finger has gone further than the header's height, the header switches
 * to its release state, and letting go there shows the refreshing state and calls the
 * ActionCallback. The owner calls d when its refresh ends. Until then, further pulls change
 * nothing.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list whose first row is a PullToRefreshHeader: pulled down from the top further than the
 * header's height and let go, it shows the refreshing state and calls its ActionCallback.
 */
public class PullToRefreshListView extends FrameLayout implements View.OnTouchListener {
    private final ListView listView;
    private final PullToRefreshHeader header;
    private ActionCallback listener;
    /**
     * -1 means no pull is in progress. A value of 0 or more is the y at which the pull began.
     */
    private float pullStartY = -1;
    /**
     * Whether the header shows the release state at the moment. The new distance is compared with
     * it so the header is redrawn only when the state changes.
     */
    private boolean releaseToRefresh;
    private boolean refreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PullToRefreshHeader(context, 1, context.getString(R.string.pull_to_refresh_release_label),
                context.getString(R.string.pull_to_refresh_pull_label), context.getString(R.string.pull_to_refresh_refreshing_label));
        header.showPullState();
        listView = new ListView(context);
        // As a header view it is position 0 of the list, which the pull check relies on. The false
        // flag keeps it from being selected.
        listView.addHeaderView(header, null, false);
        // onTouch always returns false, so the list still scrolls and handles its own clicks.
        listView.setOnTouchListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final ListView getRefreshableView() {
        return listView;
    }

    public final void setOnRefreshListener(ActionCallback listener) {
        this.listener = listener;
    }

    /** Shows the refreshing state. */
    public final void c() {
        refreshing = true;
        header.showRefreshingState();
    }

    /** The refresh is complete: back to the pull state. */
    public final void d() {
        refreshing = false;
        header.showPullState();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A pull starts only while the header row is the first visible row and is not
                // scrolled up. Its start is taken at the first DOWN or MOVE that meets this, so a
                // drag that reaches the top partway through begins there.
                if (pullStartY < 0 && listView.getFirstVisiblePosition() == 0 && header.getTop() >= 0) {
                    pullStartY = event.getY();
                }
                // Example: with a 60-pixel header and a start at y=100, y=161 is far enough and
                // y=160 is not.
                boolean farEnough = pullStartY >= 0 && event.getY() - pullStartY > header.getHeight();
                // While refreshing, the header is left alone, so it keeps the refreshing state
                // until d.
                if (!refreshing && farEnough != releaseToRefresh) {
                    releaseToRefresh = farEnough;
                    if (farEnough) {
                        header.showReleaseState();
                    } else {
                        header.resetToPullState();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // c runs before the listener, so the header already shows refreshing when the
                // callback starts its work.
                if (releaseToRefresh && !refreshing) {
                    c();
                    if (listener != null) {
                        listener.onAction();
                    }
                }
                // Both fields are reset on every release, so the next gesture starts a new pull.
                releaseToRefresh = false;
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never refreshes. Only a header that shows the release state
                // has to be put back.
                if (releaseToRefresh && !refreshing) {
                    header.resetToPullState();
                }
                releaseToRefresh = false;
                pullStartY = -1;
                break;
            default:
                break;
        }
        return false;
    }
}
