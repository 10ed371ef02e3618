/*
 * Custom row that inflates info_row_view_1 into itself when built from XML and exposes its
 * children: one info box, plus a clickable sport-type area with a text label and an icon. Callers
 * fetch the children through the getters to fill them and attach listeners, and text size changes
 * reach only the info box.
 */
package com.lannozo.android.gogosports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannozo.android.gogosports.InfoBoxView;
import com.lannozo.android.gogosports.R;

public class InfoRowView1 extends LinearLayout {

	private Context mContext;
	private InfoBoxView mInfoBox;
	private View m_sportTypeView;
	private TextView m_tvSportType;
	private ImageView m_imageViewSportType;
	
	
	public InfoRowView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
        // Passing this as root attaches the inflated layout as children of this LinearLayout, so
        // findView searches inside it.
        View view = li.inflate(R.layout.info_row_view_1, this);
		
        findView(view);
        
	}

	
	private void findView(View view) {
		mInfoBox = (InfoBoxView) view.findViewById(R.id.info_box_1);
		m_sportTypeView = (LinearLayout) view.findViewById(R.id.linearLayout_type_click);
		m_tvSportType = (TextView) view.findViewById(R.id.textView_sport_type);
		m_imageViewSportType = (ImageView) view.findViewById(R.id.imageView_sport_type);

	}

	
	public InfoBoxView getInfoBoxView() {
		return mInfoBox;
	}

	
	public View getSportTypeView() {
		return m_sportTypeView;
	}

	
	public TextView getSportTypeTextView() {
		return m_tvSportType;
	}
	
	
	public ImageView getSportType(){
		return m_imageViewSportType;
	}
	
	
	/**
	 * Only the info box is resized; the sport-type label keeps its own size.
	 */
	public void setTextSize(float fSportSize) {
		mInfoBox.setTextSize(fSportSize);
	}

}
