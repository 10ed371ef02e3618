/*
 * Wraps one Android SharedPreferences file, opened in private mode by init, behind static getters
 * and setters for string, int and float values. All methods share the static m_SharedPreferences,
 * so init must run before any getter, and setters called before init do nothing. Calling init
 * again switches every later call to the newly named file.
 */
package com.lannozo.android.gogosports.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {

	private static MySharedPreferences instance = null;
	private static SharedPreferences m_SharedPreferences = null;

	
	public static final String ShKey_Test = "test";

	public static void init(Context applicationContext, String strFileName) {
		if (instance == null) {
			instance = new MySharedPreferences();
		}
		
		// Runs on every init call, not just the first, so the last file name passed wins.
		m_SharedPreferences = applicationContext.getSharedPreferences(strFileName, Context.MODE_PRIVATE);
	}
	

	public static MySharedPreferences getInstance() {
		return instance;
	}
	

	public static String getStringData(String sh_key, String defValue ) {		
		return m_SharedPreferences.getString(sh_key, defValue);
	}
	
	
	public static void setStringData(String sh_key, String value) {
		if (m_SharedPreferences != null) {
			SharedPreferences.Editor editor = m_SharedPreferences.edit();
			editor.putString(sh_key, value);
			// commit writes synchronously before returning, and its success flag is ignored.
			editor.commit();
		}
	}
	
	
	public static int getIntData(String sh_key, int defValue) {		
		return m_SharedPreferences.getInt(sh_key, defValue);
	}
	
	
	public static void setIntData(String sh_key, int value) {
		if (m_SharedPreferences != null) {
			SharedPreferences.Editor editor = m_SharedPreferences.edit();
			editor.putInt(sh_key, value);
			editor.commit();
		}
		
	}
	
	
	public static float getFloatData(String sh_key, float defValue) {		
		return m_SharedPreferences.getFloat(sh_key, defValue);
	}
	
	
	public static void setFloatData(String sh_key, float value) {	
		if (m_SharedPreferences != null) {
			SharedPreferences.Editor editor = m_SharedPreferences.edit();
			editor.putFloat(sh_key, value);
			editor.commit();
		}
		
	}
	
}
