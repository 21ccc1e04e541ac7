package cn.cydevex.ui.widget.headfooterlistview;

/**
 * What a list with a load-more footer asks its owner.
 */
public interface RefreshFooterCallBack {
    boolean canLoadMore();

    void doLoadMore();
}
