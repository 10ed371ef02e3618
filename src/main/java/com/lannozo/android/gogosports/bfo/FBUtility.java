/*
 * Static fields holding the shared Facebook objects, the user's id and a logout flag. They stay
 * null, or false for the flag, until other code assigns them.
 */
package com.lannozo.android.gogosports.bfo;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

/** Holds the shared Facebook session objects and the signed-in user's id. */
public class FBUtility {
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static String userUID;
	public static boolean m_bIsLoginOut = false;
}
