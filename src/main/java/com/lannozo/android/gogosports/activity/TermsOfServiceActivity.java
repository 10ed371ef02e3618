/*
 * Shows the terms of service as HTML in a WebView and lets the user agree or go back. The HTML
 * comes from a raw resource chosen by the device language. Agreeing finishes with RESULT_OK and an
 * empty Intent. The back button and the hardware Back key finish without setting a result. The
 * screen slides in from the bottom when created and slides back down when paused.
 */
package com.lannozo.android.gogosports.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class TermsOfServiceActivity extends SoundActivity 
{
	private WebView m_webview_Service;
	private ImageButton m_imagebtnBack;
	private Button m_btnAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_service);
		
		// The entering screen slides up from the bottom while the screen underneath holds still.
		overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.hold);
		
		findView();
		setListener();
	}
	@Override
	protected void onPause()
	{
		// Set before super.onPause and run on every pause, not only on finish, so the screen
		// slides down whenever it leaves.
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_bottom);
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	private void findView( )
	{
		TextView tvTitle = (TextView)findViewById(R.id.textView_title);
		tvTitle.setText(getString(R.string.tv_terms_of_service));
		
		m_imagebtnBack=(ImageButton)this.findViewById(R.id.imageButton_back);
		m_btnAgree=(Button)this.findViewById(R.id.button_agree);
		m_webview_Service = (WebView)findViewById(R.id.webview_service);
		
		
		WebSettings settings = m_webview_Service.getSettings();
		settings.setTextSize(WebSettings.TextSize.SMALLER);
		settings.setBuiltInZoomControls(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		InputStream in_s = null;
		String agreement = "";
		try
		{
			Resources res = getResources();
			// Only the language code is compared, so every Chinese variant such as zh-TW or zh-CN
			// gets the Chinese text, and any other language gets the English one.
			boolean isChinese = (Locale.getDefault().getLanguage().equals("zh"));
			if( isChinese )
			{
				in_s = res.openRawResource( R.raw.agreement);
			}
			else
			{
				in_s = res.openRawResource( R.raw.en_agreement);
			}
			
			// The buffer is sized by available() and filled with a single read, and new String
			// then decodes it with the platform default charset.
			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			
			agreement = new String(b);
			m_webview_Service.loadDataWithBaseURL(null, agreement, "text/html", "utf-8", null);  
		}
		catch(Exception e)
		{

			// Any failure, including a missing resource, shows this fixed message so the page is
			// not left blank.
			String showErrorMsg = "<b>Error: can't show terms of service.</b>";
			m_webview_Service.loadDataWithBaseURL(null, showErrorMsg, "text/html", "utf-8", null);  
		}
		finally
		{
			// Errors while closing are swallowed so they can't replace the result of the try
			// block.
			try { if (in_s != null) in_s.close(); } catch (IOException e) { }
		}
	}

	private void setListener()
	{
		m_imagebtnBack.setOnClickListener(this.onBack);
		m_btnAgree.setOnClickListener(this.onClickAgree);		
	}
	
	private View.OnClickListener onBack = new View.OnClickListener() 
    {
	  	public void onClick(View arg0) 
	  	{
	  		finish();

	  	}
	};
	
	private View.OnClickListener onClickAgree = new View.OnClickListener() 
    {
	  	public void onClick(View arg0) 
	  	{
	  		Intent intent=new Intent();
	  		// This is the only place a result is set, so leaving by any other path returns the
	  		// default canceled result to the caller.
	  		setResult( RESULT_OK, intent );
	  		finish();
	  	}
	};
	
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean bDispatch = true;
		// Back on key-down goes through the on-screen back button so both paths finish the same
		// way, and super is skipped so the default Back handling doesn't also run.
		if( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK )
		{
			m_imagebtnBack.performClick();
			bDispatch = false;
		}
		else
		{
			bDispatch = super.dispatchKeyEvent(event);
		}
		
		return bDispatch;
	}

}
