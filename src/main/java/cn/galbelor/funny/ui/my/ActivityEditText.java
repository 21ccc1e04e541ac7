/*
 * Base screen for editing one text value. A subclass assigns _title, _hintInput, _desp and
 * _nextText before initViews runs, because initViews copies them into the views and then calls
 * initViewVisibleAndOthers. Tapping the next button passes the current text to trySubmit. The
 * navigation bar's left view closes the screen.
 */
package cn.galbelor.funny.ui.my;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.funny.R;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.widget.NavigationBar;

/**
 * 编辑单个EditText的basic activity
 */
public abstract class ActivityEditText extends ActivityBase implements View.OnClickListener {

	protected String _title;
	protected String _hintInput;
	protected String _desp;
	protected String _nextText;

	protected NavigationBar navBar;
	protected EditText etInput;
	protected TextView tvDesc;
	protected Button bnNext;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_edit_text;
	}

	@Override
	protected void getViews() {
		navBar = (NavigationBar) findViewById(R.id.navBar);
		etInput = (EditText) findViewById(R.id.etInput);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		bnNext = (Button) findViewById(R.id.bnNext);
	}

	@Override
	protected void initViews() {
		navBar.setLeftTextView(_title);
		etInput.setHint(_hintInput);
		tvDesc.setText(_desp);
		bnNext.setText(_nextText);
		initViewVisibleAndOthers();

		// Runs after the subclass hook, so the cursor lands at the end of any text the hook
		// pre-fills.
		etInput.setSelection(etInput.getText().length());
	}

	protected abstract void initViewVisibleAndOthers();

	@Override
	protected void registerListeners() {
		bnNext.setOnClickListener(this);
		navBar.getLeftView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnNext:
			String input = getInput();
			trySubmit(input);
			break;

		case R.id.vgNavbarLeft:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the raw, untrimmed text; an empty field gives "".
	 */
	protected String getInput() {
		return etInput.getText().toString();
	}

	protected abstract void trySubmit(String input);
}
