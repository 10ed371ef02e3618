/*
 * Shows the signed-in member's profile and lets the user edit it: nickname, gender, birthday,
 * height, weight, resting heart rate, step distance and profile photo. setInitial asks MemberDTO
 * for the member record, and the reply comes back through onResult. onResult parses it, writes it
 * to the local database and posts codes to mMessageHandler so that all view changes run on the
 * main thread. The edit dialogs change only the in-memory mMemberWrapper. The back button compares
 * it with the snapshot in mOldMemberWrapper and sends one update before the screen closes. A new
 * photo is picked or taken, cropped into a file named by the user guid, uploaded through AlbumDTO
 * and then linked to the member through MemberDTO.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lannozo.android.gogosports.AlertDialogUtils;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.MessageBoxBFO;
import com.lannozo.android.gogosports.bfo.ShowMessageBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.AlbumDTO;
import com.lannozo.android.gogosports.dto.BaseDTO;
import com.lannozo.android.gogosports.dto.MemberDTO;
import com.lannozo.android.gogosports.wrapper.AlbumPhotoWrapper;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Both DTOs are given this activity as their callback, so every network reply, for member data or
 * for a photo upload, arrives through the single onResult method.
 */
public class SettingUserInfoActivity extends Activity implements HttpRequestInterfaceBFO, View.OnClickListener{
	// private variables.
	private MemberWrapper mMemberWrapper;
	private MemberDTO mMemberDTO;				// 取得 member 資料 的 DTO
	private AlbumDTO mAlbumDTO;					// 取得/設定 照片的 DTO.
	private AlbumPhotoWrapper mAlbumPhotoWrapper;
	/**
	 * Photo id read from the local member row by getMemberDB; parseMemberDTO passes it to delPhoto
	 * before a newly uploaded photo is downloaded.
	 */
	private String m_strAlbumPhotoId = "";
	private boolean m_bUserInfoPhotoUpdate = true;
	private boolean m_bNoPhoto = true;				// 是否有 圖, 如果沒有 圖, 則為大頭貼 否則為 update / remove.
	/**
	 * Filled once, from the first wrapper received, and never refreshed afterwards; backMain
	 * compares it with mMemberWrapper to decide whether an update must be sent.
	 */
	private MemberWrapper mOldMemberWrapper;			// 是否有改變.
	/**
	 * While this is set, parseMemberDTO treats the next member reply as the result of the closing
	 * update rather than as data, and onOk finishes the activity.
	 */
	private boolean m_bFinish = false;			// 按下 return 時 是否要 finish.
	
	private MessageBoxBFO mMessageBoxBFO = null;	// message 傳遞物件.
	
	// private UI variables.
	private TextView m_tvTitle;
	private Button button_back;
	private Button email_button;
	private Button sex_button;
	private Button date_button;
	private Button height_button;
	private Button weight_button;
	private Button heart_button;
	private Button change_passwd;
	private Button step_botton;
	private ImageView user_photo;
	private TextView m_tvName;
	private ImageButton m_imageBtnBack;
	
	// 對應的 label
	private TextView m_tvEmailLabel;
	private TextView m_tvSexLabel;
	private TextView m_tvDateLabel;
	private TextView m_tvHeightLabel;
	private TextView m_tvWeightLabel;
	private TextView m_tvHeartLabel;
	private TextView m_tvStepLabel;
	
	private String m_strEmail;			// 登入的 email
	/**
	 * True until the first member reply (or the no-network fallback) has been shown. It gates the
	 * one-time load from the database and the first HANDLER_UPDATE_VALUE post.
	 */
	private boolean m_bOnCreate = true;
	
    /**
     * Holds the birthday that seeds the date picker. parseBirthday fills it from the member data,
     * and onDateSet changes it after a pick.
     */
    private Calendar mCalendar;
    
	// constants
	private final int HANDLER_UPDATE_VALUE = 0;
	private final int HANDLER_UPDATE_MAIN_MENU = 1;
	private final int HANDLER_TOAST = 2;
	private final int HANDLER_CLOSE_PASSWORD_DIALOG = 3;
	private final int HANDLER_OLD_PASSWORD = 4;
	private final int HANDLER_NEW_PASSWORD = 5;
	private final int HANDLER_AGAIN_NEW_PASSWORD = 6;
	private final int HANDLER_UPDATE_PHOTO = 7;
	
	// 大頭貼
	private final int PICK_PHOTO_REQUEST = 0;
	private final int TAKE_PICTURE_REQUEST = 1;
	private final int CROP_BIG_PICTURE = 2;
	/**
	 * Set by uploadPhoto just before the album request so that onResult sends the next reply to
	 * parseAlbumDTO; parseAlbumDTO clears it first thing.
	 */
	private boolean m_bUploadPhoto = false;
	private String m_strPhotoPath = "";
	
	
	// thread constants
	private final int THREAD_UPDATE = 0;
	private final int THREAD_CHANGE_PASSWORD = 1;
	private final int THREAD_PREFERENCE = 2;
	private final int THREAD_DELETE_PHOTO = 4;			// 有時候要下另外一個 thread 來 delete photo.
	private final int THREAD_UPDATE_MiAIN_MENU = 5;
	
	// thread variables.
	public LinkedList<SettingUserInfoActivity.ThreadMessage> m_MessageThread = new LinkedList<SettingUserInfoActivity.ThreadMessage>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before setListensers because the listeners are attached to the fields
		// it fills, and setInitial runs last because it writes to those views and starts the
		// network request.
		super.onCreate(savedInstanceState);
		// Slide-in animation on entry; onPause plays the matching slide-out.
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		setContentView(R.layout.setting_info);
		findView();
		setListensers();
		setInitial();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onPause()
	{
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);  
		super.onPause();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the callback reference each DTO holds to this activity.
		if (mAlbumDTO != null)
		{
			mAlbumDTO.setInterface(null);
		}
		if (mMemberDTO != null)
		{
			mMemberDTO.setInterface(null);
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A gallery pick returns a content Uri. It is turned into a file path by reading the
		// MediaStore DATA column of the first row; a null cursor or null path leads to the "not
		// open image" toast.
		if (requestCode == PICK_PHOTO_REQUEST && resultCode == RESULT_OK)
		{
			final Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(
                               selectedImage, 
                             filePathColumn, null, null, null);
           String filePath = null;
           if (cursor != null)
           {
        	 cursor.moveToFirst();

             int columnIndex = cursor.getColumnIndex(
                     filePathColumn[0]);
             filePath = cursor.getString(columnIndex);
             cursor.close();
           }
           
          if (filePath == null)
          {
        	  ShowMessageBFO.showToastMessage(this, getString(R.string.not_open_image));
          }else
          {
        	  // The picked file is cropped to 320x320, and the crop result comes back with
        	  // CROP_BIG_PICTURE.
        	  File file = new File(filePath);
        	  // 裁切圖片.
        	  cropImageUri(Uri.fromFile(file), 320, 320, CROP_BIG_PICTURE);
          }
        } else if (requestCode == TAKE_PICTURE_REQUEST && resultCode == RESULT_OK)
        {
        	// The camera intent built in onRemoveDialog writes to user.jpg in IMAGE_PATH, so that
        	// file is the crop input.
        	File mImageFile = new File(DBBean.IMAGE_PATH, "user.jpg");
        	cropImageUri(Uri.fromFile(mImageFile), 320, 320, CROP_BIG_PICTURE);
        } else if (requestCode == CROP_BIG_PICTURE && resultCode == RESULT_OK)
        {
        	// This path matches the EXTRA_OUTPUT given in cropImageUri, so it is the cropped
        	// image.
        	File mImageFile = new File(DBBean.IMAGE_PATH, WelcomeActivity.m_strUserGuid + ".jpg");
        	uploadPhoto(mImageFile.getPath());
        }
	}

	/**
	 * Launches the system crop action with a 1:1 aspect and the given output size. With
	 * return-data false, the JPEG is written to <guid>.jpg in IMAGE_PATH instead of being carried
	 * back in the result intent. The requestCode is handed back to onActivityResult.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode){
        File mImageFile = new File(DBBean.IMAGE_PATH, WelcomeActivity.m_strUserGuid + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
         intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
     }
	
	/**
	 * Binds every view this screen uses; the dialog views are bound separately, when each dialog
	 * is first built.
	 */
	private void findView()
	{
		m_tvTitle = (TextView) findViewById(R.id.textView_title);
		m_imageBtnBack = (ImageButton) findViewById(R.id.imageButton_back);
		email_button = (Button) findViewById(R.id.email_button);
		sex_button = (Button) findViewById(R.id.sex_button);
		date_button = (Button) findViewById(R.id.date_button);
		height_button = (Button) findViewById(R.id.height_button);
		weight_button = (Button) findViewById(R.id.weight_button);
		heart_button = (Button) findViewById(R.id.heart_button);
		change_passwd = (Button) findViewById(R.id.change_passwd);
		step_botton = (Button) findViewById(R.id.step_botton);
		user_photo = (ImageView) findViewById(R.id.user_photo);

		// labels
		m_tvEmailLabel = (TextView) findViewById(R.id.email_label);
		m_tvSexLabel = (TextView) findViewById(R.id.sex_label);
		m_tvDateLabel = (TextView) findViewById(R.id.date_label);
		m_tvHeightLabel = (TextView) findViewById(R.id.height_label);
		m_tvWeightLabel = (TextView) findViewById(R.id.weight_label);
		m_tvHeartLabel = (TextView) findViewById(R.id.heart_label);
		m_tvStepLabel = (TextView) findViewById(R.id.step_label);
		
		
		m_tvName = (TextView) findViewById(R.id.user_name);
		
	}
	
	/**
	 * Each value button and its label share one handler, onClick, so tapping either one opens the
	 * same dialog. The back image button gets backMain instead.
	 */
	private void setListensers()
	{
		m_imageBtnBack.setOnClickListener(backMain);	
		sex_button.setOnClickListener(this);
		date_button.setOnClickListener(this);
		height_button.setOnClickListener(this);
		weight_button.setOnClickListener(this);
		heart_button.setOnClickListener(this);
		change_passwd.setOnClickListener(this);
		step_botton.setOnClickListener(this);
		user_photo.setOnClickListener(this);
		
		m_tvEmailLabel.setOnClickListener(this);
		m_tvSexLabel.setOnClickListener(this);
		m_tvDateLabel.setOnClickListener(this);
		m_tvHeightLabel.setOnClickListener(this);
		m_tvWeightLabel.setOnClickListener(this);
		m_tvHeartLabel.setOnClickListener(this);
		m_tvStepLabel.setOnClickListener(this);
		m_tvName.setOnClickListener(this);
	}
	
	/**
	 * Shows the cached photo at once and creates both DTOs with this activity as callback. It then
	 * requests the member record with a progress message; the reply is handled in onResult.
	 * m_strEmail is read from preferences only in email login mode and otherwise stays null.
	 */
	private void setInitial()
	{
		mCalendar = Calendar.getInstance();
		m_tvTitle.setText(getString(R.string.user_data));
		updatePhoto();
		
		mAlbumDTO = new AlbumDTO();
		mAlbumDTO.setInterface(this);
		mAlbumDTO.isShowNetworkToast(true);
		
		mMemberDTO = new MemberDTO();
		mMemberDTO.setInterface(this);
		mMemberDTO.isShowNetworkToast(true);
		mMemberDTO.getMember(WelcomeActivity.m_strUserGuid, true, MySportActivity.m_strSessionId, getString(R.string.processing));
		
		// The change-password button is hidden unless the login mode stored in preferences is
		// email login.
		if (!isShowLoginOutBtn())
		{
			change_passwd.setVisibility(View.GONE);
		}
		
		SharedPreferences settings = getSharedPreferences("EMAIL_PREF", 0);
		if (WelcomeActivity.m_nLoginMode == WelcomeActivity.LOGIN_EMAIL)
		{
			m_strEmail = settings.getString("Email", "");
		} 
	}	
	
	/**
	 * Decodes <guid>.jpg from IMAGE_PATH. A missing or unreadable file shows the placeholder and
	 * sets m_bNoPhoto, which makes the photo dialog open directly at the pick/take step.
	 */
	private void updatePhoto()
	{
		String path = DBBean.IMAGE_PATH + File.separator + WelcomeActivity.m_strUserGuid + ".jpg";
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp != null) {
			m_bNoPhoto = false;
			user_photo.setImageBitmap(bmp);
		} else
		{
			m_bNoPhoto = true;
			user_photo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_photo));
		}
	}
	
	/**
	 * Reads the stored "Login mode" integer (default -1) and returns true only when it equals
	 * LOGIN_EMAIL.
	 */
	private boolean isShowLoginOutBtn()
	{
		boolean bOk = false;
		SharedPreferences settings = getSharedPreferences("EMAIL_PREF", 0);
    	int nLoginMode = settings.getInt("Login mode", -1);
    	if (nLoginMode == WelcomeActivity.LOGIN_EMAIL)
    	{
    		bOk = true;
    	}
		return bOk;
	}
	
	
	/**
	 * 上傳大頭貼, 並在 DBBean.IMAGE_PATH 目錄存一份.
	 * @param filePath
	 */
	private void uploadPhoto(String filePath)
	{
		// Decodes the cropped file within an 800x800 bound. On failure a toast is shown and
		// nothing is uploaded or saved.
		Bitmap bmp = mAlbumDTO.convertToBitmap(filePath, 800, 800);
		if (bmp == null)
		{
			ShowMessageBFO.showToastMessage(this, getString(R.string.icon_read_failed));
			return;
		}
		// update photo.
		m_bNoPhoto = false;
		// The new photo is shown and the main menu refreshed before the upload, so the screen does
		// not wait on the network.
		user_photo.setImageBitmap(bmp);
		
		if (MySportActivity.getInstance() != null)
		{
			MySportActivity.getInstance().updateUser(WelcomeActivity.m_strUserGuid);
		}
		
		File file = new File(filePath);
		// Re-encodes the bitmap over the same file name in IMAGE_PATH, and AlbumDTO is pointed at
		// that file for the upload.
		saveBitmap(bmp, file.getName());
		mAlbumDTO.setImagePath(DBBean.IMAGE_PATH + File.separator + file.getName());
		m_strPhotoPath = filePath;
		// Must be set before albumPhotosAdd, because the upload reply goes to onResult, which uses
		// this flag to pick parseAlbumDTO.
		m_bUploadPhoto = true;
		
		if (mAlbumPhotoWrapper == null)
		{
			mAlbumPhotoWrapper = new AlbumPhotoWrapper();
		}
		// The cleared wrapper is handed to AlbumDTO to be filled from the upload reply;
		// parseAlbumDTO reads it back with getAlbumPhotoWrapper.
		mAlbumPhotoWrapper.clear();
		mAlbumDTO.setAlbumPhotoWrapper(mAlbumPhotoWrapper);
		
		// 上傳相片
		mAlbumDTO.albumPhotosAdd("member.profile", true, MySportActivity.m_strSessionId, getString(R.string.processing));
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG under IMAGE_PATH with the given file name. Any
	 * exception is swallowed, so the caller gets no signal that the write failed.
	 */
	public void saveBitmap(Bitmap bm, String strImageName) {
		try
		{	
			String mBaseFolderPath = DBBean.IMAGE_PATH;
			String mFilePath = mBaseFolderPath + File.separator + strImageName;
			FileOutputStream stream = new FileOutputStream(mFilePath);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.flush();
			stream.close();
		}catch (Exception e)
		{
		}
	}
	
	// 加入 dialog 
		private final int DIALOG_PERSONAL_HEAD_PORTRAIT = 0;
		private final int DIALOG_NICKNAME = 1;		// 編輯 nickname
		private final int DIALOG_PASSWD = 2;
		private final int DIALOG_SEX = 3;
		private final int DIALOG_HEIGHT = 4;
		private final int DIALOG_WEIGHT = 5;
		private final int DIALOG_HEART = 6;
		private final int DIALOG_STEP = 7;
		private final int DIALOG_EMAIL = 8;
		// private variable 
		private TextView m_tvTitleDialog;
		private TextView m_tvUpdateIcon;
		private TextView m_tvRemoveIcon;
		private Button m_btnOkDialog;
		private Button m_btnCancelDialog;
		private EditText m_editNicknameDialog;		// 個人資料作改.
		private EditText m_editEmailDialog;			// 個人資料 email 改
		private EditText m_editOldPasswdDialog;		// 修改密碼. (輸入舊密碼, 新密碼, 再輸入新密碼)
		private EditText m_editNewPasswdDialog;
		private EditText m_editAgainNewPasswdDialog;
		private RadioButton m_radioButtonMale;
		private RadioButton m_radioButtonFemale;
		
	
		/**
		 * Three single-digit pickers that together form one three-digit value.
		 */
		public NumberPicker m_numberOptionsHundreds;
		public NumberPicker m_numberOptionsTens;
		public NumberPicker m_numberOptionsUnits;
		
		private TextView m_tvUnit;
		/**
		 * Id of the dialog that was opened last; the OK and Cancel handlers branch on it.
		 */
		private int m_nClickIndex;
		/**
		 * Digits kept current by the picker change listeners; onOkDialog builds the value from
		 * these fields, not from the pickers.
		 */
		private int m_nHundreds;
		private int m_nTens;
		private int m_nUnits;
		
		/**
		 * Values last shown on the buttons; onOkDialog compares the new value with them to skip a
		 * write when nothing changed.
		 */
		private int m_nHeight = 0;
		private int m_nWeight = 0;
		private int m_nHeart = 0;
		private int m_nStep = 0;
		
		
		/**
		 * Recomputes BMR from the edited member. If the member differs from the snapshot, it sets
		 * m_bFinish and sends one update; the screen then closes when the user dismisses the
		 * result message in onOk. With no change, or before the member has loaded, it finishes at
		 * once.
		 */
		private View.OnClickListener backMain = new View.OnClickListener() {
            public void onClick(View v)
            {
            	if (mMemberWrapper != null)
            	{
	            	WelcomeActivity.setBMR(mMemberWrapper);
            	}
            	if ((mOldMemberWrapper != null) && (mMemberWrapper != null) && !mOldMemberWrapper.isSameMemberWrapper(mMemberWrapper))
            	{
            		m_bFinish = true;
            		mMemberDTO.updateMember(mMemberWrapper, true, MySportActivity.m_strSessionId, getString(R.string.processing));
            	} else
            	{	
            		finish();
            	}
            	
            }
        };
 
        // 修改個人基本資料.
        private View.OnClickListener nameKeyIn = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		nicknameDialog();
        		
        	}
        };
        
        private View.OnClickListener emailKeyIn = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		emailDialog();
        	}
        };
        
        
        private View.OnClickListener sexKeyIn = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		sexDialog();
        	}
        };
        
        private View.OnClickListener dateKeyIn = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		dateDialog();
        	}
        };
        
        private View.OnClickListener heightKeyIn = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		m_nClickIndex = DIALOG_HEIGHT;
        		numberSpinDialog();
        	}
        };
        
        private View.OnClickListener weightKeyIn = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		m_nClickIndex = DIALOG_WEIGHT;
        		numberSpinDialog();
        	}
        };
        
        private View.OnClickListener heartKeyIn = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		m_nClickIndex = DIALOG_HEART;
        		numberSpinDialog();
        	}
        };
        
        private View.OnClickListener stepKeyIn = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		m_nClickIndex = DIALOG_STEP;
        		numberSpinDialog();
        	}
        };
        
        private View.OnClickListener photoKeyIn = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		m_nClickIndex = DIALOG_PERSONAL_HEAD_PORTRAIT;
        		personalHeadPortraitDialog();
        		
        	}
        };
        
        // 修改密碼.
        private View.OnClickListener passwdChange = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		passwdDialog();
        	}
        };
        
        // 更新大頭貼
        private boolean m_bUpdateIcon = false;
        /**
         * In the second menu this opens the gallery and closes the dialog. In the first menu it
         * only relabels the rows to the second menu and leaves the dialog open.
         */
        private View.OnClickListener onUpdateDialog = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		if (m_bUpdateIcon)
        		{
        			 Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        		     photoPickerIntent.setType("image/*");
        		     startActivityForResult(photoPickerIntent, PICK_PHOTO_REQUEST);
        		     m_bUpdateIcon = false;
        		     mDialogPersonalHeadPortrait.dismiss();
        		} else
        		{
        			m_bUpdateIcon = true;
            		m_tvTitleDialog.setText(getString(R.string.tv_update_icon));
            		m_tvUpdateIcon.setText(getString(R.string.tv_update_icon_1));
            		m_tvRemoveIcon.setText(getString(R.string.tv_update_icon_2));
        		}
        	}
        };
        
        /**
         * In the second menu this launches the camera, writing to user.jpg in IMAGE_PATH. In the
         * first menu it queues a photo delete on the worker thread. In both cases the dialog
         * closes.
         */
        private View.OnClickListener onRemoveDialog = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		if (m_bUpdateIcon)
        		{
        			 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        			 File mImageFile = new File(DBBean.IMAGE_PATH, "user.jpg");
        			 String mFilePath = mImageFile.getAbsolutePath();
        			 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
        		     startActivityForResult(intent, TAKE_PICTURE_REQUEST);
        		     m_bUpdateIcon = false;
        		} else
        		{
        			addMessageThread(THREAD_DELETE_PHOTO);
        		}
        		mDialogPersonalHeadPortrait.dismiss();
        	}
        };
        
        
        
        // private dialog
    	private AlertDialogUtils mDialogNumberSpin = null;
    	private AlertDialogUtils mDialogPasswd = null;			// 修改密碼.
    	private AlertDialogUtils mDialogSex = null;			// 性別.
    	private AlertDialogUtils mDialogNickname = null;		// 編輯 nickname.
    	private AlertDialogUtils mDialogPersonalHeadPortrait = null;	// 編輯 個人大頭貼
    	private AlertDialogUtils mDialogEmail = null;			// 編輯 email.
        
        /**
         * Builds the dialog once. Each time it opens, it chooses its stage from m_bNoPhoto: with
         * no photo it skips straight to the gallery/camera rows.
         */
        private void personalHeadPortraitDialog()
        {
        	if (mDialogPersonalHeadPortrait == null)
        	{
        		mDialogPersonalHeadPortrait = new AlertDialogUtils(this, R.style.dialog);      		 
        		mDialogPersonalHeadPortrait.setContentView(R.layout.dialog_personal_head_portrait);
        		mDialogPersonalHeadPortrait.setVolumeControlStream(AudioManager.STREAM_MUSIC);
         	    Window dialogWindow = mDialogPersonalHeadPortrait.getWindow();
         		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
         		dialogWindow.setGravity(Gravity.CENTER);
         		lp.width =  (int)getResources().getDimension(R.dimen.dialog_width);
         		dialogWindow.setAttributes(lp);
         		m_tvTitleDialog = (TextView)mDialogPersonalHeadPortrait.findViewById(R.id.textView_title);
         		m_tvUpdateIcon = (TextView)mDialogPersonalHeadPortrait.findViewById(R.id.textView_update_icon);
         		m_tvRemoveIcon = (TextView)mDialogPersonalHeadPortrait.findViewById(R.id.textView_remove_icon);
         	    m_btnCancelDialog = (Button)mDialogPersonalHeadPortrait.findViewById(R.id.button_cancel_dailog);
         	    m_tvUpdateIcon.setOnClickListener(onUpdateDialog);
         		m_tvRemoveIcon.setOnClickListener(onRemoveDialog);
         		m_btnCancelDialog.setOnClickListener(onCancelDialog); 
         		
        	}
    		if (m_bNoPhoto)
    		{
    			m_bUpdateIcon = true;
    			m_tvTitleDialog.setText(getString(R.string.tv_update_icon));
        		m_tvUpdateIcon.setText(getString(R.string.tv_update_icon_1));
        		m_tvRemoveIcon.setText(getString(R.string.tv_update_icon_2));
    		} else
    		{
    			m_bUpdateIcon = false;
    			m_tvTitleDialog.setText(getString(R.string.tv_user_icon));
        		m_tvUpdateIcon.setText(getString(R.string.tv_update_icon));
        		m_tvRemoveIcon.setText(getString(R.string.tv_remove_icon));
    		}
    		mDialogPersonalHeadPortrait.show();
        	
        }
        
        /**
         * The edit box is refilled from the displayed name on every opening, so text from a
         * cancelled edit is not kept.
         */
        private void nicknameDialog()
        {
        	m_nClickIndex = DIALOG_NICKNAME;
        	if (mDialogNickname == null)
        	{
        		mDialogNickname = new AlertDialogUtils(this, R.style.dialog);      		 
	    	    mDialogNickname.setContentView(R.layout.dialog_nickname);
	    	    mDialogNickname.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    	    Window dialogWindow = mDialogNickname.getWindow();
	    		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    		dialogWindow.setGravity(Gravity.CENTER);
	    		lp.width =  (int)getResources().getDimension(R.dimen.dialog_width);
	    		dialogWindow.setAttributes(lp);
	    		m_tvTitleDialog = (TextView)mDialogNickname.findViewById(R.id.textView_title);
	    		m_editNicknameDialog = (EditText)mDialogNickname.findViewById(R.id.editText_nickname);
	    		m_btnOkDialog = (Button)mDialogNickname.findViewById(R.id.button_ok_dailog);
	    	    m_btnCancelDialog = (Button)mDialogNickname.findViewById(R.id.button_cancel_dailog);
	    	    m_btnOkDialog.setOnClickListener(onOkDialog);
	    		m_btnCancelDialog.setOnClickListener(onCancelDialog);
	    		m_tvTitleDialog.setText(getString(R.string.tv_nickname));
    	                      
        	}
        	m_editNicknameDialog.setText(m_tvName.getText().toString());
    		mDialogNickname.show();
        	
        }
        
        /**
         * All three password boxes are cleared on every opening so that entries from a previous
         * attempt do not persist.
         */
        private void passwdDialog()
        {
        	m_nClickIndex = DIALOG_PASSWD;
        	if (mDialogPasswd == null)
        	{
        		mDialogPasswd = new AlertDialogUtils(this, R.style.dialog);
	    	    mDialogPasswd.setContentView(R.layout.dailog_passwd);
	    	    mDialogPasswd.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    	    Window dialogWindow = mDialogPasswd.getWindow();
	    		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    		dialogWindow.setGravity(Gravity.CENTER);
	    		lp.width =  (int)getResources().getDimension(R.dimen.dialog_width);
	    		dialogWindow.setAttributes(lp);
	    		m_tvTitleDialog = (TextView)mDialogPasswd.findViewById(R.id.textView_title);
	    		m_editOldPasswdDialog = (EditText)mDialogPasswd.findViewById(R.id.editText_old_password);
	    		m_editNewPasswdDialog = (EditText)mDialogPasswd.findViewById(R.id.editText_new_password);
	    		m_editAgainNewPasswdDialog = (EditText)mDialogPasswd.findViewById(R.id.editText_again_new_password);
	    		m_btnOkDialog = (Button)mDialogPasswd.findViewById(R.id.button_ok_dailog);
	    	    m_btnCancelDialog = (Button)mDialogPasswd.findViewById(R.id.button_cancel_dailog);
	    	    m_btnOkDialog.setOnClickListener(onOkDialog);
	    		m_btnCancelDialog.setOnClickListener(onCancelDialog);
	    		m_tvTitleDialog.setText(getString(R.string.change_passwd));
        	} 
        	m_editOldPasswdDialog.setText("");
    		m_editNewPasswdDialog.setText("");
    		m_editAgainNewPasswdDialog.setText("");
    		mDialogPasswd.show();
        	
        }
        
        private void emailDialog()
        {
        	m_nClickIndex = DIALOG_EMAIL;
        	if (mDialogEmail == null)
        	{
        		mDialogEmail = new AlertDialogUtils(this, R.style.dialog);      		 
	    	    mDialogEmail.setContentView(R.layout.dialog_email);
	    	    mDialogEmail.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    	    setDialogWidthHeight(mDialogEmail);
	    	    m_tvTitleDialog = (TextView)mDialogEmail.findViewById(R.id.textView_title);
	    		m_editEmailDialog = (EditText)mDialogEmail.findViewById(R.id.editText_email);
	    		m_btnOkDialog = (Button)mDialogEmail.findViewById(R.id.button_ok_dailog);
	    	    m_btnCancelDialog = (Button)mDialogEmail.findViewById(R.id.button_cancel_dailog);
	    	    m_btnOkDialog.setOnClickListener(onOkDialog);
	    		m_btnCancelDialog.setOnClickListener(onCancelDialog);
	    		m_tvTitleDialog.setText(getString(R.string.btn_email_contact));
    	                      
        	}
    		mDialogEmail.show();
        	
        }
        
        // 設定 dialog 的位置與寬度
        private void setDialogWidthHeight(Dialog dialog)
        {
        	Window dialogWindow = dialog.getWindow();
     		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
     		dialogWindow.setGravity(Gravity.CENTER);
     		lp.width =  (int)getResources().getDimension(R.dimen.dialog_width);
     		dialogWindow.setAttributes(lp);
        }
        
        // private sex button dialog 
        private boolean m_bMale = true;
        private View.OnClickListener onMale = new View.OnClickListener() {
        	public void onClick(View v) {
        		m_bMale = true;
        		m_radioButtonMale.setChecked(m_bMale);
    			m_radioButtonFemale.setChecked(!m_bMale);
            }
        };
        
        
        private View.OnClickListener onFemale = new View.OnClickListener() {
        	public void onClick(View v) {
        		m_bMale = false;
        		m_radioButtonMale.setChecked(m_bMale);
    			m_radioButtonFemale.setChecked(!m_bMale);
            }
        };
        
        /**
         * The radio buttons get their initial state only when the dialog is built; later openings
         * show whatever was last clicked.
         */
        private void sexDialog()
        {
        	m_nClickIndex = DIALOG_SEX;
        	if (mDialogSex == null)
        	{
        		mDialogSex = new AlertDialogUtils(this, R.style.dialog);      		 
           	    mDialogSex.setContentView(R.layout.dialog_sex);
           	    mDialogSex.setVolumeControlStream(AudioManager.STREAM_MUSIC);
           	    Window dialogWindow = mDialogSex.getWindow();
           		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
           		dialogWindow.setGravity(Gravity.CENTER);
           		lp.width =  (int)getResources().getDimension(R.dimen.dialog_width);
           		dialogWindow.setAttributes(lp);
           		m_tvTitleDialog = (TextView)mDialogSex.findViewById(R.id.textView_title);
           		m_radioButtonMale = (RadioButton)mDialogSex.findViewById(R.id.radioButton_male);
           		m_radioButtonFemale = (RadioButton)mDialogSex.findViewById(R.id.radioButton_female);
           		m_btnOkDialog = (Button)mDialogSex.findViewById(R.id.button_ok_dailog);
           	    m_btnCancelDialog = (Button)mDialogSex.findViewById(R.id.button_cancel_dailog);
           	    m_btnOkDialog.setOnClickListener(onOkDialog);
           		m_btnCancelDialog.setOnClickListener(onCancelDialog);
           		m_radioButtonMale.setOnClickListener(onMale);
           		m_radioButtonFemale.setOnClickListener(onFemale);  
           		m_radioButtonMale.setChecked(m_bMale);
    			m_radioButtonFemale.setChecked(!m_bMale);
           		m_tvTitleDialog.setText(getString(R.string.sex_label));
        	}   
	   		mDialogSex.show();
        }
        
    	
    	// 處理 datebutton 的 
    	DatePickerDialog.OnDateSetListener mDateDialog = new DatePickerDialog.OnDateSetListener() {
        	@Override
        	public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        		date_button.setText(String.format("%d-%d-%d", year, month+1, dayOfMonth));
        		mMemberWrapper.birthday = String.format("%d-%d-%d", year, month+1 , dayOfMonth);
    		    mCalendar.set(Calendar.YEAR, year);
        	    mCalendar.set(Calendar.MONTH, month);
        	    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        	    addMessageThread(THREAD_UPDATE);
        	}
    	};
        
    	// handle date button click event
        private void dateDialog()
        {
        	 DatePickerDialog dialog = new DatePickerDialog(
                     this,
                     mDateDialog,
                     mCalendar.get(Calendar.YEAR),
                     mCalendar.get(Calendar.MONTH),
                     mCalendar.get(Calendar.DAY_OF_MONTH)
                     );
        	 dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        	 dialog.setTitle(getString(R.string.birth));
        	 dialog.show();
        }
        
    	/**
    	 * Builds the shared three-digit dialog once and hides the pickers and signs it does not
    	 * use. On every opening it resets the lower bounds, applies the bounds for the chosen
    	 * field, and splits the stored value into digits. For example, a height of 172 gives units
    	 * 2, tens 7 and hundreds 1.
    	 */
    	private void numberSpinDialog()
        {
        	if (mDialogNumberSpin == null)
        	{
	        	mDialogNumberSpin = new AlertDialogUtils(this, R.style.dialog);      		 
	    	    mDialogNumberSpin.setContentView(R.layout.dialog_challenge_ui);
	    	    mDialogNumberSpin.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    	    Window dialogWindow = mDialogNumberSpin.getWindow();
	    		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    		dialogWindow.setGravity(Gravity.CENTER);
	    		lp.width =  (int)getResources().getDimension(R.dimen.dialog_width);
	    		lp.height =  (int)getResources().getDimension(R.dimen.dialog_height);
	    		dialogWindow.setAttributes(lp);
	    		m_numberOptionsUnits = (NumberPicker)mDialogNumberSpin.findViewById(R.id.numberPicker2);
	    		m_numberOptionsTens = (NumberPicker)mDialogNumberSpin.findViewById(R.id.numberPicker3);
	    		m_numberOptionsHundreds = (NumberPicker)mDialogNumberSpin.findViewById(R.id.numberPicker4);
	    		m_nHundreds = 0;
	    		m_nTens = 0;
	    		m_nUnits = 0;
	    		m_numberOptionsUnits.setMaxValue(9); 
	    		m_numberOptionsUnits.setMinValue(0);
	    		
	    		m_numberOptionsTens.setMaxValue(9); 
	    		
	    		m_numberOptionsHundreds.setMaxValue(9); 
	    		
	    		m_numberOptionsUnits.setOnValueChangedListener(onUnits);	
	    		m_numberOptionsTens.setOnValueChangedListener(onTens);
	    		m_numberOptionsHundreds.setOnValueChangedListener(onHundreds);
	    		(mDialogNumberSpin.findViewById(R.id.numberPicker1)).setVisibility(View.GONE);
	    		(mDialogNumberSpin.findViewById(R.id.numberPicker5)).setVisibility(View.GONE);
	    	    (mDialogNumberSpin.findViewById(R.id.textView_Target_sign)).setVisibility(View.GONE);
	    	    (mDialogNumberSpin.findViewById(R.id.textView_Target_sign_2)).setVisibility(View.GONE);
	    		
	    		m_tvUnit = (TextView)mDialogNumberSpin.findViewById(R.id.textView_Target_Unit);
	    		
	    		m_tvTitleDialog = (TextView)mDialogNumberSpin.findViewById(R.id.textView_title);
	    		m_btnOkDialog = (Button)mDialogNumberSpin.findViewById(R.id.button_ok_dailog);
	    	    m_btnCancelDialog = (Button)mDialogNumberSpin.findViewById(R.id.button_cancel_dailog);
	    	    m_btnOkDialog.setOnClickListener(onOkDialog);
	    		m_btnCancelDialog.setOnClickListener(onCancelDialog);
        	}
    		// get current value
    		int nUnits = 0;
    		int nTens = 0;
    		int nHundreds = 0;
    		// The bounds are reset first because the dialog is shared; without the reset, weight's
    		// tens minimum of 2 would carry over into the heart or step dialog.
    		m_numberOptionsHundreds.setMinValue(0);
    		m_numberOptionsTens.setMinValue(0);
    		
    		if (m_nClickIndex == DIALOG_HEIGHT)
    		{
    			// The hundreds picker cannot go below 1, so a height entered here is at least 100.
    			m_numberOptionsHundreds.setMinValue(1);
    			nUnits = m_nHeight % 10;
    			nTens = (m_nHeight / 10) % 10;
    			nHundreds = m_nHeight / 100;
    			m_tvUnit.setText(getString(R.string.info_unit_height));
    			m_tvTitleDialog.setText(getString(R.string.height_label));
    		} else if (m_nClickIndex == DIALOG_WEIGHT)
    		{
    			// The tens picker starts at 2, so a weight entered here has a tens digit of 2 or
    			// more.
    			m_numberOptionsTens.setMinValue(2);
    			nUnits = m_nWeight % 10;
    			nTens = (m_nWeight / 10) % 10;
    			nHundreds = m_nWeight / 100;
    			m_tvUnit.setText(getString(R.string.info_unit_weight));
    			m_tvTitleDialog.setText(getString(R.string.weight_label));
    		} else if (m_nClickIndex == DIALOG_HEART)
    		{
    			nUnits = m_nHeart % 10;
    			nTens = (m_nHeart / 10) % 10;
    			nHundreds = m_nHeart / 100;
    			m_tvUnit.setText(getString(R.string.info_unit_heart));
    			m_tvTitleDialog.setText(getString(R.string.heart_label));
    		} else if (m_nClickIndex == DIALOG_STEP)
    		{
    			nUnits = m_nStep % 10;
    			nTens = (m_nStep / 10) % 10;
    			nHundreds = m_nStep / 100;
    			m_tvUnit.setText(getString(R.string.info_unit_height));
    			m_tvTitleDialog.setText(getString(R.string.step_label));
    		}
    		// The digit fields are seeded here because the change listeners fire only when the
    		// user moves a picker; a value accepted untouched still reads correctly.
    		m_nUnits = nUnits;
    		m_nTens = nTens;
    		m_nHundreds = nHundreds;
    		m_numberOptionsUnits.setValue(nUnits);
    		m_numberOptionsTens.setValue(nTens);
    		m_numberOptionsHundreds.setValue(nHundreds);
    		
    		mDialogNumberSpin.show();
        }
    	
    	
    	/**
    	 * The three listeners below copy each picker's new value into its digit field for
    	 * onOkDialog to use.
    	 */
    	private NumberPicker.OnValueChangeListener onHundreds = new NumberPicker.OnValueChangeListener()
    	{
     	   public void onValueChange(NumberPicker view, int old_value, int new_value)
     	   {
     		   m_nHundreds = new_value;
     	   }
        };
        
        private NumberPicker.OnValueChangeListener onTens = new NumberPicker.OnValueChangeListener()
        {
     	   public void onValueChange(NumberPicker view, int old_value, int new_value)
     	   {
     		   m_nTens = new_value;
     	   }
        };
        
        private NumberPicker.OnValueChangeListener onUnits = new NumberPicker.OnValueChangeListener()
        {
     	   public void onValueChange(NumberPicker view, int old_value, int new_value)
     	   {
     		   m_nUnits = new_value;
     	   }
        };
    
    
        /**
         * Applies the open dialog's input according to m_nClickIndex. Number, gender and nickname
         * edits change only the buttons and mMemberWrapper, while the password and email branches
         * queue work on the worker thread.
         */
        private View.OnClickListener onOkDialog = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		if (m_nClickIndex>=DIALOG_HEIGHT && m_nClickIndex <=DIALOG_STEP)
        		{	
        			// The dialog is closed without changes if any picker has not been bound.
        			if ((m_numberOptionsUnits == null) || (m_numberOptionsTens == null) || (m_numberOptionsHundreds == null))
        			{
        				if (mDialogNumberSpin != null)
    	        		{
        					mDialogNumberSpin.dismiss();
    	        		}
        				return;
        			}
        			// The value is rebuilt from the digits; for example, units 2, tens 7 and
        			// hundreds 1 give 2 + 70 + 100 = 172.
        			int nValue = m_nUnits;
        			nValue+= m_nTens * 10;
        			nValue+= m_nHundreds * 100;
        			String strFormat  = "";
        			if (m_nClickIndex == DIALOG_HEIGHT)
        			{
        				// An unchanged value returns early, skipping both the wrapper write and
        				// the dismiss at the end of this branch.
        				if (m_nHeight == nValue)
        				{
        					return;
        				}
        				m_nHeight = nValue;
        				strFormat = getString(R.string.info_format_height);
        				height_button.setText(String.format(strFormat, m_nHeight));
        				// Only the in-memory member changes here; it reaches the server when
        				// backMain sends the update.
        				mMemberWrapper.height = m_nHeight;
        				
        			} else if (m_nClickIndex == DIALOG_WEIGHT)
        			{
        				if (m_nWeight == nValue)
        				{
        					return;
        				}
        				m_nWeight = nValue;
        				strFormat = getString(R.string.info_format_weight);
        				weight_button.setText(String.format(strFormat, m_nWeight));
        				mMemberWrapper.weight = m_nWeight;
        			} else if (m_nClickIndex == DIALOG_HEART)
        			{
        				if (m_nHeart == nValue)
        				{
        					return;
        				}
        				m_nHeart = nValue;
        				strFormat = getString(R.string.info_format_heart);
        				heart_button.setText(String.format(strFormat, m_nHeart));
        				mMemberWrapper.restHrm = m_nHeart;
        			} else if (m_nClickIndex == DIALOG_STEP)
        			{
        				if (m_nStep == nValue)
        				{
        					return;
        				}
        				m_nStep = nValue;
        				strFormat = getString(R.string.info_format_step);
        				step_botton.setText(String.format(strFormat, m_nStep));
        				mMemberWrapper.stepDistance = m_nStep;
        			}
        			
        			mDialogNumberSpin.dismiss();
        		} else if (m_nClickIndex == DIALOG_PASSWD) 
        		{
        			// 更改密碼.
        			addMessageThread(THREAD_CHANGE_PASSWORD);
        		} else if (m_nClickIndex == DIALOG_SEX)
        		{
        			// The member stores gender as "M" or "F"; updateUserInfo reads it back with a
        			// case-insensitive match.
        			int nStringId = R.string.tv_male;
        			if (m_bMale)
        			{
        				 mMemberWrapper.gender = "M";
        			} else
        			{
        				nStringId = R.string.tv_female;
        				mMemberWrapper.gender = "F";
        			}
        			sex_button.setText(getString(nStringId));
        			mDialogSex.dismiss();
        		} else if (m_nClickIndex == DIALOG_NICKNAME)
        		{
        			if (m_editNicknameDialog == null)
        			{
        				if (mDialogNickname != null)
        				{
        					mDialogNickname.dismiss();
        				}
        				return;
        			}
        			String strValue = m_editNicknameDialog.getText().toString();
        			// An empty nickname is ignored, but the dialog still closes.
        			if (!(strValue.equals("")))
        			{
        				m_tvName.setText(strValue);
        				mMemberWrapper.nickname = strValue;
        			}
        			mDialogNickname.dismiss();
        		} else if (m_nClickIndex == DIALOG_EMAIL)
        		{
        			if (m_editEmailDialog == null)
        			{
        				if (mDialogEmail != null)
        				{
        					mDialogEmail.dismiss();
        				}
        				return;
        			}
        			// 分析是否為正確的 email 格式.
        			if (validateEmail(m_editEmailDialog.getText().toString()) && (m_editEmailDialog.getText().toString().length() > 0))
        			{
	        			mMemberWrapper.contactEmail = m_editEmailDialog.getText().toString();
	        			email_button.setText(m_editEmailDialog.getText().toString());
	        			m_editEmailDialog.setText("");
	        			addMessageThread(THREAD_UPDATE);
        			} else
        			{
        				Toast.makeText(SettingUserInfoActivity.this,  "帳號格式問題", Toast.LENGTH_LONG ).show();
        			}
        			mDialogEmail.dismiss();
        		}
        	}
        };
        
        private View.OnClickListener onCancelDialog = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		// Closes whichever dialog m_nClickIndex names, without changing any value.
        		if (m_nClickIndex>=DIALOG_HEIGHT && m_nClickIndex <=DIALOG_STEP)
        		{
        			mDialogNumberSpin.dismiss();
        		} else if (m_nClickIndex == DIALOG_SEX)
        		{
        			mDialogSex.dismiss();
        		} else if (m_nClickIndex == DIALOG_PASSWD) 
        		{
        			mDialogPasswd.dismiss();
        		} else if (m_nClickIndex == DIALOG_NICKNAME)
        		{
        			mDialogNickname.dismiss();
        		} else if (m_nClickIndex == DIALOG_PERSONAL_HEAD_PORTRAIT) 
        		{
        			mDialogPersonalHeadPortrait.dismiss();
        		} else if (m_nClickIndex == DIALOG_EMAIL)
        		{
        			mDialogEmail.dismiss();
        		} 
        	}
        };
	
        public boolean validateEmail(String email)
        {
        	String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        	Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        	Matcher matcher = pattern.matcher(email);
        	return matcher.matches();
        }

        @SuppressWarnings("unused") 
	    Handler mMessageHandler = new Handler() {  
	          @Override  
	          public void handleMessage(Message msg) 
	          {
	        	  if (msg.what == HANDLER_UPDATE_VALUE)
	        	  {
	        		  updateUserInfo();
	        	  } else if (msg.what == HANDLER_UPDATE_MAIN_MENU)
	        	  {
	        		  if (MySportActivity.getInstance() != null)
	      			  {
	      				  MySportActivity.getInstance().updateUser(WelcomeActivity.m_strUserGuid);
	      			  }
	        	  } else if (msg.what == HANDLER_TOAST)
	        	  {
	        		  showInfoDialog();
	        	  } else if (msg.what == HANDLER_CLOSE_PASSWORD_DIALOG)
	        	  {
	        		  if (mDialogPasswd != null)
	        		  {
	        			  mDialogPasswd.dismiss();
	        		  }
	        	  } else if (msg.what == HANDLER_OLD_PASSWORD)
	        	  {
	        		  m_editOldPasswdDialog.requestFocus();
	        	  } else if (msg.what == HANDLER_NEW_PASSWORD)
	        	  {
	        		  m_editNewPasswdDialog.requestFocus();
	        	  } else if (msg.what == HANDLER_AGAIN_NEW_PASSWORD)
	        	  {
	        		  m_editAgainNewPasswdDialog.requestFocus();
	        	  }  else if (msg.what == HANDLER_UPDATE_PHOTO)
	        	  {
	        		  updatePhoto();
	        	  }
	        	  
	          }  
	     }; 
	     
	    /**
	     * 將 member 資料顯示到畫面.
	     */
		private void updateUserInfo()
		{
			// 開始更新 User info.
			if (mMemberWrapper.nickname.equals(""))
			{
				m_tvName.setText(m_strEmail);
			} else
			{
				m_tvName.setText(mMemberWrapper.nickname);
			}
			
			if (mMemberWrapper.contactEmail.equals("") || mMemberWrapper.contactEmail.equals("null"))
			{
				email_button.setText(m_strEmail);
			} else
			{
				email_button.setText(mMemberWrapper.contactEmail);
			}
			
			if (mMemberWrapper.gender.equalsIgnoreCase("M"))  // male
			{	
				m_bMale = true;
				sex_button.setText(getString(R.string.tv_male));
			} else
			{
				m_bMale = false;
				sex_button.setText(getString(R.string.tv_female));
			}
			
			// Seeds mCalendar so the date picker opens on the stored birthday.
			parseBirthday(mMemberWrapper.birthday);
			date_button.setText(mMemberWrapper.birthday);
			String strFormat = getString(R.string.info_format_height);
			height_button.setText(String.format(strFormat, mMemberWrapper.height));
			m_nHeight = mMemberWrapper.height;
			strFormat = getString(R.string.info_format_weight);
			weight_button.setText(String.format(strFormat, mMemberWrapper.weight));
			m_nWeight = mMemberWrapper.weight;
			strFormat = getString(R.string.info_format_heart);
			heart_button.setText(String.format(strFormat, mMemberWrapper.restHrm));
			m_nHeart = mMemberWrapper.restHrm;
			strFormat = getString(R.string.info_format_step);
			step_botton.setText(String.format(strFormat, mMemberWrapper.stepDistance));
			m_nStep = mMemberWrapper.stepDistance;
		}
		
		/**
		 * Accepts year, month and day separated by '-' or '/'. For example, "1990/03/05" sets year
		 * 1990, month index 2 and day 5. A string with neither separator leaves the calendar
		 * unchanged.
		 */
		private void parseBirthday(String strBirthday)
		{
			String[] mString;
			int year,month,dayOfMonth;
			if (strBirthday.indexOf("-") >= 0)
			{
				mString = strBirthday.split("-");
			} else if (strBirthday.indexOf("/") >= 0)
			{
				mString = strBirthday.split("\\/");
			} else
			{
				return;
			}
			year =  Integer.valueOf(mString[0]);
			month = Integer.valueOf(mString[1]);
			month -= 1;
			dayOfMonth = Integer.valueOf(mString[2]); 
			mCalendar.set(Calendar.YEAR, year);
    	    mCalendar.set(Calendar.MONTH, month);
    	    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}
		
		
		/**
		 * Gets the local file path for the id from MySportActivity (empty if no instance), deletes
		 * that file if the path is non-empty, removes the album row from the database and clears
		 * the member's photo id. It is called from the worker thread with the user guid and from
		 * parseMemberDTO with the stored photo id.
		 */
		private void delPhoto(String strAlbumPhotoId)
		{
			String path = "";
			if (MySportActivity.getInstance() != null)
			{
				path = MySportActivity.getInstance().getUserPath(strAlbumPhotoId);
			}
			
			if (path.length() > 0)
			{
				File file = new File(path);
				file.delete();
			}
			
			MySportActivity.mDBBean.delAlbumPhoto(strAlbumPhotoId);
			mMemberWrapper.albumPhotoId = "";
		}
		
		@Override
		public void onClick(View v) 
		{
			// With no connection, no edit dialog opens.
			if (!BaseDTO.isInternetConnected(SettingUserInfoActivity.this, true)) 
			{	
				return;
			}
			
			// The email label is registered but deliberately opens nothing here.
			if ((v.getId() == email_button.getId()) || (v.getId() == m_tvEmailLabel.getId()))
			{
				// email 不在此開啟編輯.
			} else if ((v.getId() == sex_button.getId()) || (v.getId() == m_tvSexLabel.getId()))
			{
				sexDialog();
			} else if ((v.getId() == date_button.getId()) || (v.getId() == m_tvDateLabel.getId()))
			{
				dateDialog();
			} else if ((v.getId() == height_button.getId()) || (v.getId() == m_tvHeightLabel.getId()))
			{
				m_nClickIndex = DIALOG_HEIGHT;
				numberSpinDialog();
			} else if ((v.getId() == weight_button.getId()) || (v.getId() == m_tvWeightLabel.getId()))
			{
				m_nClickIndex = DIALOG_WEIGHT;
				numberSpinDialog();
			} else if ((v.getId() == heart_button.getId()) || (v.getId() == m_tvHeartLabel.getId()))
			{
				m_nClickIndex = DIALOG_HEART;
				numberSpinDialog();
			} else if (v.getId() == change_passwd.getId())
			{
				passwdDialog();
			} else if ((v.getId() == step_botton.getId()) || (v.getId() == m_tvStepLabel.getId()))
			{
				m_nClickIndex = DIALOG_STEP;
				numberSpinDialog();
			} else if (v.getId() == user_photo.getId())
			{
				m_nClickIndex = DIALOG_PERSONAL_HEAD_PORTRAIT;
				personalHeadPortraitDialog();
			} else if (v.getId() == m_tvName.getId())
			{
				nicknameDialog();
			}
		}
		
		/**
		 * Builds a single-button message box once and reuses it. The text comes from
		 * m_strToastMessage, which must be set before HANDLER_TOAST is posted.
		 */
		private void showInfoDialog()
		{
			if (mMessageBoxBFO == null)
    		{
				mMessageBoxBFO = new MessageBoxBFO(this);
				mMessageBoxBFO.setTitle(getString(R.string.app_name));
    			mMessageBoxBFO.setPositiveButton(getString(R.string.dialog_ok), onOk);
    			mMessageBoxBFO.setNegativeButton("", null);
    		}
			mMessageBoxBFO.setMessage(m_strToastMessage);
			mMessageBoxBFO.show();
			
		}
		
		/**
		 * When m_bFinish is set (after the closing update or a server error), acknowledging the
		 * message also finishes the activity.
		 */
		private View.OnClickListener onOk = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		if (m_bFinish)
        		{
        			finish();
        		}
        		mMessageBoxBFO.dismiss();
        	}
        };
        /**
         * Written by the worker thread and the DTO callbacks, and read on the main thread by
         * showInfoDialog after HANDLER_TOAST.
         */
        private String m_strToastMessage = "";
        /**
         * True while the worker loop is draining the queue; addMessageThread starts a new worker
         * only when it is false.
         */
        private boolean m_bUpLoad = false;
        private boolean m_bUpdateMainMenu = false;
        /**
         * Set to true by parseMemberDTO on RET_OK. changePassword clears it before the request and
         * reads it right after the call returns.
         */
        private boolean m_bRetOk;
        
        // 將工作加入 thread 佇列.
        public void addMessageThread(int nMode)
        {
        	ThreadMessage threadMessage = new ThreadMessage();
        	threadMessage.memberWrapper = mMemberWrapper;
        	threadMessage.nMode = nMode;
        	m_MessageThread.add(threadMessage);
        	if (!m_bUpLoad)
        	{
        		startThread();
        	}
        }
        
        /**
         * Starts a thread that runs queued jobs in order until the queue is empty, so password
         * changes and photo deletes never block the UI thread.
         */
        private void startThread()
        {
        	Thread mThreadDB = new Thread(new Runnable() {
    			public void run() {
    				// 有些 data set to table 需要用啟動 thread 方式來處理.
    				m_bUpLoad = false;
    				while (m_MessageThread.size() > 0)
    				{
    					m_bUpLoad = true;
    					ThreadMessage threadMessage = m_MessageThread.getFirst();
    					if (threadMessage.nMode == THREAD_CHANGE_PASSWORD)
    					{
    						 changePassword();
    					}else if (threadMessage.nMode == THREAD_PREFERENCE)
    			        {
    						mMemberDTO.updateMemberPreference(threadMessage.memberWrapper, false, MySportActivity.m_strSessionId);
    			        } else if (threadMessage.nMode == THREAD_DELETE_PHOTO)
    			        {
    			        	// Deletes the local photo, then posts refreshes so the main menu and
    			        	// this screen's placeholder update on the UI thread.
    			        	delPhoto(WelcomeActivity.m_strUserGuid);
			        		mMemberWrapper.albumPhotoId = "";
			        		mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_MAIN_MENU);
			        		mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_PHOTO);
    			        } 
    					// The job is removed only after it finishes, so the job at the head is the
    					// one in progress.
    					m_MessageThread.removeFirst();
    				}
    				m_bUpLoad = false;
    			}
    		});
        	mThreadDB.start();
	   }
        
        
        /**
         * Sends the reply to the album parser when a photo upload is pending and to the member
         * parser otherwise; JSON errors are printed and otherwise ignored.
         */
        @Override
		public void onResult(String strResult) 
		{
			try 
			{	
				if (m_bUploadPhoto)
				{
					parseAlbumDTO(strResult);
				} else
				{
					parseMemberDTO(strResult);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
        
        /**
         * Clears the upload flag first, so the reply to the follow-up member request goes to
         * parseMemberDTO. On RET_OK it links the new album photo id to the member with
         * uploadMemberPhoto.
         */
        private void parseAlbumDTO(String strResult) throws JSONException
        {
        	
			m_bUploadPhoto = false;
			mAlbumDTO.parseJson(strResult);
			if (mAlbumDTO.getReturnCode().equals("RET_OK")) 
			{
				mAlbumPhotoWrapper = mAlbumDTO.getAlbumPhotoWrapper();
				mMemberDTO.uploadMemberPhoto(mAlbumPhotoWrapper.albumPhotoId, false, MySportActivity.m_strSessionId);
			}
        }
        
		/**
		 * When m_bFinish is set, the reply is not parsed: it only checks whether the raw text
		 * contains RET_OK, picks the success or failure message and posts it. onOk then closes the
		 * screen.
		 */
		private void parseMemberDTO(String strResult) throws JSONException
		{
			if (m_bFinish)
			{
				if ((strResult != null) && (strResult.indexOf("RET_OK") >= 0))
				{
					m_strToastMessage = getString(R.string.personal_details_successfully);
				} else
				{
					m_strToastMessage = getString(R.string.personal_details_fail);
				}
				mMessageHandler.sendEmptyMessage(HANDLER_TOAST);
				
			} else
			{
				mMemberDTO.parseJson(strResult);
		
				if (mMemberDTO.getReturnCode().equals("RET_OK")) 
				{
					m_bRetOk = true;
					// This is the reply to uploadMemberPhoto: the old local photo is removed, the
					// new icon is downloaded and saved, the album row is written and both the main
					// menu and this screen are refreshed.
					if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_ALBUM_PHOTO_GUID)
					{
						if (mAlbumPhotoWrapper != null)
						{	
							// 刪除舊有的 如果有的話.
							delPhoto(m_strAlbumPhotoId);
							
							Bitmap bitmap = mMemberDTO.downLoadBitMap(mAlbumPhotoWrapper.source);
							if (bitmap != null)
							{
								// The icon file name is the album photo id followed by the suffix
								// getIcomType returns for the icon.
								String iconPath = mAlbumPhotoWrapper.albumPhotoId + mMemberDTO.getIcomType(mAlbumPhotoWrapper.icon);
								mMemberDTO.saveBitmap(bitmap, iconPath);
								mAlbumPhotoWrapper.pathIcon = mMemberDTO.getSaveBitmapPath(iconPath);
							} 
							
							writeAlbumDB();
							mMemberWrapper.albumPhotoId = mAlbumPhotoWrapper.albumPhotoId;
							mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_MAIN_MENU);
							mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_VALUE);
						}
					} else 
					{
						
						mMemberDTO.getCurrentMode();
						if (mMemberWrapper == null)
						{
							// The first wrapper received becomes the working copy, and the
							// snapshot is copied from it only once.
							mMemberWrapper = mMemberDTO.getMemberWrapper();
						}
						if (mOldMemberWrapper == null)
						{
							mOldMemberWrapper = new MemberWrapper();
							mOldMemberWrapper.setMemberWrapper(mMemberWrapper);
						}
						
						if (mMemberWrapper != null)
						{
							mMemberWrapper.memberId = WelcomeActivity.m_strUserGuid;
							if (m_bOnCreate)
							{
								// On the first load, getMemberDB replaces mMemberWrapper with the
								// locally stored row and records its photo id in
								// m_strAlbumPhotoId.
								getMemberDB();
								if (!m_strAlbumPhotoId.equals("") && !m_strAlbumPhotoId.equals(mMemberWrapper.albumPhotoId))
								{	
									delPhoto(m_strAlbumPhotoId);
								}
							}
							
							// Saves the member locally, marks the session as logged in and shares
							// the nickname with WelcomeActivity.
							MySportActivity.mDBBean.updateMemberDB(mMemberWrapper);
							MySportActivity.setLoginStatus(true);
							WelcomeActivity.m_strNickName = mMemberWrapper.nickname;
							
							if (m_bOnCreate)
							{	
								m_bOnCreate = false;
								mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_VALUE);
							}
							if (m_bUpdateMainMenu)
							{
								m_bUpdateMainMenu = false;
								mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_MAIN_MENU);
							}
							
						}
					}
				} else
				{
					
					// With no network, the screen is filled from the locally stored row instead.
					if (mMemberDTO.getReturnCode().equals("RET_NO_NETWORK"))
					{
						getMemberDB();
						WelcomeActivity.m_strNickName = mMemberWrapper.nickname;
						if (m_bOnCreate)
						{	
							mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_VALUE);
							m_bOnCreate = false;
						}
					} else 	if (mMemberDTO.getReturnCode().equals("RET_SERVER_ERR") || 
							mMemberDTO.getReturnCode().equals("RET_AUTH_EXCEPTION"))
					{
						m_bFinish = true;
						m_strToastMessage = getString(R.string.err_server);
						mMessageHandler.sendEmptyMessage(HANDLER_TOAST);
						
					}
					
				}
			}
		}
		
		/**
		 * Reads the first row for the user guid into a new MemberWrapper, which replaces
		 * mMemberWrapper, and copies its photo id into m_strAlbumPhotoId.
		 */
		private void getMemberDB()
		{
			Cursor cursor = MySportActivity.mDBBean.queryMember(WelcomeActivity.m_strUserGuid);
			cursor.moveToFirst();
			mMemberWrapper = new MemberWrapper();
			mMemberWrapper.setDBMemberWrapper(cursor);
			m_strAlbumPhotoId = mMemberWrapper.albumPhotoId; 
			cursor.close();
		}
		
		
		/**
		 * Inserts the album photo row when no row exists for its id and updates it otherwise, then
		 * saves the member row.
		 */
		private void writeAlbumDB()
		{
			if (mAlbumPhotoWrapper != null)
			{
				Cursor cursor = MySportActivity.mDBBean.queryAlbumPhoto(mAlbumPhotoWrapper.albumPhotoId);
				if (cursor != null)
				{
					if (cursor.getCount() == 0)
					{
						MySportActivity.mDBBean.insertAlbumPhotoDB(mAlbumPhotoWrapper);
					} else
					{
						MySportActivity.mDBBean.updateAlbumPhotoDB(mAlbumPhotoWrapper);
					}
					cursor.close();
					MySportActivity.mDBBean.updateMemberDB(mMemberWrapper);
				}
			}
		}
		
		
		/**
		 * One queued job: the mode chooses the work, and the wrapper is the member reference
		 * captured when the job was queued.
		 */
		private class ThreadMessage
		{
			int nMode;
			MemberWrapper memberWrapper;
		}
		
		/**
		 * Runs on the worker thread. The old password is checked against the one stored in
		 * preferences. After the server call, the new password is committed to preferences only if
		 * m_bRetOk was set, and the result message is posted either way.
		 */
		public void changePassword()
		{
			SharedPreferences settings = getSharedPreferences("EMAIL_PREF", 0);
			String strPassword = settings.getString("Password", "");
			// checkPassword() 檢查輸入的密碼.
			if (checkPassword(strPassword))
			{
				m_bRetOk = false;
				mMemberDTO.changePassword(m_strEmail, m_editNewPasswdDialog.getText().toString(), strPassword, false, MySportActivity.m_strSessionId);
				if (m_bRetOk)
				{
					settings.edit().putString("Password", m_editNewPasswdDialog.getText().toString()).commit();
					m_strToastMessage = getString(R.string.change_passwd_ok);
				} else
				{
					m_strToastMessage = getString(R.string.change_passwd_fail);
				}
				mMessageHandler.sendEmptyMessage(HANDLER_TOAST);
			} 
		}
		
		/**
		 * Checks the rules in order and stops at the first failure, which picks the message and
		 * the box to focus. For example, an old password that matches and a new one of five
		 * characters fails the six-character minimum and focuses the new-password box. On success
		 * it posts a close of the password dialog.
		 */
		private boolean checkPassword(String strPassword)
		{
			boolean bOk = false;
			String pw1 = m_editOldPasswdDialog.getText().toString();
			String pw2 = m_editNewPasswdDialog.getText().toString();
			String pw3 = m_editAgainNewPasswdDialog.getText().toString();
			String strFormat = getString(R.string.err_blank);
			m_strToastMessage = "";
	        // pw2 要與 pw3 一樣.
	        if (pw1.equals("")) // 是否沒有輸入 舊密碼.
	        {
	        	m_strToastMessage = String.format(strFormat, getString(R.string.old_password));
	        	mMessageHandler.sendEmptyMessage(HANDLER_OLD_PASSWORD);
	        } else if (pw2.equals("")) // 是否沒有輸入 新密碼.
	        {
	        	m_strToastMessage = String.format(strFormat, getString(R.string.new_password));
	        	mMessageHandler.sendEmptyMessage(HANDLER_NEW_PASSWORD);
	        } else if (pw3.equals("")) // 是否沒有輸入 再輸入新密碼.
	        {
	        	m_strToastMessage = String.format(strFormat, getString(R.string.again_new_password));
	        	mMessageHandler.sendEmptyMessage(HANDLER_AGAIN_NEW_PASSWORD);
	        } else if (!strPassword.equals(pw1))  // 是否 輸入的舊密碼, 與現有密碼不同.
	        {
	        	m_strToastMessage = getString(R.string.err_old_password_not_same);
	        	mMessageHandler.sendEmptyMessage(HANDLER_OLD_PASSWORD);
	        } else if (pw2.length() < 6) // 是否密碼太短. 需要 6 個字以上. 
	        {
	        	m_strToastMessage = getString(R.string.err_password_too_short);
	        	mMessageHandler.sendEmptyMessage(HANDLER_NEW_PASSWORD);
	        } else if (!pw2.equals(pw3)) // 兩者新密碼是否一樣.
	        {
	        	m_strToastMessage = getString(R.string.err_new_password_not_same);
	        	mMessageHandler.sendEmptyMessage(HANDLER_AGAIN_NEW_PASSWORD);
	        } else
	        {
	        	bOk = true;
	        }
	        if (!bOk)
	        {
	        	mMessageHandler.sendEmptyMessage(HANDLER_TOAST);
	        } else
	        {
	        	mMessageHandler.sendEmptyMessage(HANDLER_CLOSE_PASSWORD_DIALOG);
	        }
			return bOk;
		}
		
		// 返回鍵等同按下返回按鈕.
		 @Override
		  public boolean dispatchKeyEvent (KeyEvent event)
		 {
			 // A back-key press is routed through the back button's click so that changed data is
			 // sent before the screen closes; returning true stops the default back handling.
			 if (event.getAction() == KeyEvent.ACTION_DOWN)
			 {
				 int keyCode = event.getKeyCode();
				 if (keyCode == KeyEvent.KEYCODE_BACK)
				 {
					 m_imageBtnBack.performClick();
					 return true;
				 }
			 }
		     return super.dispatchKeyEvent(event);
		 }
		
}
