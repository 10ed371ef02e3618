/*
 * A base Facebook request listener that writes each of the four failure kinds to the error log
 * under the "Facebook" tag and ignores the state object. Subclasses only add the success callback.
 */
package com.lannozo.android.gogosports.bfo;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/** A request listener whose subclasses handle the answer; the failures are logged here. */
public abstract class FBBaseRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onFacebookError(FacebookError e, final Object state) {
		// Nothing else happens on failure: the caller gets no callback, so a failed request just
		// ends here.
		Log.e("Facebook", e.getMessage());
	}

	public void onFileNotFoundException(FileNotFoundException e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}

	public void onIOException(IOException e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}

	public void onMalformedURLException(MalformedURLException e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}
}
