/*
 * Shows a live sports map: it draws a selected challenge route and the growing track of the
 * current workout, keeps a marker and an accuracy circle at the current position, and shows two
 * configurable info boxes. Track data, the current position and its accuracy are read from static
 * and instance fields of MySportActivity, and the instance published through getInstance lets
 * updateMap, updateInfoBox and realTimeInfoBox be called from outside. The track is drawn
 * incrementally: polylineMap appends only the points added since its last call, and mapClear
 * resets that index together with the marker and circle state so everything is rebuilt on the next
 * draw. Info box choices are stored in shared preferences and picked from a list activity started
 * for a result.
 */
package com.lannozo.android.gogosports.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lannozo.android.gogosports.InfoBoxView;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.util.Utils;
import com.lannozo.android.gogosports.view.MyGoogleMap;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedList;
import java.util.List;

public class SportMapActivity extends FragmentActivity implements View.OnClickListener,
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Request code passed to startResolutionForResult; onActivityResult checks for it first so a
	 * resolution result is never read as an info box choice.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	private Tracker m_Tracker;
	private boolean m_bDrawTrackLine = false;
	
	/**
	 * Icons handed to the list activity as the "icon" extra next to the info_box_title string
	 * array, so their order has to line up with that array.
	 */
	private int[] mIcon =
	{
		R.drawable.total_time,
		R.drawable.distance,
		R.drawable.avg_speed,
		R.drawable.avg_speed,
		R.drawable.calorie,
		R.drawable.avg_pace,
		R.drawable.avg_pace,
		R.drawable.step_count,
		R.drawable.target
	};
	/**
	 * Set the first time MySportActivity offers a non-empty route list while this is still null,
	 * and not replaced here afterwards.
	 */
	private LinkedList <TrackPointsWrapper> m_SelectRouteTrackList = null;
	/**
	 * Request codes for the two info boxes; setPreferences also uses them to choose which
	 * preference key to write.
	 */
	private final int INFOBOX_1 = 100;
	private final int INFOBOX_2 = 101;
	private final int TAB_SPORT_START = 0;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no map screen
	 * exists.
	 */
	public static SportMapActivity m_instance = null; 
	public GoogleMap mMapView = null;
	/**
	 * Zoom used for the initial camera; onClick rereads it from the camera before each zoom step.
	 */
	private int m_nZoom = 17;
	private boolean m_bFirstCameraChange;	
	private boolean m_bFirstUpdateMap;	
	private boolean m_bMapMode;	
	private Marker m_markerStart = null;
	private Marker m_markerEnd = null;
	private MyGoogleMap mMyGoogleMap;
	
	private LinearLayout m_uiLinearLayout;
	private ImageButton m_imageBtnMyLocation;
	private ImageButton m_imageBtnZoomOut;
	private ImageButton m_imageBtnZoomIn;
	private ImageButton m_imageBtnSwitchMap;
	private InfoBoxView m_infoBoxView1;
	private InfoBoxView m_infoBoxView2;
	
	private LocationClient mLocationClient;
	
	/**
	 * Center and radius last drawn by createCirclePolygon, kept so an unchanged circle is not
	 * redrawn; null and -1 mean nothing has been drawn yet.
	 */
	private LatLng m_centerLatLng;
	private double m_dRadius =-1;
	
	public static SportMapActivity getInstance()
	{
		return m_instance;
	}
	private FragmentManager manager;
	/**
	 * Order matters: findView must run before Initial, OnTouchListener and myLoaction, because
	 * they use mMapView and the info box views that findView looks up. The location client is
	 * created here; in this class it is connected from onActivityResult after a resolved failure.
	 * The volume keys are bound to the music stream.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mLocationClient = new LocationClient(this, this, this);
		m_instance = this;
		manager = getSupportFragmentManager();
		setContentView(R.layout.sport_map);
		m_Tracker = Utils.GAEasyTracker(this);
		findView();
		Initial();
		m_bFirstCameraChange = true;
		m_bFirstUpdateMap = true;
		OnTouchListener();
		myLoaction();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Drops the map reference and the static instance so getInstance reports no live map after the
	 * screen is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		clearData();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		mLocationClient.disconnect();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Places or moves the position marker when Play Services reports it is available; since
	 * Initial already created the marker, a later start only moves it and redraws the circle.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if(isGooglePlayServicesAvailable())
			createMyLoctionOverlay();
	}
	
	/**
	 * A successful result from the info box list carries the chosen row in "id" (-1 if missing);
	 * the request code tells which box to change, and the choice is saved so getPreferences
	 * restores it later. A successful connection-failure resolution instead reconnects the
	 * location client, and other results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && CONNECTION_FAILURE_RESOLUTION_REQUEST != requestCode)
		{
			int nId = data.getIntExtra("id", -1);
			if (INFOBOX_1 == requestCode)
			{
				setInfoBoxView(m_infoBoxView1, nId);

				setPreferences(INFOBOX_1, nId);
			}
			else if (INFOBOX_2 == requestCode)
			{
				setInfoBoxView(m_infoBoxView2, nId);

				setPreferences(INFOBOX_2, nId);
			}
		}
		else 
		{
			switch (requestCode) {
                case CONNECTION_FAILURE_RESOLUTION_REQUEST :
                	switch (resultCode) {
                		case RESULT_OK :
                			mLocationClient.connect();
                		break;
                		default :
                		break;
                	}
                default: 
            	break;
             }
		}
	}
	
	
	
	/**
	 * Returns true only for ConnectionResult.SUCCESS; any other status returns false without
	 * showing any dialog.
	 */
	private boolean isGooglePlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == resultCode) {
            Log.d("Location Updates", "Google Play services is available.");
            return true;
        } else {
        	return false;
        }
	}

	
	/**
	 * Looks up the map wrapper and the controls and routes all their clicks to onClick, which
	 * tells them apart by view id.
	 */
	private void findView()
	{
		mMyGoogleMap = (MyGoogleMap) this.findViewById(R.id.myGoogleMap1);
		mMapView = mMyGoogleMap.getMapView();

		m_uiLinearLayout = (LinearLayout) this.findViewById(R.id.layout_ui_2);
		m_imageBtnMyLocation = (ImageButton) this
				.findViewById(R.id.imageButton_my_location);
		m_imageBtnZoomIn = (ImageButton) this
				.findViewById(R.id.imageButton_map_big);
		m_imageBtnZoomOut = (ImageButton) this
				.findViewById(R.id.imageButton_map_small);
		m_imageBtnSwitchMap = (ImageButton) this
				.findViewById(R.id.imageButton_switch_map);
		m_infoBoxView1 = (InfoBoxView) this.findViewById(R.id.info_box_1);
		m_infoBoxView2 = (InfoBoxView) this.findViewById(R.id.info_box_2);

		m_imageBtnMyLocation.setOnClickListener(this);
		m_imageBtnZoomOut.setOnClickListener(this);
		m_imageBtnZoomIn.setOnClickListener(this);
		m_infoBoxView1.setOnClickListener(this);
		m_infoBoxView2.setOnClickListener(this);
		m_imageBtnSwitchMap.setOnClickListener(this);

	}
	
	/**
	 * Does nothing if the wrapper returned no map; otherwise zooms to m_nZoom without animation,
	 * loads the saved info box ids, draws the challenge route and then today's track.
	 * showChallengeData clears the map first, so it has to run before showData or the track would
	 * be erased.
	 */
	private void Initial(){
		
		
		if (mMapView != null)
		{
			mMyGoogleMap.setUserMoveMap(false);
			mMapView.getUiSettings().setZoomControlsEnabled(false);

			setMoveCamera( CameraUpdateFactory.zoomTo(m_nZoom) );
			
			mMapView.getUiSettings().setCompassEnabled(false); 			
			m_bMapMode = false;
			mMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			getPreferences();
			showChallengeData();
			showData();
			
			m_infoBoxView1.setTitleWhiteColor();
			m_infoBoxView2.setTitleWhiteColor();
		}
		
		
	}
	
	/**
	 * Clears the whole map, including today's track and the position marker, then draws the route
	 * with a start pin on the first point and an end pin on the last, and jumps the camera to the
	 * first point. Example: a three-point route gets a start pin at index 0, an end pin at index 2
	 * and a line through all three; a one-point route gets only the start pin and no line.
	 */
	public void showChallengeData(){
		mapClear();
		if(MySportActivity.getInstance()==null||MySportActivity.getInstance().m_SelectRouteTrackList == null)
			return;
		
		if (MySportActivity.getInstance().m_SelectRouteTrackList.size() > 0 && m_SelectRouteTrackList == null){
			m_SelectRouteTrackList = MySportActivity.getInstance().m_SelectRouteTrackList;
		}
	
		if (m_SelectRouteTrackList == null)
			return;
	
		final PolylineOptions polylineOption = new PolylineOptions();
		LatLng latLng;
		TrackPointsWrapper track;
		String strColorRGB = "#FF0000";
		for (int nListSize = 0; nListSize < m_SelectRouteTrackList.size(); nListSize ++){
			track = m_SelectRouteTrackList.get(nListSize);
			latLng = new LatLng(track.lat, track.lng);
			if (nListSize == 0) {
				setMoveCamera(CameraUpdateFactory.newLatLng(latLng));
				m_markerStart = mMapView.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_pin)));
			} else if(nListSize ==  m_SelectRouteTrackList.size()-1){
				m_markerEnd  = mMapView.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_pin)));
			}
				
			polylineOption.add(latLng).width(12).color(Color.parseColor(strColorRGB)).geodesic(true);
		}
		
		if (m_SelectRouteTrackList.size() > 1) 
			m_selRoutePolyline = mMapView.addPolyline(polylineOption);
		
	}
	
	private Polyline m_selRoutePolyline = null;
	private Marker m_selRouteStartMarker = null;
	private Marker m_selRouteEndMarker = null;
	/**
	 * Removes the route overlays and the start and end pins placed by showChallengeData, nulling
	 * each reference so a second call does nothing.
	 */
	public void clearSelRoute(){
		
		if (m_selRoutePolyline != null) {
			m_selRoutePolyline.remove();
			m_selRoutePolyline = null;
		}
		
		if (m_selRouteStartMarker != null) {
			m_selRouteStartMarker.remove();
			m_selRouteStartMarker = null;
		}
		
		if (m_selRouteEndMarker!= null) {
			m_selRouteEndMarker.remove();
			m_selRouteEndMarker = null;
		}
		
		if (m_markerStart != null){
			m_markerStart.remove();
			m_markerStart = null;
		}
		
		if (m_markerEnd != null){
			m_markerEnd.remove();
			m_markerEnd = null;
		}
	}
	
	private void showData() {
		polylineMap();
		
		createMyLoctionOverlay();
	}

	private void clearData() {
	
		mMapView = null;
			
		m_instance = null;
	}
	
	/**
	 * With bClear true only the map is wiped; otherwise the first such call also resets the zoom,
	 * then new track points are appended and the position overlay refreshed. Both info boxes are
	 * updated in every case, even when there is no map or no MySportActivity.
	 */
	public void updateMap(boolean bClear) {
		if (mMapView != null){
			if (MySportActivity.getInstance() != null){
				if (bClear == true)
				{
					mapClear();
				}
				else{
					if (m_bFirstUpdateMap == true){
						m_bFirstUpdateMap = false;
						setMoveCamera( CameraUpdateFactory.zoomTo(m_nZoom) );
					}
					
					polylineMap();
					
					createMyLoctionOverlay();
					
					
				}
			}
		}
		updateInfoBox();	
	}

	public void updateInfoBox() {
		if (m_infoBoxView1 != null && m_infoBoxView2!= null)
		{
			m_infoBoxView1.update();
			m_infoBoxView2.update();
		}
	}
	/**
	 * Number of track points already drawn into m_polyline; -1 means no line exists yet and the
	 * next polylineMap call creates one.
	 */
	private int m_nPointIndex = -1;
	// Appends the track points added since the last call to the current route line.
	private void  polylineMap() {
			
		// Reads today's track list from the running MySportActivity; a null list leaves the
		// drawing untouched. On the first call after creation or mapClear a new empty line is
		// added and the bounds are reset to zero.
		int nListSize = 0;
		TrackPointsWrapper track = null;
		LinkedList<TrackPointsWrapper> reedTrackList = MySportActivity.getInstance().m_TodayTrackList;
		if (reedTrackList == null)
			return;
		nListSize = reedTrackList.size();
		if (m_nPointIndex < 0) {
			final PolylineOptions polylineOptions = new PolylineOptions();
			m_dMinLng = 0;
			m_dMaxLng = 0;
			m_dMinLat = 0;
			m_dMaxLat = 0;
			m_nPointIndex = 0;
			m_polyline = mMapView.addPolyline(polylineOptions);
			m_polyline.setWidth(12);
			m_polyline.setColor(Color.parseColor("#32B4E5"));
			m_polyline.setGeodesic(true);
		}

		// New points are appended to the list read here and written back with setPoints after the
		// loop.
		final List<LatLng> nPoint = m_polyline.getPoints();
		LatLng latLng;
		// Example: with 5 points in the list and m_nPointIndex 3, only points 3 and 4 are appended
		// and the index becomes 5.
		for (int nSize = m_nPointIndex; nSize < reedTrackList.size(); nSize ++) {
			
			track = reedTrackList.get(nSize);
			
			latLng = new LatLng( track.lat , track.lng);
			// The bounds widen only once all four limits are non-zero, which happens after index 0
			// seeds them with the first point.
			if (m_dMaxLat != 0 && m_dMinLat != 0 && m_dMaxLng != 0 && m_dMinLng != 0){
				if (m_dMaxLat < track.lat)
					m_dMaxLat = track.lat;
				if (m_dMinLat > track.lat)
					m_dMinLat = track.lat;
				if (m_dMaxLng < track.lng)
					m_dMaxLng = track.lng;
				if (m_dMinLng > track.lng)
					m_dMinLng = track.lng;
			}
			// The first track point seeds the bounds, moves the camera to itself and gets the
			// start pin.
			if (nSize == 0 ) {
				m_dMaxLat = m_dMinLat = track.lat;
				m_dMaxLng = m_dMinLng = track.lng;
				setMoveCamera(CameraUpdateFactory.newLatLng(latLng));
				mMapView.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_pin)));
			}
			nPoint.add(latLng);
			
			
		}
		m_nPointIndex = nListSize;
		if (reedTrackList.size() > 0) {
			
			m_polyline.setPoints(nPoint);
			// Midpoint of the bounds, used by the my-location button. Example: latitudes 25.00 to
			// 25.04 give 25.02; both formulas yield the midpoint.
			m_dLatCenterPoint = m_dMinLat + (m_dMaxLat - m_dMinLat) / 2;
			m_dLngCenterPoint = m_dMaxLng - (m_dMaxLng - m_dMinLng) / 2;
		}
		else {
			// A zero center tells onClick there is no track to center on.
			m_dLngCenterPoint = 0;
			m_dLatCenterPoint = 0;
		}

	}
	
	/**
	 * Animates to the current position stored in MySportActivity at zoom 17, unless the map is
	 * gone or the wrapper reports that the user has moved the map, so the user's own panning is
	 * not overridden.
	 */
	public void myLoaction() {
		if (mMapView == null || mMyGoogleMap.isUserMoveMap())
			return;

		LatLng latLng = new LatLng(MySportActivity.m_dCurrentLatitude, MySportActivity.m_dCurrentLongitude);
		
		CameraPosition position = new CameraPosition.Builder()
		    .target(latLng)      
		    .zoom(17)
		    .build();
		
		CameraUpdate cu = CameraUpdateFactory.newCameraPosition(position); 
		mMapView.animateCamera(cu);
	}

	/**
	 * The marker is created once, centered on its icon by the 0.5 anchors, and later calls only
	 * move it; mapClear resets the flag because clearing the map removes the marker. The circle is
	 * redrawn with the current accuracy as its radius.
	 */
	private void createMyLoctionOverlay(){
		if (!m_createMyLoction){
			m_createMyLoction = true;
			LatLng latLng = new LatLng(MySportActivity.m_dCurrentLatitude, MySportActivity.m_dCurrentLongitude);
			m_MyLoction = mMapView.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_indicator_current_position)));
			createCirclePolygon(latLng, MySportActivity.m_fCurrentAccuracy);
		}
		else{
			LatLng latLng = new LatLng(MySportActivity.m_dCurrentLatitude, MySportActivity.m_dCurrentLongitude);
			m_MyLoction.setPosition(latLng);
			createCirclePolygon(latLng, MySportActivity.m_fCurrentAccuracy);
		}	
	}
	
	private Marker m_MyLoction;
	
	private Polygon m_drawCircle = null;
	
	// Draws the accuracy circle as a polygon of points around the center.
	private void createCirclePolygon(LatLng center, double r) {
		
		// Same center and radius means nothing to redraw; a new center also recenters the camera
		// through myLoaction, which itself does nothing once the user has moved the map.
		if(m_centerLatLng != null){
			if(m_dRadius == r && center.latitude == m_centerLatLng.latitude && center.longitude == m_centerLatLng.longitude){
				return;
			}
			if(center.latitude != m_centerLatLng.latitude || center.longitude != m_centerLatLng.longitude){
				myLoaction();
			}
		}
		
		m_centerLatLng = center;
		m_dRadius = r;
		// The polygon is created once with a single point and reshaped below; mapClear nulls it so
		// it is recreated after the map is cleared.
		if(m_drawCircle == null){
			PolygonOptions options = new PolygonOptions();
			options.add(new LatLng(center.latitude, center.longitude));
			m_drawCircle = mMapView.addPolygon(options.strokeWidth(1).strokeColor(Color.BLUE).fillColor(Color.parseColor("#200000FF")));
		}
		
		List<LatLng> list = m_drawCircle.getPoints();
		list.clear();
		
		
		// Earth radius in metres, so r is taken as metres.
		double  EARTH_RADIUS = 6378100;
		
		
		
		double lat1 = center.latitude*Math.PI/180;
		double lng1 = center.longitude*Math.PI/180;
		// Steps 0.05 radians from 0 to 2π, about 126 points. Each point is offset by r over the
		// earth radius in radians, and the longitude offset is divided by the cosine of the
		// latitude because meridians converge. Example: r 10 at latitude 60 degrees gives about
		// 0.00009 degrees of latitude and about 0.00018 of longitude.
		for (double  i = 0; i <= Math.PI*2 ; i += 0.05){
			double lat2 = lat1 + r/EARTH_RADIUS*Math.sin(i);
			double lng2 = lng1 + (r/EARTH_RADIUS*Math.cos(i))/Math.cos(lat1);
			LatLng latLng = new LatLng(180*lat2/Math.PI, 180*lng2/Math.PI);
			list.add(latLng);
		}
		m_drawCircle.setPoints(list);
	}
	
	public void OnTouchListener(){
	

		mMapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {

			}

			});
	
	}

	/**
	 * Detaches the map's click, long-click and camera-change listeners; mMapView must still be
	 * set, so this has to run before onDestroy clears it.
	 */
	public void OnTouchListenerClose() {
		mMapView.setOnMapClickListener( null );
		mMapView.setOnMapLongClickListener( null );

		mMapView.setOnCameraChangeListener(null);

	}
	
	
	/**
	 * Bounds of today's track, kept across polylineMap calls and reset to zero when a new line is
	 * started.
	 */
	private double m_dMinLng;
	private double m_dMaxLng;
	private double m_dMinLat;
	private double m_dMaxLat;
	/**
	 * Center of those bounds; zero in both means there is nothing to center on.
	 */
	private double m_dLatCenterPoint =0;
	private double m_dLngCenterPoint  = 0; 
	private Polyline m_polyline = null;

	/**
	 * While MySportActivity's menu is out, any click only runs its Animation and is otherwise
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (MySportActivity.getInstance() != null
				&& MySportActivity.getInstance().m_bMenuOut== true) {
			MySportActivity.getInstance().Animation();
			return;
		}
		
		// Both info boxes open the same list; the request code records which box asked so
		// onActivityResult updates that one.
		if (v.getId() == m_infoBoxView1.getId() || v.getId() == m_infoBoxView2.getId())
		{
			m_Tracker.sendEvent("地圖資訊" , "上方兩格資訊欄位","" , 0L);	
			Intent intent = new Intent(this, SportListViewActivity.class);
			Resources res = getResources();
			
			intent.putExtra("title", getString(R.string.tv_show_info));
			intent.putExtra("content", res.getStringArray(R.array.info_box_title));
			
			intent.putExtra("icon", mIcon);
			if (v.getId() == m_infoBoxView1.getId())
				startActivityForResult(intent, INFOBOX_1);
			else if (v.getId() == m_infoBoxView2.getId())
				startActivityForResult(intent, INFOBOX_2);
		}
		else if (v.getId() == m_imageBtnZoomIn.getId()) {
			
			// The camera zoom is truncated before stepping: 16.7 becomes 16 and the map moves to
			// 17. Returns without zooming when the truncated level is above the map's maximum.
			m_nZoom = (int) mMapView.getCameraPosition().zoom;
			if (m_nZoom > mMapView.getMaxZoomLevel())
				return;
		    m_nZoom++;
		    setMoveCamera( CameraUpdateFactory.zoomTo( m_nZoom  ) );
			
			
		} else if (v.getId() == m_imageBtnZoomOut.getId()) {
			// Same truncation going down: 16.7 becomes 16 and the map moves to 15.
			m_nZoom = (int) mMapView.getCameraPosition().zoom;
			if (m_nZoom < mMapView.getMinZoomLevel())
				return;
		    m_nZoom--;
		    setMoveCamera( CameraUpdateFactory.zoomTo( m_nZoom  ) );
			
		
			
			
		} else if (v.getId() == m_imageBtnSwitchMap.getId()) {
			// Toggles between normal and hybrid map types; m_bMapMode true means hybrid.
			m_Tracker.sendEvent("地圖資訊" , "切換衛星","" , 0L);	
			m_bMapMode = !m_bMapMode;
			
			System.gc();
			if(m_bMapMode == false){
				mMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			else {
				mMapView.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
			
			
		
		} else if (v.getId() == m_imageBtnMyLocation.getId()) {
			// Clears the user-moved flag so automatic recentering resumes, calls getFirstPoint on
			// MySportActivity when no latitude is known, then moves the camera in steps: to the
			// track center, to the current position if the track is empty, and finally to fit the
			// whole line with 50 pixel padding when it has at least two points. The last move
			// wins, so with a track the fit replaces the centering.
			m_Tracker.sendEvent("地圖資訊" , "回到原路徑","" , 0L);	
			mMyGoogleMap.setUserMoveMap(false);
			if( MySportActivity.getInstance() != null
				&& MySportActivity.m_dCurrentLatitude == 0){
				
				MySportActivity.getInstance().getFirstPoint();
			}
				
			if (m_dLatCenterPoint != 0 && m_dLngCenterPoint != 0)
			{
				LatLng latLng = new LatLng(m_dLatCenterPoint, m_dLngCenterPoint);				setMoveCamera(CameraUpdateFactory.newLatLng(latLng));
			}
			
			if (MySportActivity.getInstance() != null && MySportActivity.getInstance().m_TodayTrackList.size() == 0) {
				myLoaction();
			}
			
			if (m_polyline != null) {

				List<LatLng> nPoint = m_polyline.getPoints();
				LatLngBounds.Builder bc = new LatLngBounds.Builder();
				for(LatLng item : nPoint){
				    bc.include(item);
				}
				if(nPoint.size() > 1)
					setMoveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
				return;
				
				
			}
		}
	
	}
	
	 /**
	  * Refreshes only the boxes whose info id is 5, 2 or 9, leaving the others untouched.
	  */
	 public void realTimeInfoBox() {
		 
		 if(m_infoBoxView1.getInfoId() == 5 || m_infoBoxView1.getInfoId() == 2 ||m_infoBoxView1.getInfoId() == 9 )
			 m_infoBoxView1.update();
		 if(m_infoBoxView2.getInfoId() == 5 || m_infoBoxView2.getInfoId() == 2 ||m_infoBoxView2.getInfoId() == 9)
			 m_infoBoxView2.update();
	 }


	
	/**
	 * Each box has its own key in the "System setting" preferences; any other mode writes nothing.
	 */
	private void setPreferences(int nMode, int nId) {
		SharedPreferences settings = getSharedPreferences("System setting",
				MODE_PRIVATE);
		if (nMode == INFOBOX_1)
			settings.edit().putInt("SportMap infobox1", nId).commit();
		else if (nMode == INFOBOX_2)
			settings.edit().putInt("SportMap infobox2", nId).commit();
	}

	/**
	 * Falls back to ids 1 and 2 when nothing has been saved yet.
	 */
	private void getPreferences() {
		SharedPreferences settings = getSharedPreferences("System setting",
				MODE_PRIVATE);
		int nInfoBoxId = settings.getInt("SportMap infobox1", 1);
		int nInfoBox2Id = settings.getInt("SportMap infobox2", 2);
		setInfoBoxView(m_infoBoxView1, nInfoBoxId);
		setInfoBoxView(m_infoBoxView2, nInfoBox2Id);
	}

	/**
	 * Sets the id before update so the box redraws with the new choice.
	 */
	public void setInfoBoxView(InfoBoxView infoBoxView, int nId) {

		infoBoxView.setInfoId(nId);
		infoBoxView.update();
	}
	
	private void showStartMap() {

		LatLng nNortheast = new LatLng(25.3043, 120.0238);

		LatLng nSouthwest = new LatLng(21.892, 122.0233);

		LatLng nCenter = new LatLng(23.59815, 121.02355);
		setMoveCamera(CameraUpdateFactory.newLatLng(nCenter));

		LatLngBounds.Builder bc = new LatLngBounds.Builder();

		bc.include(nNortheast);
		bc.include(nSouthwest);
		setMoveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));

	}

	/**
	 * Moves the camera at once without animation, unlike myLoaction.
	 */
	private void setMoveCamera(CameraUpdate update){
		m_bDrawTrackLine = true;
		mMapView.moveCamera(update);
		
	}
	
	/**
	 * Resets overlay state together with clearing the map, so the removed line, marker and polygon
	 * are rebuilt rather than reused; after this polylineMap redraws the whole track from its
	 * first point.
	 */
	private void mapClear(){
		
		m_drawCircle = null;
		m_centerLatLng = null;
		m_createMyLoction = false;
		m_nPointIndex = -1;
		if (mMapView != null)
			mMapView.clear();
		
	}

	/**
	 * Once the location client connects, the position marker is placed or moved.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		createMyLoctionOverlay();
	}

	@Override
	public void onDisconnected() {
		Toast.makeText(this, "Disconnected. Please re-connect.",
                Toast.LENGTH_SHORT).show();
	}
		
	
	/**
	 * A resolvable failure starts the resolution flow, whose result comes back to onActivityResult
	 * with CONNECTION_FAILURE_RESOLUTION_REQUEST; otherwise a toast is shown.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(
                        this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "Sorry. Location services not available to you", Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Returns the support fragment manager captured in onCreate.
	 */
	public FragmentManager getMyFragmentManager(){
		return manager;
	}
	/**
	 * Sets the flag that myLoaction checks before recentering.
	 */
	public void setUserMoveMap(boolean bUserMoveMap) {
		mMyGoogleMap.setUserMoveMap(bUserMoveMap);
	}
	
	PolylineOptions m_options = new PolylineOptions();
	
	/**
	 * True while the position marker exists on the map; set in createMyLoctionOverlay and reset in
	 * mapClear.
	 */
	private boolean m_createMyLoction = false;
	
}
