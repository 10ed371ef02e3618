/*
 * Row that inflates info_row_view_2 into itself and caches its two info boxes, which callers fill
 * through the getters.
 */
package com.lannozo.android.gogosports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lannozo.android.gogosports.InfoBoxView;
import com.lannozo.android.gogosports.R;

public class InfoRowView2 extends LinearLayout{

	private InfoBoxView mInfoBox2;
	private InfoBoxView mInfoBox3;

	public InfoRowView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // Inflating with this as root places the layout's views inside this row, so the lookups in
        // findView find them.
        View view = li.inflate(R.layout.info_row_view_2, this);
        findView(view);
	}
	
	private void findView(View view) {
		mInfoBox2 = (InfoBoxView) view.findViewById(R.id.info_box_2);
		mInfoBox3 = (InfoBoxView) view.findViewById(R.id.info_box_3);
	}
	
	public InfoBoxView getInfoBoxView2() {
		return mInfoBox2;
	}
	
	public InfoBoxView getInfoBoxView3() {
		return mInfoBox3;
	}
	
	/**
	 * Both boxes get the same size.
	 */
	public void setTextSize(float size) {
		mInfoBox2.setTextSize(size);
		mInfoBox3.setTextSize(size);
	}

}
