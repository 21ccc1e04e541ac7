package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.cydevex.common_lib.R;

/**
 * Shown over an empty list whose query failed; its owner sets the click listener that retries.
 */
public class LoadFailView extends FrameLayout {

    public LoadFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_load_fail, this);
    }

    public void showLoadFail() {
        setVisibility(VISIBLE);
    }
}
