/*
 * Shows a list of the sport types held by the running MySportActivity instance. When a row is
 * tapped, it saves that row's position under "sport type index" in the "Sport_Type_PREF"
 * preferences and returns RESULT_OK to the caller. On creation it reads the saved index to get the
 * current type's name, and getView compares that name against each row to highlight the match. The
 * inner adapter sizes and fills its rows from MySportActivity.getInstance().mSportType, so the
 * list stays empty when that instance is null or holds no types.
 */
package com.lannozo.android.gogosports.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.util.MySharedPreferences;

public class SportTypeActivity extends ListActivity {

	private TextView m_tvTitle;
	private ImageButton m_imageBtnBack;
	private EfficientAdapter m_adapter = null;
	/**
	 * Rows placed before the first sport type: getCount adds this to the total, and getView
	 * subtracts it from a position to get the type index. It is set to 0 in onCreate.
	 */
	private int m_nRecentlyUsedCount;	//最近使用的運動類型個數
	/**
	 * Name of the saved sport type, used for highlighting. It stays empty when MySportActivity has
	 * no instance, so no row matches.
	 */
	private String m_nowSportType = "";
	/**
	 * When true, row 1 shows the type at m_nSportTypeIndex instead of the one derived from its
	 * position.
	 */
	private boolean m_bShowRecentlyUsed = false;
	private int m_nSportTypeIndex;
	
	private View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entry animation; onPause plays the matching exit animation.
		this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		setContentView(R.layout.sport_type_listview);
		
		m_nRecentlyUsedCount = 0;
		// Reads the same key that onListItemClick writes, and falls back to index 0 when nothing
		// was saved.
		if (MySportActivity.getInstance() != null)
			m_nowSportType = MySportActivity.getInstance().mSportType.getName(getSharedPreferences("Sport_Type_PREF", 0).getInt("sport type index", 0));
		
		findView();
		
		// The volume keys adjust media volume while this screen is in front.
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
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Stores the raw list position, and getView maps a position to a type index by subtracting
		// m_nRecentlyUsedCount.
		MySharedPreferences.init(this, "Sport_Type_PREF");
		MySharedPreferences.setIntData("sport type index", position);
		
		// The result carries no extras, so the caller has to read the chosen index back from the
		// preferences.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	private void findView() {
		
		m_tvTitle = (TextView)findViewById(R.id.textView_title);
		m_tvTitle.setText(getString(R.string.tv_sport_type));
		
		m_imageBtnBack = (ImageButton)findViewById(R.id.imageButton_back);
		m_imageBtnBack.setOnClickListener(onBack); 	
		
		m_adapter = new EfficientAdapter(SportTypeActivity.this);
		setListAdapter(m_adapter);
	}
	
	private class EfficientAdapter extends BaseAdapter {
    	/**
    	 * Holder of the row bound most recently; it is reassigned on every getView call.
    	 */
    	private ViewHolder holder = null;
        private LayoutInflater mInflater;
     
        public EfficientAdapter(Context context) {
        	mInflater = LayoutInflater.from(context);	// Cache the LayoutInflate to avoid asking for a new one each time.
        }
     
        /**
         * The number of items is the number of sport types plus the recently used ones.
         */
        public int getCount() {
        	
        	int nCount = 0;
        	// Gives zero rows when MySportActivity is absent or has no types. Otherwise, for
        	// example, 8 types with 0 recently used gives 8 rows.
        	if (MySportActivity.getInstance() != null && MySportActivity.getInstance().mSportType.size() > 0) {
        		nCount = MySportActivity.getInstance().mSportType.size() + m_nRecentlyUsedCount;
        	}
			return nCount;
        }
     
        /**
         * The position itself serves as both item and id.
         */
        public Object getItem(int position) {
            return position;
        }
     
        public long getItemId(int position) {
            return position;
        }
     
        /**
         * Make a view to hold each row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
     
        	// Child views are looked up once, for new rows only; a recycled row reuses the holder
        	// stored in its tag.
        	if (convertView == null) {
        		convertView = mInflater.inflate(R.layout.sport_type_listview_item, null);
        		holder = new ViewHolder();

        		holder.titleLinearLayout = (LinearLayout) convertView.findViewById(R.id.layout_title);
        		holder.contentLinearLayout = (LinearLayout) convertView.findViewById(R.id.layout_content);
        		holder.Name = (TextView)convertView.findViewById(R.id.textView_sport_type_name);
            	holder.iocmImage = (ImageView)convertView.findViewById(R.id.imageView_sport_type);
                holder.Title = (TextView)convertView.findViewById(R.id.textView_title);
                         
            	convertView.setTag(holder);
        	} else {
        		holder = (SportTypeActivity.ViewHolder)convertView.getTag();
        	}

        	if (MySportActivity.getInstance() != null) {
                
        		int nIndex;
        		// Example: with m_nRecentlyUsedCount 0, position 3 maps to index 3; with 1
        		// recently used, position 3 maps to index 2.
        		if (m_bShowRecentlyUsed && position == 1) {
        			nIndex = m_nSportTypeIndex;
        		} else {
        			nIndex = position - m_nRecentlyUsedCount;
        		}
        		String strName = MySportActivity.getInstance().mSportType.getName(nIndex);
        		int nDrawable = MySportActivity.getInstance().mSportType.getDrawable(nIndex);
                holder.Name.setText(strName);
                holder.iocmImage.setBackgroundResource(nDrawable);
            	
                // The title section is always hidden, so every row shows as a sport-type entry.
                holder.titleLinearLayout.setVisibility(View.GONE);
                holder.contentLinearLayout.setVisibility(View.VISIBLE);
                
                // Row 1 is never highlighted. Resource 0 clears any highlight that a recycled row
                // may still carry.
                if (strName.equals(m_nowSportType) && position != 1) {
                	holder.contentLinearLayout.setBackgroundResource(R.color.highlight);
                } else {
                	holder.contentLinearLayout.setBackgroundResource(0);
                }
            }        	
            return convertView;
        }
    }

	class ViewHolder {
		LinearLayout titleLinearLayout;
		LinearLayout contentLinearLayout;
		TextView Name;
		TextView Title;
		ImageView iocmImage;
	}
}
