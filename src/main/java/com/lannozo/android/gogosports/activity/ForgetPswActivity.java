/*
 * Lets a user ask the server to send a password-reset email for an address. The address comes from
 * the launching intent's "email" extra. When Send is tapped it is checked for network, emptiness
 * and format, then passed to MemberDTO.sendEmail with this activity as the callback. onResult
 * parses the reply and shows a dialog for success or for an unknown user, and onDestroy detaches
 * the activity from the MemberDTO.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannozo.android.gogosports.CustomAlertDialog;
import com.lannozo.android.gogosports.NetWorkAvailable;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.dto.MemberDTO;
import com.lannozo.android.gogosports.util.Utils;

import org.json.JSONException;

public class ForgetPswActivity extends Activity implements
		HttpRequestInterfaceBFO
{
	private Button m_btnSend;
	private EditText m_edtMail;
	private TextView m_tvTitle;
	private ImageButton m_imgBack;

	private MemberDTO m_MemberDTO;

	private String m_strMessage;

	private View.OnClickListener onBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Slides this screen in from the right; onPause plays the matching slide-out to the right
		// when the screen is left.
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		setContentView(R.layout.forget_password);
		findViews();
		setListener();
		initial();
	}

	private void initial()
	{
		Intent intent = getIntent();
		// A missing extra gives null, which leaves the field empty.
		m_edtMail.setText(intent.getStringExtra("email"));

		m_tvTitle.setText(getString(R.string.forget_password));

	}

	private void setListener()
	{
		m_btnSend.setOnClickListener(onSendEmail);
		m_imgBack.setOnClickListener(onBack);
	}

	private void findViews()
	{
		m_btnSend = (Button) findViewById(R.id.send_btn);
		m_edtMail = (EditText) findViewById(R.id.edit_user);
		m_tvTitle = (TextView) findViewById(R.id.textView_title);
		m_imgBack = (ImageButton) findViewById(R.id.imageButton_back);
	}

	private View.OnClickListener onSendEmail = new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{

			// The checks run in order, and the first one that fails shows its dialog and stops: no
			// network, then an empty field, then an address that Utils.isEmail rejects.
			if (!NetWorkAvailable.isNetworkAvailable(ForgetPswActivity.this))
			{
				setDialog(getString(R.string.network_check));
			}
			else
			{
				if (m_edtMail.getText().toString().equals(""))
				{
					setDialog(getString(R.string.email_empty));
				}
				else if (!Utils.isEmail(m_edtMail.getText().toString()))
				{
					setDialog(getString(R.string.email_error));
				}
				else
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);

					// A new MemberDTO is made for each send and kept in the field, because
					// onResult and onDestroy both read it.
					m_MemberDTO = new MemberDTO();
					m_MemberDTO.setInterface(ForgetPswActivity.this);
					Log.d("Dana mail", "" + m_edtMail.getText().toString());
					m_MemberDTO.sendEmail(m_edtMail.getText().toString(), true, getString(R.string.reset_password));
				}
			}

		}
	};

	@Override
	public void onResult(String strResult)
	{
		try
		{
			// A reply that fails to parse only logs the stack trace and shows no dialog.
			// RET_INVALID_PARAM and any other return code also show nothing and are only logged.
			m_MemberDTO.parseJson(strResult);

			if (m_MemberDTO.getReturnCode().equals(m_MemberDTO.RET_OK))
			{
				UIMessage(getString(R.string.reset_password),
						getString(R.string.reset_password_ok));
			}
			else if (m_MemberDTO.getReturnCode().equals(m_MemberDTO.RET_NOT_EXIST))
			{
				UIMessage(getString(R.string.reset_password),
						getString(R.string.reset_password_nouser));
			}
			else if (m_MemberDTO.getReturnCode().equals(m_MemberDTO.RET_INVALID_PARAM))
			{
			}
			Log.d("forgetpsw", "" + m_MemberDTO.getReturnCode().toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	private void UIMessage(String strTitle, String strMessage)
	{
		m_strMessage = strMessage;
		// Posting through runOnUiThread lets onResult be called from any thread while the dialog
		// is still built on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setDialog(strMessage);

			}
		});

	}

	private void setDialog(String strMessage)
	{
		CustomAlertDialog warningDialog = new CustomAlertDialog(ForgetPswActivity.this);
		warningDialog.setMessage(strMessage);
		// The OK listener is empty, so tapping OK does no more than the dialog's default button
		// handling.
		warningDialog
				.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(android.R.string.ok),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{

							}
						});
		warningDialog.show();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
	}

	@Override
	protected void onDestroy()
	{
		if (null != m_MemberDTO)
		{
			// Detaches this activity from the MemberDTO before it is destroyed; the null check
			// covers a screen closed before any send.
			m_MemberDTO.setInterface(null);
		}
		super.onDestroy();
	}
}
