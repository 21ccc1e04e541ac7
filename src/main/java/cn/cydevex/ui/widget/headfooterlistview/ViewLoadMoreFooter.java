package cn.cydevex.ui.widget.headfooterlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.cydevex.common_lib.R;

/**
 * The row under a list that shows more is loading; lists show it while more pages exist.
 */
public class ViewLoadMoreFooter extends FrameLayout {

    public ViewLoadMoreFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_load_more, this);
    }
}
