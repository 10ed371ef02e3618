package com.lannozo.android.gogosports.activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.lannozo.android.gogosports.AlertDialogUtils;
import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.MessageBoxBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.WorkoutsDTO;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MySportActivity extends TabActivity implements DBInterfaceBFO, HttpRequestInterfaceBFO, Animation.AnimationListener, View.OnClickListener, LocationListener, GpsStatus.Listener, AntPlusManager.Callbacks, AlarmClockInterfaceBFO {

    private MessageBoxBFO mMessageBoxBFO = null;


    public static double m_dCurrentLatitude = 0;
    public static double m_dCurrentLongitude = 0;

    public static DBBean mDBBean = null;
    public static String m_strSessionId = "";
    public static int m_dpi = 0;

    View app;

    private int m_nWorkoutMode = 0;

    //////////////////////////////////////////////////////
    ////////////// Start of Music List //////////////////

    ArrayList<HashMap<String, Object>> m_musicList;
    /**
     * Custom dialog
     */
    AlertDialogUtils m_musicChoosedialog;

    /////////////////////////////////////////////////
    ////////////// End of Music List //////////////////

    private int m_nUploadTrackPointLastIndex;


    private WorkoutsDTO mWorkoutsDTO;
    private boolean m_bUploadOk;
    int m_nFirstIndexDB;
    int m_nEndIndexDB;
    private boolean m_bMemberPreferenceQuery;
    public LinkedList<TrackPointsWrapper> m_TodayTrackList;

    private long m_lCurrentUTC;
    private int m_nSelMenuItem;
    public boolean m_bMenuOut;
    private long m_lCurrentTimeUTC;
    public long m_lTotalTime;
    public int m_nSportStatus;
    public WorkoutWrapper mWorkoutWrapper;
    private boolean m_touchAvaible;

    Handler mMessageHandler;

    private float m_fCalorie;


    private class TrackPoint {
        double lat;
        double lng;
    }

    private boolean m_bCancelThrad;

    public AdapterView.OnItemClickListener musicDialogSelect;

    private View.OnClickListener onLogoutOk;
    private View.OnClickListener onLogoutCancel;

    class AnimParams {
        int left;
        int top;
        int right;
        int bottom;

        void init(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }


    public void onLocationChanged(double dLatitude, double dLongitude) {
        // Synchronized so that appends to m_TodayTrackList and reads of its last point stay
        // consistent.
        synchronized (this) {

            double dMoveDistance = 0;
            long lNowTime = System.currentTimeMillis();

            //if time guard
            if (lNowTime - m_lCurrentUTC >= 1000) {

                countCalorie(false);

                m_lCurrentUTC = lNowTime;

                m_dCurrentLatitude = dLatitude;
                m_dCurrentLongitude = dLongitude;


                // Points are recorded only while m_nSportStatus is 1.
                if (m_nSportStatus == 1) {
                    //Check if have workout now
                    if (m_TodayTrackList.size() > 0) {

                        // Distance is cumulative: the last point's total plus the new leg.
                        dMoveDistance = m_TodayTrackList.getLast().distance;

                        TrackPointsWrapper tempPoint = m_TodayTrackList.getLast();

                        double dLastDistance = getTwoPointDistance(dLatitude, dLongitude, tempPoint.lat, tempPoint.lng);

                        //check if resume
                        if (tempPoint.flag.equals("2")) {
                            dLastDistance = 0;
                        }
                        dMoveDistance += dLastDistance;
                    }
                    //Save new trackpoint

                    TrackPointsWrapper trackPointWrapper = new TrackPointsWrapper();
                    trackPointWrapper.guid = mWorkoutWrapper.guid;
                    trackPointWrapper.lat = dLatitude;
                    trackPointWrapper.lng = dLongitude;
                    // This uses m_lCurrentTimeUTC, not the throttle time m_lCurrentUTC set above.
                    trackPointWrapper.timeStamp = m_lCurrentTimeUTC;
                    // Milliseconds are truncated to whole seconds, for example 65432 gives 65.
                    trackPointWrapper.duration = (int) (m_lTotalTime / 1000);
                    trackPointWrapper.distance = dMoveDistance;
                    trackPointWrapper.calorie = (int) m_fCalorie;
                    trackPointWrapper.hrm = getAntBPM();

                    m_TodayTrackList.add(trackPointWrapper);

                    setWorkoutValue(0, (int) (m_lTotalTime / 1000));
                    // Scaled by 1000 and truncated, for example 1.25 gives 1250.
                    setWorkoutValue(4, (int) (getTotalDistance() * 1000));

                }
            }
        }
    }

    public boolean isShowFoodtNumber(int sportId) {
        boolean bShow = false;
        // True only for sport ids 1, 2 and 3.
        if (sportId == 1) {
            bShow = true;
        } else if (sportId == 2) {
            bShow = true;
        } else if (sportId == 3) {
            bShow = true;
        }
        return bShow;
    }

    private void uploadTrackPoint(boolean bAddWorkout, int nFirstIndex, int nEndIndex) {
        if (!m_bCancelThrad) {
            boolean bComplete = false;
            // Read before trackPointIndex runs, because that call overwrites isComplete with "N".
            if (mWorkoutWrapper.isComplete.equals("Y")) {
                bComplete = true;
            }
            m_nFirstIndexDB = nFirstIndex;
            boolean bRefresh = trackPointIndex(nEndIndex, bComplete);
            if (bAddWorkout) {
                m_nWorkoutMode = 0;
                // Cleared before each request and read right after it, so it reflects only this
                // request.
                m_bUploadOk = false;
                // Keep the old guid before the request, because a successful add may replace
                // mWorkoutWrapper.guid and the stored rows still carry the old one.
                String olderGuid = mWorkoutWrapper.guid;
                mWorkoutsDTO.addWorkout(mWorkoutWrapper, m_TodayTrackList, m_nFirstIndexDB, m_nEndIndexDB, false, m_strSessionId);
                //The server may assign a new guid to the uploaded workout
                if (m_bUploadOk) {
                    changeworkoutGuid(olderGuid);
                }
                writeTrackPointDB(m_nFirstIndexDB, m_nEndIndexDB);
                if (!bRefresh || m_bCancelThrad) {
                    return;
                }
                // Each batch starts where the previous one ended.
                m_nFirstIndexDB = m_nEndIndexDB;
                bRefresh = trackPointIndex(nEndIndex, bComplete);
            }
            if (uploadUpdateWorkout()) {
                m_nFirstIndexDB = m_nEndIndexDB;
                // Batches continue until none remain, the thread is cancelled, or an upload is not
                // confirmed.
                while (bRefresh && !m_bCancelThrad) {
                    bRefresh = trackPointIndex(nEndIndex, bComplete);
                    if (!uploadUpdateWorkout()) {
                        return;
                    }
                    m_nFirstIndexDB = m_nEndIndexDB;
                }
            }
        }
    }

    private void changeworkoutGuid(String olderGuid) {
        mDBBean.updateWorkoutTagDB(mWorkoutWrapper.guid, olderGuid, false);
        mDBBean.updateWorkoutPhotosGuidDB(mWorkoutWrapper.guid, olderGuid);
        mDBBean.updateWorkout(mWorkoutWrapper, olderGuid);
        if (m_TodayTrackList.size() > 0) {
            for (int i = 0; i < m_TodayTrackList.size(); i++) {
                m_TodayTrackList.get(i).guid = mWorkoutWrapper.guid;
            }
            // Only the first point is passed; it serves to carry the new guid for the rows stored
            // under olderGuid. An empty list skips this.
            mDBBean.updateWorkoutTrackPointsDB(m_TodayTrackList.get(0), olderGuid);
        }
    }

    private boolean uploadUpdateWorkout() {
        boolean bWritten = false;
        if (!m_bCancelThrad) {
            // Mode 1 is an update and mode 0 an add; it is set before the request is sent.
            m_nWorkoutMode = 1;
            m_bUploadOk = false;
            mWorkoutsDTO.updateWorkout(mWorkoutWrapper, m_TodayTrackList, m_nFirstIndexDB, m_nEndIndexDB, false, m_strSessionId);
            // False when cancelled or not confirmed, which stops the batch loop in
            // uploadTrackPoint.
            bWritten = writeTrackPointDB(m_nFirstIndexDB, m_nEndIndexDB);
        }
        return bWritten;
    }

    private boolean writeTrackPointDB(int nFirstIndexDB, int nEndIndexDB) {
        // Nothing is written unless the last request succeeded. The range is half-open, from
        // nFirstIndexDB up to but not including nEndIndexDB, and indexes past the list size are
        // skipped.
        if (m_bUploadOk) {
            for (int i = nFirstIndexDB; i < nEndIndexDB; i++) {
                if (m_TodayTrackList.size() > i) {
                    mDBBean.updateWorkoutTrackPointsDB(m_TodayTrackList.get(i));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Track points are uploaded in batches of at most 600;
     * returns true while more batches remain.
     */
    private boolean trackPointIndex(int nEndIndex, boolean bComplete) {
        boolean bOk = false;
        mWorkoutWrapper.isComplete = "N";
        mWorkoutWrapper.isTransmitted = "N";
        if (nEndIndex - m_nFirstIndexDB >= 600) {
            m_nEndIndexDB = m_nFirstIndexDB + 600 - 1;
            bOk = true;
        } else {
            m_nEndIndexDB = nEndIndex;
            if (bComplete) {
                mWorkoutWrapper.isComplete = "Y";
                mWorkoutWrapper.isTransmitted = "Y";
            }
        }
        m_nUploadTrackPointLastIndex = m_nEndIndexDB;
        return bOk;
    }

    private boolean isIndoorSport() {
        return false;
    }

    private int convertDPToPX(int dp) {
        // Scaled against a 160 baseline with integer division, for example dpi 240 and 10 dp give
        // 15. While m_dpi is 0 the result is always 0.
        return m_dpi * dp / 160;
    }

    public void setMemberPreferenceQuery(boolean bMemberPreferenceQuery) {
        m_bMemberPreferenceQuery = bMemberPreferenceQuery;
    }

    public void checkAnimationStatus() {
        int[] coordinate = new int[2];
        app.getLocationOnScreen(coordinate);
        // The menu counts as out whenever the app view's on-screen x is not 0.
        if (coordinate[0] == 0) {
            m_bMenuOut = false;
        } else {
            m_bMenuOut = true;
        }
    }

    public void getMusicAvailableAPP() {
        Uri intentUri = Uri.parse("file://");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(intentUri, "audio/*");
        PackageManager packaManager = getPackageManager();
        ArrayList<String> tempComparePackageExistArrayList = new ArrayList<String>();
        List<ResolveInfo> resInfo = packaManager.queryIntentActivities(intent, 0);
        // The list is reused, so MusicAdapter sees the refreshed contents.
        if (m_musicList == null) {
            m_musicList = new ArrayList<HashMap<String, Object>>();
        } else {
            m_musicList.clear();
        }
        // Several activities of one package can match the query, so each package is added only
        // once. A package that cannot be resolved is skipped.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                HashMap<String, Object> musicMap = new HashMap<String, Object>();
                try {
                    //only launchable apps, each package once
                    if (packaManager.getLaunchIntentForPackage(info.activityInfo.packageName) != null
                            && tempComparePackageExistArrayList.indexOf(info.activityInfo.packageName) == -1) {
                        ApplicationInfo applicationInfo = packaManager.getApplicationInfo(info.activityInfo.packageName, PackageManager.GET_META_DATA);
                        musicMap.put("APPIcon", packaManager.getApplicationIcon(applicationInfo));
                        musicMap.put("APPName", packaManager.getApplicationLabel(applicationInfo));
                        musicMap.put("PackageName", info.activityInfo.packageName);
                        musicMap.put("ActivityName", info.activityInfo.name);
                        tempComparePackageExistArrayList.add(info.activityInfo.packageName);
                        m_musicList.add(musicMap);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            tempComparePackageExistArrayList.clear();
        }
    }

    public void createChooseMusicApDialog() {
        MusicAdapter adapter = new MusicAdapter();
        ListView dialogContentListview = (ListView) LayoutInflater.from(this).inflate(R.layout.dialog_music, null);
        dialogContentListview.setAdapter(adapter);
        dialogContentListview.setOnItemClickListener(musicDialogSelect);
        m_musicChoosedialog = new AlertDialogUtils(this);
        m_musicChoosedialog.setTitle(getString(R.string.dialog_music_choose_title));
        m_musicChoosedialog.setContentView(dialogContentListview);
        m_musicChoosedialog.show();
    }

    /**
     * position must index m_musicList, which getMusicAvailableAPP fills.
     */
    public void startMusicApp(int position) {
        HashMap<String, Object> musicAPPInfo = m_musicList.get(position);
        String packageName = (String) musicAPPInfo.get("PackageName");
        PackageManager packageManager = getPackageManager();
        try {
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                launchIntent = new Intent();
                String activityName = (String) musicAPPInfo.get("ActivityName");
                launchIntent.setClassName(packageName, activityName);
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_HOME);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
            playDefaultMusic();
        }
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // m_touchAvaible drops taps while it is false. It is cleared here and not restored in
            // this listener, and message 13 is posted 1000 ms after every accepted tap.
            if (m_touchAvaible) {
                m_touchAvaible = false;
                // Logout skips the slide animation and acts immediately through startSelMenuItem.
                if (v.getId() != R.id.id_layout_logout) {
                    Animation();
                }
                switch (v.getId()) {
                    case R.id.id_layout_user:
                        m_nSelMenuItem = R.string.user_name;
                        break;
                    case R.id.id_layout_workout:
                        m_nSelMenuItem = R.string.user_workout;
                        break;
                    case R.id.id_layout_history:
                        m_nSelMenuItem = R.string.user_history;
                        break;
                    case R.id.id_layout_settings:
                        m_nSelMenuItem = R.string.user_settings;
                        break;
                    case R.id.id_layout_logout:
                        m_nSelMenuItem = R.string.sing_out;
                        startSelMenuItem();
                        break;
                    default:
                        break;
                }
                mMessageHandler.sendEmptyMessageDelayed(13, 1000);
            }
        }
    }

    /**
     * Reads m_musicList directly, so the list must be filled before the dialog is created. getItem
     * and getItemId carry no data.
     */
    public class MusicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_musicList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses its ViewHolder instead of looking the views up again.
            if (converView == null) {
                converView = LayoutInflater.from(MySportActivity.this).inflate(R.layout.dialog_music_list, null);

                viewHolder = new ViewHolder();
                viewHolder.appIcon = (ImageView) converView.findViewById(R.id.music_app_icon);
                viewHolder.appName = (TextView) converView.findViewById(R.id.music_app_name);

                converView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) converView.getTag();
            }

            HashMap<String, Object> itemInfo = m_musicList.get(position);
            viewHolder.appIcon.setImageDrawable((Drawable) itemInfo.get("APPIcon"));
            viewHolder.appName.setText((String) itemInfo.get("APPName"));

            return converView;
        }

        public class ViewHolder {
            ImageView appIcon;
            TextView appName;
        }

    }


    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> _class, Bundle _args) {
            clss = _class;
            args = _args;
        }
    }


    private void setEndDatetime(WorkoutWrapper workoutWrapper) {

        // Stores the current time as an ISO 8601 string in lastPauseTime.
        workoutWrapper.lastPauseTime = mWorkoutsDTO.getUtcToISO8601(System.currentTimeMillis());

    }

    /**
     * Sporting status notification
     */
    private void sendSportingNotification() {
        PendingIntent contentIntent = PendingIntent.getActivity(MySportActivity.this, 0, new Intent(MySportActivity.this, MySportActivity.class), 0);
        Notification n = new Notification.Builder(MySportActivity.this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.sporting))
                .setContentIntent(contentIntent)
                .getNotification();
        n.flags = 603979808;
        // Uses id 1000, the same id cancelSportingNotification removes.
        mNotificationManager.notify(1000, n);
    }

    private void cancelSportingNotification() {
        mNotificationManager.cancel(1000);
    }

    private NotificationManager mNotificationManager = null;

    private void logoutDialog() {
        // Built only once and then reused. The listeners captured on the first call stay in place
        // even if onLogoutOk or onLogoutCancel change later.
        if (mMessageBoxBFO == null) {
            mMessageBoxBFO = new MessageBoxBFO(MySportActivity.this);
            mMessageBoxBFO.setTitle(getString(R.string.sing_out));
            mMessageBoxBFO.setMessage(getString(R.string.logout_message));
            mMessageBoxBFO.setPositiveButton(getString(R.string.dialog_ok), onLogoutOk);
            mMessageBoxBFO.setNegativeButton(getString(R.string.btn_cancel), onLogoutCancel);
        }
        mMessageBoxBFO.show();
    }

    /**
     * Ad status
     */
    private AdView mAdView;
    private AdRequest mAdRequest;
    private int m_nAdState;
    private int m_nLoadAdCount;

    public static interface AdState {
        int NONE = 0;
        int OK = 1;
        int LOADING = 2;
        int ERROR = -1;
    }

    public void setAdState(int nState) {
        m_nAdState = nState;
    }

    public boolean loadAdvertising() {
        boolean bLoadFail = false;
        // Returns true only when a load request was started. It returns false while one is already
        // LOADING or when there is no ad view.
        if (m_nAdState != AdState.LOADING) {
            if (mAdView != null) {
                bLoadFail = true;
                mAdView.setVisibility(View.VISIBLE);
                setAdState(AdState.LOADING);
                mAdView.loadAd(mAdRequest);
                // Counts load attempts, not successful loads.
                m_nLoadAdCount++;
            }
        }
        return bLoadFail;
    }

    public void hideAdView() {
        if (mAdView != null) {
            // Resetting to NONE lets the next loadAdvertising start a request.
            setAdState(AdState.NONE);
            mAdView.setVisibility(View.INVISIBLE);
        }
    }

    public void showAdView() {
        if (mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    private MessageBoxBFO mVisitorMessageBoxBFO;    // visitor dialog of workout
    private View.OnClickListener onVisitorOk;
    private View.OnClickListener onVisitorCancel;


    private void visitorDialog() {
        // Built once like the logout dialog, so onVisitorOk and onVisitorCancel are bound on the
        // first call.
        if (mVisitorMessageBoxBFO == null) {
            mVisitorMessageBoxBFO = new MessageBoxBFO(MySportActivity.this);
            mVisitorMessageBoxBFO.setTitle(getString(R.string.app_name));
            mVisitorMessageBoxBFO.setMessage(getString(R.string.member_confirm_for_mysport));
            mVisitorMessageBoxBFO.setPositiveButton(getString(R.string.dialog_ok), onVisitorOk);
            mVisitorMessageBoxBFO.setNegativeButton(getString(R.string.btn_cancel), onVisitorCancel);
        }
        mVisitorMessageBoxBFO.show();
    }
}
