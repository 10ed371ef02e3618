/*
 * Generic picker that shows the title, the list of strings and an optional icon list passed in the
 * launching Intent, and returns the tapped row's position as the extra "id" with RESULT_OK. The
 * Intent values are read before setContentView and findView, because findView sets the title text
 * and compares it with the target-setting title. When an icon array is given, rows use a two-field
 * SimpleAdapter; otherwise they are plain text rows.
 */
package com.lannozo.android.gogosports.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SportListViewActivity extends ListActivity {
	private String m_strTitle;
	private String[] mStrings;
    /**
     * Null when the caller passes no "icon" array, which selects the text-only list.
     */
    private int[] mIcom = null;
    /**
     * Row maps for the SimpleAdapter; filled only in the icon branch and emptied in onDestroy.
     */
    private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
    private TextView m_tvTitle;
    private ImageButton m_imageBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//动画效果
		overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.hold);

		getIntentValue();

		setContentView(R.layout.sport_listview);

		findView();
		steListViewData();

		// 声音由媒体控制
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onPause() {
		//动画效果
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_bottom);
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		mList.clear();
	}

	private void getIntentValue() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must be present and include "title", because findView calls equals on it and
		// a missing title throws NullPointerException.
		m_strTitle = bundle.getString("title");
		mStrings = bundle.getStringArray("content");
		mIcom = bundle.getIntArray("icon");
		bundle.clear();
	}

	private void findView() {
		m_tvTitle = (TextView) this.findViewById(R.id.textView_title);
		m_tvTitle.setText(m_strTitle);
		
		m_imageBtnBack = (ImageButton) this.findViewById(R.id.imageButton_back);
		m_imageBtnBack.setOnClickListener(onBack);
		
		// The message block is shown only when the title equals the target-setting string.
		if (m_strTitle.equals(getString(R.string.tv_setting_target))) {
			LinearLayout mLayout = (LinearLayout) findViewById(R.id.layout_setting_target_message);
			mLayout.setVisibility(View.VISIBLE);
		}
	}

	private void steListViewData() {
        if (null != mIcom) {
            HashMap<String, Object> map = null;
            // mIcom must have at least as many entries as mStrings, since each row pairs the icon
            // at i with the text at i.
            for (int i = 0; i < mStrings.length; i++) {
                map = new HashMap<String, Object>();

                map.put("icon", mIcom[i]);
                map.put("text", mStrings[i]);

                mList.add(map);
            }

            // The keys "icon" and "text" bind, in order, to imageView_icon and text1 in the row
            // layout.
            SimpleAdapter adapter = new SimpleAdapter(this, mList,
                    R.layout.sport_mode_list_view_item, new String[]{"icon",
                    "text"}, new int[]{R.id.imageView_icon,
                    android.R.id.text1});

            setListAdapter(adapter);
        } else {
            setListAdapter(new ArrayAdapter<String>(this,
                    R.layout.setting_list_view_item, mStrings));
            
            ListView lv = getListView();
            lv.setTextFilterEnabled(true);
        }

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent it = new Intent();
		// The 0-based position is the row's index in the passed content array.
		it.putExtra("id", position);
		
		this.setResult(RESULT_OK, it);
		finish();
	}
	
	/**
	 * Finishes without setResult, so the caller receives RESULT_CANCELED and no "id".
	 */
	private View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
}
