package cn.cydevex.ui.widget.headfooterlistview.header;

/**
 * A pull-down header that shows its state; the list moves it through its top padding.
 */
public interface RefreshHeaderBase {
    State getState();

    void setState(State state);
}
