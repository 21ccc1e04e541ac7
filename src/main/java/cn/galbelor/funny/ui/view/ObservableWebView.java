/*
 * A WebView with only the two-argument constructor, so it is built by inflating layout XML.
 */
package cn.galbelor.funny.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The article page's WebView.
 */
public class ObservableWebView extends WebView {
    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
