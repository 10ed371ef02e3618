/*
 * Wraps a Dialog built from the message_box_bfo layout, with no title bar, centered on a
 * transparent background. Its title, message and two buttons are set through setters. Both button
 * rows start hidden. setPositiveButton always shows its row, while setNegativeButton shows or
 * hides its row depending on whether the label is empty. A button click closes the dialog only if
 * the supplied listener calls dismiss.
 */
package com.lannozo.android.gogosports.bfo;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;

public class MessageBoxBFO
{	
	private Dialog		mMessageDialog	 = null;
    private TextView    m_tvTitle;
    private TextView    m_tvMesaage;
    private Button     	m_positiveButton;
    private Button     	m_negativeButton;
    private LinearLayout m_positiveLinearLayout;
    private LinearLayout m_negativeLinearLayout;
	
	public MessageBoxBFO( Context context )
	{
		mMessageDialog = new Dialog(context);
		mMessageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMessageDialog.setContentView(R.layout.message_box_bfo);
		// A touch outside the dialog does not close it.
		mMessageDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = mMessageDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent); 
		// The dialog belongs to the activity that opens it, so it takes that activity's window
		// type; a system alert window is refused to an app that targets Android 8 or later.
		dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		
		m_tvTitle = (TextView)mMessageDialog.findViewById(R.id.textView_title);
		m_tvMesaage = (TextView)mMessageDialog.findViewById(R.id.textView_message);
		m_positiveButton = (Button)mMessageDialog.findViewById(R.id.button_positive);
		m_negativeButton = (Button)mMessageDialog.findViewById(R.id.button_negative);
		m_positiveLinearLayout = (LinearLayout)mMessageDialog.findViewById(R.id.linearLayout_positive);
		m_negativeLinearLayout = (LinearLayout)mMessageDialog.findViewById(R.id.linearLayout_negative);

		// Hidden until a setter supplies the button, so an unused button takes no space.
		m_positiveLinearLayout.setVisibility(View.GONE);
		m_negativeLinearLayout.setVisibility(View.GONE);
	}
    
    public void setTitle(CharSequence title)
    {
    	m_tvTitle.setText(title);
	}
    
    public void setMessage(CharSequence message)
    {
    	m_tvMesaage.setText(message);
	}
    
    public void setPositiveButton(CharSequence text, View.OnClickListener listener)
    {
    	m_positiveLinearLayout.setVisibility(View.VISIBLE);
		m_positiveButton.setText(text);
		m_positiveButton.setOnClickListener(listener);
	}
    
    public void setNegativeButton(CharSequence text, View.OnClickListener listener)
    {
    	// An empty label hides the row and removes the listener; a null label throws here.
    	if( text.equals("") )
    	{
    		m_negativeLinearLayout.setVisibility(View.GONE);
    		m_negativeButton.setOnClickListener(null);
    	}
    	else
    	{
    		m_negativeLinearLayout.setVisibility(View.VISIBLE);
    		m_negativeButton.setText(text);
    		m_negativeButton.setOnClickListener(listener);
    	}
	}
    
    public void setCanceledOnTouchOutside( boolean cancel )
    {
    	mMessageDialog.setCanceledOnTouchOutside(false);
    }
    
    public void show()
    {
    	mMessageDialog.show();
    }
    
	 public void dismiss()
	 {
		 // Closing happens only while the dialog is showing, so calling this on a closed or
		 // never-shown dialog does nothing.
		 if( mMessageDialog.isShowing() )
		 {
			 mMessageDialog.dismiss();
		 }
	 }
	 
	 public void startPositiveEvent()
	 {
		 // Runs the positive listener as if the button were tapped; without an earlier
		 // setPositiveButton call the button has no listener and nothing happens.
		 m_positiveButton.performClick();
	 }
	 
	 public boolean isShowing()
	 {
		 return mMessageDialog.isShowing();
	 }
}
