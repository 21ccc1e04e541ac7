/*
 * Presents a titled action sheet as an overlay. The sheet is added, hidden, to an activity's root
 * frame as soon as it is constructed and stays there; show and dismiss only flip its visibility.
 * Callers add rows with addEditItem, each carrying an integer tag. A tap on a row hides the sheet
 * and passes that tag to the listener, and touches that reach the sheet itself outside any row
 * also hide it.
 */
package cn.galbelor.funny.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppController;

public class SDEditSheet extends FrameLayout implements View.OnClickListener
{
    /**
     * Invoked on every row click without a null check, so it must be non-null once rows are added.
     */
    private OnEditItemSelectedListener _listener;
    private Activity _activity;
    private String _title;


    private static final int kAniDuration = 300;

    private LinearLayout vgActionContainer;
    private TextView tvTitle;

    public interface OnEditItemSelectedListener {
        public void onEditItemSelected(int tag);
    }

    /**
     * Attaches to R.id.rootView of the top-most parent activity; the constructor that takes a
     * FrameLayout attaches to that frame instead. Views must be looked up before initViews sets
     * the title.
     */
    public SDEditSheet(Activity context, OnEditItemSelectedListener l, String title) {
        super(context);

        this._activity = context;
        this._title = title;
        this._listener = l;

        LayoutInflater.from(context).inflate(R.layout.dialog_sheet, this);

        getViews();
        addThisToRootView();
        initViews();
    }

    public SDEditSheet(Activity context, OnEditItemSelectedListener l, String title, FrameLayout rootView)
    {
        super(context);

        this._activity = context;
        this._title = title;
        this._listener = l;

        LayoutInflater.from(context).inflate(R.layout.dialog_sheet, this);

        getViews();
        addThisToRootView(rootView);
        initViews();
    }

    private void getViews()
    {
        vgActionContainer = (LinearLayout)findViewById(R.id.vgActionContainer);
        tvTitle = (TextView)findViewById(R.id.tvTitle);

    }

    private void addThisToRootView()
    {
        FrameLayout rootView = (FrameLayout)getRootActivity(_activity).findViewById(R.id.rootView);
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        this.setVisibility(View.GONE);
        rootView.addView(this);
    }

    private void addThisToRootView(FrameLayout rootView)
    {
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        this.setVisibility(View.GONE);
        rootView.addView(this);
    }

    /**
     * Follows getParent links to the outermost activity, so an embedded activity still attaches
     * the sheet to the outer activity's rootView. An activity with no parent is returned as is.
     */
    private static Activity getRootActivity(Activity activity)
    {
        Activity parent = activity.getParent();
        while(parent != null)
        {
            activity = parent;
            parent = activity.getParent();
        }

        return activity;
    }

    private void initViews()
    {
        tvTitle.setText(_title);
    }

    /**
     * Returns true and hides the sheet when it is visible, so the caller can treat the back press
     * as handled.
     */
    public boolean onBackPressed()
    {
        if(isShowing())
        {
            dismiss();
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isShowing()
    {
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * The sheet is already attached, so showing it only makes it visible.
     */
    public void show()
    {
        this.setVisibility(View.VISIBLE);
    }

    public void dismiss()
    {
        this.setVisibility(View.GONE);
    }

    /**
     * Receives touches that no row consumed and hides the sheet on the first one, whatever its
     * action. Returning true also stops them from reaching views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        dismiss();
        return true;
    }

    public int itemCount() {
        // Child count minus one; for example, four children in the container give 3.
        return vgActionContainer.getChildCount()-1;
    }

    /**
     * Rows are inflated with the context from AppController.instance(), not the activity. A true
     * flag hides the row's divider line. The tag is boxed onto linearItem, the view whose click is
     * handled.
     */
    public void addEditItem(String message, int tag, boolean flag) {
        View view = LayoutInflater.from(AppController.instance()).inflate(R.layout.view_textview_sheet, null);
        TextView tvItem = (TextView)view.findViewById(R.id.tvItem);
        View divideView = view.findViewById(R.id.dividerLine);
        if(flag) {
            divideView.setVisibility(GONE);
        }
        tvItem.setText(message);
        LinearLayout linearItem = (LinearLayout)view.findViewById(R.id.linearItem);
        linearItem.setOnClickListener(this);
        linearItem.setTag(tag);
        vgActionContainer.addView(view);
    }

    /**
     * Same as the other addEditItem with an added icon; a pic_res of 0 leaves the ivIcon view
     * untouched.
     */
    public void addEditItem(String message,int pic_res, int tag, boolean flag) {
        View view = LayoutInflater.from(AppController.instance()).inflate(R.layout.view_textview_sheet, null);
        TextView tvItem = (TextView)view.findViewById(R.id.tvItem);
        LinearLayout linearItem = (LinearLayout)view.findViewById(R.id.linearItem);
        View divideView = view.findViewById(R.id.dividerLine);
        if(flag) {
            divideView.setVisibility(GONE);
        }

        tvItem.setText(message);
        linearItem.setOnClickListener(this);
        linearItem.setTag(tag);
        if (pic_res != 0){
            ImageView icIcon = (ImageView)view.findViewById(R.id.ivIcon);
            icIcon.setVisibility(View.VISIBLE);
            icIcon.setImageResource(pic_res);
        }
        vgActionContainer.addView(view);
    }

    @Override
    public void onClick(View v)
    {
        dismiss();

        // Unboxes the Integer stored by addEditItem. The sheet is already hidden before the
        // listener runs.
        int nTag = (Integer) v.getTag();
        _listener.onEditItemSelected(nTag);
    }
}
