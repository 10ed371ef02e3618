/*
 * Screen for signing in or registering with email or Facebook. The "mode" extra from the launching
 * intent decides the flow: in register mode a tapped button first opens the terms-of-service
 * screen, and m_nClickMode remembers which button it was so startIntent can resume once terms are
 * accepted. Child screens report back through onActivityResult. A Facebook result starts a
 * Facebook login request on MemberDTO, and the server reply arrives in onResult because this
 * activity is registered as the DTO's listener. A successful login stores member data in static
 * fields of WelcomeActivity and MySportActivity, and finishFunction returns RESULT_OK to the
 * caller.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.FBUtility;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.BaseDTO;
import com.lannozo.android.gogosports.dto.MemberDTO;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import com.lannozo.android.gogosports.util.URLLocation;

public class LoginActivity extends Activity implements HttpRequestInterfaceBFO {
	private Button m_btnEmail, m_btnFacebook;
	private ImageButton m_imagebtnBack;
	private TextView m_tvTitle, m_tvContent;
	private MemberDTO mMemberDTO = null;
	/**
	 * Read from the launching intent's "mode" extra. It is compared with WelcomeActivity.REGISTER
	 * to choose between the register and login flows, and it is forwarded to EmailActivity.
	 */
	private int m_nMode = 0;
	/**
	 * The request codes of the screens opened here. startIntent passes m_nClickMode as the request
	 * code.
	 */
	private final int INTENT_EMAIL = 0, INTENT_FACEBOOK = 1, INTENT_TWM = 2,
			INTENT_TERMS_OF_SERVICE = 3;
	/**
	 * Stays -1 until a button is tapped. It then holds INTENT_EMAIL or INTENT_FACEBOOK so
	 * startIntent can open the matching screen after terms of service are accepted.
	 */
	private int m_nClickMode = -1;
	private View.OnClickListener onEmail = new View.OnClickListener() {
		public void onClick(View v) {
			// When BaseDTO reports no connection, the tap does nothing.
			if (BaseDTO.isInternetConnected(LoginActivity.this, true)) {
				m_nClickMode = INTENT_EMAIL;
				// In register mode the email screen is not opened here. isRegister shows the terms
				// first, and startIntent opens EmailActivity when that screen returns RESULT_OK.
				if (m_nMode == WelcomeActivity.REGISTER) {
					isRegister();
				} else {
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, EmailActivity.class);
					intent.putExtra("mode", m_nMode);
					startActivityForResult(intent, INTENT_EMAIL);
				}
			}
		}
	};
	private View.OnClickListener onFacebook = new View.OnClickListener() {
		public void onClick(View v) {
			if (BaseDTO.isInternetConnected(LoginActivity.this, true)) {
				m_nClickMode = INTENT_FACEBOOK;
				if (m_nMode == WelcomeActivity.REGISTER) {
					isRegister();
				} else {
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this,
							FacebookLoginActivity.class);
					startActivityForResult(intent, INTENT_FACEBOOK);
				}
			}
		}
	};
	private View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		setContentView(R.layout.login);
		findview();
		setListener();
		getIntentValue();
		setLayout();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// mMemberDTO is created in setLayout. Clearing its listener detaches this finishing
		// activity from later replies.
		if (null != mMemberDTO) {
			mMemberDTO.setInterface(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Terms were accepted, so the flow for the button recorded in m_nClickMode continues.
		if (INTENT_TERMS_OF_SERVICE == requestCode && RESULT_OK == resultCode) {
			startIntent();
			return;
		}
		if ((INTENT_FACEBOOK == requestCode || INTENT_EMAIL == requestCode || INTENT_TWM == requestCode)
				&& RESULT_OK == resultCode) {
			// A successful child login from any of the three login screens records the login time
			// before branching.
			WelcomeActivity.m_lLoginTime = System.currentTimeMillis();
			// Facebook 不用設定暱稱
			if (INTENT_FACEBOOK != requestCode) {
				setNickName();
			}
			if (INTENT_EMAIL == requestCode) {
				// An email result must carry extras with "mode". LOGIN_EMAIL finishes the login.
				// LOGIN_FACEBOOK hands over to the Facebook button. Any other positive value
				// returns without finishing.
				int mode = data.getExtras().getInt("mode");
				if (mode > 0) {
					if (mode == WelcomeActivity.LOGIN_FACEBOOK) {
						m_btnFacebook.performClick();
					}
					return;
				}
			} else if (INTENT_FACEBOOK == requestCode) {
				// Facebook 再呼叫facebook 登入API
				mMemberDTO.loginFacebook(WelcomeActivity.m_strFacebookEmail,
						FBUtility.userUID,
						WelcomeActivity.m_strOauthToken, true,
						getString(R.string.processing));
				// Finishing waits for the Facebook login reply, which is handled in onResult.
				return;
			}
			// Reached for INTENT_TWM results and for email results whose "mode" is 0 or less.
			finishFunction();
		}
	}

	private void setNickName() {
		SharedPreferences settings;
		settings = getSharedPreferences("EMAIL_PREF", MODE_PRIVATE);
		// commit writes the nickname synchronously under the key "Nick name" in the private
		// "EMAIL_PREF" file.
		settings.edit().putString("Nick name", WelcomeActivity.m_strNickName).commit();	
	}

	private void finishFunction() {
		final Intent intent = new Intent();
		// An empty intent with RESULT_OK tells the caller the login succeeded.
		setResult(RESULT_OK, intent);
		updateLoginSettong();
		finish();
	}

	// 當返回時要重新更新設定頁
	private void updateLoginSettong() {
		// The flag is set in every case, but updateSetting runs only when a MySportActivity
		// instance exists.
		MySportActivity.m_bUpdateUserInfo = true;
		if (MySportActivity.getInstance() != null) {
			MySportActivity.getInstance().updateSetting();
		}
	}

	/**
	 * 搜尋ID
	 */
	private void findview() {
		m_tvTitle = (TextView) findViewById(R.id.textView_title);
		m_tvContent = (TextView) findViewById(R.id.textView_content);
		m_btnEmail = (Button) findViewById(R.id.button_login);
		m_btnFacebook = (Button) findViewById(R.id.button_register);
		m_imagebtnBack = (ImageButton) findViewById(R.id.imageButton_back);
	}

	/**
	 * 設定監聽器
	 */
	private void setListener() {
		m_btnEmail.setOnClickListener(onEmail);
		m_btnFacebook.setOnClickListener(onFacebook);
		m_imagebtnBack.setOnClickListener(onBack);

	}

	/**
	 * 取得上一頁傳來的值
	 */
	private void getIntentValue() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras, or getExtras returns null here. If "mode" is
		// absent, getInt gives 0.
		m_nMode = bundle.getInt("mode");
		bundle.clear();
	}

	/**
	 * 版面設定
	 */
	private void setLayout() {
		// Reuses the DTO if one already exists, so the listener is registered only once.
		if (null == mMemberDTO) {
			mMemberDTO = new MemberDTO();
			// 設定觀察者
			mMemberDTO.setInterface(this);
		}
		m_tvTitle.setText(getString(R.string.app_name));
		if (m_nMode != WelcomeActivity.REGISTER) {
			m_tvContent.setText(getString(R.string.tv_login_content));
		} else {
			m_tvContent.setText(getString(R.string.tv_register_content));
		}
	}

	/**
	 * Joins map entries in the map's iteration order. For {a=1, b=2}, header mode gives a="1",
	 * b="2" and query mode gives a=1&b=2. An empty map gives "".
	 */
	public static String mergerHeaderParam(Map<String, String> linkmap,
			boolean bHeader) {
		String strValue = "";
		for (Map.Entry<String, String> entry : linkmap.entrySet()) {
			if (bHeader) {
				if (strValue.length() > 0)
					strValue += ", ";
				strValue += entry.getKey() + "=" + "\"" + entry.getValue()
						+ "\"";
			} else {
				if (strValue.length() > 0)
					strValue += "&";
				strValue += entry.getKey() + "=" + entry.getValue();
			}
		}
		return strValue;
	}

	/**
	 * 註冊、登入結果回來的資料處理
	 */
	@Override
	public void onResult(String strResult) {
		// A reply that fails to parse is printed and ignored. A return code other than "RET_OK",
		// or a mode other than MEMBER_ACCOUNT_LOGIN, leaves the screen as it is.
		try {
			// 解析會員註冊、登入資料
			mMemberDTO.parseJson(strResult);
			String ret_code = mMemberDTO.getReturnCode();
			if (ret_code.equals("RET_OK")) {
				int currentMode = mMemberDTO.getCurrentMode();
				if (currentMode == mMemberDTO.MEMBER_ACCOUNT_LOGIN) {
					MemberWrapper memberWrapper = mMemberDTO.getMemberWrapper();
					// When the reply carries member data, only the BMR and nickname are stored and
					// the screen does not finish. Without member data the reply is handled as a
					// Facebook login: session and login state are recorded, then the member is
					// fetched.
					if (null != memberWrapper) {
						WelcomeActivity.setBMR(memberWrapper);
						// 把暱稱回寫到SharedPreferences
						WelcomeActivity.m_strNickName = memberWrapper.nickname;
						setNickName();
					} else {
						// The GUID is stored first because the picture file name and getMember
						// both use it.
						WelcomeActivity.m_strUserGuid = mMemberDTO.getGuid();
						MySportActivity.setLoginStatus(true);
						WelcomeActivity.m_nLoginMode = WelcomeActivity.LOGIN_FACEBOOK;
						MySportActivity.m_strSessionId = mMemberDTO.getCookie();
						// "NEW_ACCOUNT" anywhere in the raw reply marks a first Facebook sign-in.
						// The large profile picture is saved as IMAGE_PATH/<guid>.jpg and the
						// Facebook profile is pushed to the server.
						if (null != strResult
								&& strResult.indexOf("NEW_ACCOUNT") >= 0) {
							final String URL = String.format(
									URLLocation.GRAPH_URL + "%s/picture?type=large",
									FBUtility.userUID);
							final String fileName = String.valueOf(
									DBBean.IMAGE_PATH).concat(
									File.separator + WelcomeActivity.m_strUserGuid + ".jpg");
							// 從網路下載圖片回來，並儲存
							final Bitmap bitmap = mMemberDTO.downLoadBitMap(URL);
							mMemberDTO.saveBitmap(bitmap, fileName);
							// 把Facebook的生日、EMAIL、暱稱更新回後台
							updateFabeookMember();
						}
						final boolean synchronizeTracking = false;
						// 取得會員資料
						mMemberDTO.getMember(WelcomeActivity.m_strUserGuid,
								synchronizeTracking,
								MySportActivity.m_strSessionId, getString(R.string.processing));
						mMemberDTO.memberPreference(false,
								MySportActivity.m_strSessionId);
						final MemberWrapper fetchedMemberWrapper = mMemberDTO.getMemberWrapper();
						// Reads the DTO's member wrapper after getMember and memberPreference,
						// then saves it to the members database.
						fetchedMemberWrapper.insertMembersDB(fetchedMemberWrapper);

						// Finishing goes through mMessageHandler, so finishFunction runs on the
						// looper of the thread that created the handler.
						mMessageHandler.sendEmptyMessage(HANDLER_FINISH);
					}
				}
			}
		} catch (JSONException e) {
			// JSON解析異常
			e.printStackTrace();
		}
	}

	private void updateFabeookMember() {
		final MemberWrapper updateMemberWrapper = new MemberWrapper();
		updateMemberWrapper.nickname = WelcomeActivity.m_strFacebookName;
		updateMemberWrapper.contactEmail = WelcomeActivity.m_strFacebookEmail;
		// Only the first letter of the Facebook gender is kept, upper-cased. For example, "male"
		// becomes "M".
		updateMemberWrapper.gender = WelcomeActivity.m_strFacebookGender.substring(0, 1)
				.toUpperCase();
		updateMemberWrapper.birthday = getBirthday();
		mMemberDTO.updateMember(updateMemberWrapper, false,
				MySportActivity.m_strSessionId, "");
	}

	/**
	 * Turns "07/15/1990" into "1990-07-15". An empty birthday, or one without the year such as
	 * "07/15", gives "".
	 */
	private String getBirthday() {
		String strValue = "";
		if (WelcomeActivity.m_strFacebookBirthday.length() > 0) {
			final String[] mString = WelcomeActivity.m_strFacebookBirthday
					.split("/");
			// MM/dd/yyyy 要改成yyyy-MM-dd
			if (mString.length > 2)
				strValue = String.format("%s-%s-%s", mString[2], mString[0],
					mString[1]);
		}
		return strValue;
	}

	/**
	 * 判斷是否為註冊
	 */
	private boolean isRegister() {
		// Returns true and opens the terms screen only in register mode. Otherwise it returns
		// false and starts nothing.
		boolean bOk = false;
		if (m_nMode == WelcomeActivity.REGISTER) {
			bOk = true;
			final Intent intent = new Intent();
			intent.setClass(this, TermsOfServiceActivity.class);
			startActivityForResult(intent, INTENT_TERMS_OF_SERVICE);
		}
		return bOk;
	}

	/**
	 * 啟動Email、Facebook註冊
	 */
	private void startIntent() {
		final Intent intent = new Intent();
		if (m_nClickMode == INTENT_EMAIL) {
			intent.setClass(LoginActivity.this, EmailActivity.class);
			intent.putExtra("mode", m_nMode);
		} else if (m_nClickMode == INTENT_FACEBOOK) {
			intent.setClass(LoginActivity.this, FacebookLoginActivity.class);
		}
		// m_nClickMode is used as the request code, so onActivityResult handles the child's result
		// exactly as if the button had opened it directly.
		startActivityForResult(intent, m_nClickMode);
	}

	private final int HANDLER_FINISH = 0;
	/**
	 * Lets code in onResult trigger finishFunction through a posted HANDLER_FINISH message instead
	 * of calling it directly.
	 */
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_FINISH) {
				finishFunction();
			}
		}
	};
	
}
