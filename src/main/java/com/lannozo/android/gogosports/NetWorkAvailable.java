/*
 * A static check asks ConnectivityManager for the active network and reports whether it is
 * available. No active network yields false. The class extends Activity but defines only this
 * static method.
 */
package com.lannozo.android.gogosports;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkAvailable extends Activity {

	 public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networInfo = conManager.getActiveNetworkInfo();

        if (networInfo != null) {
            return networInfo.isAvailable();
       }
        
        return false;
    }
}
