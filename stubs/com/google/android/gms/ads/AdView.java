/* Stand-in for Google Play services' AdView: an ad service is not rebuilt; this view shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	/** No ad is ever loaded, so the banner takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdSize(AdSize size) { }
	public void setAdUnitId(String id) { }
	public void loadAd(AdRequest request) { }
}
