/*
 * Provides an image button that toggles a Facebook login. init stores the Activity, request code,
 * Facebook instance and permissions, and registers one shared listener with FBSessionEvents, so
 * init must run before any click. A click logs out when the session is valid and
 * FBUtility.m_bIsLoginOut is set; otherwise it sets that flag and starts authorize. Login results
 * and logout completion are broadcast through FBSessionEvents. The shared listener then saves the
 * session with FBSessionStore on auth success and clears it when logout finishes.
 */
package com.lannozo.android.gogosports.bfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FBLoginButton extends ImageButton 
{
    
    private Facebook mFb;
    private SessionListener mSessionListener = new SessionListener();
    private Activity mActivity;
    private int mActivityCode;
    private Handler mHandler;
    private String[] mPermissions;

    public FBLoginButton(Context context) 
    {
        super(context);
    }

    public FBLoginButton(Context context, AttributeSet attrs) 
    {
    	super(context, attrs);
    }

    public FBLoginButton(Context context, AttributeSet attrs, int defStyle) 
    {
    	super(context, attrs, defStyle);
    }
    
    public void init(Activity activity, int activityCode, Facebook fb) 
    {
       // Uses an empty permission array rather than null.
       init(activity, activityCode, fb, new String[0]);
    }

    public void init(Activity activity, int activityCode, Facebook fb, String[] permissions) 
    {
        mActivity = activity;
        mActivityCode = activityCode;
        mFb = fb;
        mPermissions = permissions;
        // Binds to the calling thread's Looper, so init should run on the UI thread; logout
        // completion is posted back through this handler.
        mHandler = new Handler();
        
        setBackgroundColor(Color.TRANSPARENT);
        
        drawableStateChanged();
  
        FBSessionEvents.addAuthListener(mSessionListener);
        FBSessionEvents.addLogoutListener(mSessionListener);
        setOnClickListener(new ButtonOnClickListener());
    }
    
    private final class ButtonOnClickListener implements View.OnClickListener 
    {
        public void onClick(View arg0) 
        {
            // A valid session alone does not log out; the flag, which only the login branch sets,
            // must also be true.
            if( mFb.isSessionValid() && FBUtility.m_bIsLoginOut )
            {
            	FBSessionEvents.onLogoutBegin();
                AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
                asyncRunner.logout(getContext(), new LogoutRequestListener());
            }
            else
            {
            	// Set before authorize, so the flag stays true even if the login then fails or is
            	// cancelled.
            	FBUtility.m_bIsLoginOut = true;
                mFb.authorize(mActivity, mPermissions, mActivityCode,
                        new LoginDialogListener());
            }			
        }
    }
    
    private final class LoginDialogListener implements Facebook.DialogListener 
    {
        public void onComplete(Bundle values) 
        {
            FBSessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) 
        {
            FBSessionEvents.onLoginError(error.getMessage());
        }
        
        public void onError(DialogError error) 
        {
            FBSessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() 
        {
            FBSessionEvents.onLoginError("Action Canceled");
            // Cancelling the login dialog also closes the hosting activity.
            mActivity.finish();
        }
    }
    
    private class SessionListener implements FBSessionEvents.AuthListener, FBSessionEvents.LogoutListener 
    {

        public void onAuthSucceed() 
        {
            // Stores the newly authorized session for this context.
            FBSessionStore.save(mFb, getContext());
        }

        public void onAuthFail(String error) 
        {
        }

        public void onLogoutBegin() 
        {
        }
        
        public void onLogoutFinish() 
        {
            FBSessionStore.clear(getContext());
        }
    }
    
    private class LogoutRequestListener extends FBBaseRequestListener 
    {
        public void onComplete(String response, final Object state) 
        {
            // AsyncFacebookRunner reports from a background thread, so the logout event is posted
            // to the handler created in init.
            mHandler.post(new Runnable() 
            {
                public void run() 
                {
                    FBSessionEvents.onLogoutFinish();
                }
            });
        }
    }
}
