/* Stand-in for Google Play services' AdRequest and its Builder. */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() { return new AdRequest(); }
	}
}
