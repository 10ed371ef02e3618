/*
 * Runs a Facebook sign-in screen and hands the profile it gets back to WelcomeActivity and to
 * stored preferences. onCreate sets up the shared Facebook and AsyncFacebookRunner objects in
 * FBUtility, restores any saved session, registers auth and logout listeners, and taps the login
 * button at once. When authorization succeeds, or a valid session already exists, requestUserData
 * asks for the "me" profile, and UserRequestListener parses the reply into WelcomeActivity's
 * static fields. Results from the request reach the screen only through mMessageHandler, which
 * either returns RESULT_OK or just finishes.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.FBBaseRequestListener;
import com.lannozo.android.gogosports.bfo.FBLoginButton;
import com.lannozo.android.gogosports.bfo.FBSessionEvents;
import com.lannozo.android.gogosports.bfo.FBSessionStore;
import com.lannozo.android.gogosports.bfo.FBUtility;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginActivity extends Activity
{
    static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;	
	private static final String TAG = "mHealth FB Login";

	/**
	 * Static, so the button from the most recent onCreate can be reached without an activity
	 * reference; each creation of this screen replaces it.
	 */
	public static FBLoginButton mFBLoginButton;
	
	/**
	 * When true, a successful profile read still returns RESULT_OK, but the login mode is not
	 * switched and no preferences are written.
	 */
	public static boolean mShareLogin = false;
	
	private int m_nMode;
	private final int LOGIN = 1;
	private final int FACEBOOK_LOGIN = 2;
	
	private ProgressDialog m_LoadingDialog = null;
	private final int HANDLER_CLOSE_DIALOG = 0;
	private final int HANDLER_TOAST = 1;
	private final int HANDLER_TOAST_2 = 2;
	private final int HANDLER_LOGIN_OK = 3;
	private final int HANDLER_FACEBOOK_LOGIN_MHEALTH = 4;
	private final int HANDLER_FACEBOOK_FINISH = 5;
	
	private String m_strParameter = "";
	private String m_strToast = "";
	public  boolean m_bUseSDK = true;
	
	private boolean m_bGettingUserId = false;
	
	/**
	 * Passed to the login button in onCreate as the permissions it asks for.
	 */
	private String[] permissions = {"email", "user_birthday", "user_about_me", "read_friendlists", "publish_stream"};
	private final int FACEBOOK_GET_ID = 0;
	private final int FACEBOOK_RESULT_CODE = 1;
	private final FBSessionEvents.AuthListener mAuthListener = new FbAPIsAuthListener();
	private final FBSessionEvents.LogoutListener mLogoutListener = new FbAPIsLogoutListener();
	
	
	/**
	 * The profile callback posts message codes here instead of touching the activity directly, so
	 * finish and setResult run on the thread that created the activity. Only HANDLER_LOGIN_OK sets
	 * a result, so HANDLER_FACEBOOK_FINISH leaves the caller with the default cancelled result.
	 */
	Handler mMessageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
            if(msg.what == HANDLER_CLOSE_DIALOG)
            {            
            	m_LoadingDialog.dismiss();   
            }
            else if(msg.what == HANDLER_TOAST)
            {
            	Toast.makeText(FacebookLoginActivity.this, m_strToast, Toast.LENGTH_LONG).show();
            }
            else if(msg.what == HANDLER_TOAST_2)
            {
            	Toast.makeText(FacebookLoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
            }
            else if(msg.what == HANDLER_LOGIN_OK)
            {	
				Intent intent = new Intent();
            	setResult(RESULT_OK, intent);
            	finish();
            }
            else if(msg.what == HANDLER_FACEBOOK_FINISH)
            {	
            	finish();
            }		
		}
	};
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        m_nMode = LOGIN;
        
        setContentView(R.layout.facebook_login);

        // These objects live in static FBUtility fields, so each creation of this screen replaces
        // what other code reads from them.
        FBUtility.mFacebook = new Facebook(getString(R.string.applicationId));
        FBUtility.mAsyncRunner = new AsyncFacebookRunner(FBUtility.mFacebook);
                
        mFBLoginButton = (FBLoginButton)findViewById(R.id.login);
        
        // The restore runs before the isSessionValid check below, so that check sees whatever the
        // restore puts into the Facebook object.
        FBSessionStore.restore(FBUtility.mFacebook, this);
		FBSessionEvents.addAuthListener(mAuthListener);
		FBSessionEvents.addLogoutListener(mLogoutListener);
        
        mFBLoginButton.init(this, AUTHORIZE_ACTIVITY_RESULT_CODE, FBUtility.mFacebook, permissions);
              
        if(FBUtility.mFacebook.isSessionValid())
        {
        	requestUserData();
        }	
        
        // Simulates a tap on the login button, so its click handler runs as soon as the screen
        // opens, whether or not a session was already valid.
        mFBLoginButton.performClick();
    }

	public void requestUserData()
	{
		Bundle params = new Bundle();
		params.putString("fields", "name, picture, email, birthday, gender");
		FBUtility.mAsyncRunner.request("me", params, new UserRequestListener());
	}	
	
    @Override
    protected void onDestroy()
    {
    	// FBSessionEvents is reached statically, and the listeners are inner classes that hold
    	// this activity, so they are removed here to keep later events from calling into a
    	// destroyed screen.
    	FBSessionEvents.removeAuthListener(mAuthListener);
    	FBSessionEvents.removeLogoutListener(mLogoutListener);
    	super.onDestroy();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {   
        switch (requestCode) 
        {
	        case AUTHORIZE_ACTIVITY_RESULT_CODE:
	        {
	            // Only results for the authorize request code are passed to the Facebook object;
	            // any other request code is ignored.
	            FBUtility.mFacebook.authorizeCallback(requestCode, resultCode, data);
	            break;
	        }
		}
    }
    
    public class FbAPIsAuthListener implements FBSessionEvents.AuthListener 
	{
		@Override
		public void onAuthFail(String error) 
		{
			
		}

		@Override
		public void onAuthSucceed() 
		{
			// A successful authorization leads straight to the profile request, whose reply
			// UserRequestListener handles.
			requestUserData();
		}
	}
    
	public class FbAPIsLogoutListener implements FBSessionEvents.LogoutListener 
	{
		@Override
		public void onLogoutBegin() 
		{

		}

		@Override
		public void onLogoutFinish() 
		{

		}
	}
    
    public class UserRequestListener extends FBBaseRequestListener
    {
		@Override
		public void onComplete(final String response, final Object state) 
		{
			JSONObject jsonObject;
			try 
			{
				jsonObject = new JSONObject(response);
				
				// The URL is not kept, but a reply with no picture.data.url throws JSONException
				// here, and the catch below closes the screen.
				jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
				
				// A missing or null field leaves the earlier WelcomeActivity value in place, so a
				// reply without an email keeps whatever email a previous login stored there.
				if(jsonObject.isNull("name") != true) 
				{
					WelcomeActivity.m_strFacebookName = jsonObject.getString("name");
				}
				if(jsonObject.isNull("email") != true) 
				{
					WelcomeActivity.m_strFacebookEmail = jsonObject.getString("email");
				}
				if(jsonObject.isNull("birthday") != true) 
				{
					WelcomeActivity.m_strFacebookBirthday = jsonObject.getString("birthday");
				}
				if(jsonObject.isNull("gender") != true) 
				{
					WelcomeActivity.m_strFacebookGender = jsonObject.getString("gender");
				}   	    
			
				// A reply without "id" throws here and ends in the catch below, which closes the
				// activity without a result.
				FBUtility.userUID = jsonObject.getString("id");
				
				WelcomeActivity.m_strOauthToken = FBUtility.mFacebook.getAccessToken();
				
				boolean bOk = true;
				
				// An empty id also counts as failure: for "id": "" the length is 0, which is below
				// 0x01, so bOk becomes false and the screen finishes without a result.
				if(FBUtility.userUID == null)
				{
					bOk = false;
				}
				else if(FBUtility.userUID.length() < 0x01)
				{
					bOk = false;
				}
				
				if(bOk == false)
				{					
					mMessageHandler.sendEmptyMessage(HANDLER_FACEBOOK_FINISH);
				}
				else
				{	
					if(mShareLogin == false)
					{
						WelcomeActivity.m_nLoginMode = WelcomeActivity.LOGIN_FACEBOOK;
						
						// Each value is committed through its own editor, so all four keys are in
						// the EMAIL_PREF file once this block completes.
						SharedPreferences settings = getSharedPreferences("EMAIL_PREF", MODE_PRIVATE);
						settings.edit().putString("Facebook email", WelcomeActivity.m_strFacebookEmail).commit();
						settings.edit().putString("Oauth token", WelcomeActivity.m_strOauthToken).commit();
						settings.edit().putString("User id", FBUtility.userUID).commit();
						settings.edit().putInt("Login mode", WelcomeActivity.m_nLoginMode).commit();
					}
					
					mMessageHandler.sendEmptyMessage(HANDLER_LOGIN_OK);					
				}				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				mMessageHandler.sendEmptyMessage(HANDLER_FACEBOOK_FINISH);
			}
		}
    }
}
