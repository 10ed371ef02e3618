/*
 * Shows the summary of one workout. onCreateView inflates the layout, or reuses the static one,
 * and findView binds its widgets and the embedded map. onActivityCreated then fills them through
 * setTextview from the WorkoutWrapper held by WorkoutDoneActivity. The sport name and icon come
 * from MySportActivity's sport type table, and the step count comes from the member's stored step
 * distance. The route is drawn by updateMap, gated by m_bSummaryCreate and m_bCreateMap, normally
 * on the map's first camera change. Editing remarks opens DescriptionActivity and writes the
 * result into both the label and the shared WorkoutWrapper.
 */
package com.lannozo.android.gogosports;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannozo.android.gogosports.activity.DescriptionActivity;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.activity.WorkoutDoneActivity;
import com.lannozo.android.gogosports.dto.BaseDTO;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutTagWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedList;
import java.util.List;

public class SummaryFragment extends Fragment {
	/**
	 * Set in onCreate and cleared in onDestroy so other screens can reach the live fragment; it is
	 * null while none exists.
	 */
	private static SummaryFragment m_instance = null;
	/**
	 * Source for galleryAdapter, whose getCount treats null as an empty list.
	 */
	public LinkedList<WorkoutTagWrapper> m_TagLinkedList = null;
	private galleryAdapter adapter = null;
	private Gallery m_gallery;
	private TextView m_tvDistance, m_tvTime, m_tvAvgSpeed, m_tvMaxSpeed, m_tvCalorie;
	private ImageView m_imageViewSportType;
	private ImageButton m_imageBtnRemarks;
	private TextView m_tvSportType, m_tvWorkoutDate, m_tvWorkoutTime, m_tvRemarks;
	private ImageView m_imageViewMap;
	public GoogleMap mMapView = null;
	/**
	 * Kept static across fragment recreations, so onCreateView first detaches it from any earlier
	 * parent.
	 */
	private static View view;
	
	/* set on create; the map is drawn on the first camera change */
	private boolean m_bSummaryCreate = false;
	
	/**
	 * Copied from WorkoutDoneActivity in setTextview; while it is null the text and map filling is
	 * skipped entirely.
	 */
	private WorkoutWrapper mWorkoutWrapper = null;
	
	private TextView m_tvPaces, m_tvMaxAltitude, m_tvMinAltitude, m_tvAscent, m_tvDecent;
	private MemberWrapper mMemberWrapper;
	/**
	 * Request code sent with the remarks screen and matched in onActivityResult.
	 */
	private final int ACTIVITY_RESULT_REMERARKS = 0;
	/**
	 * Used only to turn the workout start time into date and time strings.
	 */
	private BaseDTO mBaseDTO = new BaseDTO();
	
	private RelativeLayout m_relativeLayoutMap;
	private LinearLayout m_linearLayoutMap;
	/**
	 * Becomes true once updateMap has handled the track, so later calls do nothing; reset in
	 * onCreateView so each new view is drawn again.
	 */
	private boolean m_bCreateMap = false;
	private View m_markTrackPointView;
	private TextView m_noTrackPointText;
	
	/**
	 * Held so clearMap can remove them and null them before a redraw.
	 */
	private Marker m_markerStart = null, m_markerEnd = null;
	
	public static SummaryFragment getInstance(){
		return m_instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_instance = this;		
		mMemberWrapper = new MemberWrapper();
		
		m_bSummaryCreate = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		m_bCreateMap = false;
		
		// If inflation throws InflateException, the exception is swallowed and the earlier view,
		// already detached here, is bound and returned instead.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {

			view = inflater.inflate(R.layout.summary_fragment, container, false);

		} catch (InflateException e) {

		}
		findView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListener();
		setTextview();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		m_instance = null;
	}

	private void findView(View view) {		
		// The map lives in a SupportMapFragment in the activity's fragment manager, and getMap can
		// return null. All gestures and zoom buttons are turned off so it acts as a fixed preview;
		// taps reach WorkoutDoneActivity through the click listeners set in setTextview.
		mMapView = ((SupportMapFragment)(getActivity().getSupportFragmentManager().findFragmentById(R.id.mapFragment))).getMap();
		m_linearLayoutMap = (LinearLayout) view.findViewById(R.id.linearLayout_mapFragment);
		
		if(mMapView!=null){
			mMapView.getUiSettings().setAllGesturesEnabled(false);
			mMapView.getUiSettings().setZoomControlsEnabled(false);
		}
		
		m_noTrackPointText = (TextView) view.findViewById(R.id.noTrackPointText);
		m_tvWorkoutDate = (TextView) view.findViewById(R.id.textView_workout_date);
		m_tvWorkoutTime = (TextView) view.findViewById(R.id.textView_workout_time);
		m_markTrackPointView = (View) view.findViewById(R.id.markTrackPointView);
		
		m_imageViewSportType = (ImageView) view.findViewById(R.id.imageView_sport_type);
		m_imageBtnRemarks = (ImageButton) view.findViewById(R.id.imageButton_remarks);
		m_tvSportType = (TextView) view.findViewById(R.id.textView_sport_type);
		m_tvDistance = (TextView) view.findViewById(R.id.textView_distance);
		m_tvTime = (TextView) view.findViewById(R.id.TextView_time);
		m_tvAvgSpeed = (TextView) view.findViewById(R.id.textView_avg_speed);
		m_tvMaxSpeed = ( TextView ) view.findViewById(R.id.TextView_max_speed);
		m_tvCalorie = (TextView) view.findViewById(R.id.textView_calorie);
		m_tvRemarks = (TextView) view.findViewById(R.id.textView_remarks);
		
		m_tvPaces = (TextView) view.findViewById(R.id.TextView_paces);
		m_tvMaxAltitude = (TextView) view.findViewById(R.id.TextView_max_altitude);
		m_tvMinAltitude = (TextView) view.findViewById(R.id.TextView_min_altitude);
		m_tvAscent = (TextView) view.findViewById(R.id.TextView_ascent);
		m_tvDecent = (TextView) view.findViewById(R.id.TextView_decent);
		m_imageViewMap = (ImageView) view.findViewById(R.id.imageView_map);
		
		m_relativeLayoutMap = (RelativeLayout) view.findViewById(R.id.relativeLayout_map);
	}
	
	/**
	 * Hides the live map container.
	 */
	public void updateMapIcon(){
		m_linearLayoutMap.setVisibility(View.GONE);
		MySportActivity.getInstance();
	}

	private void setListener() {
		m_imageBtnRemarks.setOnClickListener(onClickRemarks);
	}

	public void setTextview() {
		if(WorkoutDoneActivity.getInstance()!=null){
			mWorkoutWrapper = WorkoutDoneActivity.getInstance().getWorkoutWrapper();
		}
		// A non-null sport type view shows that findView has bound the widgets; without a workout
		// nothing is filled.
		if ( (mWorkoutWrapper != null) && (m_imageViewSportType != null) ) { 
																			
			// The remarks button is hidden while WorkoutDoneActivity reports the workout as not
			// done.
			if(WorkoutDoneActivity.getInstance()!=null && WorkoutDoneActivity.getInstance().isWorkoutDone()==false){
				m_imageBtnRemarks.setVisibility(View.GONE);
			}
			
	      	String strFormetTime = this.getResources().getString(R.string.tv_workout_format_time_3);
	      	int nDuration = mWorkoutWrapper.duration;

		  	setSportType ( mWorkoutWrapper.sportTypeId );
	      	// Distance, average speed, max speed and calorie are each divided by 1000 and shown
	      	// with one decimal, so 5230 shows as 5.2.
	      	m_tvDistance.setText( String.format( "%.1f", mWorkoutWrapper.distance/1000.0f ) );
	      	// Duration is split into hours, minutes and seconds for the format string: 3725 gives
	      	// 1, 2 and 5.
	      	m_tvTime.setText( String.format( strFormetTime, nDuration/3600, (nDuration%3600)/60, nDuration%60) );
	      	m_tvAvgSpeed.setText( String.format( "%.1f", mWorkoutWrapper.avgSpeed/1000.0f ) );
	      	m_tvMaxSpeed.setText( String.format( "%.1f", mWorkoutWrapper.maxSpeed/1000.0f ) );
	      	m_tvCalorie.setText( String.format( "%.1f", mWorkoutWrapper.calorie/1000.0f ) );
		  	
		  	m_tvWorkoutDate.setText( mBaseDTO.getUtcToDate( mWorkoutWrapper.startTime ) );
		  	m_tvWorkoutTime.setText( mBaseDTO.getUtcToTime( mWorkoutWrapper.startTime ) );

	      	m_tvMaxAltitude.setText( String.format( "%d", mWorkoutWrapper.maxAltitude ) );
	      	m_tvMinAltitude.setText( String.format( "%d", mWorkoutWrapper.minAltitude ) );
	      	m_tvAscent.setText( String.format( "%d", (int) mWorkoutWrapper.ascent ) );
	      	m_tvDecent.setText( String.format( "%d", (int) mWorkoutWrapper.descent ) );		  	
		  	
		  	// Stays 0 when average speed is 0, which avoids dividing by zero; avgSpeed 10000 gives
		  	// 3600 / 10 = 360.
		  	int nAvgPace = 0;
		  	if ( mWorkoutWrapper.avgSpeed > 0 ) {
		  		nAvgPace = (int) ( 3600.0f / (mWorkoutWrapper.avgSpeed/1000.0f) );
		  	}
		  	
			// description must be non-null here; an empty one leaves the layout's default remark
			// text.
			if ( !mWorkoutWrapper.description.equals("") )
				m_tvRemarks.setText(mWorkoutWrapper.description);				
			
			if ( mWorkoutWrapper.avgHrm != 0 ) {
				String strAvgHRM = String.valueOf( mWorkoutWrapper.avgHrm );
			}
			
			if ( mWorkoutWrapper.avgCad != 0 ) {
				String strAvgCadence = String.valueOf( mWorkoutWrapper.avgCad );
			}
			
			// Starts from MemberWrapper's default step distance and uses the stored member value
			// divided by 100 when it is positive. A stored 75 gives 0.75, so a distance of 1500
			// gives 2000 steps; a distance of 0 gives 0 without dividing.
			float fStepDistance = mMemberWrapper.getStepDistance();
			MemberWrapper memberWrapper = getMemberDB();
 			if(memberWrapper!=null && memberWrapper.stepDistance>0){
 				fStepDistance = (float)memberWrapper.stepDistance/100.0f;
 			}
 			int nFoodNumber = mWorkoutWrapper.distance == 0 ? 0 : (int) (mWorkoutWrapper.distance/fStepDistance);
 			String strPaces = String.valueOf(nFoodNumber);
 			// Sport types that MySportActivity marks as not showing a step count display "- -"
 			// instead.
 			if(MySportActivity.getInstance()!=null){
 				if(!MySportActivity.getInstance().isShowFoodtNumber((int) mWorkoutWrapper.sportTypeId)){
 					strPaces = "- -";
 				}
 			}
 			m_tvPaces.setText(strPaces);
			
	      	// With no WorkoutDoneActivity the whole map section is hidden; otherwise the static
	      	// image gives way to the live map.
	      	if(WorkoutDoneActivity.getInstance()==null){
	      		m_relativeLayoutMap.setVisibility(View.GONE);
	      	}else{
		      	m_imageViewMap.setVisibility(View.GONE);
		      	m_linearLayoutMap.setVisibility(View.VISIBLE);
		      	if(mMapView!=null){
		      		// On the first fill after onCreate the flag is still true, so drawing waits
		      		// for the camera change listener. Once that has fired, later calls redraw at
		      		// once.
		      		if(m_bSummaryCreate==false){
		      			m_bCreateMap = false;
		      			updateMap();
		      		}
		      		// Returning false lets the map's default marker handling run after forwarding
		      		// the tap.
		      		mMapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
	
						@Override
						public boolean onMarkerClick(Marker marker) {
							if(WorkoutDoneActivity.getInstance()!=null){
								WorkoutDoneActivity.getInstance().onClickMap();
							}
							return false;
						}});
		      		mMapView.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
	
						@Override
						public void onMapClick(LatLng arg0) {
							if(WorkoutDoneActivity.getInstance()!=null){
								WorkoutDoneActivity.getInstance().onClickMap();
							}
						}});
		      		
		      		mMapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){

						@Override
						public void onCameraChange(
								CameraPosition position) {
							// Only the first camera change after onCreate draws the track.
							// Clearing the flag keeps later camera moves, including those
							// showTackPoint makes, from redrawing.
							if(m_bSummaryCreate){
								m_bSummaryCreate = false;
								
								updateMap();
							}
						}});
		      	}
		      }
	  	}
	}
	
	/**
	 * With track points, the route is drawn and the overlay made transparent. Without them, the
	 * live map gives way to the image, and the message depends on network availability.
	 * m_bCreateMap is set in both cases; with no WorkoutDoneActivity the section is hidden and the
	 * flag stays false.
	 */
	private void updateMap(){
      	if(mMapView!=null && m_bCreateMap==false){
    		mMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    		m_relativeLayoutMap.setVisibility(View.VISIBLE);
        	if(WorkoutDoneActivity.getInstance()!=null){
        		if ( WorkoutDoneActivity.getInstance().mReedTrackList.size()>0){ 
	    			showTackPoint();
	    			m_markTrackPointView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	    			m_noTrackPointText.setVisibility(View.GONE);
	    		}else{
	    			m_linearLayoutMap.setVisibility(View.GONE);
	    			m_imageViewMap.setVisibility(View.VISIBLE);
	    			if(NetWorkAvailable.isNetworkAvailable(getActivity())==false){
	    				m_noTrackPointText.setText(R.string.no_network_get_track_point);
	    			}else{
	    				m_noTrackPointText.setText(R.string.no_track_point);
	    			}
	    			m_noTrackPointText.setVisibility(View.VISIBLE);
	      		}
        		m_bCreateMap = true;
        	}else{
        		m_relativeLayoutMap.setVisibility(View.GONE);
        	}
      	}
	}
	
	/**
	 * clear removes every overlay from the map; the marker fields are removed and nulled too, so
	 * showTackPoint starts from empty references.
	 */
	private void clearMap(){
		mMapView.clear();
		
		if(m_markerStart!=null){
			m_markerStart.remove();
			m_markerStart = null;
		}
		if(m_markerEnd!=null){
			m_markerEnd.remove();
			m_markerEnd = null;
		}
	}
	
    /**
     * Moves the camera to the first point and pins it with the start icon. Pins the last point
     * with the end icon; a single point gets only the start pin, since the first branch wins.
     * Every point is added to one line.
     */
    private void showTackPoint() {
		PolylineOptions options = new PolylineOptions();
		LinkedList<TrackPointsWrapper> todayTrackList = WorkoutDoneActivity.getInstance().mReedTrackList;

		if (todayTrackList != null) {
			int size = todayTrackList.size();
			double maxLat = 0, minLat = 0, maxLng = 0, minLng = 0, latCenterPoint, lngCenterPoint;

			clearMap();
			for (int i = 0; i < size; i++) {
				TrackPointsWrapper trackPointsWrapper = todayTrackList.get(i);
				LatLng location = new LatLng(trackPointsWrapper.lat, trackPointsWrapper.lng);

				if (i == 0) {
					mMapView.moveCamera(CameraUpdateFactory.newLatLng(location));
					m_markerStart = mMapView.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_pin)));
					maxLat = minLat = trackPointsWrapper.lat;
					maxLng = minLng = trackPointsWrapper.lng;
				} else if (i == (size - 1)) {
					m_markerEnd = mMapView.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_pin)));
				}
				
				options.add(location).width(12).color(Color.parseColor("#32B4E5")).geodesic(true);

				// Widens the running minimum and maximum, seeded by the first point, while none of
				// the four extremes is exactly zero.
				if ( (maxLat != 0) && (minLat != 0) && (maxLng != 0) && (minLng != 0) ) {
					maxLat = maxLat < trackPointsWrapper.lat ? trackPointsWrapper.lat : maxLat;
					minLat = minLat > trackPointsWrapper.lat ? trackPointsWrapper.lat : minLat;
					maxLng = maxLng < trackPointsWrapper.lng ? trackPointsWrapper.lng : maxLng;
					minLng = minLng > trackPointsWrapper.lng ? trackPointsWrapper.lng : minLng;
				}

			}

			// With one point the camera stays on it and no line is added.
			if (size > 1) {
				// Midpoint of the extremes: latitudes from 10 to 12 give 11.
				latCenterPoint = minLat + ((maxLat - minLat) / 2);
				lngCenterPoint = maxLng - ((maxLng - minLng) / 2);

				LatLng location = new LatLng(latCenterPoint, lngCenterPoint);
				mMapView.moveCamera(CameraUpdateFactory.newLatLng(location));
					
				Polyline polyLine = mMapView.addPolyline(options);
				polyLine.setColor(Color.BLUE);
				polyLine.setWidth(16);
	
				// The added line's points feed a bounds builder, and the camera is fitted to them
				// with 50 pixels of padding. Any exception from that move, such as the map not yet
				// being laid out, is caught, leaving the camera on the centre point.
				List<LatLng> list = mMapView.addPolyline(options).getPoints();
			    LatLngBounds.Builder bc = new LatLngBounds.Builder();
			    	for (LatLng latLng : list) {
			    		bc.include(latLng);
			    	}
			    try{
				    if(list.size()>1){
				    	mMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
				    }
			    }catch(Exception e){
			    	String strMsg = e.getMessage();
			    }

			}
		}
    }

	
	/**
	 * Queries the member row for WelcomeActivity.m_strUserGuid and fills a wrapper from the first
	 * row. Returns null when the cursor is null or empty, and closes the cursor in every non-null
	 * case.
	 */
	private MemberWrapper getMemberDB(){
		MemberWrapper memberWrapper = null;
 		Cursor cursor = MySportActivity.mDBBean.queryMember(WelcomeActivity.m_strUserGuid);
 		if(cursor!=null){
		  	if(cursor.getCount()>0){
		  		cursor.moveToFirst();
		  		memberWrapper = new MemberWrapper();
				memberWrapper.setDBMemberWrapper(cursor);
		  	}
		  	cursor.close();
	  	}
	  	
	  	return memberWrapper;
	}

	/**
	 * Maps the sport id to an index in MySportActivity's sport type table, then sets the name and
	 * icon from it; nothing changes while that activity is absent.
	 */
	private void setSportType(long lSportTypeId){
		if(MySportActivity.getInstance()!=null){
			int nSportTypeIndex = MySportActivity.getInstance().mSportType.getIdIndex( (int) lSportTypeId );
			m_tvSportType.setText( MySportActivity.getInstance().mSportType.getName(nSportTypeIndex) );
			m_imageViewSportType.setImageResource( MySportActivity.getInstance().mSportType.getDrawable(nSportTypeIndex) );
		}
	}

	/**
	 * Opens DescriptionActivity; the edited text comes back through onActivityResult under
	 * ACTIVITY_RESULT_REMERARKS.
	 */
	private View.OnClickListener onClickRemarks = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), DescriptionActivity.class);
			startActivityForResult(intent, ACTIVITY_RESULT_REMERARKS);
		}
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode) {
    		case (ACTIVITY_RESULT_REMERARKS) :
        	{
        		// On RESULT_OK the "edit Remarks" extra is read. An empty value shows the
        		// no-remarks placeholder and stores an empty description; otherwise the text is
        		// shown and stored. The wrapper is then handed back through setWorkoutWrapper.
        		if (getActivity().RESULT_OK == resultCode) { 
        			if(data.getStringExtra("edit Remarks").length()>0){
        				m_tvRemarks.setText(data.getStringExtra("edit Remarks"));			
        			}else{
        				m_tvRemarks.setText(getString(R.string.tv_no_remarks));
        			}
        			
        			if(WorkoutDoneActivity.getInstance()!=null){
        				WorkoutWrapper workoutWrapper = WorkoutDoneActivity.getInstance().getWorkoutWrapper();
        				if(data.getStringExtra("edit Remarks").length()==0){
        					workoutWrapper.description="";
        				}else{
        					workoutWrapper.description=data.getStringExtra("edit Remarks");
        				}
        				WorkoutDoneActivity.getInstance().setWorkoutWrapper(workoutWrapper);
        			}
        		}
        	}
    	}
    } 	
    
	private View.OnClickListener onClickLableFriend  = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		if(WorkoutDoneActivity.getInstance()!=null){
    		}
    	}
	};
	
	/**
	 * Forwards a tap to WorkoutDoneActivity.onClickMap, as the map click listeners do.
	 */
	private View.OnClickListener onClickMap = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(WorkoutDoneActivity.getInstance()!=null){
				WorkoutDoneActivity.getInstance().onClickMap();
			}
		}
	};
	
	/**
	 * Gallery adapter over m_TagLinkedList whose items and ids are just their positions.
	 */
	public class galleryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ViewHolder holder = null;
		private class ViewHolder {
			ImageView icon;
		}; 

		public galleryAdapter(Context mContext) {
			mInflater = LayoutInflater.from(mContext);
		}
		
		public int getCount() {
			return m_TagLinkedList == null ? 0 : m_TagLinkedList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates gallery_item only when no view is recycled and caches its icon in a ViewHolder
		 * stored as the view's tag; recycled views get their holder back from the tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gallery_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView_firend_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			
			return convertView;
		}
	}
   
}
