/*
 * Row that inflates info_row_view_3 into itself and caches its two info boxes, whose text sizes
 * are set separately.
 */
package com.lannozo.android.gogosports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lannozo.android.gogosports.InfoBoxView;
import com.lannozo.android.gogosports.R;

public class InfoRowView3 extends LinearLayout{

	private InfoBoxView mInfoBox4;
	private InfoBoxView mInfoBox5;

	public InfoRowView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // Attaches the inflated views to this row so findView can look them up by id.
        View view = li.inflate(R.layout.info_row_view_3, this);
        findView(view);
	}
	
	private void findView(View view) {
		mInfoBox4 = (InfoBoxView) view.findViewById(R.id.info_box_4);
		mInfoBox5 = (InfoBoxView) view.findViewById(R.id.info_box_5);

	}
	
	public InfoBoxView getInfoBoxView4() {
		return mInfoBox4;
	}
	
	public InfoBoxView getInfoBoxView5() {
		return mInfoBox5;
	}
	
	/**
	 * textSize goes to box 4 and measureSize to box 5, so the two boxes can differ.
	 */
	public void setTextSize(float textSize, float measureSize) {
		mInfoBox4.setTextSize(textSize);
		mInfoBox5.setTextSize(measureSize);
	}
	
}
