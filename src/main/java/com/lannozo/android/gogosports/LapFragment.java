/*
 * Shows a finished workout as per-kilometre laps in a list. updateLapFragment fetches track points
 * from MySportActivity. setLapData turns each kilometre crossing, plus the final point, into a
 * Data row that holds lap time, running total, heart rate and speed. compareSpeed then marks the
 * fastest and slowest laps with icons. View changes go through a Handler. The adapter exists only
 * when WorkoutDoneActivity had an instance at onCreate; otherwise the refresh messages do nothing.
 * The static instance is set in onCreate and cleared in onDestroy.
 */
package com.lannozo.android.gogosports;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WorkoutDoneActivity;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;

import java.util.LinkedList;

public class LapFragment extends ListFragment {	
	public LinkedList<TrackPointsWrapper> m_TodayTrackList = null;
	private LinkedList<Data> m_ListViewData;
	private LinearLayout mLinearLayout;
	private boolean m_bGetTrackPointData = false;
	/**
	 * Distance in metres at which the next lap row is cut. It starts at 1000 and moves to the
	 * kilometre after each row.
	 */
	private int m_nCountDistance = 1000;
	/**
	 * Row count reported to the list. It is copied from m_ListViewData only inside the handler, so
	 * new rows appear once the refresh message has run.
	 */
	private int m_nLlistViewDataCount = 0;
	/**
	 * Running sum of lap durations, shown as the cumulative time column.
	 */
	private int m_nCountTime = 0;
	/**
	 * Duration at the previous row, which is the start time of the lap being built.
	 */
	private int m_nBeforeTime = 0;
	private int m_nTrackPointSize = 0;
	private EfficientAdapter m_adapter;	
	/**
	 * Never assigned in this class, so it stays false and compareSpeed leaves the last row out.
	 */
	private boolean m_bLastLapCompareSpeed;
	private boolean m_bOverTwoLap;	
	private static LapFragment m_instance = null; 
	private final int LAP_FRAGMENT_CREATE_LISTVIEW = 0;
	private final int LAP_FRAGMENT_NO_DATA = 1;
	class Data
	{
		/**
		 * 0 means no icon, and getView hides the image for such rows.
		 */
		int nIcon = 0;
		String strDistance = "0";
		String strTime = "";
		String strCountTime = "0";
		String strHrm = "";
		float fSpeed = 0f;
		int nCountTime = 0;
	}
	
	public static LapFragment getInstance()
	{
		return m_instance;
	}
	
	public boolean checkLapFragmentCreate()
	{
		return m_bGetTrackPointData;		
	}
	
	public LapFragment()
	{
		m_ListViewData = new LinkedList<Data>();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		m_instance = this;
		// Without a WorkoutDoneActivity instance the adapter stays null, and setListAdapter gets
		// null.
		if( WorkoutDoneActivity.getInstance() != null )
			m_adapter = new EfficientAdapter(getActivity());			
	}
					
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		View v = inflater.inflate(R.layout.lap_list_view, container, false);		
		mLinearLayout = (LinearLayout)v.findViewById(R.id.layout_incomplete_lap);
		// Track data already loaded, so the incomplete-lap placeholder is hidden at once.
		if( m_TodayTrackList != null && m_TodayTrackList.size() > 0 )
		{
			mLinearLayout.setVisibility(View.GONE);
		}
		return v;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);		
		setListAdapter(m_adapter);	
	}
		
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		m_instance = null;
	}
		
    private void setLapData(LinkedList<TrackPointsWrapper> todayTrackList)
    {
    	m_nCountDistance = 1000;
		if( todayTrackList != null )
		{
			m_nBeforeTime = 0;
			m_nCountTime = 0;
			boolean bLastCount = false;
			for( int i = 0 ;  i < todayTrackList.size() ;i++ )
			{
				TrackPointsWrapper trackPointsWrapper = todayTrackList.get(i);				
				// Example: points at 400, 1010, 2050 and 2300 m, the last being final. Rows are
				// cut at 1010 (limit 1000, next 2000), at 2050 (next 3000) and at 2300 because it
				// is last.
				if( m_nCountDistance <= trackPointsWrapper.distance || i == (todayTrackList.size() - 1 ))
				{
					if( i == ( todayTrackList.size() - 1 ))
					{
						bLastCount = true;
					}
					
					addListViewData( trackPointsWrapper.duration, trackPointsWrapper.distance, trackPointsWrapper.hrm, bLastCount);					
				}			
			}
			compareSpeed();
		}
	}
	
	private void addListViewData(int nDuration,double dDistance, int nHrm, boolean bLastCount)
	{
		Data lapData = new Data();
		int nKm = (int)(dDistance/1000);
		// Pace in seconds per km is the lap duration over metres since the (nKm-1) km mark, times
		// 1000, truncated to int. 3600 over that pace gives km/h. Example: 300 s over 1010 m gives
		// a pace of 297, so 12.12 km/h.
		float fSpeed = 3600f / ((int)(((float)(nDuration - m_nBeforeTime)/ (float)(dDistance - (nKm - 1)*1000)) * 1000));
		m_nCountTime = m_nCountTime + nDuration - m_nBeforeTime;  
		if(bLastCount)
		{
			// The final row shows its true distance, for example 2300 m as 2.3. Other rows show
			// whole kilometres.
			lapData.strDistance = String.format("%.1f", dDistance/1000);
		}
		else
			lapData.strDistance = String.format("%.1f", (float)nKm );
		lapData.strTime = switchTime(nDuration - m_nBeforeTime);
		lapData.strCountTime = switchCountTime(m_nCountTime);
		lapData.fSpeed = fSpeed;
		if (nHrm > 0)
		{
			lapData.strHrm = String.valueOf(nHrm); 	
		} 
		else
			lapData.strHrm = "--";
		m_ListViewData.add(lapData);
		m_nBeforeTime = nDuration;
		// A point at 2050 m moves the limit to 3000. A point that jumps past several kilometres
		// therefore yields only one row.
		m_nCountDistance = nKm*1000+1000;
	}
		
	private String switchTime(int nTime)
	{		
		// Hours are dropped here: 3725 s becomes "02:05". switchCountTime shows the same value as
		// "01:02:05".
		return  String.format("%02d:%02d", (nTime % 3600) / 60, (nTime % 60));	
	}
	
	
	private String switchCountTime(int nTime)
	{		
		return  String.format("%02d:%02d:%02d", nTime / 3600, (nTime % 3600) / 60, (nTime % 60));	
	}
	
	public void updateLapFragment() 
	{
		// Rows are only ever appended and never cleared, so this guard stops repeated calls from
		// adding them twice.
		if( m_TodayTrackList == null || m_TodayTrackList.size() <= 0 || m_ListViewData.size() <= 0 )
		{
			if( MySportActivity.getInstance() != null )
			{
				m_TodayTrackList = MySportActivity.getInstance().getReedTrackList();
				// A null list returns before any refresh is posted.
				if( m_TodayTrackList == null ) return;
				m_bGetTrackPointData = true;
				m_nCountDistance = 1000;
				m_nTrackPointSize = m_TodayTrackList.size(); 
				if( m_nTrackPointSize > 0 && mLinearLayout != null ) 
				{ 				
					mMessageHandler.sendEmptyMessage( LAP_FRAGMENT_NO_DATA );
				}
			    setLapData(m_TodayTrackList); 
			}
		    // Posted even without a MySportActivity instance, so the list refreshes with whatever
		    // rows exist.
		    mMessageHandler.sendEmptyMessage( LAP_FRAGMENT_CREATE_LISTVIEW );
		}
	}
	
	/**
	 * Created with the fragment, so both messages run on the looper of the thread that built it.
	 */
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{			
			if( msg.what == LAP_FRAGMENT_CREATE_LISTVIEW){
				if( m_adapter != null ){
					m_nLlistViewDataCount = m_ListViewData.size();	
					m_adapter.notifyDataSetChanged();
				}
			}
			else if( msg.what == LAP_FRAGMENT_NO_DATA )
			{
				mLinearLayout.setVisibility(View.GONE);
			}			
		}		
	};
	
    private class EfficientAdapter extends BaseAdapter implements View.OnClickListener
    {
    	private ViewHolder holder = null;
    	private LayoutInflater mInflater = null;

        public EfficientAdapter(Context context)
        {        	 
        	mInflater = LayoutInflater.from(context);        		
        }            

        @Override
        public int getCount() {
            // The count comes from the handler's copy, not from the live list size.
            return m_nLlistViewDataCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        { 
        	// A row view is inflated once and its children cached in a ViewHolder. Recycled views
        	// take the holder back from their tag.
        	if (convertView == null)
        	{
        		convertView = mInflater.inflate(R.layout.lap_list_view_item, null);
        		holder = new ViewHolder();
        		holder.Icon = (ImageView)convertView.findViewById(R.id.imageView_icon);
        		holder.Distance = (TextView)convertView.findViewById(R.id.textView_distance);
        		holder.Time = (TextView)convertView.findViewById(R.id.textView_time);
        		holder.CountTime = (TextView)convertView.findViewById(R.id.textView_count_time);
        		holder.Hrm = (TextView)convertView.findViewById(R.id.textView_hrm); 
        		convertView.setTag(holder);        		
        	}
        	else 
        	{
        		holder = (ViewHolder)convertView.getTag();
        	}
        	 
        	// Positions beyond the stored rows return the view with its contents untouched.
        	if( m_ListViewData.size() > position )
        	{
	        	Data data = m_ListViewData.get(position);
	        	
	        	holder.Distance.setText(data.strDistance);
	        	holder.Time.setText(data.strTime);
	        	holder.CountTime.setText(data.strCountTime);
	        	holder.Hrm.setText(String.valueOf(data.strHrm));        		
	        	// Made visible first because a recycled view may have been hidden for an earlier
	        	// row.
	        	holder.Icon.setVisibility(View.VISIBLE);   
	        	if(data.nIcon > 0)
	        		holder.Icon.setBackgroundResource(data.nIcon);
	        		
	        	else holder.Icon.setVisibility(View.INVISIBLE);;
        	}
        	
            return convertView;
        }       

        @Override
        public void onClick(View arg0) {
		}
    }

    class ViewHolder {
    	ImageView Icon;
    	TextView Distance;
    	TextView Time;
    	TextView CountTime;
    	TextView Hrm;
    }
    
    private void compareSpeed()
    {   	 
    	// Skipped when there are two rows or fewer, or when the second row's distance text is
    	// below 2. The text is formatted in the device's locale, so a decimal comma is read as a
    	// point.
    	if( m_ListViewData.size() <= 2 || (Float.valueOf(m_ListViewData.get(1).strDistance.replace(',', '.')) < 2)) return;
    	// Row 0 seeds both the minimum and the maximum, so the loop starts at 1.
    	int nMaxSpeedIndex = 0;
		float fMinSpeed  = m_ListViewData.get(nMaxSpeedIndex).fSpeed;
		int nMinSpeedIndex = nMaxSpeedIndex;
		float fMaxSpeed = fMinSpeed;
		int size = m_ListViewData.size();
    	if (!m_bLastLapCompareSpeed)
    		size = size - 1;
    		
    	for( int i =1 ; i < size ; i++ )
    	{
    		Data data = m_ListViewData.get(i);
    		// Strict comparisons mean ties keep the earlier index.
    		if ( fMaxSpeed < data.fSpeed)
    		{
    			fMaxSpeed = data.fSpeed;
    			nMaxSpeedIndex = i;
    		}
    		Log.d( "fMinSpeed i = ", String.valueOf( i )); 
    		Log.d( "fMinSpeed i = ", String.valueOf( fMinSpeed )); 
    		Log.d( "data.fSpeed i = ", String.valueOf( data.fSpeed )); 
    		if ( fMinSpeed > data.fSpeed )
    		{
    			fMinSpeed = data.fSpeed;
    			nMinSpeedIndex = i;
       		}
    	  
    	}  
    	Data data = null;
    	data = m_ListViewData.get(nMaxSpeedIndex );
    	// Example: speeds 12, 10, 11, 9 with the last row excluded give fastest at row 0 and
    	// slowest at row 1. If all speeds are equal, both indices are 0 and the slowest icon
    	// overwrites the fastest.
    	data.nIcon = R.drawable.fastest_lap;
		m_ListViewData.set(nMaxSpeedIndex, data );
		data = m_ListViewData.get(nMinSpeedIndex);
		data.nIcon = R.drawable.slowest_lap;
		m_ListViewData.set(nMinSpeedIndex, data );

    	
    }
}
