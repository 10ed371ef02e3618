/*
 * A static registry for Facebook login and logout events. Callers add and remove listeners, and
 * the four fire methods call each registered listener in the order it was added. The lists are
 * shared by the whole process and hold listeners until they are removed.
 */
package com.lannozo.android.gogosports.bfo;

import java.util.LinkedList;

/** Registered listeners hear of Facebook logins and logouts. */
public class FBSessionEvents {
	public interface AuthListener {
		void onAuthSucceed();
		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();
		void onLogoutFinish();
	}

	/**
	 * Duplicates are allowed: a listener added twice is called twice.
	 */
	private static final LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) { mAuthListeners.add(listener); }
	public static void addLogoutListener(LogoutListener listener) { mLogoutListeners.add(listener); }
	/**
	 * LinkedList.remove drops only the first occurrence, so a listener added twice has to be
	 * removed twice.
	 */
	public static void removeAuthListener(AuthListener listener) { mAuthListeners.remove(listener); }
	public static void removeLogoutListener(LogoutListener listener) { mLogoutListeners.remove(listener); }

	public static void onLoginSuccess() {
		// Each loop walks a copy, so a listener that removes itself, or adds another, inside its
		// callback does not break the iteration.
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : new LinkedList<LogoutListener>(mLogoutListeners)) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : new LinkedList<LogoutListener>(mLogoutListeners)) {
			listener.onLogoutFinish();
		}
	}
}
