/*
 * Static helpers: an email format check, an SDK level lookup that logs the value, first-line
 * truncation of a TextView with a trailing ellipsis, and setup of an analytics tracker tied to an
 * activity start.
 */
package com.lannozo.android.gogosports.util;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static boolean m_bTestLog = false;

    // [Regular Email]
    public static boolean isEmail(String pInput) {
    	if (pInput == null)
            return false;
         String regEx = "^[a-z0-9A-Z]+([_\\-\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"; //EMAIL
         Pattern p = Pattern.compile(regEx);
         Matcher m = p.matcher(pInput);
         return m.matches();
    }

    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {

        }
        Log.d("mHealth", "version : " + version);
        return version;
    }
    
    public static void addStrThreeDots(final TextView modifyTextView){
    	// Width is 0 before the first layout pass, so truncation waits until layout has measured
    	// the view.
    	if(modifyTextView.getWidth() == 0){
	    	ViewTreeObserver oto = modifyTextView.getViewTreeObserver();
	    	oto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					changeContentText(modifyTextView);
				}
			});
    	}else{
    		changeContentText(modifyTextView);
    	}        	
    }

    public static void changeContentText(TextView changeView){
    	Paint textViewPaint = changeView.getPaint();
    	String orignalstr = changeView.getText().toString();
    	float measureWidth = textViewPaint.measureText(orignalstr);
    	float textviewWidth = changeView.getWidth();
    	if(measureWidth > textviewWidth){
	    	int endIndex = changeView.getLayout().getLineEnd(0);
	    	// Keeps the first line's characters minus three and appends "..."; a first line ending
	    	// at index 20 yields characters 0 to 16 plus the dots.
	    	String modifyStr = orignalstr.substring(0,endIndex - 3) + "...";
	    	changeView.setText(modifyStr);
    	}
    }
    
    public static Tracker GAEasyTracker(Activity context){
		EasyTracker.getInstance().setContext(context);
		EasyTracker.getInstance().activityStart(context);
		Tracker tracker = EasyTracker.getTracker();
		tracker.setSampleRate(100);
		
		return tracker;
    }
        
}
