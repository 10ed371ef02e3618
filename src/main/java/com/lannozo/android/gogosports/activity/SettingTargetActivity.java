/*
 * Shows a list of target kinds read from a string array, opens ChallengeTargetActivity for the
 * tapped row, and closes itself with RESULT_OK once that screen reports success. onCreate has to
 * bind the views first, then load the title and the array, then build the adapter, because each
 * step reads fields that the step before it fills. The row that is highlighted on entry comes from
 * a static position held by ChallengeTargetActivity.
 */
package com.lannozo.android.gogosports.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;

public class SettingTargetActivity extends ListActivity {

    /**
     * Row positions are used directly as modes, so the setting_target array must list distance,
     * time and calories in that order for these values to match.
     */
    public static final int MODE_DISTANCE = 0;
    public static final int MODE_TIME = 1;
    public static final int MODE_CALORIES = 2;
    /**
     * Request code for the ChallengeTargetActivity launch; onActivityResult matches it in its
     * switch.
     */
    private final int TARGET = 0;
    private String[] mStrings;
    private TextView m_tvTitle;
    private ImageButton m_imageBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //动画效果
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        setContentView(R.layout.sport_listview);

        findView();
        initial();
        steListViewData();

        // 声音由媒体控制
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Runs on every pause, so the push-out animation is used whenever this screen leaves the
     * foreground, including after finish().
     */
    @Override
    protected void onPause() {
        //动画效果
        overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result closes this screen; a cancel from the challenge screen leaves
        // the list showing so another target can be picked. The empty Intent still returns
        // RESULT_OK, so the caller can close in turn.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case TARGET: {
                    Intent it = new Intent();
                    setResult(RESULT_OK, it);
                    finish();
                }
                break;
            }
        }

    }

    private void initial() {
        Resources res = getResources();
        // Writes to m_tvTitle, so findView must already have run.
        m_tvTitle.setText(getString(R.string.tv_setting_target));
        mStrings = res.getStringArray(R.array.setting_target);
    }

    private void findView() {
        m_tvTitle = (TextView) this.findViewById(R.id.textView_title);
        m_imageBtnBack = (ImageButton) this.findViewById(R.id.imageButton_back);
        m_imageBtnBack.setOnClickListener(onBack);
        // sport_listview is shared with SportListViewActivity, which shows this message block only
        // for the target-setting title; here it is always shown.
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.layout_setting_target_message);
        mLayout.setVisibility(View.VISIBLE);
    }

    private void steListViewData() {
        setListAdapter(new ArrayAdapter<String>(this,
                R.layout.setting_list_view_item, mStrings));

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        // -1 means no row to highlight. The 200 ms delay gives the list time to create its rows,
        // because getChildAt returns only rows already laid out and counts from the first visible
        // one; a row not laid out by then stays unmarked.
        if (ChallengeTargetActivity.SETTING_TARTGET_HIGHLIGHT_POS != -1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    View row = getListView().getChildAt(ChallengeTargetActivity.SETTING_TARTGET_HIGHLIGHT_POS);
                    if (row != null)
                        row.setBackgroundResource(R.color.highlight);
                }
            }, 200);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent(this, ChallengeTargetActivity.class);
        Bundle bundle = new Bundle();
        // A position above 2 matches no mode, so only the title and mode are sent, with no
        // "content" string.
        bundle.putString("title", mStrings[position]);
        if (position == MODE_TIME) {
            bundle.putString("content", getString(R.string.tv_target_time));
        } else if (position == MODE_DISTANCE) {
            bundle.putString("content", getString(R.string.tv_target_distance));
        } else if (position == MODE_CALORIES) {
            bundle.putString("content", getString(R.string.tv_target_calories));
        }

        // The raw position is sent as the mode and read as MODE_DISTANCE, MODE_TIME or
        // MODE_CALORIES.
        bundle.putInt("mode", position);
        intent.putExtras(bundle);
        startActivityForResult(intent, TARGET);
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    private View.OnClickListener onBack = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    };
}
