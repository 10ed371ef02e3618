/*
 * Edits the free-text remarks of a finished workout. On start it fills the EditText with the
 * description of the WorkoutWrapper held by WorkoutDoneActivity's instance, when one exists. OK
 * returns the trimmed text under the extra "edit Remarks" with RESULT_OK, while Cancel and Back
 * only finish. Tapping the layout around the field asks the input method to show the keyboard for
 * it.
 */
package com.lannozo.android.gogosports.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

public class DescriptionActivity extends SoundActivity {
    private Button m_btnOk;
    private Button m_btnCancel;
    private EditText m_edContent;
    private ImageButton m_imageBtnBack;
    private TextView m_tvTitle;
    private ScrollView m_scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.remarks);
	findView();
	setListener();
	setInitial();
    }
   
    protected void onDestroy() {
	super.onDestroy();
    }

    private void findView() {
	m_tvTitle = (TextView) findViewById(R.id.textView_title);
	m_imageBtnBack = (ImageButton) findViewById(R.id.imageButton_back);

	m_btnOk = (Button) findViewById(R.id.button_ok);
	m_btnCancel = (Button) findViewById(R.id.button_cancel);
	m_edContent = (EditText) findViewById(R.id.editText_Content);
	m_scrollView = (ScrollView) findViewById(R.id.scrollView1);
    }

    public void setListener() {
	m_btnCancel.setOnClickListener(onBack);
	m_btnOk.setOnClickListener(onOk);
	m_imageBtnBack.setOnClickListener(onBack);

	// 按空白區域時，自動進入EditText欄中進行編輯
	LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.layout_scroll_view);
	LinearLayout1.setOnClickListener(onScrollView);
    }

    private void setInitial() {
	m_tvTitle.setText(getString(R.string.tv_remarks));

	// Either WorkoutDoneActivity's instance or its wrapper may be null; in both cases the field
	// keeps the layout's initial text.
	WorkoutWrapper mWorkoutWrapper = null;
	if (WorkoutDoneActivity.getInstance() != null) {
	    mWorkoutWrapper = WorkoutDoneActivity.getInstance()
		    .getWorkoutWrapper();
	}

	if (mWorkoutWrapper != null) {
	    m_edContent.setText(mWorkoutWrapper.description);
	}
    }

    private OnClickListener onOk = new OnClickListener() {

	@Override
	public void onClick(View arg0) {

	    Intent intent = new Intent();
	    // The caller must read this exact key, space included. Trimming drops leading and trailing
	    // whitespace, so "  ok " comes back as "ok".
	    intent.putExtra("edit Remarks", m_edContent.getText().toString()
		    .trim());
	    setResult(RESULT_OK, intent);

	    finish();

	}
    };

    private OnClickListener onScrollView = new OnClickListener() {

	@Override
	public void onClick(View v) {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(m_edContent, 0);

	}
    };

    private OnClickListener onBack = new OnClickListener() {

	@Override
	public void onClick(View arg0) {
	    // Shared by Cancel and Back; finishing without setResult gives the caller RESULT_CANCELED
	    // and no text.
	    finish();
	}
    };
}
