/*
 * Settings menu that lists seven localized entries and opens the matching screen when one is
 * tapped, logging most taps as analytics events. MySportActivity.m_bLoginStatus drives the list.
 * When logged out, the personal-info entry opens the login screen, and the share and location
 * entries are disabled and drawn in a different colour. onResume refreshes the list when that
 * status has changed since it was last seen. A static m_instance lets other screens reach the live
 * activity through getInstance and updateListView.
 */
package com.lannozo.android.gogosports.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.MessageBoxBFO;
import com.lannozo.android.gogosports.dto.BaseDTO;
import com.lannozo.android.gogosports.util.Utils;
import com.google.analytics.tracking.android.Tracker;

public class SettingActivity extends ListActivity {

	// 畫面多國話
	private final String[] mSettings = new String[7];
	/**
	 * The order here defines list positions and must match the SETTING_* constants. The array
	 * length must equal mSettings' length of 7.
	 */
	private final int[] mStringId = { R.string.setting_info, // 個人資料
			R.string.setting_sport, // 運動
			R.string.setting_notify, // 通知
			R.string.setting_equipment,
			R.string.setting_share, // 分享
			R.string.setting_instant_upload_track_point, // 位置
			R.string.setting_about }; // 關於
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no settings
	 * screen exists.
	 */
	public static SettingActivity m_instance = null;
	private EfficientAdapter m_adapter;
	private Tracker m_Tracker;
	/**
	 * The last login status applied to the list. onResume compares it with MySportActivity's
	 * value.
	 */
	private boolean m_bLoginStatus;
	private final int SETTING_INFO = 0, SETTING_SPORT = 1,
			SETTING_NOTIFY = 2, SETTING_EQUIPMENT = 3, SETTING_SHARE = 4,
			SETTING_INSTANT_UPLOAD_TRACK_POINT = 5, SETTING_ABOUT = 6;
	private MessageBoxBFO mMessageBoxBFO = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_instance = this;
		//取得當地語系
		for (int i = 0; i < mStringId.length; i++) {
			mSettings[i] = getString(mStringId[i]);
		}

		setContentView(R.layout.setting_list_view);
		m_Tracker = Utils.GAEasyTracker(this);
		m_adapter = new EfficientAdapter(this);
		setListAdapter(m_adapter);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// 判斷登入狀態
		if (MySportActivity.m_bLoginStatus) {
			m_bLoginStatus = true;
		} else {
			m_bLoginStatus = false;
		}
	}

	@Override
	protected void onDestroy() {
		m_instance = null;
		super.onDestroy();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// The list is redrawn only when the status changed, for example after a login completed on
		// another screen.
		if (MySportActivity.m_bLoginStatus != m_bLoginStatus) {
			m_bLoginStatus = MySportActivity.m_bLoginStatus;
			m_adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// While MySportActivity's side menu is out, a tap only closes the menu and opens nothing.
		if (MySportActivity.getInstance() != null
				&& MySportActivity.getInstance().m_bMenuOut) {
			MySportActivity.getInstance().Animation();
		} else {
			Intent intent = new Intent();
			switch (position) {
			case SETTING_INFO:// 個人資料
				m_Tracker
						.sendEvent("設定", "個人", "",
								(long) 0);
				if (MySportActivity.m_bLoginStatus) {
					// Personal info needs a connection. Without one, a dialog is shown and nothing
					// opens.
					if (!BaseDTO.isInternetConnected(this, false)) {
						showInfoDialog(getString(R.string.no_wifi));
						return;
					}
					intent.setClass(this, SettingUserInfoActivity.class);
				} else {
					// 訓練開始或倒數計時，無法往下執行
					if (MySportActivity.getInstance() != null
							&& (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP
							|| MySportActivity.getInstance().isCountdown())) {
						Toast.makeText(this,
								getString(R.string.err_please_start_sport),
								Toast.LENGTH_LONG).show();
						return;
					}
					intent.setClass(this, WelcomeActivity.class);
					// Opens WelcomeActivity with mode 1, the same extra onActivityResult uses
					// after a successful request-code-0 result.
					intent.putExtra("mode", 1);
				}
				break;
			case SETTING_SPORT:// 運動
				m_Tracker.sendEvent(
						"設定", "運動", "",
						(long) 0);
				intent.setClass(this, SettingSportActivity.class);
				break;
			case SETTING_NOTIFY:// 通知
				m_Tracker
						.sendEvent("設定", "通知", "",
								(long) 0);
				intent.setClass(this, SettingNotifyActivity.class);
				break;
			// Equipment passes a title and two option labels to SportListViewActivity. It uses its
			// own request code, so its result opens SettingHrmActivity instead of starting a
			// workout.
			case SETTING_EQUIPMENT:
				intent.setClass(this, SportListViewActivity.class);
				intent.putExtra("title", mSettings[SETTING_EQUIPMENT]);
				intent.putExtra("content", new String[] { getString(R.string.setting_equip_2), getString(R.string.setting_equip_3) });
				startActivityForResult(intent, SETTING_EQUIPMENT);
				return;
			case SETTING_SHARE:// 分享
				m_Tracker
						.sendEvent("設定", "分享", "",
								(long) 0);
				if (BaseDTO.isInternetConnected(this, true)) {
					intent.setClass(this, SettingShareActivity.class);
				} else {
					return;
				}
				break;
			case SETTING_INSTANT_UPLOAD_TRACK_POINT:// 位置
				m_Tracker
						.sendEvent("設定", "位置", "",
								(long) 0);
				intent.setClass(this, SettingLoctionActivity.class);
				break;
			case SETTING_ABOUT:// 關於
				m_Tracker
						.sendEvent("設定", "關於", "",
								(long) 0);
				intent.setClass(this, SettingAboutActivity.class);
				break;
			}
			// Every entry except equipment is opened with request code 0.
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Caches the row's text view on the row so findViewById runs only when the row is inflated.
	 */
	class ViewHolder {
		TextView tvItem;
	}

	// 透過adapter處理畫面多國語言與運動狀態設定
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * A single field reused by every getView call. It always points at the holder of the row
		 * being bound.
		 */
		private ViewHolder holder = null;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public boolean isEnabled(int position) {
			if (MySportActivity.m_bLoginStatus) {
				return true;
			}
			if (position == SETTING_SHARE
					|| position == SETTING_INSTANT_UPLOAD_TRACK_POINT) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public int getCount() {
			return mSettings.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is offered. The holder is stored in
			// the view's tag so reuse skips the lookup.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.setting_list_view_item,
						null);
				holder = new ViewHolder();
				holder.tvItem = (TextView) convertView
						.findViewById(android.R.id.text1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvItem.setText(mSettings[position]);
			// The colour is reset to black on every bind because a recycled row may still carry
			// the disabled colour.
			holder.tvItem.setTextColor(Color.BLACK);
			if (!MySportActivity.m_bLoginStatus) {
				if (position == SETTING_SHARE
						|| position == SETTING_INSTANT_UPLOAD_TRACK_POINT) {
					holder.tvItem
							.setTextColor(Color
									.parseColor(getString(R.drawable.sport_setting_listview_color)));
				}
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 回傳成功後，啟動訓練
		if (0 == requestCode && RESULT_OK == resultCode) {
			if (MySportActivity.getInstance() != null) {
				MySportActivity.getInstance().startWorkout();
			}
			Intent intent = new Intent();
			intent.setClass(this, WelcomeActivity.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
		} else if (SETTING_EQUIPMENT == requestCode && RESULT_OK == resultCode) {
			// The "hrm" extra is true when the chosen option's "id" is 0 or missing, and false for
			// any other id. For example, id 1 gives false.
			startActivity(new Intent(this, SettingHrmActivity.class).putExtra("hrm", data.getIntExtra("id", 0) == 0));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static SettingActivity getInstance() {
		return m_instance;
	}

	// 重新整理設定頁
	public void updateListView() {
		m_adapter.notifyDataSetChanged();
	}

	private void showInfoDialog(String strMessage) {
		// The dialog is built once with the first message, so later calls show that same dialog
		// and message again.
		if (mMessageBoxBFO == null) {
			mMessageBoxBFO = new MessageBoxBFO(this);
			mMessageBoxBFO.setTitle(getString(R.string.app_name));
			mMessageBoxBFO.setMessage(strMessage);
			mMessageBoxBFO.setPositiveButton(getString(R.string.dialog_ok),
					onOk);
			// An empty label with no listener is passed for the negative button, leaving OK as the
			// only action.
			mMessageBoxBFO.setNegativeButton("", null);
		}
		mMessageBoxBFO.show();
	}

	private View.OnClickListener onOk = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mMessageBoxBFO.dismiss();
		}
	};
}
