/*
 * Lets the user set a workout target of time, distance or calories, chosen by the "mode" extra,
 * using digit NumberPickers, and keeps it in shared preferences under PREF. onCreate reads the
 * extras, binds the views, wires the listeners, shows only the pickers and labels the mode needs,
 * then loads the stored target and splits it into digits. Each picker listener copies its value
 * into an m_nNumPicker field. In distance and calorie modes the listeners also cap the lower
 * digits once the top digit reaches its limit. OK rebuilds the total from those fields, refuses
 * totals of zero or less with a toast, saves the value and its key, records the mode and finishes
 * with RESULT_OK.
 */
package com.lannozo.android.gogosports.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.SpinUpdate;
import com.lannozo.android.gogosports.util.MySharedPreferences;

public class ChallengeTargetActivity extends SoundActivity implements
		SpinUpdate {
	public static final String PREF = "Target_PREF";
	public static final String TARGET_TIME = "Target Time";
	public static final String TARGET_DISTANCE = "Target Distance";
	public static final String TARGET_CALORIES = "Target Calories";
	public static final String TARGET_BEST_TIME = "Target Best Time";
	public static final String TARGET_BEST_DISTANCE = "Target Best Distance";
	public static final String TARGET_ROUTE_ID = "Target Route id";
	public static final String TARGET_CLICK_ITEM = "Target Item Title";
	public static final String TARGET_BEST_SPORT = "Target Best Sport";
	public static final int MODE_DISTANCE = 0;
	public static final int MODE_TIME = 1;
	public static final int MODE_CALORIES = 2;
	public static final int MODE_BEST_TIME = 3;
	public static final int MODE_BEST_DISTANCE = 4;
	/**
	 * Static, so it is shared by every instance and outlives this activity; it stays -1 until OK
	 * saves a target, then holds that target's mode constant.
	 */
	public static int SETTING_TARTGET_HIGHLIGHT_POS = -1;
	private String m_strTitle;
	private String mstrContent;
	/**
	 * Chooses the layout, the digit limits and what OK saves; it is read from the "mode" extra, so
	 * a missing extra reads as 0, which is MODE_DISTANCE.
	 */
	public int m_nMode;
	public NumberPicker numPicker1;
	public NumberPicker numPicker2;
	public NumberPicker numPicker3;
	public NumberPicker numPicker4;
	public NumberPicker numPicker5;
	private Button m_btnOK;
	private Button m_btnCancel;
	private ImageButton m_imageBtnBack;
	private TextView m_tvTitle;
	private TextView m_tvContentTitle;
	private TextView m_tvSign;
	private TextView m_tvSign2;
	private TextView m_tvUnit;
	/**
	 * Each field holds the digit of the matching picker. The listeners and getPreferences write it
	 * and OK reads it; the picker views are never read back when saving.
	 */
	private int m_nNumPicker1;
	private int m_nNumPicker2;
	private int m_nNumPicker3;
	private int m_nNumPicker4;
	private int m_nNumPicker5;
	
	/**
	 * Cap for picker 3 (hundreds) when picker 4 holds 2 in calorie mode; with tens and units then
	 * forced to 0 this gives the 2500 ceiling.
	 */
	private final static int sFULL_4B_NUMPICKER_3 = 5;
	/**
	 * Top value of picker 4, which is the hundreds digit of kilometres in distance mode (200.00)
	 * and the thousands digit in calorie mode.
	 */
	private final static int sFULL_4B_NUMPICKER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		setContentView(R.layout.challenge_ui);

		// The intent values must be read first because findView shows the title and content and
		// every later step branches on m_nMode. getPreferences runs last so it can narrow the 0 to
		// 9 limits that findView sets.
		getIntentValue();
		findView();
		listener();
		setVisibility();
		getPreferences();
	}

	@Override
	protected void onPause() {
		// Plays the slide-out animation as the activity leaves the foreground, the reverse of the
		// slide-in set in onCreate.
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findView() {
		m_tvTitle = (TextView) findViewById(R.id.textView_title);
		m_tvTitle.setText(m_strTitle);

		m_tvContentTitle = (TextView) findViewById(R.id.textView_Target_Content);
		m_tvContentTitle.setText(mstrContent);
		m_tvSign = (TextView) findViewById(R.id.textView_Target_sign);
		m_tvSign2 = (TextView) findViewById(R.id.textView_Target_sign_2);
		m_tvUnit = (TextView) findViewById(R.id.textView_Target_Unit);

		m_imageBtnBack = (ImageButton) findViewById(R.id.imageButton_back);

		m_btnOK = (Button) findViewById(R.id.button_Target_ok);
		m_btnCancel = (Button) findViewById(R.id.button_Target_cancel);

		// 設定初始參數
		numPicker1 = (NumberPicker) findViewById(R.id.numberPicker1);
		// Each picker starts as one decimal digit from 0 to 9; getPreferences and the listeners
		// later raise or lower these limits per mode.
		numPicker1.setMaxValue(9);
		numPicker1.setMinValue(0);

		numPicker2 = (NumberPicker) findViewById(R.id.numberPicker2);
		numPicker2.setMaxValue(9);
		numPicker2.setMinValue(0);

		numPicker3 = (NumberPicker) findViewById(R.id.numberPicker3);
		numPicker3.setMaxValue(9);
		numPicker3.setMinValue(0);

		numPicker4 = (NumberPicker) findViewById(R.id.numberPicker4);
		numPicker4.setMaxValue(9);
		numPicker4.setMinValue(0);

		numPicker5 = (NumberPicker) findViewById(R.id.numberPicker5);
		numPicker5.setMaxValue(9);
		numPicker5.setMinValue(0);

		// 字體顏色
		m_tvUnit.setTextColor(Color.WHITE);
		m_tvSign2.setTextColor(Color.WHITE);
		m_tvSign.setTextColor(Color.WHITE);
		m_tvUnit.setTextSize(18);
		m_tvSign.setTextSize(18);
		m_tvSign2.setTextSize(18);
		
		
	}

	private void listener() {
		// 設定監聽
		m_imageBtnBack.setOnClickListener(onClickBack);
		m_btnOK.setOnClickListener(onClickOk);
		m_btnCancel.setOnClickListener(onClickCancel);
		// A programmatic setValue in getPreferences does not trigger these listeners, which is why
		// getPreferences also writes the digit fields itself.
		numPicker1.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				m_nNumPicker1 = newVal;
			}

		});

		numPicker2.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				m_nNumPicker2 = newVal;
			}

		});

		numPicker3.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				m_nNumPicker3 = newVal;

				// 熱量限制最大值
				if (m_nMode == MODE_CALORIES) {
					// Calorie cap on the hundreds digit. With thousands at 2, choosing 5 or more
					// zeroes tens and units and locks their pickers at 0, so 2 and 5 give 2500.
					// Going back below 5 frees those pickers to 9 again.
					if (m_nNumPicker4 == sFULL_4B_NUMPICKER) {
						if (m_nNumPicker3 >= sFULL_4B_NUMPICKER_3) {
							m_nNumPicker3 = sFULL_4B_NUMPICKER_3;

							m_nNumPicker2 = 0;
							m_nNumPicker1 = 0;
							numPicker2.setMaxValue(0);
							numPicker1.setMaxValue(0);
						} else {
							numPicker2.setMaxValue(9);
							numPicker1.setMaxValue(9);
						}
					}
				}
			}
		});

		numPicker4.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				m_nNumPicker4 = newVal;

				// kilometer limit to 200.00
				if (m_nMode == MODE_DISTANCE) {
					// With the hundreds digit at 2, every lower digit is forced to 0, so the
					// largest distance is 200.00 km; any other hundreds digit restores 0 to 9 on
					// those pickers. The fields are zeroed here so that OK sums the same digits
					// the capped pickers show.
					if (m_nNumPicker4 == sFULL_4B_NUMPICKER) {
						m_nNumPicker5 = 0;
						m_nNumPicker1 = 0;
						m_nNumPicker2 = 0;
						m_nNumPicker3 = 0;
						numPicker5.setMaxValue(0);
						numPicker1.setMaxValue(0);
						numPicker2.setMaxValue(0);
						numPicker3.setMaxValue(0);
					} else {
						numPicker5.setMaxValue(9);
						numPicker1.setMaxValue(9);
						numPicker2.setMaxValue(9);
						numPicker3.setMaxValue(9);
					}
				}
				// Calories limit to 2500
				else if (m_nMode == MODE_CALORIES) {
					if (m_nNumPicker4 == sFULL_4B_NUMPICKER) {
						// Thousands at 2 first caps hundreds at 5, then applies the same
						// tens-and-units lock as picker 3's listener, based on the stored hundreds
						// field.
						numPicker3.setMaxValue(sFULL_4B_NUMPICKER_3);

						// 熱量限制最大值
						if (m_nNumPicker3 >= sFULL_4B_NUMPICKER_3) {
							m_nNumPicker3 = sFULL_4B_NUMPICKER_3;

							m_nNumPicker2 = 0;
							m_nNumPicker1 = 0;
							numPicker2.setMaxValue(0);
							numPicker1.setMaxValue(0);
						} else {
							numPicker2.setMaxValue(9);
							numPicker1.setMaxValue(9);
						}
					} else {
						// Below 2000 all three lower digits are free from 0 to 9 again.
						numPicker1.setMaxValue(9);
						numPicker2.setMaxValue(9);
						numPicker3.setMaxValue(9);
					}
				}
			}
		});

		numPicker5.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				m_nNumPicker5 = newVal;
			}
		});
	}

	/**
	 * Back and Cancel both finish without setResult, so the caller gets the default
	 * RESULT_CANCELED and nothing is saved.
	 */
	private OnClickListener onClickBack = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private OnClickListener onClickOk = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// set the past value to shared preference
			String strTitle = "";
			// Points MySharedPreferences at the PREF file before any set call in this handler.
			MySharedPreferences.init(ChallengeTargetActivity.this, PREF);
			if (m_nMode == MODE_TIME) {
				int nTime = 0;
				// Time is stored in seconds, built from picker 2 (minutes) and picker 3 (hours);
				// for example 1 h 30 min gives 30*60 + 1*3600 = 5400.
				nTime += m_nNumPicker2 * 60;
				nTime += m_nNumPicker3 * 60 * 60;
				// On a zero total the toast is shown and the handler returns, so nothing is saved
				// and the activity stays open.
				if (isShowToast(nTime)) 
					return;

				MySharedPreferences.setIntData(TARGET_TIME, nTime);
				strTitle = TARGET_TIME;
			} else if (m_nMode == MODE_DISTANCE) {
				// Distance in km is built from five digits: picker 5 is hundredths, 1 tenths, 2
				// units, 3 tens and 4 hundreds. For example hundreds 0, tens 1, units 2, tenths 5
				// and hundredths 0 give 12.50.
				float fDistance = (float) (m_nNumPicker5 * 0.01);
				fDistance += (float) (m_nNumPicker1 * 0.1);
				fDistance += (float) (m_nNumPicker2);
				fDistance += (float) (m_nNumPicker3 * 10);
				fDistance += (float) (m_nNumPicker4 * 100);
				
				// The check works in hundredths, so only a total that truncates to 0 hundredths is
				// refused.
				if (isShowToast((int)(fDistance * 100)))
					return;
				
				MySharedPreferences.setFloatData(TARGET_DISTANCE, fDistance);
				strTitle = TARGET_DISTANCE;
			} else if (m_nMode == MODE_CALORIES) {
				// Calories are built from picker 1 (units), 2 (tens), 3 (hundreds) and 4
				// (thousands); for example thousands 2, hundreds 5, tens 0 and units 0 give 2500.
				int nCalories = m_nNumPicker1;
				nCalories += m_nNumPicker2 * 10;
				nCalories += m_nNumPicker3 * 100;
				nCalories += m_nNumPicker4 * 1000;
				if (isShowToast(nCalories)) 
					return;
				
				MySharedPreferences.setIntData(TARGET_CALORIES, nCalories);
				strTitle = TARGET_CALORIES;
			}
			// Records which target was set last. For a mode with no branch above, such as
			// MODE_BEST_TIME, no value is saved and this key gets an empty string.
			MySharedPreferences.setStringData(TARGET_CLICK_ITEM, strTitle);

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			// Only reached after a save, because the zero checks return earlier.
			SETTING_TARTGET_HIGHLIGHT_POS = m_nMode;

			finish();
		}
	};

	private OnClickListener onClickCancel = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * @desc it's just a blank function
	 */
	@Override
	public void update() {
	}

	private void getIntentValue() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// The launching intent must carry extras: "title" and "content" fill the two headers, and
		// "mode" picks the MODE_ constant.
		m_strTitle = bundle.getString("title");
		mstrContent = bundle.getString("content");
		m_nMode = bundle.getInt("mode");

		bundle.clear();
	}

	/**
	 * @desc 依照不同的模式調整顯示的元件與單位
	 */
	private void setVisibility() {
		// Time mode shows pickers 2 and 3 as minutes and hours with both sign labels. Distance
		// shows pickers 2, 3 and 4 with the kilometre unit. Calorie mode hides picker 5 and both
		// sign labels. Modes without a branch keep the layout defaults.
		if (m_nMode == MODE_TIME) {
			m_tvSign.setVisibility(View.VISIBLE);
			m_tvSign2.setVisibility(View.VISIBLE);
			m_tvUnit.setVisibility(View.GONE);
			m_tvSign.setText(getString(R.string.minute));
			m_tvSign2.setText(getString(R.string.hour));

			numPicker1.setVisibility(View.GONE);
			numPicker3.setVisibility(View.VISIBLE);
			numPicker4.setVisibility(View.GONE);
			numPicker5.setVisibility(View.GONE);
		} else if (m_nMode == MODE_DISTANCE) {
			m_tvSign.setVisibility(View.GONE);
			m_tvUnit.setText(getString(R.string.tv_kilometer));

			numPicker1.setVisibility(View.GONE);
			numPicker3.setVisibility(View.VISIBLE);
			numPicker4.setVisibility(View.VISIBLE);
			numPicker5.setVisibility(View.GONE);
			m_tvSign2.setVisibility(View.GONE);
			
			m_tvUnit.setText(getString(R.string.tv_kilometer));
		} else if (m_nMode == MODE_CALORIES) {
			numPicker3.setVisibility(View.VISIBLE);
			numPicker4.setVisibility(View.VISIBLE);
			numPicker5.setVisibility(View.GONE);
			
			m_tvUnit.setText(getString(R.string.tv_card));
			
			m_tvSign.setVisibility(View.GONE);
			m_tvSign2.setVisibility(View.GONE);
		}

	}

	/**
	 * @desc 載入使用者個人化設定
	 */
	private void getPreferences() {
		// The fields start at 0, so for a mode with no branch below, OK sums zeros.
		m_nNumPicker5 = 0;
		m_nNumPicker4 = 0;
		m_nNumPicker3 = 0;
		m_nNumPicker2 = 0;
		m_nNumPicker1 = 0;
		MySharedPreferences.init(this, PREF);
		if (m_nMode == MODE_TIME) {
			// The default of 1800 s splits into 1800/3600 = 0 hours and (1800/60)%60 = 30 minutes.
			// The pickers are widened to 0–59 and 0–23 before setValue so the values are not
			// clamped to 9.
			int nTime = MySharedPreferences.getIntData(TARGET_TIME, 1800);

			int nHours = nTime / 3600;
			int nMinutes = (nTime / 60) % 60;
			m_nNumPicker2 = nMinutes;
			m_nNumPicker3 = nHours;

			numPicker2.setMaxValue(59);
			numPicker3.setMaxValue(23);

			numPicker2.setValue(nMinutes);
			numPicker3.setValue(nHours);
		} else if (m_nMode == MODE_DISTANCE) {
			float fDistance = MySharedPreferences.getFloatData(TARGET_DISTANCE, 10);
			// The stored float becomes hundredths of a km and is split digit by digit below. The
			// default of 10 km gives 1000, so picker 5 = 0, 1 = 0, 2 = 0, 3 = 1 and 4 = 0.
			int nDistance = (int) (fDistance * 100);
			// The hundreds digit is limited to 0–2. A stored 200.00 (20000 hundredths) locks the
			// lower pickers at 0, matching picker 4's listener.
			numPicker4.setMaxValue(sFULL_4B_NUMPICKER);
			// kilometer limit to 200.00
			if ((nDistance / 10000) == sFULL_4B_NUMPICKER) {
				numPicker5.setMaxValue(0);
				numPicker1.setMaxValue(0);
				numPicker2.setMaxValue(0);
				numPicker3.setMaxValue(0);
			}

			m_nNumPicker5 = nDistance % 10;
			nDistance = nDistance / 10;
			m_nNumPicker1 = nDistance % 10;
			nDistance = nDistance / 10;
			m_nNumPicker2 = nDistance % 10;
			nDistance = nDistance / 10;
			m_nNumPicker3 = nDistance % 10;
			nDistance = nDistance / 10;
			m_nNumPicker4 = nDistance;

			numPicker5.setValue(m_nNumPicker5);
			numPicker1.setValue(m_nNumPicker1);
			numPicker2.setValue(m_nNumPicker2);
			numPicker3.setValue(m_nNumPicker3);
			numPicker4.setValue(m_nNumPicker4);
		} else if (m_nMode == MODE_CALORIES) {
			// The default of 50 splits below into units 0, tens 5, hundreds 0 and thousands 0.
			int nCalories = MySharedPreferences.getIntData(TARGET_CALORIES, 50);
			numPicker4.setMaxValue(sFULL_4B_NUMPICKER);
			// Calories limit to 2500
			if ((nCalories / 1000) == sFULL_4B_NUMPICKER) {
				// Matches the picker 4 listener: hundreds are capped at 5 while the thousands
				// digit is 2, and a stored 25xx locks tens and units at 0.
				numPicker3.setMaxValue(sFULL_4B_NUMPICKER_3);
				if (((nCalories / 100) % 10) >= sFULL_4B_NUMPICKER_3) {
					numPicker2.setMaxValue(0);
					numPicker1.setMaxValue(0);
				}
			}

			m_nNumPicker1 = nCalories % 10;
			nCalories = nCalories / 10;
			m_nNumPicker2 = nCalories % 10;
			nCalories = nCalories / 10;
			m_nNumPicker3 = nCalories % 10;
			nCalories = nCalories / 10;
			m_nNumPicker4 = nCalories;

			numPicker1.setValue(m_nNumPicker1);
			numPicker2.setValue(m_nNumPicker2);
			numPicker3.setValue(m_nNumPicker3);
			numPicker4.setValue(m_nNumPicker4);
		} 
	}

	/**
	 * Returns true, after showing a long toast, when the total is zero or negative; callers then
	 * return without saving.
	 */
	private boolean isShowToast(int nValue) {
		boolean bShow = false;
		
		if (nValue <= 0) {
			bShow = true;
			Toast.makeText(this, R.string.target_setting, Toast.LENGTH_LONG)
					.show();
		}
		return bShow;
	}
}
