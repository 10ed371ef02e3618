/*
 * Shows the workout start dashboard: four info boxes whose displayed quantity the user picks, plus
 * a fifth box showing the current sport mode, with row heights and text sizes scaled to the
 * screen. Box choices are saved in the "System setting" preferences and changed through results
 * from SportListViewActivity, keyed by request code. Sport type and mode indexes are read from
 * "Sport_Type_PREF", and target settings from "Target_PREF". These are pushed into the
 * MySportActivity singleton, which in turn supplies the live values that getInfoData and
 * getOverTargetValue format. A static m_instance exposes this activity to others from onCreate
 * until onDestroy.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannozo.android.gogosports.InfoBoxView;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.util.Utils;
import com.lannozo.android.gogosports.view.InfoRowView1;
import com.lannozo.android.gogosports.view.InfoRowView2;
import com.lannozo.android.gogosports.view.InfoRowView3;
import com.google.analytics.tracking.android.Tracker;

/**
 * Listens for clicks on all five info boxes and the sport type view; findView registers this
 * activity as the listener for each of them.
 */
public class SportStartActivity extends Activity implements View.OnClickListener
{
	/**
	 * Values stored in m_nSportMode by setOverTargetValue: WORKOUT means a distance target,
	 * WORKOUT_TARGET a time target and WORKOUT_FRIEND a calorie target. getOverTargetValue treats
	 * WORKOUT_ROUTE like a time target.
	 */
	public final int WORKOUT = 0;
	public final int WORKOUT_TARGET = 1;
	public final int WORKOUT_FRIEND = 2;
	public final int WORKOUT_ROUTE = 3;
	
	/**
	 * Info ids act as indexes into the info_box_title and info_box_unit arrays, as switch cases in
	 * getInfoData and as the values saved per box.
	 */
	public final int INFO_TOTAL_TIME = 0;
	public static final int INFO_TOTAL_DISTANCE = 1;
	public static final int INFO_SPEED = 2;
	public static final int INFO_AVG_SPEED = 3;
	public final int INFO_CALORIES = 4;
	public static final int INFO_HEART_RATE =5;
	public final int INFO_AVG_HEART_RATE = 6;
	public final int INFO_PACE = 7;
	public final int INFO_AVG_PACE = 8;	
	public static final int INFO_ROTATION_SPEED = 9;
	public final int INFO_FOODT_NUMBER = 10;
	public final int INFO_OVER_TARGET = 11;
	
	/**
	 * Request codes passed to startActivityForResult so that onActivityResult and setPreferences
	 * know which of the four boxes the user was editing.
	 */
	private final int INFOBOX_1 = 100;
	private final int INFOBOX_2 = 101;
	private final int INFOBOX_3 = 102;
	private final int INFOBOX_4 = 103;
	
	/**
	 * Shared by both SportModeActivity and SportTypeActivity; either result re-reads both indexes
	 * from preferences.
	 */
	private final int SPORT_TYPE = 110;
	
	private final int TAB_SPORT_MAP = 1;
	
	/**
	 * Holds a localized name from R.array.sport_mode; modes are detected by comparing it with the
	 * sport_mode_2/3/4 strings, not by index.
	 */
	String m_strSportMode = "";
	
	private Tracker m_tracker;
	
	/**
	 * True only while one of the three target modes is selected; setSportMode resets it first.
	 */
	private boolean m_bOverTargetValue = false;
	
	// 目標區
	private float m_fDistance;
	/**
	 * Target amounts loaded by setOverTargetValue: seconds, kilometres and kcal. Calories are
	 * multiplied by 1000 before being compared with getCalorie.
	 */
	private int m_nTime, m_nCalories;
	/**
	 * -1 means no target; this selects which branch getOverTargetValue formats, and -1 matches
	 * none of them.
	 */
	private int m_nSportMode;
	/**
	 * A nonzero challenge distance or time arms a one-shot getChallengeData call in
	 * getOverTargetValue, which then zeroes the value.
	 */
	private float m_fChallengeDistance;
	private int m_nChallengeTime;
	/**
	 * 0 for free mode and 1, 2 or 3 for sport_mode_2, _3 and _4. Only 1 enables voice prompts and
	 * the automatic stop in getOverTargetValue.
	 */
	private int m_nSelSportMode;
	
	private int m_nSportId = 3; // default sport id until a sport type is selected
	
	/**
	 * Null before onCreate finishes and after onDestroy, so every caller must null-check it, as
	 * this class does with other activities' instances.
	 */
	public static SportStartActivity m_instance = null;
	public static SportStartActivity getInstance()
	{
		return m_instance;
	}
	
	public static int INFO_VIEW_1_HEIGHT = 0;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{	
		// findView must run before setShowSportType, because the latter writes to m_tvSportType
		// and mInfoBox5.
		super.onCreate(savedInstanceState);
		
		m_tracker = Utils.GAEasyTracker(SportStartActivity.this);
		
		setContentView(R.layout.main);
				
		findView();
		setShowSportType();
		m_instance = this;
		
		// Runs last, so saved box ids replace findView's defaults, and also any INFO_OVER_TARGET
		// that setSportMode put into box 4.
		getPreferences();	
	}
	
	@Override
	public void onDestroy()
	{
		// Cleared before the superclass teardown so that other activities stop reaching this one.
		m_instance = null;
		super.onDestroy();
	} 
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode)
        {
        	// -1 when the extra is absent; for that id getInfoTitle gives "" and getInfoData gives
        	// "- -".
        	int nId = data.getIntExtra("id", -1);
        	
        	if (INFOBOX_1 == requestCode)
        	{
        		// Each box branch applies the new id, persists it under the matching key and logs
        		// an analytics event labelled with the chosen title.
        		setInfoBoxView(mInfoBox, nId);
        		setPreferences(INFOBOX_1, nId);      		    

        		m_tracker.sendEvent("運動顯示", getInfoTitle(nId), "", (long) 0);
        	}       	        	
        	else if (INFOBOX_2 == requestCode)
        	{
        		setInfoBoxView(mInfoBox2, nId);
        		setPreferences(INFOBOX_2, nId);
        		
        		m_tracker.sendEvent("運動顯示", getInfoTitle(nId), "", (long) 0);
            }
        	else if (INFOBOX_3 == requestCode)
        	{
        		setInfoBoxView(mInfoBox3, nId);
        		setPreferences(INFOBOX_3, nId);
        		
        		m_tracker.sendEvent("運動顯示", getInfoTitle(nId), "", (long) 0);
        	}
        	else if (INFOBOX_4 == requestCode)
        	{
        		setInfoBoxView(mInfoBox4, nId);
        		setPreferences(INFOBOX_4, nId);
        		
        		m_tracker.sendEvent("運動顯示", getInfoTitle(nId), "", (long) 0);
        	}
        	else if (SPORT_TYPE == requestCode)
        	{
    			// Rather than reading the result intent, the chosen type and mode are re-read from
    			// Sport_Type_PREF.
    			setShowSportType();
        	}
        }
    }
    
    /**
     * Row containers and the boxes they own. Boxes 1 to 4 are user-configurable; mInfoBox5 always
     * shows the sport mode name.
     */
    private InfoRowView1 mInfoRowView1;
    InfoBoxView mInfoBox;
    private View m_sportTypeView;
    private TextView m_tvSportType;
    private ImageView m_imageViewSportType;
    
    private InfoRowView2 mInfoRowView2;
    InfoBoxView mInfoBox2;
    InfoBoxView mInfoBox3;
    
    private InfoRowView3 mInfoRowView3;
    InfoBoxView mInfoBox4;
    InfoBoxView mInfoBox5;
    
    /**
     * Fetches boxes from the row views, resizes the rows, wires click listeners, loads the title
     * and unit arrays, then sets default ids and refreshes the boxes. getInfoTitle and getInfoUnit
     * dereference these arrays, so they need findView to have run.
     */
    private void findView()
    {    	
    	mInfoRowView1 = (InfoRowView1)findViewById(R.id.infoRowView1);
    	
        mInfoBox = mInfoRowView1.getInfoBoxView();
                
        m_sportTypeView = mInfoRowView1.getSportTypeView();
        
        m_tvSportType = mInfoRowView1.getSportTypeTextView();
        
        m_imageViewSportType = mInfoRowView1.getSportType();
                
        mInfoRowView2 = (InfoRowView2)findViewById(R.id.infoRowView2);
        
        mInfoBox2 = mInfoRowView2.getInfoBoxView2();
        mInfoBox3 = mInfoRowView2.getInfoBoxView3();
        
        mInfoRowView3 = (InfoRowView3)findViewById(R.id.infoRowView3);
        
        mInfoBox4 = mInfoRowView3.getInfoBoxView4();
        mInfoBox5 = mInfoRowView3.getInfoBoxView5();
        
        // Has to follow the findViewById calls, because it changes the rows' layout params.
        recalculatedLayout();
        
        mInfoBox5.setOnClickListener(this);
        mInfoBox5.updateTitle(getString(R.string.tv_sport_mode));
        
        m_sportTypeView.setOnClickListener(this);
        mInfoBox.setOnClickListener(this);
                   
        mInfoBox2.setOnClickListener(this);
        mInfoBox3.setOnClickListener(this);
        
        mInfoBox4.setOnClickListener(this);
                        
        // 目錄
        Resources res = getResources();
        mInfoBoxTitleArray = res.getStringArray(R.array.info_box_title);
        mInfoBoxUnitArray = res.getStringArray(R.array.info_box_unit);
        
        // 首頁
        mInfoBox.setInfoId(INFO_TOTAL_DISTANCE);
        mInfoBox2.setInfoId(INFO_SPEED);
        mInfoBox3.setInfoId(INFO_AVG_SPEED);
        mInfoBox4.setInfoId(INFO_TOTAL_TIME);
            
        // 重新取值
        mInfoBox.update();
        mInfoBox2.update();
        mInfoBox3.update();
        mInfoBox4.update();
        
        // 標示文字顏色
        mInfoBox.setSportStartTextColor();
        mInfoBox2.setSportStartTextColor();
        mInfoBox3.setSportStartTextColor();
        mInfoBox4.setSportStartTextColor();
    }
    
    /**
     * Row 1 gets 20% of the screen height and rows 2 and 3 get 15% each; a 1920 px high screen
     * gives 384 and 288 px. fMp compares the screen to a 480x800 baseline: 1080x1920 gives
     * min(2.25, 2.4) = 2.25.
     */
    private void recalculatedLayout()
    {
        // 大小
        DisplayMetrics display = getResources().getDisplayMetrics();
        
        int nHeightVew1 = (int)(display.heightPixels * 0.2);
        int nHeightVew2 = (int)(display.heightPixels * 0.15);
        
        mInfoRowView1.getLayoutParams().height = nHeightVew1;
        mInfoRowView1.setLayoutParams(mInfoRowView1.getLayoutParams());
        
        mInfoRowView2.getLayoutParams().height = nHeightVew2;
        mInfoRowView2.setLayoutParams(mInfoRowView2.getLayoutParams());
        
        mInfoRowView3.getLayoutParams().height = nHeightVew2;
        mInfoRowView3.setLayoutParams(mInfoRowView3.getLayoutParams());
        
        // 數值info box margin
        float fMp = Math.min((float) display.widthPixels / 480, (float) display.heightPixels / 800);
   
        // Padding goes only on the inner edges (box 2 right, box 3 left, 5 dp each) plus a bottom
        // pad. The bottom dp value is truncated to an int before conversion, so at fMp 2.25 it is
        // 6 dp, and 13 dp for box 5.
        mInfoRowView2.getInfoBoxView2().setPadding(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()),
        										   (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)(3 * fMp), getResources().getDisplayMetrics()));
        mInfoRowView2.getInfoBoxView3().setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 0, 0, 
        										   (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)(3 * fMp), getResources().getDisplayMetrics()));
               
        mInfoRowView3.getInfoBoxView4().setPadding(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 
        										   (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)(3 * fMp), getResources().getDisplayMetrics()));
        mInfoRowView3.getInfoBoxView5().setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 0, 0, 
        										   (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)(6 * fMp), getResources().getDisplayMetrics()));
                
        // 字型
        fMp = Math.min(fMp, 2.0f);
        
        // 手機解析度調整
        float density = getResources().getDisplayMetrics().density;

        if (density == 3.0f)
        	fMp = Math.max(0.55f * fMp, 1.0f);
        else if (density > 1.5)
        	fMp = Math.max(0.75f * fMp, 1.0f);
    
        mInfoRowView1.setTextSize(45 * fMp);               
        mInfoRowView2.setTextSize(30 * fMp);               
        mInfoRowView3.setTextSize(30 * fMp, 20 * fMp);        
    }
    
    /**
     * Applies the saved sport type and mode. The type's name, id and icon come from
     * MySportActivity.mSportType. When that activity is null, the label is set to "", the icon is
     * left unchanged and m_nSportId keeps its previous value.
     */
    public void setShowSportType()
    {
    	String strSportType = "";
    	
		SharedPreferences settings = getSharedPreferences("Sport_Type_PREF", 0);
		int nSportTypeIndex = settings.getInt("sport type index", 0);
		
		if (MySportActivity.getInstance() != null)
		{	
			strSportType = MySportActivity.getInstance().mSportType.getName(nSportTypeIndex);
			
			// The sound manager is enabled only for types that isEachKmCondition accepts.
			if (isEachKmCondition(strSportType))
				MySportActivity.getInstance().setIsPlaySoundManager(true);
			else
				MySportActivity.getInstance().setIsPlaySoundManager(false);
           		
			MySportActivity.getInstance().setSportTypeId(MySportActivity.getInstance().mSportType.getId(nSportTypeIndex));
			
			m_nSportId = MySportActivity.getInstance().mSportType.getId(nSportTypeIndex);
		}
		
		if (MySportActivity.getInstance() != null)
			m_imageViewSportType.setImageResource(MySportActivity.getInstance().mSportType.getDrawable(nSportTypeIndex));
		m_tvSportType.setText(strSportType);
		
		String[] sportTypeStrings = getResources().getStringArray(R.array.sport_mode);
		
		int nSportModeIndex = settings.getInt("sport mode index", 0);
		// The saved index must be within the sport_mode array, or this lookup throws.
		m_strSportMode = sportTypeStrings[nSportModeIndex];
		
		setSportMode(m_strSportMode);		
		
		mInfoBox5.updateNumber(m_strSportMode);
		
		// Any route selected on the map is cleared whenever type or mode is re-applied.
		if (SportMapActivity.getInstance() != null)
			SportMapActivity.getInstance().clearSelRoute();
    }
    
	// 以下項目才會開放聲音開關
    private boolean isEachKmCondition(String strSportType)
    {
        boolean bOk = false;                                         
        int[] mString = new int[7];
        
        mString[0] = 0;
        mString[1] = 1;
        mString[2] = 2;
        mString[3] = 3;
        mString[4] = 4;
        mString[5] = 5;
        mString[6] = 6;    
        
        for (int i = 0; i < mString.length; i++)
        {
        	if (strSportType.equals(MySportActivity.getInstance().mSportType.getSportType(mString[i])))
            {                         		                   		                         	        	
        		bOk = true;
     
            	break;
            }
        }
        
        return bOk;
    }
    
    /**
     * Uses the SPORT_TYPE request code, so its result is handled by re-applying both type and
     * mode.
     */
    public void clickSportType()
    {
    	Intent intent = new Intent(SportStartActivity.this, SportModeActivity.class);
    	startActivityForResult(intent, SPORT_TYPE); 
    }
    
    public boolean showOverTargetValue()
    {
    	return m_bOverTargetValue;
    }
    
    /**
     * Resets the target state, then configures it according to the mode name. Each target mode
     * loads values via setOverTargetValue and then ensures a box shows the remaining target. Route
     * modes also hand the saved route id to MySportActivity and queue ROUTE_TRACK_POINT; the other
     * modes clear the route. Finally the four boxes and the map's info box are refreshed.
     */
    public void setSportMode(String strSportMode)
    {
    	m_strSportMode = strSportMode;
    	
    	m_bOverTargetValue = false;    	
    	m_nSelSportMode = 0;
    	m_nSportMode = -1;
    	
    	if (MySportActivity.getInstance() != null)
    		MySportActivity.getInstance().setOverTarget("- -");
    	
    	if (m_strSportMode.equals(getString(R.string.sport_mode_2)))
    	{
    		m_nSelSportMode = 1;
    		m_bOverTargetValue = true;        		     			
			setOverTargetValue();
			 
			if (MySportActivity.getInstance() != null)
            	MySportActivity.getInstance().clearRoute();        			
			
			setOverTarget();    			   			
		}    		
		else if (m_strSportMode.equals(getString(R.string.sport_mode_3)))
		{
			m_nSelSportMode = 2;    			
			m_bOverTargetValue = true;       			      			    			
			setOverTargetValue();
			
			SharedPreferences settings = getSharedPreferences("Target_PREF", 0);
			// Empty when no route has been saved; the id is handed over as is.
			String strRouteId = settings.getString("Target Route id", "");
			
			if (MySportActivity.getInstance() != null)
			{
				MySportActivity.getInstance().m_strRouteId = strRouteId;
				MySportActivity.getInstance().addMessageThread(MySportActivity.getInstance().ROUTE_TRACK_POINT);
			}
			
			setOverTarget();
		}
		else if (m_strSportMode.equals(getString(R.string.sport_mode_4)))
		{
			m_nSelSportMode = 3;    			
			m_bOverTargetValue = true;        		     			
			setOverTargetValue();
			
			SharedPreferences settings = getSharedPreferences("Target_PREF", 0);
			String strRouteId = settings.getString("Target Route id", "");
			
			if (MySportActivity.getInstance() != null)
			{
				MySportActivity.getInstance().m_strRouteId = strRouteId;
				MySportActivity.getInstance().addMessageThread(MySportActivity.getInstance().ROUTE_TRACK_POINT);
			}
			
			setOverTarget();
        }
		else
		{
			if (MySportActivity.getInstance() != null)
            	MySportActivity.getInstance().clearRoute();
		}
		
		// Needed because setOverTarget only changes box 4's id without redrawing it.
		updateSportStartUI();
		
		if (SportMapActivity.getInstance() != null)
			SportMapActivity.getInstance().updateInfoBox();
    }
    
    public int getSelSportMode()
    {
    	return m_nSelSportMode;
    }
        
    /**
     * Chooses the target kind from "Target Item Title". Defaults are 1800 s, 10.0 km and 50 kcal;
     * an unknown title leaves m_nSportMode as set before the call. The sound manager pause point
     * is half the distance, but only for a plain "Target Distance": 10 km gives 5.0, otherwise 0.
     */
    public void setOverTargetValue()
    {
    	m_nCalories = 0;    
        m_nTime = 0;    
        m_fDistance = 0;	
        
        SharedPreferences settings = getSharedPreferences("Target_PREF", 0);
        String strTitle = settings.getString("Target Item Title", "");
        	
    	if ((strTitle.equals("Target Time")) || (strTitle.equals("Target Best Time")))
		{
			m_nTime = settings.getInt(strTitle, 1800);
			m_nSportMode = WORKOUT_TARGET;			
		}
		else if ((strTitle.equals("Target Distance")) || (strTitle.equals("Target Best Distance")))
    	{
			m_fDistance = settings.getFloat(strTitle, 10.0f);
			m_nSportMode = WORKOUT;			
		}
		else if (strTitle.equals("Target Calories"))
    	{
    		m_nCalories = settings.getInt(strTitle, 50);    		
    		m_nSportMode = WORKOUT_FRIEND;
		}
    	
    	float fPausePlaySoundManager = 0;
    			
    	if (strTitle.equals("Target Distance"))
    		fPausePlaySoundManager = m_fDistance / 2;
    	
    	if (MySportActivity.getInstance() != null)
    		MySportActivity.getInstance().setPausePlaySoundManager(fPausePlaySoundManager);
    	
    	m_fChallengeDistance = 0;
        m_nChallengeTime = 0;
    	
        // 挑戰目標
    	if ((strTitle.equals("Target Best Time")) || (strTitle.equals("Target Best Distance")))
		{
    		String strRouteId = settings.getString("Target Route id", "");
    		    		
    		if ((strTitle.equals("Target Best Time")) || (!strRouteId.equals("")))
    		{    	
    	    	m_fChallengeDistance = settings.getFloat("Target Best Distance", 10.0f);    		    		
    		}
    		else if (strTitle.equals("Target Best Distance"))
    		{
    			m_nChallengeTime = settings.getInt("Target Best Time", 1800);    			
    		}    		
		}
    	
		// sport status 0: stopped
		if (MySportActivity.getInstance() != null && MySportActivity.getInstance().m_nSportStatus == MySportActivity.SPORT_STOP)
			m_bPlayTarget = false; 
    	
    	if (MySportActivity.getInstance() != null)
    		MySportActivity.getInstance().setOverTarget(getOverTargetValue());
    }
    
    /**
     * Returns what remains of the target, or "" when MySportActivity is null or no target kind is
     * set. Reaching zero sets bStopSport. In mode 1, once half or less remains, a voice prompt
     * call is made on every invocation.
     */
    public String getOverTargetValue()
    {
    	String strValue = "";
    	boolean bStopSport = false;
    	int nTime, nCalories;
    	float fDistance;
    	
    	if (MySportActivity.getInstance() != null)
    	{	
    		// 顯示
        	
    		if ((m_nSportMode == WORKOUT_TARGET) || (m_nSportMode == WORKOUT_ROUTE))
    		{
    			// m_lTotalTime is in milliseconds. For a 1800 s target after 1,200,500 ms: 1800 -
    			// 1200 = 600, which formats as "00:10:00" and is below the 900 s half mark, so
    			// playTimeTarget(600) fires.
    			nTime = m_nTime - (int) (MySportActivity.getInstance().m_lTotalTime / 1000);
    			
    			if (nTime <= 0)
    			{
    				nTime = 0;
    				bStopSport = true;
    			}
    			
    			if (nTime <= m_nTime / 2 && m_nSelSportMode == 1)
    			{    				
    				MySportActivity.getInstance().playTimeTarget(nTime);
    			}
    			
    			int nHour = nTime / 3600;
    			int nMin = (nTime % 3600) / 60;
    			int nSec = nTime % 60;
    			strValue = String.format("%02d:%02d:%02d", nHour, nMin, nSec);
    		}
    		else if ((m_nSportMode == WORKOUT) || (m_nSportMode == 4))
        	{
    			// A 10 km target after 6.3 km leaves 3.7, shown as "3.7" and announced as 3700
    			// (metres).
    			fDistance = (float) (m_fDistance - MySportActivity.getInstance().getTotalDistance());
    			
    			if (fDistance <= 0)
    			{
    				fDistance = 0;
    				bStopSport = true;
    			}
    			    			
    			if (fDistance <= m_fDistance / 2 && m_nSelSportMode == 1)
    			{
    				MySportActivity.getInstance().playDistanceTarget((int)(fDistance * 1000));
    			}    			
    			
	        	strValue = String.format("%.1f", fDistance);
        	}
    		else if (m_nSportMode == WORKOUT_FRIEND)
    		{
		    	// getCalorie is in thousandths of a kcal. A 50 kcal target becomes 50000; at 32000
		    	// the remainder is 18000, shown as "18.0".
		    	nCalories = m_nCalories * 1000 - MySportActivity.getInstance().getCalorie();
    			    			
		    	if (nCalories <= 0)
				{
    				nCalories = 0;
    				bStopSport = true;
				}    		    			
    			
    			if (nCalories <= m_nCalories * 1000 / 2 && m_nSelSportMode == 1)
    				MySportActivity.getInstance().playCaloriesTarget(nCalories);
    			
    			strValue = String.format("%.1f", (float) nCalories / 1000);
            }
        	
    		// 個人挑戰目標偵測 
        	if ((m_fChallengeDistance != 0) || (m_nChallengeTime != 0))
        	{
        		// Only one challenge is checked per call: the distance one if it is armed,
        		// otherwise the time one.
        		if (m_fChallengeDistance != 0)
        		{
        			if (MySportActivity.getInstance().getTotalDistance() >= m_fChallengeDistance)
        			{
        				MySportActivity.getInstance().getChallengeData();
        				
        				m_fChallengeDistance = 0;        				
        			}
        		}
        		else
        		{
        			if (((int) (MySportActivity.getInstance().m_lTotalTime / 1000)) >= m_nChallengeTime)
        			{
        				MySportActivity.getInstance().getChallengeData();
        				
        				m_nChallengeTime = 0;
        			}
        		}
        	}
        	
        	// 是否觸發到時/到距離警告
        	if ((bStopSport == true) && (m_bPlayTarget == false))
        	{
        		if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
    			{		
        			m_bPlayTarget = true;
        			
        			if (m_nSelSportMode == 1)
        				MySportActivity.getInstance().stopSport();
    			}
        	}
    	}
    	
    	return strValue;
    }
    
    /**
     * Latch that prevents the end-of-target action from repeating; setOverTargetValue clears it
     * while stopped.
     */
    boolean m_bPlayTarget = false;
    
    /**
     * Returns only the padding prefix: "0" for values below 10, including negatives, and ""
     * otherwise.
     */
    private String Zeroize(int nValue)
    {
    	String strZeroize = "";
    	
    	if (nValue < 10)
    		strZeroize = "0";
    			
    	return strZeroize;
    }
	
	String [] mInfoBoxTitleArray;
    /**
     * Out-of-range ids, such as -1, yield "".
     */
    public String getInfoTitle(int nIndex)
    {
    	String strTitle = "";  	
    	
    	if ((nIndex < mInfoBoxTitleArray.length) && (nIndex >= 0))
    	{
    		strTitle = mInfoBoxTitleArray[nIndex];
    	}
    	
    	return strTitle;
    }
    
    public String getInfoData(int nIndex)
    {
    	// Every value reads as zero while m_nSportStatus is SPORT_STOP. Ids outside the switch
    	// return "- -".
    	String strValue = "- -"; // default
    	
     	switch (nIndex)
     	{	
     		// Clock digits come from MySportActivity's separate hour, minute and second fields.
     		case INFO_TOTAL_TIME:  
     			if (MySportActivity.getInstance() != null)
    	     	{
    	     		strValue = String.format("%02d:%02d:%02d", 
    	     	    				MySportActivity.getInstance().getCurrentTime(MySportActivity.HOUR),
    	     	    				MySportActivity.getInstance().getCurrentTime(MySportActivity.MINUTE), 
    	     	    				MySportActivity.getInstance().getCurrentTime(MySportActivity.SECOND));
    	     	}
     			
     			if (MySportActivity.getInstance() != null && MySportActivity.getInstance().m_nSportStatus == MySportActivity.SPORT_STOP)
     				strValue = "00:00:00";
     				
    			break;
    		case INFO_TOTAL_DISTANCE:    // km
     			if (MySportActivity.getInstance() != null)
    	     	{ 
     				double dDistance = MySportActivity.getInstance().getTotalDistance();
     				
     				if (MySportActivity.getInstance().m_nSportStatus == MySportActivity.SPORT_STOP)
     					dDistance = 0;
     				
    	     		strValue = String.format("%.1f", dDistance);     		
       	     	}
    			
     			break;
     		case INFO_SPEED:
     			if (MySportActivity.getInstance() != null)
    	     	{    
     				float fSpeed = 0;
     				
     				if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
     					fSpeed = MySportActivity.getInstance().getSpeed();
     				
     	   			strValue = String.format("%.1f", fSpeed);
        	     }    	     		
        		break;
     		case INFO_AVG_SPEED:
     			if (MySportActivity.getInstance() != null)
    	     	{		   
     				float fAvgSpeed = 0;
     				
     				if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
     					fAvgSpeed = MySportActivity.getInstance().getAvgSpeed();
     				
     	     		strValue = String.format("%.1f", fAvgSpeed);     				
        	     }
 	     		break;
     		case INFO_CALORIES: // kcal
     			if (MySportActivity.getInstance() != null)
    	     	{
     				int nCalorie = 0;
     				
     				if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
     					nCalorie = MySportActivity.getInstance().getCalorie();
     				
     	     		strValue = String.format("%.1f", (float) nCalorie / 1000);     	     		
        	     }   	     		
        		break;
     		// Unlike the other cases, there is no stopped-status check here, so any positive live
     		// bpm is shown.
     		case INFO_HEART_RATE:   // bpm
     			strValue = "- -";
     			if (MySportActivity.getInstance() != null)
    	     	{			    	
     				int nBPM = MySportActivity.getInstance().getAntBPM();
     				
     				if (nBPM > 0) // show ANT+ data
     					strValue = String.format("%d", nBPM);
        	     }   		
     			break;
     		case INFO_AVG_HEART_RATE: // bpm
     			strValue = "- -";
     			
     			if (MySportActivity.getInstance() != null)
    	     	{	    			
     				if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
     				{
     					int nBPM = MySportActivity.getInstance().getAvgAntBPM();      				
     					
     					if (nBPM > 0) // show ANT+ data
     						strValue = String.format("%d", nBPM);
     				}
        	     }	    			
    			break;
          	case INFO_PACE:
          		if (MySportActivity.getInstance() != null)
     	     	{    
         			float fPace_min = 0;
         			
         			if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
         			{
         				// getPace is in minutes per km, so this is seconds. For example, 5.5
         				// becomes 330, which formats as "05:30".
         				fPace_min = MySportActivity.getInstance().getPace() * 60; // pace 分/KM	    	
         			}
         			
    				// The cast applies before the division, so the seconds are truncated first. A
    				// zero pace shows "- -" here, while average pace shows "00:00".
    				int nPace_min = (int) fPace_min / 60; ;
					int nPace_sec = (int) fPace_min % 60;					
					
					strValue = String.format("%02d:%02d", nPace_min, nPace_sec);
					
					if (fPace_min == 0)
						strValue = "- -";		
     	        }
 				break;
     		case INFO_AVG_PACE:			
     			if (MySportActivity.getInstance() != null)
    	     	{	    			
     				float fAvgPace_min = 0;
         			
         			if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
         			{    			
     					fAvgPace_min = MySportActivity.getInstance().getAvgPace() * 60; // pace 分/KM	    	
         			}
         			
     				int nAvgPace_min = (int) fAvgPace_min / 60 ;
					int nAvgPace_sec = (int) fAvgPace_min % 60 ;
					
					strValue = String.format("%02d:%02d", nAvgPace_min, nAvgPace_sec);
        	     }	    			
           		break;
     		case INFO_ROTATION_SPEED:     	
     			if (MySportActivity.getInstance() != null)
    	     	{   	     				
     				strValue ="- -"; 
     				int nAntCadence = 0;
     				
     				if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
     					nAntCadence = MySportActivity.getInstance().getAntCadence();
    	     			
    	     		// A negative cadence leaves "- -"; while stopped the value is 0, so "0" is
    	     		// shown.
    	     		if (nAntCadence >= 0)
    	     			strValue = String.valueOf(nAntCadence);
        	     }    	     		
          		break;
           	case INFO_FOODT_NUMBER:  	     		
     			if (MySportActivity.getInstance() != null)
    	     	{
     				if (MySportActivity.getInstance().isShowFoodtNumber(m_nSportId) == false)
     				{
     					strValue = "- -";
     					// This break exits the whole switch, leaving "- -" for sports where the
     					// number is not shown.
     					break;
     				}
     				
     				int nFoodtNumber = 0;
     				
     				if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
     					nFoodtNumber = MySportActivity.getInstance().getFoodtNumber();
     				
     	     		strValue = String.format("%d", nFoodtNumber);     	     		    	    			
        	     }
        		break;
           	case INFO_OVER_TARGET:  	     		
     			if (MySportActivity.getInstance() != null)
    	     		strValue = MySportActivity.getInstance().getOverTarget();   	     			
           		break;
     	}
     	
     	return strValue;
    }
    
    String [] mInfoBoxUnitArray;
    /**
     * Index 0 (total time) never gets a unit because of the > 0 bound. In a target mode, the
     * array's last entry is replaced by the unit of the active target.
     */
    public String getInfoUnit(int nIndex)
    {
    	String strUnit = "";  	
    	
    	if ((nIndex < mInfoBoxUnitArray.length) && (nIndex > 0))
    	{
        	if ((nIndex == mInfoBoxUnitArray.length - 1) && 
        		((m_strSportMode.equals(getString(R.string.sport_mode_2))) || 
        		(m_strSportMode.equals(getString(R.string.sport_mode_3))) ||
        		(m_strSportMode.equals(getString(R.string.sport_mode_4)))))
    	    	strUnit = getOverTargetUnit();
        	else
        		strUnit = mInfoBoxUnitArray[nIndex];
    	}
    	
    	return strUnit;
    }
    
	/**
	 * Nine icons are passed as the "icon" extra to the list chooser, alongside the info_box_title
	 * array.
	 */
	private int[] mIcon = {R.drawable.total_time,
							   R.drawable.distance,                                              
							   R.drawable.avg_speed, 
							   R.drawable.avg_speed,                                              
							   R.drawable.calorie, 
							   R.drawable.avg_pace,  
							   R.drawable.avg_pace,  
							   R.drawable.step_count,
							   R.drawable.target};
	
    /**
     * Gives km for distance targets, the calorie unit for calorie targets, and "" for time
     * targets, whose remainder is already shown as a clock.
     */
    private String getOverTargetUnit()
    {
    	String strUnit = "";
    	
    	SharedPreferences settings = getSharedPreferences("Target_PREF", 0);
        String strTitle = settings.getString("Target Item Title", "");
        	
    	if ((strTitle.equals("Target Distance")) || (strTitle.equals("Target Best Distance")))
		{
    		strUnit = getString(R.string.tv_kilometer);		
		}
		else if (strTitle.equals("Target Calories"))
    	{
			strUnit = getString(R.string.tv_card); // 大卡		
		}
        	
    	return strUnit;
    }
    
    /**
     * Box 5 is not included; it is refreshed through updateNumber in setShowSportType.
     */
    public void updateSportStartUI()
    {    
    	mInfoBox.update();
        mInfoBox2.update();
        mInfoBox3.update();
        mInfoBox4.update();
    }
    
    /**
     * If no box already shows the remaining target, box 4 is switched to it; the box is not
     * redrawn here.
     */
    public void setOverTarget()
    {
    	if ((mInfoBox3.getInfoId() == INFO_OVER_TARGET) || 
    		(mInfoBox2.getInfoId() == INFO_OVER_TARGET) ||
    		(mInfoBox.getInfoId() == INFO_OVER_TARGET) || 
    		(mInfoBox4.getInfoId() == INFO_OVER_TARGET)) 
    	{    		
    	    
    	}
    	else	
    		mInfoBox4.setInfoId(INFO_OVER_TARGET);
    }
    
    /**
     * These fallback defaults (time, distance, speed, calories) differ from the ones set in
     * findView.
     */
    private void getPreferences()
    {
		SharedPreferences settings = getSharedPreferences("System setting", 0);
		int nInfoBoxId = settings.getInt("StartSport infobox1", INFO_TOTAL_TIME);
		int nInfoBox2Id = settings.getInt("StartSport infobox2", INFO_TOTAL_DISTANCE);
		int nInfoBox3Id = settings.getInt("StartSport infobox3", INFO_SPEED);
		int nInfoBox4Id = settings.getInt("StartSport infobox4", INFO_CALORIES);
		
		setInfoBoxView(mInfoBox, nInfoBoxId);
		setInfoBoxView(mInfoBox2, nInfoBox2Id);
		setInfoBoxView(mInfoBox3, nInfoBox3Id);
		setInfoBoxView(mInfoBox4, nInfoBox4Id);		
    }
    
    /**
     * commit() writes synchronously. An nMode other than the four box codes is ignored.
     */
    private void setPreferences(int nMode, int nId)
    {
    	SharedPreferences settings = getSharedPreferences("System setting", 0);
   	
    	if (nMode == INFOBOX_1)    		
    		settings.edit().putInt("StartSport infobox1", nId).commit();
    	else if (nMode == INFOBOX_2)    		
    		settings.edit().putInt("StartSport infobox2", nId).commit();
    	else if (nMode == INFOBOX_3)    		
    		settings.edit().putInt("StartSport infobox3", nId).commit();
    	else if (nMode == INFOBOX_4)    		
    		settings.edit().putInt("StartSport infobox4", nId).commit();
    }
    
    /**
     * Redraws only the boxes showing fast-changing readings (heart rate, speed, cadence); the
     * other boxes rely on updateSportStartUI.
     */
    public void realTimeInfoBox()
    {    	
    	if (mInfoBox.getInfoId() ==  INFO_HEART_RATE || mInfoBox.getInfoId() ==  INFO_SPEED || mInfoBox.getInfoId() ==  INFO_ROTATION_SPEED)
    	{	
    		mInfoBox.update();
    	}
    	    	
    	if (mInfoBox2.getInfoId() ==  INFO_HEART_RATE || mInfoBox2.getInfoId() ==  INFO_SPEED || mInfoBox2.getInfoId() ==  INFO_ROTATION_SPEED)
    	{	
    		mInfoBox2.update();
    	}
    	
    	if (mInfoBox3.getInfoId() ==  INFO_HEART_RATE ||
    		mInfoBox3.getInfoId() ==  INFO_SPEED ||
    		mInfoBox3.getInfoId() ==  INFO_ROTATION_SPEED)
    	{	
    		mInfoBox3.update();
    	}
    	    	
    	if (mInfoBox4.getInfoId() ==  INFO_HEART_RATE || mInfoBox4.getInfoId() ==  INFO_SPEED ||  mInfoBox4.getInfoId() ==  INFO_ROTATION_SPEED)
    	{	
    		mInfoBox4.update();
    	}    	
    }
      
    @Override
	public void onClick(View v) 
    {	
    	// While the menu is out, any click only triggers its animation and is otherwise consumed.
    	if (MySportActivity.getInstance() != null && MySportActivity.getInstance().m_bMenuOut)
    	{
	    	MySportActivity.getInstance().Animation();
    	}
    	else if (v.getId() == mInfoBox.getId() || v.getId() == mInfoBox2.getId() || v.getId() == mInfoBox3.getId() || v.getId() == mInfoBox4.getId())
        {
            // The four boxes open the same chooser; only the request code tells onActivityResult
            // which box to change.
            Intent intent = new Intent(SportStartActivity.this, SportListViewActivity.class);
            Resources res = getResources();
            intent.putExtra("title", getString(R.string.tv_show_info));
            intent.putExtra("content", res.getStringArray(R.array.info_box_title));
            intent.putExtra("icon", mIcon);

            if (v.getId() == mInfoBox.getId())
       		    startActivityForResult(intent, INFOBOX_1);
       	    else if (v.getId() == mInfoBox2.getId())
       		    startActivityForResult(intent, INFOBOX_2);
            else if (v.getId() == mInfoBox3.getId())
       		    startActivityForResult(intent, INFOBOX_3);
       	    else if (v.getId() == mInfoBox4.getId())
       		    startActivityForResult(intent, INFOBOX_4);
       	}       	
       	else if (v.getId() == mInfoBox5.getId())
       	{
       		// Mode and type changes are blocked while a sport is not stopped. If MySportActivity
       		// is null, the change is allowed.
       		if (MySportActivity.getInstance() != null && MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)    		
				Toast.makeText(SportStartActivity.this, getString(R.string.sporting_mode_no_change), Toast.LENGTH_SHORT).show();
			else
				clickSportType(); 
       	}
       	else if (v.getId() == m_sportTypeView.getId())
       	{    				
       		if (MySportActivity.getInstance() != null && MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)    		
				Toast.makeText(SportStartActivity.this, getString(R.string.sporting_type_no_change), Toast.LENGTH_SHORT).show();
			else
			{
				Intent intent = new Intent(SportStartActivity.this, SportTypeActivity.class);
				startActivityForResult(intent, SPORT_TYPE);
			}
       	}     
    }
      
    /**
     * The id has to be set before update() so that the box redraws with the new quantity.
     */
    public void setInfoBoxView(InfoBoxView object, int nId)
    {    	
    	object.setInfoId(nId);
		object.update();
    }
}
