/*
 * Shows a recorded workout's track on a Google map as a polyline with start and end pins, and fits
 * the camera to it. With selMode 2 it takes the workout from WorkoutDoneActivity and the track
 * from MySportActivity. If that track is absent and the user is logged in, it queries the workout
 * through WorkoutsDTO; the replies arrive in onResult and post HANDLER_UPDATE_DATA to redraw and
 * recentre. Buttons switch the map type, zoom by one level, return to the track or go back, and on
 * leaving, resultIntent reports the like and comment counts to the caller.
 */
package com.lannozo.android.gogosports.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.dto.RoutesDTO;
import com.lannozo.android.gogosports.dto.WorkoutsDTO;
import com.lannozo.android.gogosports.util.Utils;
import com.lannozo.android.gogosports.wrapper.RouteWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class SportWorkoutMapActivity extends FragmentActivity implements View.OnClickListener, HttpRequestInterfaceBFO {
	
	private TextView m_tvTitle;
	private ImageButton m_imageBtnSwitchMap;
	private ImageButton m_imageBtnBack;
	private ImageButton m_imageBtnZoomIn;
	private ImageButton m_imageBtnZoomOut;
	private ImageButton m_imageBtnMyLoction;
	/**
	 * Zoom applied at start. The zoom buttons overwrite it with the camera's current zoom,
	 * truncated to an int, before stepping.
	 */
	private int m_nZoom = 17;
	/**
	 * Target used by MyLoction. showData sets it either to the middle of the track's bounding box
	 * or to a fixed fallback point.
	 */
	private double m_dLatCenterPoint = 0.0, m_dLngCenterPoint = 0.0;
	private Polyline mPolyline;
	private WorkoutWrapper mWorkoutWrapper = null;
	/**
	 * Track points in drawing order: the first gets the start pin and the last gets the end pin.
	 */
	private LinkedList<TrackPointsWrapper> mReedTrackList = null;
	private WorkoutsDTO mWorkoutsDTO = null;
	private RoutesDTO mRoutesDTO = null;
	private String m_strWorkoutGuid = "";
	private RouteWrapper mRouteWrapper = null;
	/**
	 * Chooses which DTO parses a reply in onResult.
	 */
	private boolean m_bSelWorkout = true;
	private String m_strType = "";
	private final String FEED_TYPE_WORKOUT = "WORKOUT";
	private int m_nSelMode;
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_UPDATE_LIKE = 1;
    private final int REQ_FEED_COMMENT = 0;
    private final int REQ_LIKE_PERSON = 1;
    private Tracker m_Tracker;
    public static int RESULT_NO_MODE = 0;
    public static int RESULT_LIKE_ADD = 1;
    public static int RESULT_LIKE_DEL = 2;
    public static int RESULT_FRIEND_DETAILS = 3;
    public static String INTENT_KEY_COMMENT_COUNT = "commentCount";
    /**
     * Mode returned under "mode" by resultIntent. showData resets it to RESULT_NO_MODE, and an OK
     * reply from the like-person screen sets RESULT_FRIEND_DETAILS.
     */
    private int m_nResultMode = 0; 
    /**
     * Bounding box of the track, filled by showData.
     */
    private double m_dMinLng, m_dMaxLng, m_dMinLat, m_dMaxLat;
	private int m_nCommentCount = 0;
	public GoogleMap mMapView = null; 
	private boolean m_bShowSmartsign = true;		// 判斷是否顯示Smartsign
	/**
	 * True from onCreate until the first camera change, which triggers a single recentre on the
	 * track.
	 */
	private boolean m_bCreate;
	/**
	 * False means the normal map and true means hybrid; the switch button toggles it.
	 */
	private boolean m_bMapMode;		//衛星圖與一般圖切換
	
	/**
	 * Created during construction on the activity's thread, so replies can post here to touch the
	 * map on that thread.
	 */
	private Handler mMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_UPDATE_DATA) {
				showData();
				MyLoction();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		m_Tracker = Utils.GAEasyTracker(this); // Google Analytics
		setContentView(R.layout.sport_workout_map);
		findView();
		Initial();
		listener();
		m_bCreate = true;
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onPause() {
		this.overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this activity from the DTOs so that replies arriving later do not call back
		// into it.
		if (mWorkoutsDTO != null) {
			mWorkoutsDTO.setInterface(null);
		}
		if (mRoutesDTO != null) {
			mRoutesDTO.setInterface(null);
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the like-person screen is handled: it returns the friend-details
		// mode and closes this screen as well.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQ_LIKE_PERSON:
				m_nResultMode = RESULT_FRIEND_DETAILS;
				resultIntent();
				finish();
				break;
			}
		}
	}
	
	/**
	 * Reads mWorkoutWrapper, so it must be non-null when called.
	 */
	private void resultIntent() {
		Intent intent = new Intent();
		intent.putExtra("mode", m_nResultMode);
		
		Log.d("20130816", "mWorkoutWrapper.likeCount = " + mWorkoutWrapper.likeCount);
		intent.putExtra("likeCount", mWorkoutWrapper.likeCount);
		intent.putExtra(INTENT_KEY_COMMENT_COUNT, m_nCommentCount);
		setResult(RESULT_OK, intent);
	}

	private void findView() {
		
		// getMap can return null when the map is unavailable, and Initial then skips all setup.
		mMapView = ((SupportMapFragment) 
				getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		
		m_tvTitle = (TextView) findViewById(R.id.textView_title);
		m_imageBtnSwitchMap = (ImageButton) findViewById(R.id.imageButton_switch_map);
		m_imageBtnBack = (ImageButton) findViewById(R.id.imageButton_back);
		m_imageBtnZoomIn = (ImageButton) findViewById(R.id.imageButton_zoom_in);
		m_imageBtnZoomOut = (ImageButton) findViewById(R.id.imageButton_zoom_out);
		m_imageBtnMyLoction = (ImageButton) findViewById(R.id.imageButton_my_location);
	}

	private void listener() {
		m_imageBtnSwitchMap.setOnClickListener(this);
		m_imageBtnBack.setOnClickListener(this);
		m_imageBtnZoomIn.setOnClickListener(this);
		m_imageBtnZoomOut.setOnClickListener(this);
		m_imageBtnMyLoction.setOnClickListener(this);
	}

	private void Initial() {
		// When no map is available, nothing is set up here, including reading the intent.
		if (mMapView != null) {
			mMapView.getUiSettings().setZoomControlsEnabled(false);
			mMapView.moveCamera(CameraUpdateFactory.zoomTo(m_nZoom));
			m_bMapMode = false;
			mMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			
			Intent intent = getIntent();
			// The extras must be present: selMode drives getSelMode, and type sets the feed type.
			m_nSelMode = intent.getExtras().getInt("selMode");
			m_strWorkoutGuid = intent.getExtras().getString("workoutGuid");
			m_strType = intent.getExtras().getString("type");
			if (m_strType.equals(FEED_TYPE_WORKOUT)) {
				m_bSelWorkout = true;
			}
			// This may start an asynchronous query. showData runs here only when both the wrapper
			// and the track are already available locally.
			getSelMode();
			if (mReedTrackList != null && mWorkoutWrapper != null)
				showData();
			
			// Calls MyLoction once, on the first camera change after creation, guarded by
			// m_bCreate.
			mMapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
					if (m_bCreate) {
						m_bCreate = false;
						MyLoction();				// 重新定位
					}
				}
			});
		}
	}

	private void getSelMode() {
		
		// The query runs only when logged in and no local track is available; the reply's points
		// then fill a new list.
		if (m_nSelMode == 2 && WorkoutDoneActivity.getInstance() != null) {	//運動結束後顯示剛運動完
			// Takes the workout that has just finished; other selMode values leave the wrapper and
			// the track null.
			mWorkoutWrapper = WorkoutDoneActivity.getInstance().getWorkoutWrapper();
			
			mReedTrackList = MySportActivity.getInstance().getReedTrackList();
			if (MySportActivity.m_bLoginStatus 
					&& mReedTrackList == null) {
				mReedTrackList = new LinkedList<TrackPointsWrapper>();
				if (mWorkoutsDTO == null) {
					mWorkoutsDTO = new WorkoutsDTO();
				}
				mWorkoutsDTO.setInterface(this);
				mWorkoutsDTO.setWorkoutWrapper(mWorkoutWrapper);
				mWorkoutsDTO.workoutsQueryWorkout(m_strWorkoutGuid, true
						, MySportActivity.m_strSessionId, getString(R.string.processing));
			}
		}
	}
	
	private void showData() {
		
		// Makes sure the DTO exists and is bound to this activity and the current wrapper.
		if (MySportActivity.getInstance() != null && mWorkoutWrapper != null) {
			int nSportTypeIndex = MySportActivity.getInstance().mSportType.getIdIndex((int) mWorkoutWrapper.sportTypeId);
			if (mWorkoutsDTO == null) {
				mWorkoutsDTO = new WorkoutsDTO();
			}
			mWorkoutsDTO.setInterface(this);
			mWorkoutsDTO.setWorkoutWrapper(mWorkoutWrapper);
			String strTitle = MySportActivity.getInstance().switchDate(mWorkoutsDTO.getUtcToISO8601(mWorkoutWrapper.startTime));
			String end = strTitle + " 開始 " + MySportActivity.getInstance().mSportType.getName(nSportTypeIndex);
		}
		m_tvTitle.setText(getString(R.string.btn_switch_map));
		m_nResultMode = RESULT_NO_MODE;
		PolylineOptions rectOptions = new PolylineOptions();
		// All bounds start at 0, and the zero check below skips comparisons until the first point
		// seeds them.
		m_dMinLng = 0;
		m_dMaxLng = 0;
		m_dMinLat = 0;
		m_dMaxLat = 0;
		for (int i = 0; i < mReedTrackList.size(); i++) {		// draw lines
			TrackPointsWrapper trackPointsWrapper = mReedTrackList.get(i);
			LatLng latlng = new LatLng(trackPointsWrapper.lat, trackPointsWrapper.lng);
			if (!(m_dMaxLat == 0 || m_dMinLat == 0 || m_dMaxLng == 0 || m_dMinLng == 0)) {
				if (m_dMaxLat < trackPointsWrapper.lat) {		// 計算地圖四個邊
					m_dMaxLat = trackPointsWrapper.lat;
				} if (m_dMinLat > trackPointsWrapper.lat) {
					m_dMinLat = trackPointsWrapper.lat;
				} if (m_dMaxLng < trackPointsWrapper.lng) {
					m_dMaxLng = trackPointsWrapper.lng;
				} if (m_dMinLng > trackPointsWrapper.lng) {
					m_dMinLng = trackPointsWrapper.lng;
				}
			}
			// The first point seeds all four bounds, moves the camera onto it and gets the start
			// pin.
			if (i == 0) {
				m_dMinLat = trackPointsWrapper.lat;	m_dMaxLat = trackPointsWrapper.lat;
				m_dMinLng = trackPointsWrapper.lng; m_dMaxLng = trackPointsWrapper.lng;
				mMapView.moveCamera(CameraUpdateFactory.newLatLng(latlng));
				mMapView.addMarker(new MarkerOptions().position(latlng)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_pin)));
			} else if (i == (mReedTrackList.size() - 1)) {
				mMapView.addMarker(new MarkerOptions().position(latlng)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_pin)));
			}
			// Each point is appended to the line in list order.
			rectOptions.add(latlng).width(12).color(Color.parseColor("#32B4E5")).geodesic(true);
		}
		// At least two points are needed for a line and a centre. With zero or one point, the
		// camera uses a fixed centre zoomed out to level 6.
		if (mReedTrackList.size() > 1) {
			Polyline polyLine = mMapView.addPolyline(rectOptions);
			polyLine.setColor(Color.BLUE);
			polyLine.setWidth(16);
			// mPolyline keeps the drawn line so that MyLoction can fit the camera to its points.
			mPolyline = mMapView.addPolyline(rectOptions);
			// Example: points (25.0,121.0), (25.2,121.4) and (24.9,121.1) span latitude 24.9 to
			// 25.2 and longitude 121.0 to 121.4, giving the centre (25.05, 121.2).
			m_dLatCenterPoint = m_dMinLat + ((m_dMaxLat - m_dMinLat) / 2);
			m_dLngCenterPoint = m_dMaxLng - ((m_dMaxLng - m_dMinLng) / 2);
		} else {
			m_dLatCenterPoint = 23.843138;
			m_dLngCenterPoint = 120.992002;
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(6);
			mMapView.animateCamera(zoom);
		}
	}

	private String getFeedType() {
		String strType = "";
		if (m_bSelWorkout) {
			strType = FEED_TYPE_WORKOUT;
		}
		return strType;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On a back press the result is set first; the default dispatch then handles the key and
		// its return value is passed on.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK :
					if (mWorkoutWrapper != null) {
						resultIntent();
					}			
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == m_imageBtnBack.getId()) {
			if (mWorkoutWrapper != null) {
				resultIntent();
			}
			finish();
		} else if (v.getId() == m_imageBtnSwitchMap.getId()) {
			// Sends an analytics event for the map-type switch.
			m_Tracker.sendEvent("地圖資訊" , "切換衛星", "", (long) 0);
			m_bMapMode = !m_bMapMode;
			System.gc();
			if (!m_bMapMode) {
				mMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			} else {
				mMapView.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}	
		} else if (v.getId() == m_imageBtnZoomIn.getId()) {
			// Starts from the live camera zoom, so a pinch zoom is respected. Example: a camera at
			// 15.6 reads as 15, so zooming in moves to 16.
			m_nZoom = (int)mMapView.getCameraPosition().zoom;
			if (m_nZoom <= mMapView.getMaxZoomLevel()) {
				m_nZoom++;
				mMapView.moveCamera(CameraUpdateFactory.zoomTo(m_nZoom));
			}
		} else if (v.getId() == m_imageBtnZoomOut.getId()) {
			// Same as zooming in but one level down. Example: 15.6 reads as 15 and moves to 14.
			m_nZoom = (int)mMapView.getCameraPosition().zoom;
			if (m_nZoom >= mMapView.getMinZoomLevel()) {
				m_nZoom--;
				mMapView.moveCamera(CameraUpdateFactory.zoomTo(m_nZoom));
			}
		} else if (v.getId() == m_imageBtnMyLoction.getId()) {
			m_Tracker.sendEvent("地圖資訊" , "回到原路徑", "", (long) 0);
			MyLoction();
		}
	}
	
	private void MyLoction() {
		// Centres on the stored point first. If a line with more than one point exists, it then
		// fits the camera to the line's bounds with 50 px padding, and any exception from that fit
		// leaves the centred view in place.
		LatLng ll = new LatLng(m_dLatCenterPoint, m_dLngCenterPoint);
		mMapView.moveCamera(CameraUpdateFactory.newLatLng(ll));
		if (mPolyline != null) {
			List<LatLng> rectOptions = mPolyline.getPoints();
			LatLngBounds.Builder bc = new LatLngBounds.Builder();
			for (LatLng item : rectOptions) {
				bc.include(item);
			}
			try {
				if (rectOptions.size() > 1)	{
					mMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));				
				}
			} catch (Exception e) {
				e.getMessage();				
			}
		}
	}
	
	/**
	 * Copies the route's fields into the workout wrapper and syncs m_nCommentCount for the result.
	 * Both wrappers must be non-null.
	 */
	private void setWourkout() {
		mWorkoutWrapper.startTime = mRouteWrapper.createTime;
		mWorkoutWrapper.sportTypeId = mRouteWrapper.sportTypeId;	// 運動種類ID
		mWorkoutWrapper.likeCount = mRouteWrapper.likeCount;	// 讚個數
		mWorkoutWrapper.commentCount = mRouteWrapper.commentCount;	// 留言個數
		mWorkoutWrapper.isLike = mRouteWrapper.isLike;
		m_nCommentCount = mWorkoutWrapper.commentCount;
	}
	
	@Override
	public void onResult(String strResult) {
		try {
			if (m_bSelWorkout) {
				WorkoutsDTO(strResult);	
			} else {
				RoutesDTO(strResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	private void WorkoutsDTO(String strResult) throws JSONException {
		// Only a workout-query reply leads on: RET_OK replaces the wrapper, and in either case the
		// track list goes to the DTO, the GPX query starts and a redraw is posted.
		mWorkoutsDTO.parseJson(strResult);
		if (mWorkoutsDTO.getCurrentMode() == mWorkoutsDTO.WORKOUT_QUERY_WORKOUT) {
			if (mWorkoutsDTO.getReturnCode().equals("RET_OK")) {
				mWorkoutWrapper = mWorkoutsDTO.getWorkoutWrapper();					
			}
			mWorkoutsDTO.setTrackPointsLinkedList(mReedTrackList);
			mWorkoutsDTO.workoutsQueryGPX(m_strWorkoutGuid, false
					, MySportActivity.m_strSessionId, getString(R.string.processing));
			mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_DATA);
		}
	}
	
	private void RoutesDTO(String strResult) throws JSONException {
		mRoutesDTO.parseJson(strResult, "");
		// Same flow for routes: on RET_OK the route's counts are copied into the workout, then the
		// GPX query starts and a redraw is posted.
		if (mRoutesDTO.getCurrentMode() == mRoutesDTO.ROUTE_QUERY_ROUTE) {
			if (mRoutesDTO.getReturnCode().equals("RET_OK")) {
				mRouteWrapper = mRoutesDTO.getRouteWrapper(); 
				setWourkout();
			}
			mRoutesDTO.setTrackPointsLinkedList(mReedTrackList);
			mRoutesDTO.routeDataQueryGPX(m_strWorkoutGuid, false, MySportActivity.m_strSessionId, "");	// 取運動中的路徑資料
			mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_DATA);
		}
	}
}
