/*
 * Message dialog with a title, a message and one button that closes it, sized from screen
 * dimensions stored statically on MySportActivity. The constructor stores both texts and inflates
 * the layout through initLayout, which needs those fields set first. It then sets the window to
 * 80% of the stored width and 50% of the stored height. A click on textView10 dismisses the
 * dialog.
 */
package com.lannozo.android.gogosports;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannozo.android.gogosports.activity.MySportActivity;

public class NetWork_Unavailable_Dialog extends Dialog implements View.OnClickListener { 
 
	private final static String TAG="networkunreachable";
	
	private Context m_Context = null; 
	private LayoutInflater inflate = null;
	private LinearLayout m_body = null; 
	private TextView textView_message = null;
	private TextView textView_title = null;  
	private TextView textView_no;
	private TextView textView_yes;
	private WindowManager.LayoutParams lp = null;
	private String m_strTitle;
	private String m_strMessage; 
	public NetWork_Unavailable_Dialog(Context context, String strTitle, String strMessage) {
		 
		super(context, R.style.dialogNobackground);
		
		m_Context = context;
		m_strTitle = strTitle;
		m_strMessage = strMessage;
		// The back key does not cancel the dialog, but a touch outside the window still closes it.
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		initLayout(); 
	
		lp = getWindow().getAttributes();
		lp.x = 0;
		lp.y = 0;
		this.onWindowAttributesChanged(lp);
		// A stored size of 0 falls back to 640 px. A size from 1 to 100 leaves the window's own
		// value. A width of 1080 gives 864.
		if( MySportActivity.mWidth == 0 )
			lp.width = 640;
		else if( MySportActivity.mWidth > 100 )
		{
			lp.width = (int)(MySportActivity.mWidth * 0.80); 
			Log.d(TAG,"width : "+ MySportActivity.mWidth); 
		}
		if( MySportActivity.mHeight == 0 )
			lp.height = 640;
		else if( MySportActivity.mHeight > 100 )
			lp.height = (int)(MySportActivity.mHeight * 0.50); 
	}
	
	private void initLayout()
	{
		inflate = LayoutInflater.from(m_Context);
		m_body = (LinearLayout) inflate.inflate(R.layout.network_unavailable_dialog, null);
		
		setContentView(m_body); 
		
		textView_title = (TextView)(TextView) m_body.findViewById(R.id.textView7);  
		textView_title.setText(m_strTitle);  
		  
		textView_message = (TextView)(TextView) m_body.findViewById(R.id.textView6);
		textView_message.setText( m_strMessage ); 
		
		
		textView_yes = (TextView)(TextView) m_body.findViewById(R.id.textView10);
		textView_yes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textView10)
		{
			dismiss(); 	
		}
	}

}
