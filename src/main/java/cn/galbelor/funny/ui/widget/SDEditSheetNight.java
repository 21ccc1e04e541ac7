/*
 * Night-styled action sheet that mirrors SDEditSheet. It inflates dialog_sheet_night, attaches
 * itself hidden to the top-most activity's rootView on construction, and reports the tag of a
 * tapped row through SDEditSheet.OnEditItemSelectedListener. Show, dismiss and back handling only
 * toggle visibility, and touches on the sheet that no row consumes hide it.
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

public class SDEditSheetNight extends FrameLayout implements View.OnClickListener
{
    /**
     * Shares the listener type with SDEditSheet, so one handler serves both styles. It is called
     * on each row click without a null check.
     */
    private SDEditSheet.OnEditItemSelectedListener _listener;
    private Activity _activity;
    private String _title;


    private static final int kAniDuration = 300;

    private LinearLayout vgActionContainer;
    private TextView tvTitle;

    /**
     * Child views must be found before initViews reads tvTitle. The sheet is added to the root
     * frame here, so each new instance adds one more hidden child.
     */
    public SDEditSheetNight(Activity context, SDEditSheet.OnEditItemSelectedListener l, String title) {
        super(context);

        this._activity = context;
        this._title = title;
        this._listener = l;

        LayoutInflater.from(context).inflate(R.layout.dialog_sheet_night, this);

        getViews();
        addThisToRootView();
        initViews();
    }


    private void getViews() {
        vgActionContainer = (LinearLayout)findViewById(R.id.vgActionContainer);
        tvTitle = (TextView)findViewById(R.id.tvTitle);

    }

    private void addThisToRootView() {
        FrameLayout rootView = (FrameLayout)getRootActivity(_activity).findViewById(R.id.rootView);
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        this.setVisibility(View.GONE);
        rootView.addView(this);
    }

    /**
     * Walks getParent up to the outermost activity so the sheet lands in that activity's rootView.
     */
    private static Activity getRootActivity(Activity activity) {
        Activity parent = activity.getParent();
        while(parent != null)
        {
            activity = parent;
            parent = activity.getParent();
        }

        return activity;
    }

    private void initViews() {
        tvTitle.setText(_title);
    }

    /**
     * True means the back press was used to hide a visible sheet.
     */
    public boolean onBackPressed() {
        if(isShowing()){
            dismiss();
            return true;
        }else{
            return false;
        }
    }

    public boolean isShowing() {
        return this.getVisibility() == View.VISIBLE;
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void dismiss(){
        this.setVisibility(View.GONE);
    }

    /**
     * Any touch not consumed by a row hides the sheet and is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        dismiss();
        return true;
    }

    public int itemCount() {
        // Child count minus one; for example, three children give 2.
        return vgActionContainer.getChildCount()-1;
    }

    /**
     * Inflates a night-styled row with the AppController.instance() context. A true flag hides the
     * divider, and a pic_res of 0 leaves the icon hidden.
     */
    public void addEditItem(String message,int pic_res, int tag, boolean flag) {
        View view = LayoutInflater.from(AppController.instance()).inflate(R.layout.view_textview_sheet_night, null);
        TextView tvItem = (TextView)view.findViewById(R.id.tvItem);
        View divideView = view.findViewById(R.id.dividerLine);
        LinearLayout linearItem = (LinearLayout)view.findViewById(R.id.linearItem);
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

        // Reads the Integer tag set in addEditItem, after the sheet has been hidden.
        int nTag = (Integer) v.getTag();
        _listener.onEditItemSelected(nTag);
    }
}
