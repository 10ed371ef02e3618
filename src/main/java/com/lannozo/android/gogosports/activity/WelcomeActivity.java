/*
 * Runs the launch screen. It opens the DBBean shared through MySportActivity, then tries an
 * automatic login from credentials saved in the PREF preferences before handing off to
 * MySportActivity. Server replies arrive in onResult, which branches on m_nLoginMode and
 * MemberDTO's current mode: a login reply triggers a member query, and a member reply stores the
 * profile and BMR. Unverified or disabled accounts are routed into a verification-code dialog
 * whose buttons issue further MemberDTO requests. UI work from replies goes through
 * mMessageHandler, and the loading dialog closes there or, once m_bFinish is set, on destroy.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import valrario.util.Calorie;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.MessageBoxBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.BaseDTO;
import com.lannozo.android.gogosports.dto.MemberDTO;
import com.lannozo.android.gogosports.util.LogFileUtil;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import com.lannozo.android.gogosports.util.URLLocation;

/**
 * Registered with mMemberDTO through setInterface so that server replies reach onResult;
 * DBInterfaceBFO supplies the onDBThreadReady callback.
 */
public class WelcomeActivity extends Activity implements HttpRequestInterfaceBFO,DBInterfaceBFO {
	/**
	 * Values stored under PREF_LOGIN_MODE and held in m_nLoginMode; -1 means no saved login, and
	 * SERVICE_QUERY_MEMBER (3) marks a member query in flight.
	 */
	public static final int LOGIN_EMAIL = 0;
	public static final int LOGIN_FACEBOOK = 1;
	public static final int LOGIN_TWM = 2;
	
	public static String m_strOauthToken = "";
	/**
	 * Stamped at the end of onCreate and reset to 0 as soon as the user presses any of the three
	 * buttons.
	 */
	public static long m_lLoginTime = 0;
	public static String m_strFacebookName = "";
	public static String m_strFacebookEmail = "";
	public static String m_strFacebookBirthday = "";
	public static String m_strFacebookGender = "";
	
	public static final String EMAIL = "";
	private static final String DATA = "data";
	private static final String EXISTS = "exists";
	/**
	 * Set in onCreate and cleared first thing in onDestroy, so getInstance returns null whenever
	 * no welcome screen is alive.
	 */
	public static WelcomeActivity m_instance = null;
	public static boolean m_bStartWelecom = false;
	public static final boolean m_bLogFile = false;
	public static final String PREF = "EMAIL_PREF";
	public static final String PREF_EMAIL = "Email";
	public static final String PREF_PASSWORD = "Password";
	public static final String PREF_FACEBOOK_EMAIL = "Facebook email";
	public static final String PREF_OAUTH_TOKEN = "Oauth token";
	public static final String PREF_USER_ID = "User id";
	public static final String PREF_LOGIN_MODE = "Login mode";
	public static final String PREF_SESSION_ID = "Session id";
	public static final String PREF_GUID = "User guid";
	public static final String PREF_NICK_NAME = "Nick name";
	
	/**
	 * "0" is also what onAuthenticationCancel writes back when it logs the user out.
	 */
	public static String m_strUserGuid = "0";
	public static String m_strNickName = "";
	
	/**
	 * Sent as the "mode" extra to LoginActivity; numerically these overlap LOGIN_FACEBOOK and
	 * LOGIN_TWM but they belong to a separate value space.
	 */
	public static final int LOGIN		= 1;
	public static final int REGISTER	= 2;
	public static int m_nLoginMode;
	
	private Button m_btnLogin = null;
	private Button m_btnRegister = null;
	private Button m_btnVisitors = null;
	
	private MemberDTO mMemberDTO = null;
	/**
	 * Stored into m_nLoginMode while getMember is pending, so onResult can tell the member reply
	 * apart from the login reply.
	 */
	private final int SERVICE_QUERY_MEMBER =  3;
	/**
	 * Request code shared by the login and register buttons; onActivityResult handles both the
	 * same way.
	 */
	private final int INTENT_LOGIN = 0;
	
	private final int HANDLER_CLOSE_DIALOG = 0;
	
	/**
	 * Value 0 here is HANDLER_CLOSE_DIALOG, which this handler dismisses m_LoadingDialog on;
	 * HANDLER_TOAST also equals 0 but is only sent to mMessageHandler.
	 */
	Handler mCloseDialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_CLOSE_DIALOG) {
				m_LoadingDialog.dismiss();
			}

		}
	};
	
	private final int HANDLER_TOAST 				= 0;
	private final int HANDLER_DIALOG_CLOSE			= 1;
	private final int HANDLER_MEMBER_VERIFY			= 2;
	private final int HANDLER_MEMBER_VERIFY_ERROR	= 3;
	private final int HANDLER_LOFIN_FAIL			= 4;
	private ProgressDialog m_LoadingDialog = null;
	private String m_strMsg = "";
	private boolean m_bFinish = false;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; onResult and the
	 * click listeners post here instead of touching toasts and dialogs directly.
	 */
	private Handler mMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_TOAST) {
				// An empty m_strMsg falls back to the generic server-connection error, shown as a
				// short toast.
				if (m_strMsg.length() >= 1) {
					Toast.makeText(WelcomeActivity.this, m_strMsg, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(WelcomeActivity.this, getString(R.string.err_connect_server), Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == HANDLER_DIALOG_CLOSE) {
				if (MySportActivity.mDBBean != null) {
					MySportActivity.mDBBean.closeDialog();
				}
			} else if (msg.what == HANDLER_MEMBER_VERIFY) {
				// State "D" first shows the account-status box, whose OK button then opens the
				// code dialog; any other state opens the code dialog directly.
				if (mMemberDTO.getState().equals("D")) {
					showAccountNumberStatus();
				} else {
					authenticationDialog();
				}
			} else if (msg.what == HANDLER_MEMBER_VERIFY_ERROR) {
				authenticationErrotDialog();
			} else if (msg.what == HANDLER_LOFIN_FAIL) {
				showLoginFail();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Log the signing key hashes of the package
		try {
		    PackageInfo info = getPackageManager().getPackageInfo(
		    		"com.lannozo.gogosports", 
		            PackageManager.GET_SIGNATURES);
		    for (Signature signature : info.signatures) {
		        // The "SHA" digest name selects SHA-1; one hash is logged per signature of the
		        // named package.
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        // Base64.DEFAULT wraps lines, so the logged hash ends with a newline.
		        String strKeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
		        Log.d("KeyHash:", strKeyHash);
		        LogFileUtil.writeToFile("KeyHash:"+strKeyHash);
		    }
		} catch (NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		
		m_instance = this;
		m_bStartWelecom = true;
		setContentView(R.layout.welcome);
		findView();
		setListener();
		getPreferencesSetting();
		// Primes the BMR with fixed defaults before any member data is loaded; by setBMR's
		// argument order these are male, weight 75, height 170, age 48.
		Calorie.CalculateBMR(true, 75, 170, 48);
		// The bean lives on MySportActivity and is reused if it exists; only a fresh one is
		// checked for an open database.
		if (MySportActivity.mDBBean == null) {
			MySportActivity.mDBBean = new DBBean(this);
			if (MySportActivity.mDBBean.myDatabase == null) {
				dataBaseErrorDialog();
				// Returning here skips setInitial, so no login is attempted once the database has
				// failed.
				return;
			}
		}
		setInitial();
		m_lLoginTime = System.currentTimeMillis();
	}
	
	private MessageBoxBFO mDataBaseMessageBox = null;
	/**
	 * The box is created once and reconfigured on each call; the empty negative label leaves only
	 * the OK button.
	 */
	private void dataBaseErrorDialog() {
		if (mDataBaseMessageBox == null) {
			mDataBaseMessageBox = new MessageBoxBFO(this);
		}
		mDataBaseMessageBox.setTitle(getString(R.string.database_title));
		mDataBaseMessageBox.setMessage(getString(R.string.database_content));
		mDataBaseMessageBox.setPositiveButton(getString(R.string.dialog_ok), onDataBaseOk);
		mDataBaseMessageBox.setNegativeButton("", null);
		mDataBaseMessageBox.show();
	}
	
	private OnClickListener onDataBaseOk = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// OK closes the whole welcome screen, since the app cannot run without its database.
			finish();
			mDataBaseMessageBox.dismiss();
		}
	};
	
	/**
	 * Writes EXISTS = true into the "data" preferences; getIsShortCutExists reads it back and
	 * defaults to false.
	 */
	public void isShortCutExists() {
		SharedPreferences settings = getSharedPreferences(DATA, 0);
		settings.edit().putBoolean(EXISTS, true).commit();
	}

	public boolean getIsShortCutExists() {
		SharedPreferences settings = getSharedPreferences(DATA, 0);
		return settings.getBoolean(EXISTS, false);
	}
	
	private String getVersionName()
	{
		// Stays null when the package lookup fails, so callers must handle a null version name.
		String strVerName = null;
		try {
			ComponentName comp = new ComponentName(this, WelcomeActivity.class);
			PackageInfo pinfo = getPackageManager().getPackageInfo( comp.getPackageName(), 0);
			strVerName = pinfo.versionName;
		} catch (NameNotFoundException e) {

		}
		return strVerName;
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so getInstance stops returning this activity straight
		// away.
		m_instance = null;
		super.onDestroy();
		if (MySportActivity.mDBBean != null) {
			MySportActivity.mDBBean.closeDialog();
			// The database is closed only if MySportActivity is not running; otherwise it keeps
			// using the shared bean.
			if (MySportActivity.getInstance() == null) {
				MySportActivity.mDBBean.closeDB();
				MySportActivity.mDBBean = null;
			}
		}
		if (mMemberDTO != null) {
			mMemberDTO.setInterface(null);
		}
		// After startMySport the close request is deferred to here, so the loading dialog stays up
		// until this screen is gone.
		if (m_bFinish) {
			mMessageHandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case INTENT_LOGIN:
				// Only a successful login or registration moves on; any other result leaves the
				// user on this screen.
				if (RESULT_OK == resultCode) {
					startMySport();
				}
				break;
		}
	}
	
	private void findView() {
		m_btnLogin = (Button) findViewById(R.id.button_login);
		m_btnRegister = (Button) findViewById(R.id.button_register);
		m_btnVisitors = (Button) findViewById(R.id.button_visitors);
	}
	
	private void setListener() {
		m_btnLogin.setOnClickListener(onLogin);
		m_btnRegister.setOnClickListener(onRegister);
		m_btnVisitors.setOnClickListener(onVisitors); 
	}
	private OnClickListener onLogin = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			m_lLoginTime = 0;
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, LoginActivity.class);
			intent.putExtra("mode", LOGIN);
			startActivityForResult(intent, INTENT_LOGIN);
		}
	};
	
	private OnClickListener onRegister = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			m_lLoginTime = 0;
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, LoginActivity.class);
			intent.putExtra("mode", REGISTER);
			startActivityForResult(intent, INTENT_LOGIN);
		}
	};
	
	private OnClickListener onVisitors = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Guest entry goes straight to MySportActivity without touching the saved login state.
			m_lLoginTime = 0;
			startMySport();
		}
	};
	
	private void getPreferencesSetting() {
		SharedPreferences settings = getSharedPreferences(PREF, 0);
		m_strOauthToken = settings.getString(PREF_OAUTH_TOKEN, "");
	}
	
	private boolean m_bManualLogin = true;
	private MessageBoxBFO mLoginFailMessageBoxBFO = null;
	/**
	 * Runs only when MySportActivity is not already up; otherwise no login is started from this
	 * screen.
	 */
	private void setInitial() {
		if (MySportActivity.getInstance() == null) {
			mMemberDTO	= new MemberDTO();
			mMemberDTO.setInterface(this);
			SharedPreferences settings = getSharedPreferences(PREF, 0);
			m_nLoginMode = settings.getInt(PREF_LOGIN_MODE, -1);
			// A saved login with no network skips the server and reuses the cached session through
			// manualLogin.
			if (m_nLoginMode != -1 && BaseDTO.isInternetConnected(this, false) == false && m_bManualLogin) {
				manualLogin();
			} else {
				// Opens the DB-thread progress dialog; every branch below either starts a request
				// whose reply closes it in onResult or posts HANDLER_DIALOG_CLOSE itself.
				MySportActivity.mDBBean.setDialogButton(false);
				MySportActivity.mDBBean.startDBThread(this, getString(R.string.dialog_message_2));
				if (m_nLoginMode == LOGIN_EMAIL) {
					String strEmail		= settings.getString(PREF_EMAIL, "");
					String strPassword	= settings.getString(PREF_PASSWORD, "");
					// Only the email branch fills m_strUserEmail, which the verify and resend
					// requests later send.
					m_strUserEmail = strEmail;
					// Both email and password must be saved; if either is empty the dialog is just
					// closed and the user logs in by hand.
					if (strEmail.equals("") == false && strPassword.equals("") == false) {
						mMemberDTO.loginEmail(strEmail, strPassword, true, getString(R.string.dialog_message_2));
					} else {
						mMessageHandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					}
				} else if (m_nLoginMode == LOGIN_FACEBOOK) {
					String strToken = settings.getString(PREF_OAUTH_TOKEN, "");
					String strUserId	= settings.getString(PREF_USER_ID, "");
					String strEmail	= settings.getString(PREF_FACEBOOK_EMAIL, "");
					// Needs both token and user id; the saved Facebook email may be empty and is
					// passed as is.
					if (strToken.equals("") == false && strUserId.equals("") == false) {
						mMemberDTO.loginFacebook(strEmail, strUserId, strToken, true, getString(R.string.dialog_message_2));
					} else {
						mMessageHandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					}
				} else {
					mMessageHandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				}
			}
		}
	}
	
	/**
	 * Posts to the systemParam!get service with the parameters carried in the query string and
	 * waits up to 70 seconds each to connect and to read.
	 */
	private void checkSystemUpdata(String strParameter) {
		try {
			URL url = new URL(URLLocation.SERVICE_URL + "systemParam!get?"+strParameter);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setAllowUserInteraction(false);
			conn.setUseCaches(false);
			conn.setConnectTimeout(70000);
			conn.setReadTimeout(70000);
			conn.setRequestProperty( "User-Agent", "mHealth android" );
			conn.setRequestProperty( "Accept-Language", "en-US" ); 
			conn.connect();
			
			String encoding			= conn.getContentEncoding();
			InputStream ins			= null;
			// Inflater(true) reads raw deflate data with no zlib header, matching a "deflate"
			// Content-Encoding sent that way.
			if(null!=encoding && encoding.equalsIgnoreCase("deflate")){
				ins = new InflaterInputStream(conn.getInputStream(), new Inflater(true));
			}else{
				ins = conn.getInputStream();
			}
			InputStreamReader in	= new InputStreamReader(ins);		
			BufferedReader buffer	= new BufferedReader(in);
			String inputLine		= null;
			String resultData		= "";
			while(((inputLine=buffer.readLine())!=null)) 
			{
				// Each line is rejoined with CRLF, so the text ends with a trailing line break.
				resultData			+=inputLine+"\r\n";
			}
			buffer.close();
			ins.close();
			in.close();
			conn.disconnect();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void startMySport() {
		
		// Tells onResult not to close the dialog and makes onDestroy close it instead.
		m_bFinish = true;
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, MySportActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running MySportActivity and drops any activities
		// stacked above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onResult(String strResult) {
		try {
			m_strMsg = "";
			mMemberDTO.parseJson(strResult);
			
			// 16, 15 and 12 are request modes reported by MemberDTO
			if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_RESEND_VERIFY_MAIL) {
				// Resend replies go to the verification error box, which uses m_bResendVerifyMail
				// and the return code to report success or failure of the resend.
				mMessageHandler.sendEmptyMessage(HANDLER_MEMBER_VERIFY_ERROR);
				return;
			}
			
			if (mMemberDTO.getReturnCode().equals("RET_OK")) {
				// m_nLoginMode equals SERVICE_QUERY_MEMBER only between the getMember call below
				// and its reply, so this branch handles the member profile.
				if (m_nLoginMode == SERVICE_QUERY_MEMBER) {
					MemberWrapper mMemberWrapper = mMemberDTO.getMemberWrapper();
					// The reply's memberId is overwritten with the guid from the login reply
					// before it is stored.
					mMemberWrapper.memberId = m_strUserGuid;
					m_strNickName = mMemberWrapper.nickname;
					SharedPreferences settings = getSharedPreferences(PREF, 0);
					settings.edit().putString(PREF_NICK_NAME, m_strNickName).commit();
					setBMR(mMemberWrapper);
					// Resetting the mode means the memberPreference reply falls through to the
					// other branches rather than repeating this one.
					m_nLoginMode = -1;
					mMemberDTO.memberPreference(false, MySportActivity.m_strSessionId);
					mMemberWrapper.insertMembersDB(mMemberWrapper);
					// Returns before the dialog-close step at the end, since more requests are
					// still pending.
					return;
				} else if (mMemberDTO.getCurrentMode() != mMemberDTO.MEMBER_VERIFY && mMemberDTO.getCurrentMode() != mMemberDTO.MEMBER_PREFERENCE) {
					MySportActivity.setLoginStatus(true);
					MySportActivity.m_strSessionId = mMemberDTO.getCookie();
					m_strUserGuid = mMemberDTO.getGuid();
					// The original mode is kept so it can be restored when no verification is
					// needed; for state "U" or "D" the mode stays at SERVICE_QUERY_MEMBER to catch
					// the member reply.
					int nLoginMode = m_nLoginMode;
					m_nLoginMode = SERVICE_QUERY_MEMBER;
					mMemberDTO.getMember(m_strUserGuid, false, MySportActivity.m_strSessionId, getString(R.string.processing));
					// "U" asks for the mailed code and "D" reports an invalid account; both lead
					// to the code dialog through HANDLER_MEMBER_VERIFY.
					if (mMemberDTO.getState().equals("U")) {
						m_strMsg = getString(R.string.not_verify_mail);
						mMessageHandler.sendEmptyMessage(HANDLER_MEMBER_VERIFY);
						return;
					} else if (mMemberDTO.getState().equals("D")) {
						m_strMsg = getString(R.string.err_account_invalid);
						mMessageHandler.sendEmptyMessage(HANDLER_MEMBER_VERIFY);
						return;
					} else {
						m_nLoginMode = nLoginMode;
						startMySport();
					}
				} else if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_VERIFY) {
					// A successful code check finishes the login and enters the app.
					startMySport();
				}
			} else if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_VERIFY) {
				// A rejected code shows the error box, whose OK reopens the code dialog.
				mMessageHandler.sendEmptyMessage(HANDLER_MEMBER_VERIFY_ERROR);
			} else {
				// A non-empty failure code is a rejected login; an empty code falls back to the
				// cached session without the DTO's error toast.
				if (mMemberDTO.getReturnCode().length() > 0) {
					mMessageHandler.sendEmptyMessage(HANDLER_LOFIN_FAIL);
				} else {
					mMemberDTO.isShowERRToast(false);
					manualLogin();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Once startMySport has set m_bFinish, onDestroy closes the dialog instead.
		if (!m_bFinish) {
			mMessageHandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
		}
	}
	
	/**
	 * Age is the current year minus the leading field of the birthday, split on "-" or "/"; with
	 * neither separator age stays 0. Any gender other than "M" counts as not male.
	 */
	public static void setBMR(MemberWrapper mMemberWrapper) {
		Calendar cNow = Calendar.getInstance();
		boolean bMan = mMemberWrapper.gender.equals("M")?true:false;
		int nWeight = mMemberWrapper.weight;
		int nHeight = mMemberWrapper.height;
		int nAge = 0;
		if (mMemberWrapper.birthday.indexOf("-") >= 0) {
			// The leading field must be numeric, or Integer.valueOf throws and the BMR is not
			// updated.
			nAge = cNow.get(Calendar.YEAR) - Integer.valueOf(mMemberWrapper.birthday.split("-")[0]).intValue();
		} else if (mMemberWrapper.birthday.indexOf("/") >= 0) {
			nAge = cNow.get(Calendar.YEAR) - Integer.valueOf(mMemberWrapper.birthday.split("\\/")[0]).intValue();
		}
		Calorie.CalculateBMR(bMan, nWeight, nHeight, nAge);
	}
	
	public static WelcomeActivity getInstance() {
		return m_instance;
	}

	/**
	 * Rebuilds a logged-in state from preferences alone, with no server call; with no saved login
	 * mode it does nothing and the user stays here.
	 */
	private void manualLogin() {
		if (m_bManualLogin) {
			SharedPreferences settings = getSharedPreferences(PREF, 0);
			m_nLoginMode = settings.getInt(PREF_LOGIN_MODE, -1);
			if (m_nLoginMode != -1) {
				MySportActivity.setLoginStatus(true);
				MySportActivity.m_strSessionId = settings.getString(PREF_SESSION_ID, "");
				m_strUserGuid = settings.getString(PREF_GUID, "");
				m_strNickName = settings.getString(PREF_NICK_NAME, "");
				startMySport();
			}
		}
	}
	
	@Override
	public void onDBThreadReady() {
		
	}
	
	private Dialog mAuthenticationDialog = null;
	private EditText m_edtAuthentication = null;
	private MessageBoxBFO mAccountNumberDialog = null;
	private boolean m_bResendVerifyMail = false;
	private String m_strUserEmail = "";
	/**
	 * Built once and reused; it cannot be cancelled by back or an outside touch, so the user must
	 * pick one of its three buttons.
	 */
	private void authenticationDialog() {
		if (mAuthenticationDialog == null) {
			mAuthenticationDialog = new Dialog(this);
			mAuthenticationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAuthenticationDialog.setContentView(R.layout.dialog_authentication);
			mAuthenticationDialog.setCanceledOnTouchOutside(false);
			mAuthenticationDialog.setCancelable(false);
			Window dialogWindow = mAuthenticationDialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
			dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
			TextView tvTitle = (TextView) mAuthenticationDialog.findViewById(R.id.textView_title);
			TextView tvMesaage = (TextView) mAuthenticationDialog.findViewById(R.id.textView_message);
			m_edtAuthentication = (EditText) mAuthenticationDialog.findViewById(R.id.editText_authentication);
			Button positiveButton = (Button) mAuthenticationDialog.findViewById(R.id.button_positive);
			Button negativeButton = (Button) mAuthenticationDialog.findViewById(R.id.button_negative);
			Button nsendEmailButton = (Button) mAuthenticationDialog.findViewById(R.id.button_send_email);
			tvTitle.setText(getString(R.string.authentication_code_title));
			tvMesaage.setText(getString(R.string.authentication_code_message));
			positiveButton.setText(getString(R.string.dialog_ok));
			negativeButton.setText(getString(R.string.btn_cancel));
			nsendEmailButton.setText(getString(R.string.resend_authentication_code));
			positiveButton.setOnClickListener(onAuthenticationOk);
			negativeButton.setOnClickListener(onAuthenticationCancel);
			nsendEmailButton.setOnClickListener(onAuthenticationCode);
			// Asks for the soft keyboard to show with the dialog so the code can be typed at once.
			mAuthenticationDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		// Cleared on every show so a code typed earlier does not come back.
		m_edtAuthentication.setText("");
		mAuthenticationDialog.show();
	}
	
	private void showLoginFail() {
		if (mLoginFailMessageBoxBFO == null) {
			mLoginFailMessageBoxBFO = new MessageBoxBFO(this);
			mLoginFailMessageBoxBFO.setTitle(getString(R.string.app_name));
			mLoginFailMessageBoxBFO.setMessage(getString(R.string.login_failed));
			mLoginFailMessageBoxBFO.setPositiveButton(getString(R.string.dialog_ok), onLoginFail);
			mLoginFailMessageBoxBFO.setNegativeButton("", null);
		}
		mLoginFailMessageBoxBFO.show();
	}
	
	private OnClickListener onLoginFail = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			mLoginFailMessageBoxBFO.dismiss();
		}
	};
	
	private void showAccountNumberStatus() {
		if (mAccountNumberDialog == null) {
			mAccountNumberDialog = new MessageBoxBFO(this);
			mAccountNumberDialog.setTitle(getString(R.string.app_name));
			// The message is taken from m_strMsg only when the box is first built; later calls
			// reuse that text.
			mAccountNumberDialog.setMessage(m_strMsg);
			mAccountNumberDialog.setPositiveButton(getString(R.string.dialog_ok), onAccountNumber);
			mAccountNumberDialog.setNegativeButton("", null);
		}
		mAccountNumberDialog.show();
	}
	
	private OnClickListener onAccountNumber = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Acknowledging the account status leads on to code entry.
			authenticationDialog();
			mAccountNumberDialog.dismiss();
		}
	};
	
	private OnClickListener onAuthenticationError = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			authenticationDialog();
			mMessageBoxBFO.dismiss();
		}
	};
	
	private MessageBoxBFO mMessageBoxBFO = null;
	private void authenticationErrotDialog() {
		if (mMessageBoxBFO == null) {
			mMessageBoxBFO = new MessageBoxBFO(this);
			mMessageBoxBFO.setTitle(getString(R.string.app_name));
			mMessageBoxBFO.setPositiveButton(getString(R.string.dialog_ok), onAuthenticationError);
			mMessageBoxBFO.setNegativeButton("", null);
		}
		// The resend flag picks which outcome to report: the resend result by return code, or a
		// wrong code.
		if (m_bResendVerifyMail) {
			if (mMemberDTO.getReturnCode().equals("RET_OK")) {
				
				mMessageBoxBFO.setMessage(getString(R.string.resend_authentication_code_ok));
			} else {
				
				mMessageBoxBFO.setMessage(getString(R.string.resend_authentication_code_err));
			}
		} else {
			mMessageBoxBFO.setMessage(getString(R.string.authentication_code_error));
		}
		
		mMessageBoxBFO.show();
	}

	private OnClickListener onAuthenticationOk = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			String strAuthentication = m_edtAuthentication.getEditableText().toString();
			// An empty code is ignored and the dialog stays open.
			if (strAuthentication.length() == 0) {
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_edtAuthentication.getWindowToken(), 0);
			// Cleared so a failed verify reply is reported as a wrong code, not as a resend
			// result.
			m_bResendVerifyMail = false;
			mMemberDTO.memberVerify(m_strUserEmail, strAuthentication, true, MySportActivity.m_strSessionId, getString(R.string.authentication_code));
			mAuthenticationDialog.dismiss();
		}
	};
	
	private OnClickListener onAuthenticationCancel = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			mMessageHandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_edtAuthentication.getWindowToken(), 0);
			mAuthenticationDialog.dismiss();
			// An unverified ("U") user may still enter the app; any other state logs out and saves
			// mode -1 with an empty session so the next launch does not auto-login.
			if (mMemberDTO.getState().equals("U")) {
				startMySport();
			} else {
				m_strNickName = "";
				m_strUserGuid = "0";
				m_nLoginMode = -1;
				MySportActivity.setLoginStatus(false);
				SharedPreferences settings = getSharedPreferences(PREF, 0);
				settings.edit().putInt(PREF_LOGIN_MODE, m_nLoginMode).commit();
				settings.edit().putString(PREF_SESSION_ID, "").commit();
			}
			
		}
	};
	
	private OnClickListener onAuthenticationCode = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Set so that authenticationErrotDialog reports the resend outcome when the reply
			// arrives.
			m_bResendVerifyMail = true;
			mMemberDTO.resendVerifyMail(m_strUserEmail, true, MySportActivity.m_strSessionId, getString(R.string.processing));
			mAuthenticationDialog.dismiss();
		}
	};
	
}
