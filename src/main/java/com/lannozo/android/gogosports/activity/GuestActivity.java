/*
 * Shows a guest screen with login and registration buttons; both open LoginActivity for a result,
 * each with a different "mode" extra. A tap is refused with a toast while MySportActivity reports
 * a running sport or a countdown. A RESULT_OK reply restarts MySportActivity's menu selection and,
 * when the screen was opened with closeActivity set, closes this screen. A static instance field
 * lets other code reach the live screen.
 */
package com.lannozo.android.gogosports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannozo.android.gogosports.R;

public class GuestActivity extends SoundActivity
{
	private Button m_btnLogin = null;
	private Button m_btnRegister = null;
	private TextView m_tvTitle = null;
	private ImageButton m_imagebtnBack = null;

	private final int INTENT_LOGIN = 0;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no guest screen
	 * is alive.
	 */
	private static GuestActivity m_instance = null;

	/**
	 * Read from the "closeActivity" extra. It decides both whether a title bar with a back button
	 * is added and whether a successful login closes this screen.
	 */
	private boolean m_isCloseActivity = false;

	private View.OnClickListener onLogin = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// 倒數中及運動進行中時，按下按鈕，吐司提醒「請先開始您的運動」
			if ((null != MySportActivity.getInstance()))
			{
				if ((MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
						|| (MySportActivity.getInstance().isCountdown()))
				{
					Toast.makeText(GuestActivity.this,
							getString(R.string.err_please_start_sport),
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			Intent intent = new Intent();
			intent.setClass(GuestActivity.this, LoginActivity.class);

			// Login sends LOGIN and register sends REGISTER. Both use INTENT_LOGIN, so
			// onActivityResult treats them the same.
			intent.putExtra("mode", WelcomeActivity.LOGIN);
			startActivityForResult(intent, INTENT_LOGIN);
		}
	};

	private View.OnClickListener onRegister = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// 倒數中及運動進行中時，按下按鈕，吐司提醒「請先開始您的運動」
			if ((null != MySportActivity.getInstance()))
			{
				if ((MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
						|| (MySportActivity.getInstance().isCountdown()))
				{
					Toast.makeText(GuestActivity.this,
							getString(R.string.err_please_start_sport),
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			Intent intent = new Intent();
			intent.setClass(GuestActivity.this, LoginActivity.class);

			intent.putExtra("mode", WelcomeActivity.REGISTER);
			startActivityForResult(intent, INTENT_LOGIN);
		}
	};

	private View.OnClickListener onBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			finish();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_instance = this;
		// Read before findView runs, because findView uses it to decide whether to add the title
		// bar.
		m_isCloseActivity = this.getIntent().getBooleanExtra("closeActivity", false);
		setContentView(R.layout.guest);

		findView();
		// The title view exists only when the title bar was inflated, so it is null otherwise.
		if (m_tvTitle != null)
		{
			m_tvTitle.setText(getString(R.string.user_data));
		}
		setListener();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_instance = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed login changes nothing; only RESULT_OK on INTENT_LOGIN is acted on.
		if ((INTENT_LOGIN == requestCode) && (RESULT_OK == resultCode))
		{
			if (null != MySportActivity.getInstance())
			{
				MySportActivity.getInstance().startSelMenuItem();
			}

			if (m_isCloseActivity)
			{
				finish();
			}
		}
	}

	private void findView()
	{
		m_btnLogin = (Button) findViewById(R.id.button_login);
		m_btnRegister = (Button) findViewById(R.id.button_register);

		// 判斷若從其他位置進入，會加上title bar
		if (m_isCloseActivity)
		{
			LinearLayout rl = (LinearLayout) findViewById(R.id.guestlayout);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View relativeLayout = inflater.inflate(R.layout.title_bar, null);

			m_tvTitle = (TextView) relativeLayout.findViewById(R.id.textView_title);
			m_imagebtnBack = (ImageButton) relativeLayout.findViewById(R.id.imageButton_back);

			// Index 0 places the inflated title bar above the layout's existing children.
			rl.addView(relativeLayout, 0);
		}

	}

	private void setListener()
	{

		m_btnLogin.setOnClickListener(onLogin);
		m_btnRegister.setOnClickListener(onRegister);
		// The back button also exists only when the title bar was added.
		if (m_imagebtnBack != null)
		{
			m_imagebtnBack.setOnClickListener(onBack);
		}

	}

	public static GuestActivity getInstance()
	{
		return m_instance;
	}
}
