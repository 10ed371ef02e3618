/*
 * A compound spinner view that inflates number_options into itself and shows the current integer
 * between its two neighbours in three text views. The up and down buttons step the value between a
 * minimum and an exclusive maximum. Every redraw goes through setTextView, which fills the three
 * cells and then calls the registered SpinUpdate listener. The bound, zero-flag and listener
 * setters only store state, except setNumber and setMaxNumber, which can redraw.
 */
package com.lannozo.android.gogosports;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NumberSpin  extends RelativeLayout {
	private TextView m_tvNumber1;
	private TextView m_tvNumber2;
	private TextView m_tvNumber3;
	private ImageButton m_imageBtnUp;
	private ImageButton m_imageBtnDown;
	/**
	 * This is the shown value. Up and down presses keep it between m_nMinNumber and
	 * m_nMaxNumber-1, but setNumber stores any value as given.
	 */
	private int m_nCurrentlyNumber = 0;
	private int m_nMaxNumber = 10;
	private int m_nMinNumber = 0;
	/**
	 * When true, the minimum itself may appear in the left cell. When false, the left cell goes
	 * blank as soon as its value would equal the minimum.
	 */
	private boolean m_bZero   = true;
	SpinUpdate mRunner = null;

	public NumberSpin(Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View view = layoutInflater.inflate(R.layout.number_options, this, true);
        findView(view);
        listener();
        setTextView();
	}
	private void findView(View view) {
		m_tvNumber1 = (TextView)view.findViewById(R.id.textView_number_1);
        m_tvNumber2 = (TextView)view.findViewById(R.id.textView_number_2);
        m_tvNumber3 = (TextView)view.findViewById(R.id.textView_number_3);
        m_imageBtnUp = (ImageButton)view.findViewById(R.id.imageButton_up);
        m_imageBtnDown = (ImageButton)view.findViewById(R.id.imageButton_down);
        
	}
	private void listener() {
		m_imageBtnUp.setOnClickListener(onClickUp);		
		m_imageBtnDown.setOnClickListener(onClickDown);
	}
	public int getNumber() {
		return m_nCurrentlyNumber;
	}
	public void setNumber(int nNumber) {
		m_nCurrentlyNumber = nNumber;
		setTextView();
	}
	public void isZero(boolean bZero) {
		m_bZero = bZero;
	}
	public void setMaxNumber(int nMaxNumber) {
		m_nMaxNumber = nMaxNumber;
		// The maximum is exclusive, so a value at or above it drops to max-1; for example, max 5
		// with value 7 becomes 4.
		if(m_nMaxNumber <= m_nCurrentlyNumber ){
			m_nCurrentlyNumber = m_nMaxNumber-1;
			setTextView();
		}
	}
	public void setMinNumber(int nMinNumber) {
		m_nMinNumber = nMinNumber;
	}
	public void setClickable(boolean bEnabled ){
		m_imageBtnUp.setClickable(bEnabled);
		m_imageBtnDown.setClickable(bEnabled);	
	}
	public void setUpdateInterface( SpinUpdate runner){
		mRunner = runner;
	}
	private View.OnClickListener onClickUp = new View.OnClickListener(){
		public void onClick(View v) {
			// The value stops at max-1: with max 10, 8 becomes 9, and a press at 9 does nothing.
			if(m_nCurrentlyNumber < m_nMaxNumber-1 ){
				m_nCurrentlyNumber++;
			    m_nCurrentlyNumber = m_nCurrentlyNumber %  m_nMaxNumber;
				setTextView();
			}
		}
            
   };

   private View.OnClickListener onClickDown = new View.OnClickListener(){
		 public void onClick(View v) {
				  
			 // The value never steps below the minimum; with min 0, a press at 0 is ignored.
			 if(m_nCurrentlyNumber > m_nMinNumber  ){
			    m_nCurrentlyNumber--;
			    m_nCurrentlyNumber = m_nCurrentlyNumber %  m_nMaxNumber;
				setTextView();
			 }	     
		 }
   };
     public void setTextView(){
		 int nNumber1 = m_nCurrentlyNumber -1;
		 int nNumber2 = m_nCurrentlyNumber;
		 int nNumber3 = m_nCurrentlyNumber +1;
		 String strValue = "";
		 // With min 0 and the zero flag set, value 0 blanks this cell and value 1 shows 0. With
		 // the flag cleared, value 1 already blanks it.
		 if( ( m_bZero ==false && nNumber1== m_nMinNumber) || ( m_bZero ==true && nNumber1== m_nMinNumber-1)){
			 strValue = "";
		 }else{
			 strValue = String.valueOf(nNumber1);
		 }
		 m_tvNumber1.setText(strValue);	
		 m_tvNumber2.setText(String.valueOf(nNumber2));
		 // This cell is blank when the next value would reach the exclusive maximum, for example
		 // value 9 with max 10.
		 if(nNumber3== m_nMaxNumber ){
			strValue =""; 
		 }else{
			strValue = String.valueOf(nNumber3);
		 }
		 m_tvNumber3.setText(strValue);
		 // The listener runs only after all three cells are filled, so one that reads getNumber
		 // sees the value just shown.
		 if(mRunner!=null){
			 mRunner.update();
		 }
	
	}
}
