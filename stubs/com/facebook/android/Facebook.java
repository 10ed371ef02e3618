/*
 * Stand-in for the old Facebook Android SDK's Facebook class, which no registry here serves. A
 * sign-in service is not rebuilt: authorize() signs in at once with a fresh access token when the
 * run or test names a test user (system property gogosports.facebook.user, the JSON that the
 * Graph "me" request answers), and fails when it names none.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	public static final String USER_PROPERTY = "gogosports.facebook.user";

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		if (System.getProperty(USER_PROPERTY) == null) {
			listener.onError(new DialogError("no Facebook test user for app " + mAppId));
			return;
		}
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	/**
	 * Empty here; in the old SDK this completes a single sign-on begun by authorize and calls its
	 * listener.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) { }

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/** Answers a Graph path for the signed-in user: only "me" is known. */
	String request(String graphPath) {
		if (!isSessionValid()) {
			throw new FacebookError("not signed in");
		}
		// Any other path throws here; the old SDK requests any path and returns the server's JSON.
		if (!"me".equals(graphPath)) {
			throw new FacebookError("unknown path " + graphPath);
		}
		return System.getProperty(USER_PROPERTY);
	}

	void logout() {
		mAccessToken = null;
		mAccessExpires = 0;
	}

	public String getAccessToken() { return mAccessToken; }
	public void setAccessToken(String token) { mAccessToken = token; }
	public long getAccessExpires() { return mAccessExpires; }
	public void setAccessExpires(long time) { mAccessExpires = time; }
}
