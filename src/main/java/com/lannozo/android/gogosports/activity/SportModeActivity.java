/*
 * A list screen for choosing the sport mode. A tap either saves the mode at once or first asks for
 * more. For the target mode it waits for SettingTargetActivity's OK result. For the route modes it
 * queries the member's routes, lets him pick one, and stores it under ChallengeTargetActivity's
 * keys. Every path ends in saveMode, which stores the chosen index, returns RESULT_OK and closes
 * the screen; cancelling any step leaves the stored mode as it was.
 */
package com.lannozo.android.gogosports.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.dto.RoutesDTO;
import com.lannozo.android.gogosports.wrapper.RouteWrapper;

import org.json.JSONException;

import java.util.LinkedList;

/**
 * Lists the sport modes (R.array.sport_mode). The chosen index is stored as "sport mode index" in
 * Sport_Type_PREF. The target mode first sets its target through SettingTargetActivity; the route
 * challenges first take a route of the member's, whose best time and distance become the target.
 */
public class SportModeActivity extends ListActivity implements HttpRequestInterfaceBFO {
	/**
	 * Positions in R.array.sport_mode: 1 goes through the target screen, 2 and above through a
	 * route; other positions are saved directly.
	 */
	private static final int MODE_TARGET = 1;
	private static final int MODE_BEST_TIME = 2;
	/**
	 * The request code for the target screen, checked again in onActivityResult.
	 */
	private static final int TARGET = 0;
	private int m_nSelMode;
	private RoutesDTO mRoutesDTO;
	private final LinkedList<RouteWrapper> m_routeList = new LinkedList<RouteWrapper>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		setContentView(R.layout.sport_listview);
		((TextView) findViewById(R.id.textView_title)).setText(getString(R.string.tv_sport_mode));
		((ImageButton) findViewById(R.id.imageButton_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setListAdapter(new ArrayAdapter<String>(this, R.layout.setting_list_view_item,
				getResources().getStringArray(R.array.sport_mode)));
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
		super.onPause();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Remembered so that saveMode and selectRoute can use it after the asynchronous steps
		// return.
		m_nSelMode = position;
		if (position == MODE_TARGET) {
			startActivityForResult(new Intent(this, SettingTargetActivity.class), TARGET);
		} else if (position >= MODE_BEST_TIME) {
			// Each route tap makes a new DTO and empties the shared list, so routes from an
			// earlier query never show up again.
			mRoutesDTO = new RoutesDTO();
			mRoutesDTO.setInterface(this, this);
			m_routeList.clear();
			mRoutesDTO.setLinkedListRoute(m_routeList);
			mRoutesDTO.routesQuery(WelcomeActivity.m_strUserGuid, 0, true, MySportActivity.m_strSessionId,
					getString(R.string.processing));
		} else {
			saveMode();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled target screen saves nothing, and this screen stays open.
		if (requestCode == TARGET && resultCode == RESULT_OK) {
			saveMode();
		}
	}

	/** The member's routes have come back: he picks the one to challenge. */
	@Override
	public void onResult(String strResult) {
		try {
			// A parse failure is only printed. The list then stays as far as it was filled, and an
			// empty list ends in the toast below.
			mRoutesDTO.parseJson(strResult, WelcomeActivity.m_strUserGuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The toast and the picker are shown on the UI thread, whichever thread delivers the
		// result.
		runOnUiThread(new Runnable() {
			public void run() {
				if (m_routeList.isEmpty()) {
					Toast.makeText(SportModeActivity.this, getString(R.string.user_route), Toast.LENGTH_SHORT).show();
					return;
				}
				String[] names = new String[m_routeList.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = m_routeList.get(i).name;
				}
				new AlertDialog.Builder(SportModeActivity.this).setTitle(R.string.user_route)
						.setItems(names, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								selectRoute(m_routeList.get(which));
							}
						}).show();
			}
		});
	}

	private void selectRoute(RouteWrapper route) {
		SharedPreferences.Editor editor = getSharedPreferences(ChallengeTargetActivity.PREF, 0).edit();
		editor.putString("Target Route id", route.routeId);
		editor.putInt(ChallengeTargetActivity.TARGET_BEST_TIME, route.bestRecordTime);
		// The route's distance is divided by 1000 before it is stored, so 5230 is stored as 5.23f.
		editor.putFloat(ChallengeTargetActivity.TARGET_BEST_DISTANCE, route.distance / 1000f);
		// Mode 2 marks the best time as the challenged item; higher modes mark the best distance.
		editor.putString(ChallengeTargetActivity.TARGET_CLICK_ITEM, m_nSelMode == MODE_BEST_TIME
				? ChallengeTargetActivity.TARGET_BEST_TIME : ChallengeTargetActivity.TARGET_BEST_DISTANCE);
		editor.commit();
		saveMode();
	}

	private void saveMode() {
		// commit writes synchronously, so the new index is stored before the calling screen gets
		// RESULT_OK.
		getSharedPreferences("Sport_Type_PREF", 0).edit().putInt("sport mode index", m_nSelMode).commit();
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
