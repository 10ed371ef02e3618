/*
 * Drives email sign-in and sign-up. It checks the typed email and password, asks a MemberDTO to
 * call the member service, and reacts to each answer in onResult, which MemberDTO reaches through
 * the HttpRequestInterfaceBFO callback set in onCreate. m_nServiceMode records which request is
 * pending. onResult uses it, together with MemberDTO's current mode, to chain the next request
 * (login or register, then the member query, then preferences) and to decide when to finish with a
 * result for the caller. Dialogs for password reset, forgotten password, email confirmation,
 * verification code and errors are built lazily and reused, and onResult opens them through
 * mMessageHandler. Login state is kept in static fields of WelcomeActivity and MySportActivity and
 * in the EMAIL_PREF shared preferences.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.MessageBoxBFO;
import com.lannozo.android.gogosports.bfo.ShowMessageBFO;
import com.lannozo.android.gogosports.dto.MemberDTO;
import com.lannozo.android.gogosports.util.Utils;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;

import org.json.JSONException;

/**
 * Implements HttpRequestInterfaceBFO so that MemberDTO can hand each service response to onResult.
 * The activity must be started with an extras bundle that holds "mode".
 */
public class EmailActivity extends Activity implements HttpRequestInterfaceBFO {

	private EditText		etUserName;			// 登入UI物件
	private EditText		edPassword;
	private EditText		edPasswordAgain;	// 確認密碼完全相同UI物件	
	private LinearLayout m_LinearLayoutPasswordAgain;	
	private TextView		m_tvTitle;	
	private ImageButton	m_imagebtnBack;		// 回上一頁UI Button物件
	private ImageButton m_imagebtnOk;
	
	private Button			m_btnForgotPassword;								// 忘記密碼UI物件
	private MessageBoxBFO mMessageBoxBFO = null;						// 頁面消息框物件
	/**
	 * Code input dialog built by authenticationDialog; m_edtAuthentication lives inside it and
	 * stays null until that dialog is first built.
	 */
	private Dialog			mAuthenticationDialog = null;				// 驗證碼輸入畫面物件
	private EditText		m_edtAuthentication;								// 驗證碼輸入UI物件
	/**
	 * Holds the "mode" extra read in getIntentValue. It is compared with WelcomeActivity.LOGIN and
	 * REGISTER to pick the layout, the validation rules and which request the OK button sends.
	 */
	private int					m_nMode = 0;												// 用來記錄是否有在此頁註冊email
	
	// 重新發送密碼dialog UI物件
	private Button			m_btnCancelDialog;
	private LinearLayout m_LayoutFacebook;
	private LinearLayout m_LayoutTWM;
	private LinearLayout m_LayoutResetPassword;
	
	/**
	 * Result codes of checkUsernamePassword. Only OK_CODE lets onLoginNext go on, and showErrToast
	 * maps each negative code to one string resource.
	 */
	private final int OK_CODE = 1;										// OK
	private final int ERR_USER_NAME_BLANK_CODE = -1;	// Error, 帳號輸入為空字串
	private final int ERR_PASSWORD_BLANK_CODE = -2;		// Error, 密碼輸入為空字串
	private final int ERR_PASSWORD_AGAIN_BLANK_CODE = -3;		// Error, 確認密碼輸入為空字串
	private final int ERR_PASSWORD_NOT_SAME = -4;		// Error, 密碼和確認密碼輸入不同
	private final int ERR_PASSWORD_TOO_SHORT= -5;    // Error, 密碼至少6碼
	private final int INTENT_TERMS_OF_SERVICE = 0;		// Intent, 註冊服務條款
	/**
	 * Values of msg.what for mMessageHandler. onResult posts these instead of touching views or
	 * dialogs itself.
	 */
	private final int HANDLER_TOAST = 1;							// Toast
	private final int HANDLER_TOAST_2 = 2;						// Toast: 連線有問題
	private final int HANDLER_RESET_PASSWORD = 3;			// 忘記密碼
	private final int HANDLER_CREATE_DIALOG = 4;      // Create Dialog
	private final int HANDLER_MEMBER_VERIFY_ERROR = 5;  // Verify Error
	private final int HANDLER_MEMBER_VERIFY = 6;      //  Verify
	private final int HANDLER_ERROR_DIALOG = 7;
	private Dialog mDialogResetPassword = null;				// 重新發送密碼dialog
	/**
	 * Set from MemberDTO.getExternalAccount on RET_NO_PASSWORD. resetPasswordDialog searches it
	 * for the "FB" and "TWM" markers to choose which rows to show.
	 */
	private String m_strExternalAccount = "";					// 外部登入帳號
	private String m_strParameter = "";               // parameter
	/**
	 * Text for the next toast or error dialog. onResult first sets it to the raw return code, then
	 * overwrites it with a string resource or appends a suffix. The tail of onResult shows it only
	 * when it is longer than one character.
	 */
	private String m_strToast = "";                   // message
	private int       m_nCode = 0;                    // code 
	
	private final String SERVICE_URL = "http://api.example:6180/mHealthService/";
	
	/**
	 * Email taken from the user name field when OK or forgot password is pressed. It is reused for
	 * verification, for resending and as the fallback contact email.
	 */
	private String m_strUserEmail = "";							// 使用者所輸入的email
	/**
	 * Set once a login or register call succeeds. After that, the tail of onResult no longer opens
	 * the error dialog for leftover messages.
	 */
	private boolean m_bLoginOK = false;               // 是否有重新登入
	
	private MemberDTO mMemberDTO = null;					    // MemberDTO
	/**
	 * Which request is in flight. onResult advances it after success: SERVICE_LOGIN becomes
	 * SERVICE_QUERY_MEMBER_LOGIN and SERVICE_REGISTER becomes SERVICE_QUERY_MEMBER_REGISTER. It
	 * switches to SERVICE_MEMBER_VERIFY when the account still needs a code.
	 */
	private int m_nServiceMode;                       // Service Mode
	private final int SERVICE_LOGIN = 0;              // 登入
	private final int SERVICE_REGISTER = 1;           // 註冊
	private final int SERVICE_QUERY_MEMBER_LOGIN = 2;       // 取得使用者資料
	private final int SERVICE_QUERY_MEMBER_REGISTER = 3;       // 取得使用者資料
	private final int SERVICE_MEMBER_PREFERENCE = 4;        // 取得使用者設定	
	private final int SERVICE_RESET_PASSWORD = 5;           // 重新發送密碼
	private final int SERVICE_MEMBER_VERIFY = 6;            // 使用者啟用帳號服務
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Entry animation: the new page slides in from the right while the old one holds.
		overridePendingTransition( R.anim.pull_in_from_right,R.anim.hold ); // 動畫效果
		
		// 設定螢幕呈現
		try {
		    setContentView(R.layout.email);
  
		} catch (Exception e) {
		  e.getMessage();
		}
		
		// 取得UI物件
		findview();
		
		// 設置Listener
		setListener();
		
		// 取得Mode
		getIntentValue();
		
		// 設定UI Layout
		setLayout();
		
		// 帶入以email註冊過過的mail
		if (m_nMode != WelcomeActivity.REGISTER) {
			// Except in register mode, pre-fills the user name with the email saved by an earlier
			// successful login, or an empty string when none was saved. This relies on
			// getIntentValue having run above.
			SharedPreferences settings = getSharedPreferences("EMAIL_PREF", 0);
			String strEmail = settings.getString("Email", "");	
			etUserName.setText(strEmail);
		}
		
		// MemberDTO is created once and registered as this activity's callback target, so every
		// service response comes back through onResult.
		if (mMemberDTO == null) {
		  mMemberDTO = new MemberDTO();
		  mMemberDTO.setInterface(this);
		}
		
	}
	
	@Override
	protected void onPause() {

		// Exit animation: this page slides out to the right as it leaves.
		overridePendingTransition( R.anim.hold,R.anim.push_out_to_right ); // 動畫效果
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {

	  // Clears the callback set in onCreate so that MemberDTO keeps no reference to the destroyed
	  // activity.
	  if (mMemberDTO != null) {
	    mMemberDTO.setInterface(null);
	  }
	  
	  super.onDestroy();
	}
	
	/**
	 * findview 取得UI object
	 */
	private void findview() {

		// Must run before setListener and setLayout, which use these views.
		m_LinearLayoutPasswordAgain = (LinearLayout) findViewById(R.id.linerlayout_password_again);
		m_tvTitle = (TextView) findViewById(R.id.textView_title);
		m_imagebtnBack = (ImageButton) findViewById(R.id.imageButton_back);
		m_imagebtnOk = (ImageButton)findViewById(R.id.imageButton_ok);
		etUserName = (EditText) findViewById(R.id.editText_userName);
		edPassword = (EditText) findViewById(R.id.editText_password);
		edPasswordAgain = (EditText) findViewById(R.id.editText_passwordAgain);
		m_btnForgotPassword = (Button) findViewById(R.id.button_forgot_password);
	}
	
	/**
	 * setListener  設置Listener
	 */
	private void setListener() {
		
		// The OK image button runs login or register, depending on m_nMode.
		m_imagebtnOk.setOnClickListener(onLoginNext);
		m_imagebtnBack.setOnClickListener(onBack);
		m_btnForgotPassword.setOnClickListener(onForgotPassword); // 忘記密碼
	}
	
	/**
	 * getIntentValue 取得別的parrent context傳進來的mode
	 */
	private void getIntentValue() {
		
		// Requires extras: getExtras returns null when the caller passed none, and getInt on it
		// would then throw. A missing "mode" key yields 0.
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();	
		m_nMode = bundle.getInt("mode");	
		bundle.clear();
	}

	/**
	 * setLayout  設定UI Layout by 不同Mode(Login or Register)
	 */
	private void setLayout() {
		
		// Login hides the confirm-password row and shows forgot password. Register keeps the
		// confirm row and hides forgot password. Any other mode leaves the layout as inflated.
		if (m_nMode == WelcomeActivity.LOGIN) { // 直接登入
			m_tvTitle.setText(getString(R.string.tv_login));
			m_LinearLayoutPasswordAgain.setVisibility(View.GONE);
			m_btnForgotPassword.setVisibility(View.VISIBLE); // 顯示忘記密碼
			
		} else if (m_nMode == WelcomeActivity.REGISTER) { // 註冊
			m_tvTitle.setText(getString(R.string.tv_register));
			m_btnForgotPassword.setVisibility(View.GONE);  // 註冊不顯示忘記密碼
		}
	} 
	
	/**
	 * 該輸入頁是登入or註冊模式下，按帳號頁之後，我們會檢查輸入的使用者帳號、密碼、密碼確認是否為合法
	 */
	private int checkUsernamePassword() {
	
		// Checks stop at the first failure. Both modes need a user name and a password. Register
		// mode then also needs a non-empty confirmation that equals the password and has at least
		// six characters. Example: in register mode, abc12 typed twice passes the blank and
		// equality checks, then length 5 < 6 gives ERR_PASSWORD_TOO_SHORT. Login mode never checks
		// length.
		int nCode = OK_CODE;
		String pw1 = edPassword.getText().toString();
		
		if (etUserName.getText().toString().equals("")) {					// 帳號是否有輸入
			nCode = ERR_USER_NAME_BLANK_CODE;
		} else if (edPassword.getText().toString().equals("")) {	// 密碼是否有輸入
			nCode = ERR_PASSWORD_BLANK_CODE;
		}
		
		if (nCode == OK_CODE && m_nMode == WelcomeActivity.REGISTER) {	
			
			String pw2 = edPasswordAgain.getText().toString();
			
			if (pw2.equals("")){						// 確認密碼是否有輸入
				nCode = ERR_PASSWORD_AGAIN_BLANK_CODE;
			}
			else if(!pw1.equals(pw2)){			// 檢查確認密碼和密碼是否相同
				nCode = ERR_PASSWORD_NOT_SAME;					
			}
			else if(pw1.length() < 6){			// 檢查密碼長度大於等於6
				nCode = ERR_PASSWORD_TOO_SHORT;					
			}
		}

		return nCode;
	}
	
	/**
	 * 顯示登入頁面輸入錯誤訊息
	 * @param nCode
	 */
	private void showErrToast(int nCode) {

		// OK_CODE and any unknown code leave msg empty, so the length check below shows nothing.
		String msg = "";
		
		if (nCode == ERR_USER_NAME_BLANK_CODE) {
			
			msg = getString(R.string.err_account_blank);
			
		} else if (nCode == ERR_PASSWORD_BLANK_CODE) {
			
			msg = getString(R.string.err_password_blank);
			
		} else if (nCode == ERR_PASSWORD_AGAIN_BLANK_CODE) {
			
			msg = getString(R.string.err_password_again_blank);
						
		} else if (nCode == ERR_PASSWORD_NOT_SAME) {
			
			msg = getString(R.string.err_password_not_same);

		} else if (nCode == ERR_PASSWORD_TOO_SHORT) {
			
			msg = getString(R.string.err_password_too_short);
		}
		
		if (msg.length() > 1) {

			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 登入/註冊：檢查輸入後呼叫登入服務，或顯示註冊確認dialog
	 */
	private OnClickListener onLoginNext = new OnClickListener()	{
		
		@Override
		public void onClick(View v)	{

      // Hides the soft keyboard before validating, so the keyboard does not cover the toast or
      // dialog that follows.
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
      
			// The code is kept in m_nCode as well as shown; only OK_CODE continues.
			m_nCode = checkUsernamePassword();
			showErrToast(m_nCode);
			
			if (m_nCode == OK_CODE) {
			  
			  m_strUserEmail = etUserName.getText().toString();
			  
			  // Parameter keys differ by mode: member.email and member.password for register,
			  // parameter.email and parameter.password for login. A value that Utils.isEmail
			  // rejects stops here with a toast.
			  if (Utils.isEmail(m_strUserEmail)) {
			    
			    if (m_nMode == WelcomeActivity.REGISTER) {
		        m_strParameter = "member.email=" + etUserName.getText().toString() + "&" + "member.password=" + edPassword.getText().toString();
		      } else {
		        m_strParameter = "parameter.email=" + etUserName.getText().toString() + "&" + "parameter.password=" + edPassword.getText().toString();
		      }
			  } else {
			    Toast.makeText(EmailActivity.this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
			    return;
			  }
			  
			  // Register does not call the service yet: registerDialog first asks the user to type
			  // the email again, and onRegisterOk sends createEmail. Login calls loginEmail at
			  // once, with m_nServiceMode set to SERVICE_LOGIN so onResult knows what answered.
			  if (m_nMode == WelcomeActivity.REGISTER) { // 註冊
			    
			    registerDialog();
			    
			  } else {
          m_strToast = getString(R.string.tv_login);
          m_nServiceMode = SERVICE_LOGIN;
			    mMemberDTO.loginEmail(etUserName.getText().toString(), edPassword.getText().toString(), true, getString(R.string.tv_login));
			  }
			}
		}
	};
	
	/**
	 * 取消功能
	 */
	private OnClickListener onCancel = new OnClickListener() {
		
		@Override
		public void onClick(View v)	{
		  
			finish();
		}
	};
	
	/**
	 * 回上一頁功能
	 */
	private OnClickListener onBack = new OnClickListener() {
		
		@Override
		public void onClick(View v)	{
		  
			finish();
		}
	};
	
	/**
	 * 開啟忘記密碼頁面
	 */
	private OnClickListener onForgetPsw = new OnClickListener() {
		
		@Override
		public void onClick(View v)	{
		  
			Intent intent = new Intent();
			intent.putExtra("email", etUserName.getText().toString());
			intent.setClass(EmailActivity.this, ForgetPswActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * 忘記密碼功能
	 */
	private OnClickListener onForgotPassword = new OnClickListener()	{
		
		@Override
		public void onClick(View v)	{
			
		  // An empty user name gives the blank-account toast and a malformed email gives the email
		  // error toast. Only a valid email opens the confirmation box, whose OK sends
		  // memberResendPassword.
		  m_strUserEmail = etUserName.getText().toString();
		  
      if (m_strUserEmail.length() == 0) {
        
        Toast.makeText(EmailActivity.this, getString(R.string.err_account_blank), Toast.LENGTH_SHORT).show();
      
      } else {
        
        if (Utils.isEmail(m_strUserEmail)) {
        
          // 忘記密碼 dialog
          forgotPasswordDialog();
          
        } else {
          Toast.makeText(EmailActivity.this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
      }
		}
	};
	
	/**
	 * handleMessage send messge to change view 
	 */
	Handler mMessageHandler = new Handler() {
	  
	  // Created with the no-argument constructor, the handler runs on the looper of the thread
	  // that built the activity. onResult posts what codes here, and each branch shows the
	  // matching toast or dialog.
	  @Override
	  public void handleMessage(Message msg) {
	    
	    if (msg.what == HANDLER_TOAST) {
      
	      Toast.makeText(EmailActivity.this, m_strToast, Toast.LENGTH_LONG).show();
      
      } else if (msg.what == HANDLER_TOAST_2) {
        
        Toast.makeText(EmailActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
        
      } else if (msg.what == HANDLER_RESET_PASSWORD) {
        
        ShowMessageBFO.showToastMessage(EmailActivity.this, getString(R.string.click_forget_password_message));
      }
	    else if (msg.what == HANDLER_CREATE_DIALOG) {
	      
	      EmailActivity.this.resetPasswordDialog();
	    }
	    else if (msg.what == HANDLER_MEMBER_VERIFY_ERROR) {
	      
	      EmailActivity.this.authenticationErrotDialog();
	    }
	    else if (msg.what == HANDLER_MEMBER_VERIFY) {
	      
	      // State "D" first shows the account status box, whose OK then opens the code dialog. Any
	      // other state opens the code dialog directly.
	      if (mMemberDTO.getState().equals("D")) {
	        showAccountUumberStatus();
	      } else {
	        authenticationDialog();
	      }
	      
	    } else if (msg.what == HANDLER_ERROR_DIALOG) {
	      
	      // Shows whatever m_strToast holds when the message is handled, not what it held when the
	      // message was posted.
	      showErrorDialog(getString(R.string.app_name), m_strToast);
	    }
	  }
	};
	
  /**
   * 取消重新發送密碼對話框
   */
  private OnClickListener onCancelDialog = new OnClickListener()	{
  	
  	@Override
  	public void onClick(View v)	{
  
  		// Closes only the reset dialog; no request is sent.
  		mDialogResetPassword.dismiss();
  	}
  };
  
  /**
   * 重新發送密碼對話框 使用Facebook登入
   */
  private OnClickListener onFacebook = new OnClickListener()	{
  	
  	@Override
  	public void onClick(View v)	{
  
  		// Hands LOGIN_FACEBOOK back to the caller through the result intent, closes this page and
  		// dismisses the dialog.
  		Intent intent = new Intent();
  		intent.putExtra("mode", WelcomeActivity.LOGIN_FACEBOOK);
  
  		setResult(Activity.RESULT_OK, intent);
  		finish();
  		
  		mDialogResetPassword.dismiss();
  	}
  };
  
  /**
   * 重新發送密碼對話框 使用TWM登入
   */
  private OnClickListener onTWM = new OnClickListener()	{
  	
  	@Override
  	public void onClick(View v)	{
  
  		// Same as the Facebook row, but returns WelcomeActivity.LOGIN_TWM as the mode.
  		Intent intent = new Intent();
  		intent.putExtra("mode", WelcomeActivity.LOGIN_TWM);
  
  		setResult(Activity.RESULT_OK, intent);
  		finish();
  		mDialogResetPassword.dismiss();
  	}
  };         
  
  /**
   * 重新發送密碼對話框 重設密碼
   */
  private OnClickListener onResetPassword = new OnClickListener()	{
  	
  	@Override
  	public void onClick(View v)	{
  
  	  // Marks the request so that a RET_OK answer reaches the reset branch in onResult. That
  	  // branch clears m_strToast and posts HANDLER_RESET_PASSWORD; with the message empty, the
  	  // tail shows no error dialog.
  	  m_nServiceMode = SERVICE_RESET_PASSWORD;
  	  mMemberDTO.memberResetPassword(etUserName.getText().toString(), true, MySportActivity.m_strSessionId, getString(R.string.tv_register));
  		mDialogResetPassword.dismiss();
  	}
  };
  
	@Override
	public void onResult(String strResult) {
	  
	  try {
      
      // Parses the response into MemberDTO, then seeds m_strToast with the raw return code; later
      // branches replace it.
      mMemberDTO.parseJson(strResult);
      
      m_strToast = mMemberDTO.getReturnCode();

      // Resend-verification answers are checked first, whatever their return code. They always go
      // to authenticationErrotDialog, which reads the return code itself.
      if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_RESEND_VERIFY_MAIL) {
        
        m_nServiceMode = SERVICE_MEMBER_VERIFY;
        mMessageHandler.sendEmptyMessage(HANDLER_MEMBER_VERIFY_ERROR);
        return;
        
      } else if (mMemberDTO.getReturnCode().equals("RET_OK")) {
        
        // On success, branches are tried in this order: resend password by DTO mode; then, by
        // m_nServiceMode, the member query after login, the member query after register,
        // preferences and reset password; then a verify answer. Anything left is a successful
        // login or createEmail.
        if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_RESEND_PASSWORD) {
          m_strToast = getString(R.string.resend_password_sucessful);
          mMessageHandler.sendEmptyMessage(HANDLER_ERROR_DIALOG);
        } else if (m_nServiceMode == SERVICE_QUERY_MEMBER_LOGIN) {
          MemberWrapper memberWrapper = mMemberDTO.getMemberWrapper();
          
          if (memberWrapper != null) {
            // Overwrites the member id with the guid saved at login, copies the nickname to the
            // shared static and stores the record locally before asking for preferences.
            memberWrapper.memberId = WelcomeActivity.m_strUserGuid;
            WelcomeActivity.m_strNickName = memberWrapper.nickname;          
            
            // The contact email may arrive as the literal string "null"; in that case the typed
            // email is stored instead.
            if (memberWrapper.contactEmail.equals("null")) {
              memberWrapper.contactEmail = m_strUserEmail;
            }
            
            memberWrapper.insertMembersDB(memberWrapper);
            
            // The mode is SERVICE_MEMBER_PREFERENCE only around the memberPreference call and is
            // set back right after. The tail of this method therefore still sees
            // SERVICE_QUERY_MEMBER_LOGIN and finishes, unless a state check below returns first.
            m_nServiceMode = SERVICE_MEMBER_PREFERENCE;
            mMemberDTO.memberPreference(false, MySportActivity.m_strSessionId);

            m_nServiceMode = SERVICE_QUERY_MEMBER_LOGIN;
            WelcomeActivity.setBMR(memberWrapper); // 設定BMR
                        
            // Free space is available minus usage. For example, 100 available and 120 used gives
            // -20, which replaces the message with the not-enough-space text.
            if ((Integer.parseInt(mMemberDTO.getStorageAvailable()) - Integer.parseInt(mMemberDTO.getStorageUsage())) < 0) {
              m_strToast = getString(R.string.photo_space_not_enough); // 使用者空間不足
            }
            
            // State "U" sets the not-verified message and state "D" the invalid-account message.
            // Both switch to SERVICE_MEMBER_VERIFY and return before the tail, so the page stays
            // open for the code dialog.
            if (mMemberDTO.getState().equals("U")) { // 還沒啟動
              
              m_strToast = getString(R.string.not_verify_mail);
              m_nServiceMode = SERVICE_MEMBER_VERIFY;
              mMessageHandler.sendEmptyMessage(HANDLER_MEMBER_VERIFY);
              return;
              
            } else if (mMemberDTO.getState().equals("D")) { // 帳號暫停使用
                
              m_strToast = getString(R.string.err_account_invalid);
              m_nServiceMode = SERVICE_MEMBER_VERIFY;
              mMessageHandler.sendEmptyMessage(HANDLER_MEMBER_VERIFY);
              return;
            }
          }
        } else if (m_nServiceMode == SERVICE_QUERY_MEMBER_REGISTER) {
          
          MemberWrapper memberWrapper = mMemberDTO.getMemberWrapper();
          
          if (memberWrapper != null) {
            // After register, the member is saved and preferences are requested the same way as
            // after login. The verification dialog is then always posted, and returning here skips
            // the tail.
            memberWrapper.insertMembersDB(memberWrapper);
            WelcomeActivity.m_strNickName = memberWrapper.nickname;            
            
            m_nServiceMode = SERVICE_MEMBER_PREFERENCE;
            mMemberDTO.memberPreference(false, MySportActivity.m_strSessionId);

            m_nServiceMode = SERVICE_QUERY_MEMBER_REGISTER;           
            WelcomeActivity.setBMR(memberWrapper); // 設定BMR            
          }
          
          m_strToast = getString(R.string.not_verify_mail);
          
          m_nServiceMode = SERVICE_MEMBER_VERIFY;
          mMessageHandler.sendEmptyMessage(HANDLER_MEMBER_VERIFY);
          return;
          
        } else if (m_nServiceMode == SERVICE_MEMBER_PREFERENCE) {
          
          MemberWrapper memberWrapper = mMemberDTO.getMemberWrapper();
          
          if (memberWrapper != null) {
            // Preference results update the stored member through MySportActivity.mDBBean.
            MySportActivity.mDBBean.updateMemberDB(memberWrapper);
          }
          
        } else if (m_nServiceMode == SERVICE_RESET_PASSWORD) {
          
          m_strToast = "";
          mMessageHandler.sendEmptyMessage(HANDLER_RESET_PASSWORD);
          
        } else if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_VERIFY) {
          
          // A successful code check sets SERVICE_QUERY_MEMBER_LOGIN, so the tail finishes with
          // LOGIN_EMAIL.
          m_nServiceMode = SERVICE_QUERY_MEMBER_LOGIN;
          
        } else {
          
          // Reached after a successful login or createEmail. Saves the guid and the email login
          // mode, writes the email, password and login mode to EMAIL_PREF, marks the user as
          // logged in and takes the session id from the response cookie.
          WelcomeActivity.m_strUserGuid = mMemberDTO.getGuid(); 
          WelcomeActivity.m_nLoginMode = WelcomeActivity.LOGIN_EMAIL; // 以email登入
          
          SharedPreferences settings = getSharedPreferences("EMAIL_PREF", 0);
          settings.edit().putString("Email", m_strUserEmail).commit();
          settings.edit().putString("Password", edPassword.getText().toString()).commit();
          settings.edit().putInt("Login mode", WelcomeActivity.m_nLoginMode).commit();
          MySportActivity.setLoginStatus(true);          
          m_bLoginOK = true;    // 是否有重新登入
          MySportActivity.m_strSessionId = mMemberDTO.getCookie();                             
          // Advances to the member query for the same flow before getMember is sent. Because the
          // mode changes before the tail runs, the tail finishes this page during this same call
          // for either flow.
          if (m_nServiceMode == SERVICE_LOGIN) {
            
            m_nServiceMode = SERVICE_QUERY_MEMBER_LOGIN;             
          } else if (m_nServiceMode == SERVICE_REGISTER) {
            
            m_nServiceMode = SERVICE_QUERY_MEMBER_REGISTER;
          }
          
          mMemberDTO.getMember(WelcomeActivity.m_strUserGuid, false, MySportActivity.m_strSessionId, getString(R.string.processing));
        }
        
      } else {
        
        // A failed password resend: RET_NOT_EXIST says the email is not a member, and any other
        // code gives a generic failure text.
        if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_RESEND_PASSWORD) {
          
          if (mMemberDTO.getReturnCode().equals("RET_NOT_EXIST")) {
            m_strToast = getString(R.string.not_member_email);
          } else {
            m_strToast = getString(R.string.resend_password_failed);
          }
          
          mMessageHandler.sendEmptyMessage(HANDLER_ERROR_DIALOG);
          
        } else if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_VERIFY) {
          
          // A rejected code goes to authenticationErrotDialog with m_bResendVerifyMail false,
          // which shows the code-error text.
          mMessageHandler.sendEmptyMessage(HANDLER_MEMBER_VERIFY_ERROR);
          
        } else if (mMemberDTO.getReturnCode().equals("RET_SERVER_ERR")) {
          
          m_strToast = getString(R.string.err_server);
          
        } else if (mMemberDTO.getReturnCode().equals("RET_NOT_EXIST")) {
          
          Log.d("RET_NOT_EXIST", "start!");
          m_strToast = getString(R.string.non_exist);
          
        } else if (mMemberDTO.getReturnCode().equals("RET_PASSWORD_ERROR")) {
          
          m_strToast = getString(R.string.password_error);
          
        } else if (mMemberDTO.getReturnCode().equals("RET_NO_PASSWORD")) {
          
          // For an account without a password, remembers its external account markers and offers
          // the reset dialog. Returning skips the error dialog in the tail.
          m_strExternalAccount = mMemberDTO.getExternalAccount();
          mMessageHandler.sendEmptyMessage(HANDLER_CREATE_DIALOG);
          return;
          
        } else if (mMemberDTO.getReturnCode().equals("RET_DUPLIATE")) {
          
          m_strToast = getString(R.string.err_duplicate_account);
          
        } else if (mMemberDTO.getReturnCode().equals("RET_AUTH_EXCEPTION")) {
          
          // An auth exception on a "D" account is reported as invalid; any other state is reported
          // as not yet verified.
          if (mMemberDTO.getState().equals("D")) {
            
            m_strToast = getString(R.string.err_account_invalid);
          } else {
            
            m_strToast = getString(R.string.not_verify_mail);
          }
          
        } else if (mMemberDTO.getReturnCode().equals("RET_NO_NETWORK")) {
          
          m_strToast = getString(R.string.err_no_network);
          
        } else {
  
          // Unknown codes keep the raw code and get the fixed suffix appended, so the error dialog
          // shows the code itself.
          m_strToast += "失敗";
        }
        
      }
    } catch (JSONException e) {
      
      e.printStackTrace();
      // A parse failure appends the same suffix to whatever m_strToast held before.
      m_strToast += "失敗";
      }

    // In either member-query mode, the tail finishes with LOGIN_EMAIL for the caller. Otherwise,
    // while no login has succeeded, any message longer than one character is shown in the error
    // dialog.
    if (m_nServiceMode == SERVICE_QUERY_MEMBER_LOGIN) {
      
      Intent intent = new Intent();
      intent.putExtra("mode", WelcomeActivity.LOGIN_EMAIL);
      
      setResult(Activity.RESULT_OK, intent);
      finish();
      
    } else if (m_nServiceMode == SERVICE_QUERY_MEMBER_REGISTER) {
      
      Intent intent = new Intent();
      intent.putExtra("mode", WelcomeActivity.LOGIN_EMAIL);
      
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
    else if (!m_bLoginOK) {
      
      if (m_strToast.length() > 1) {
        mMessageHandler.sendEmptyMessage(HANDLER_ERROR_DIALOG);
      }
    }
	}
	
  /**
   * 重新發送密碼dialog
   */
  private void resetPasswordDialog() {

    // Built once and reused; listeners and texts are set only at creation.
    if (mDialogResetPassword == null) {

      mDialogResetPassword = new Dialog(EmailActivity.this, R.style.dialog);
      mDialogResetPassword.setContentView(R.layout.dialog_share);

      TextView tvTitleDialog = (TextView)mDialogResetPassword.findViewById(R.id.textView_title);
      TextView tvFacebookDialog = (TextView)mDialogResetPassword.findViewById(R.id.textView_first_item);
      TextView tvTWMDialog = (TextView)mDialogResetPassword.findViewById(R.id.textView_second_item);
      TextView tvResetPasswordDialog = (TextView)mDialogResetPassword.findViewById(R.id.textView_third_item);

      m_btnCancelDialog = (Button)mDialogResetPassword.findViewById(R.id.button_cancel_dailog);

      m_LayoutFacebook = (LinearLayout)mDialogResetPassword.findViewById(R.id.layout_facebook);
      m_LayoutTWM = (LinearLayout)mDialogResetPassword.findViewById(R.id.layout_twitter);
      m_LayoutResetPassword = (LinearLayout)mDialogResetPassword.findViewById(R.id.layout_plurk);

      m_btnCancelDialog.setOnClickListener(onCancelDialog);
      m_LayoutFacebook.setOnClickListener(onFacebook);
      m_LayoutTWM.setOnClickListener(onTWM);
      m_LayoutResetPassword.setOnClickListener(onResetPassword);

      tvTitleDialog.setTextSize(14);
            
      tvTitleDialog.setText(getString(R.string.forget_password_title));
      tvFacebookDialog.setText(getString(R.string.use_facebook_login));
      tvTWMDialog.setText(getString(R.string.use_twm_login));
      tvResetPasswordDialog.setText(getString(R.string.forget_password));

    }

    // Row visibility is recomputed on every show. Both external rows start hidden, and each
    // reappears when m_strExternalAccount contains its marker, so a string holding both markers
    // shows both rows.
    m_LayoutFacebook.setVisibility(View.GONE);
    m_LayoutTWM.setVisibility(View.GONE);
    
    // 顯示第三方登入帳號
    if (m_strExternalAccount.indexOf("FB") >= 0) {
      m_LayoutFacebook.setVisibility(View.VISIBLE);
    }
    
    if (m_strExternalAccount.indexOf("TWM") >= 0) {
      m_LayoutTWM.setVisibility(View.VISIBLE);
    }
    
    mDialogResetPassword.show();
  }
   
  /**
 	* 驗證碼dialog
 	*/
    private OnClickListener onAuthenticationOk = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// An empty code does nothing and leaves the dialog open.
			String strAuthentication = m_edtAuthentication.getEditableText().toString();					// 取得驗證碼輸入
			
			if (strAuthentication.length() != 0) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	      imm.hideSoftInputFromWindow(m_edtAuthentication.getWindowToken(), 0);
	      
	      // Clearing the flag makes a failed verify show the code-error text rather than a resend
	      // result.
	      m_bResendVerifyMail = false;
				mMemberDTO.memberVerify(m_strUserEmail, strAuthentication, true, MySportActivity.m_strSessionId, getString(R.string.authentication_code));
				mAuthenticationDialog.dismiss();
			}
		}
	};
	
	private OnClickListener onAuthenticationCancel = new OnClickListener()	{

		@Override
		public void onClick(View arg0) {
		  
		  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(m_edtAuthentication.getWindowToken(), 0);

			mAuthenticationDialog.dismiss();
			
			// In state "U", the page finishes with LOGIN_EMAIL so the caller sees the email login,
			// still unverified. Otherwise the login is undone: the nickname is cleared, the guid
			// set to "0", the login mode set to -1 in both the static and EMAIL_PREF, and the
			// session id emptied.
			if (mMemberDTO.getState().equals("U")) {

	      Intent intent = new Intent();
	      intent.putExtra("mode", WelcomeActivity.LOGIN_EMAIL);      
	      setResult(Activity.RESULT_OK, intent);      
	      finish();
			} else {
			  WelcomeActivity.m_strNickName = "";
			  WelcomeActivity.m_strUserGuid = "0";
			  WelcomeActivity.m_nLoginMode = -1; // 未登入
	      MySportActivity.setLoginStatus(false);  
	      SharedPreferences settings = getSharedPreferences("EMAIL_PREF", 0);
	      settings.edit().putInt("Login mode", WelcomeActivity.m_nLoginMode).commit();
	      settings.edit().putString("Session id", "").commit();
			}
		}
	};
	
	/**
	 * Chooses the message in authenticationErrotDialog: true after a resend request, false after a
	 * code submission.
	 */
	private boolean m_bResendVerifyMail = false; // 重新寄送email
	
	// 再回發送一次驗證碼
	private OnClickListener onAuthenticationCode = new OnClickListener()	{

		@Override
		public void onClick(View v) {

		  // The answer comes back in onResult under MEMBER_RESEND_VERIFY_MAIL and is shown by
		  // authenticationErrotDialog as resend success or failure.
		  m_bResendVerifyMail = true;
		  mMemberDTO.resendVerifyMail(m_strUserEmail, true, MySportActivity.m_strSessionId, getString(R.string.processing));
			mAuthenticationDialog.dismiss();
		}
	};

	
	/**
	 * 將驗證碼輸入dialog設定好
	 */
	private void authenticationDialog() {

		// Built once. Back and outside touches cannot cancel it, so only its three buttons close
		// it. The input is cleared on every show.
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
		    
		    TextView tvTitle = (TextView)mAuthenticationDialog.findViewById(R.id.textView_title);
		    TextView tvMesaage = (TextView)mAuthenticationDialog.findViewById(R.id.textView_message);
		    m_edtAuthentication = (EditText) mAuthenticationDialog.findViewById(R.id.editText_authentication);
		    Button positiveButton = (Button)mAuthenticationDialog.findViewById(R.id.button_positive);		// OK
		    Button negativeButton = (Button)mAuthenticationDialog.findViewById(R.id.button_negative);	// Cancel
		    Button nsendEmailButton = (Button)mAuthenticationDialog.findViewById(R.id.button_send_email);	// 重新寄送驗證碼
		    
		    tvTitle.setText(getString(R.string.authentication_code_title));
		    tvMesaage.setText(getString(R.string.authentication_code_message));
		    positiveButton.setText(getString(R.string.dialog_ok));
		    negativeButton.setText(getString(R.string.btn_cancel));
		    nsendEmailButton.setText(getString(R.string.resend_authentication_code));
		    
		    positiveButton.setOnClickListener(onAuthenticationOk);
		    negativeButton.setOnClickListener(onAuthenticationCancel);
		    nsendEmailButton.setOnClickListener(onAuthenticationCode);
		    
		    // Opens the soft keyboard together with the dialog so the code can be typed at once.
		    mAuthenticationDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		m_edtAuthentication.setText("");
		mAuthenticationDialog.show();
	}
	
	private MessageBoxBFO mErrorDialog = null;
	
	/**
   * 發生失敗 dialog
   */
  private void showErrorDialog(String strTitle, String strMessage) {

    // One message box serves every error. Title and message are replaced on each call, while the
    // OK listener set at creation stays.
    if (mErrorDialog == null) {

      mErrorDialog = new MessageBoxBFO(this);
      mErrorDialog.setPositiveButton(getString(R.string.dialog_ok), onError);
      mErrorDialog.setNegativeButton("", null);
    }

    mErrorDialog.setTitle(strTitle);
    mErrorDialog.setMessage(strMessage);
    mErrorDialog.show();
  }

  private OnClickListener onError = new OnClickListener() {

    @Override
    public void onClick(View v) {

      // Clears the confirmation field of the register dialog, once that dialog exists, so the next
      // attempt starts from an empty field.
      if (m_edtEmail != null) {
        m_edtEmail.setText("");
      }

      mErrorDialog.dismiss();
    }
  };
  
  private MessageBoxBFO mAccountUumberDialog = null;
  
  /**
   * 顯示帳號狀態 dialog
   */
  private void showAccountUumberStatus() {

    // The message is taken from m_strToast only when the box is first built; later calls show that
    // same text.
    if (mAccountUumberDialog == null) {

      mAccountUumberDialog = new MessageBoxBFO(this);
      mAccountUumberDialog.setTitle(getString(R.string.app_name));     
      mAccountUumberDialog.setMessage(m_strToast);
      mAccountUumberDialog.setPositiveButton(getString(R.string.dialog_ok), onAccountUumber);
      mAccountUumberDialog.setNegativeButton("", null);
    }
    
    mAccountUumberDialog.show();
  }

  private OnClickListener onAccountUumber = new OnClickListener() {

    @Override
    public void onClick(View v) {

      // After the user acknowledges the account status, the code dialog opens.
      authenticationDialog();
      mAccountUumberDialog.dismiss();
    }
  };
  
  private OnClickListener onAuthenticationError = new OnClickListener() {

    @Override
    public void onClick(View v) {

      // OK on a verify or resend result reopens the code dialog. The user loops until a code is
      // accepted or cancel is pressed.
      authenticationDialog();
      mMessageBoxBFO.dismiss();
    }
  };
  
	/**
   * 發生失敗 dialog
   */
  private void authenticationErrotDialog() {

    if (mMessageBoxBFO == null) {

      mMessageBoxBFO = new MessageBoxBFO(this);
      mMessageBoxBFO.setTitle(getString(R.string.app_name));
      mMessageBoxBFO.setPositiveButton(getString(R.string.dialog_ok), onAuthenticationError);
      mMessageBoxBFO.setNegativeButton("", null);
    }
    
    // For a resend, the return code decides between success and failure text. For a submitted
    // code, the box always shows the code-error text, since only failures reach it.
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
  
  /**
   *  重新發送密碼對話框
   */
  private MessageBoxBFO mForgotPasswordDialog = null;
  private OnClickListener onForgotPasswordOK = new OnClickListener() {

    @Override
    public void onClick(View v) {

			// Sent with no session id. onResult handles the answer under MEMBER_RESEND_PASSWORD:
			// RET_OK shows the success text, RET_NOT_EXIST the not-a-member text, and any other
			// code a failure text.
			mMemberDTO.memberResendPassword(etUserName.getText().toString(), true, null, getString(R.string.processing));
      mForgotPasswordDialog.dismiss();
    }
  };

  private OnClickListener onForgotPasswordCancel = new OnClickListener() {

    @Override
    public void onClick(View v) {

      mForgotPasswordDialog.dismiss();
    }
  };
  
  /**
   * Built once with confirm and cancel buttons; only confirm sends a request.
   */
  private void forgotPasswordDialog() {

    if (mForgotPasswordDialog == null) {

      mForgotPasswordDialog = new MessageBoxBFO(this);
      mForgotPasswordDialog.setTitle(getString(R.string.forgot_password));
      mForgotPasswordDialog.setMessage(getString(R.string.resend_passowrd));
      mForgotPasswordDialog.setPositiveButton(getString(R.string.dialog_ok), onForgotPasswordOK);
      mForgotPasswordDialog.setNegativeButton(getString(R.string.btn_cancel), onForgotPasswordCancel);
    }
    
    mForgotPasswordDialog.show();
  }

    
  // Register dialog
  private EditText m_edtEmail = null;
  private Dialog   mRegisterDialog = null; // register dialog 
  
  private void registerDialog() { 

      if (mRegisterDialog == null) {
        
        // Built once and not cancelable, so only its two buttons close it.
        mRegisterDialog = new Dialog(this);
          mRegisterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          mRegisterDialog.setContentView(R.layout.dialog_register);
          mRegisterDialog.setCanceledOnTouchOutside(false);
          mRegisterDialog.setCancelable(false);
          
          Window dialogWindow = mRegisterDialog.getWindow();
          dialogWindow.setGravity(Gravity.CENTER);
          dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
          dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
          
          TextView tvTitle = (TextView)mRegisterDialog.findViewById(R.id.textView_title);
          TextView tvMessage = (TextView)mRegisterDialog.findViewById(R.id.textView_message);
          m_edtEmail = (EditText) mRegisterDialog.findViewById(R.id.editText_email);
          Button positiveButton = (Button)mRegisterDialog.findViewById(R.id.button_positive);
          Button negativeButton = (Button)mRegisterDialog.findViewById(R.id.button_negative);
          
          tvTitle.setText(getString(R.string.app_name));
          tvMessage.setText(getString(R.string.dialog_register_content));
          positiveButton.setText(getString(R.string.dialog_ok));
          negativeButton.setText(getString(R.string.btn_cancel));
          
          positiveButton.setOnClickListener(onRegisterOk);
          negativeButton.setOnClickListener(onRegisterCancel);
          
          mRegisterDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      }
        
      // The confirmation field is emptied on every show, so the email must be typed again each
      // time.
      m_edtEmail.setText("");  
       
      mRegisterDialog.show();
  }
  
  private OnClickListener onRegisterOk = new OnClickListener() {
        
      @Override
      public void onClick(View v) {
          
          // The retyped email must equal the user name field exactly. A mismatch opens the error
          // dialog and keeps this dialog open. A match marks SERVICE_REGISTER, sends createEmail
          // with the main fields and closes the dialog.
          if (!etUserName.getText().toString().equals(m_edtEmail.getText().toString())) {
              
              showErrorDialog(getString(R.string.app_name), getString(R.string.dialog_register_err));
          }
          else {
               
              m_strToast = getString(R.string.tv_register);
              m_nServiceMode = SERVICE_REGISTER;
              mMemberDTO.createEmail(etUserName.getText().toString(), edPassword.getText().toString(), true, getString(R.string.tv_register));
              
              mRegisterDialog.dismiss();
          }
      }
  };
  
  private OnClickListener onRegisterCancel = new OnClickListener() {
      
      @Override
      public void onClick(View arg0) {

          // Closes without sending anything; the main form keeps its input.
          mRegisterDialog.dismiss();
      }
  };
  
}
