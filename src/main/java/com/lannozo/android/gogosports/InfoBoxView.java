/*
 * Compound view that shows one metric as a title, a number and a unit, inflated from info_box into
 * this RelativeLayout. setInfoId selects the metric. update and setText then pull its title, value
 * and unit from the running SportStartActivity, and do nothing when there is no instance. The
 * remaining methods set the number, title, text size or colours directly.
 */
package com.lannozo.android.gogosports;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannozo.android.gogosports.activity.SportStartActivity;

public class InfoBoxView extends RelativeLayout
{
	private TextView m_tvNumber;
	private TextView m_tvTitle; 
	private TextView m_tvUnit_1; 
	private Context mContext; 
	/**
	 * Stays -1 until setInfoId is called, and setText passes it on unchanged.
	 */
	private int m_nInfoId = -1; 
	
	public InfoBoxView(Context context, AttributeSet attrs) {		
		super(context, attrs);
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.info_box, this);
		m_tvNumber = (TextView)view.findViewById(R.id.textView_number);
		m_tvTitle = (TextView)view.findViewById(R.id.textView_title);
		m_tvUnit_1 = (TextView)view.findViewById(R.id.textView_Unit_1);
		
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.AttributeParameter);
		// Index 0 of AttributeParameter sets the number's size in dip, with 20 when the attribute
		// is absent. The array is recycled once it has been read.
		int nTextSize = mTypedArray.getInt(0,	20);
		mTypedArray.recycle();
		m_tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,nTextSize);
	}
	
	public void update()
	{		
		setText();
	}
	
	public void setText()
	{
		if( SportStartActivity.getInstance() != null )
		{
			m_tvTitle.setText(SportStartActivity.getInstance().getInfoTitle(m_nInfoId));
			m_tvNumber.setText(SportStartActivity.getInstance().getInfoData(m_nInfoId));
			String strUnit = SportStartActivity.getInstance().getInfoUnit(m_nInfoId); 
			m_tvUnit_1.setText(strUnit); 
		}		
	}
	
	public void setInfoId( int nId )
	{
		m_nInfoId = nId; 
	}
	
	public int getInfoId() 
	{
		return m_nInfoId; 
	}
	
	public void setSportStartTextColor()
	{
		m_tvNumber.setTextColor(Color.WHITE);
		m_tvUnit_1.setTextColor(Color.WHITE); 
	}
	 
	public void updateTitle(String strTitle )
	{
		m_tvTitle.setText(strTitle);
		// Only visibility changes here, so a later setText fills the unit but leaves it hidden.
		m_tvUnit_1.setVisibility(View.GONE); 
	}
	
	public void updateNumber(String value)
	{		
		m_tvNumber.setText(value);
	}
	
	public void updateNumber()
	{		
		// Sets the number's current text back onto itself, so the value stays the same.
		m_tvNumber.setText(m_tvNumber.getText().toString());		
	}
		
	public void setTextSize(float fTextSize)
	{
		 m_tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fTextSize);		
	}
	
	public void setTitleWhiteColor()
	{
		m_tvTitle.setTextColor(Color.WHITE);
	}
}
