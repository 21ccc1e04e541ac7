/*
 * The header states; ViewRefreshHeader redraws its views for all but kStateHide.
 */
package cn.cydevex.ui.widget.headfooterlistview.header;

public enum State {
    kStateHide,
    kStateDragToRefresh,
    kStateReleaseToRefresh,
    kStateRefreshing
}
