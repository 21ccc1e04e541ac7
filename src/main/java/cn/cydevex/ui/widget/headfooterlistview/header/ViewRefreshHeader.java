/*
 * Inflates the header layout into itself and looks up the arrow and the tip once. After that, each
 * setState call records the state for getState and redraws both views to match it.
 */
package cn.cydevex.ui.widget.headfooterlistview.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.common_lib.R;

/**
 * The pull-down header: an arrow and a tip that follow the state. The list hides and shows it
 * through its top padding.
 */
public class ViewRefreshHeader extends LinearLayout implements RefreshHeaderBase {
    private final ImageView arrow;
    private final TextView tips;
    /**
     * Starts as kStateHide until the list first calls setState.
     */
    private State state = State.kStateHide;

    public ViewRefreshHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_refresh_list_header, this);
        arrow = (ImageView) findViewById(R.id.head_arrowImageView);
        tips = (TextView) findViewById(R.id.head_tipsTextView);
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void setState(State state) {
        this.state = state;
        // kStateHide falls to default, so the arrow and tip stay as the previous state left them;
        // only the stored state changes.
        switch (state) {
            case kStateDragToRefresh:
                arrow.setVisibility(View.VISIBLE);
                arrow.setRotation(0);
                tips.setText("下拉刷新");
                break;
            case kStateReleaseToRefresh:
                arrow.setVisibility(View.VISIBLE);
                // Turning the same arrow by 180 degrees flips it round, so one image serves both
                // the drag state and the release state.
                arrow.setRotation(180);
                tips.setText("松开刷新");
                break;
            case kStateRefreshing:
                // GONE also drops the arrow's space in the row; the next drag or release state
                // makes it visible again.
                arrow.setVisibility(View.GONE);
                tips.setText("正在刷新...");
                break;
            default:
                break;
        }
    }
}
