package cn.cydevex.ui.widget.headfooterlistview.header;

/**
 * What a list with a pull-down header asks its owner.
 */
public interface RefreshHeaderCallBack {
    boolean canPullDownRefresh();

    void doRefresh();
}
