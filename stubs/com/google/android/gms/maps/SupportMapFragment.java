/*
 * Stand-in for Google Play services' SupportMapFragment: a support-v4 Fragment whose view is a
 * plain, empty view (no map is rendered; a tap on it is a tap on the map) and whose GoogleMap
 * stand-in keeps what the app draws.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFB5D29E);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMap.tap();
			}
		});
		return view;
	}

	public GoogleMap getMap() {
		return mMap;
	}
}
