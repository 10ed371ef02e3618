/*
 * Layout holding a map fragment that records whether the user has dragged the map. The constructor
 * reads the GoogleMap from the fragment with id map through SportMapActivity's fragment manager,
 * so that activity instance must exist with the fragment added before this view is inflated. Touch
 * dispatch sets the drag flag, and callers read it and reset it.
 */
package com.lannozo.android.gogosports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.activity.SportMapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class MyGoogleMap extends LinearLayout{
	
	private boolean m_bUserMoveMap = false;
	private GoogleMap mMapView = null;
	private Context mContext = null;

	public MyGoogleMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	
		String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        View view = li.inflate(R.layout.google_map, this);        
        findView(view);
        
	}
	
	private void findView(View view) {
		SupportMapFragment fm = (SupportMapFragment) SportMapActivity.getInstance().getMyFragmentManager().findFragmentById(R.id.map);
		mMapView = fm.getMap();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_MOVE changes state, and the flag stays true until setUserMoveMap(false) is
		// called. Every event still goes to super, so the map keeps handling gestures.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			m_bUserMoveMap = true;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	public GoogleMap getMapView() {
		return mMapView;
	}
	
	public void setUserMoveMap(boolean bUserMoveMap) {
		m_bUserMoveMap = bUserMoveMap;
	}
	
	public boolean isUserMoveMap() {
		return m_bUserMoveMap;
	}

}
