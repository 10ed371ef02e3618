/*
 * Serves as a base for classes that talk to the app's HTTP service. It builds a form or multipart
 * body in m_strParameter, posts it through sendRequest, keeps the response text in m_strResult and
 * hands it to an HttpRequestInterfaceBFO callback. Callers add parameters (and, for uploads, set
 * upload mode and an image path) before sending, because sendRequest reads those fields at send
 * time; clearParameter empties the body between requests. Requests run either on the caller's
 * thread or on a worker thread, with progress-dialog and toast work routed through a Handler. It
 * also bundles cookie persistence, JSON accessors, ISO 8601 date conversion and bitmap download,
 * scaling, rotation and saving helpers.
 */
package com.lannozo.android.gogosports.dto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.InternetExceptionBFO;
import com.lannozo.android.gogosports.bfo.ShowMessageBFO;
import com.lannozo.android.gogosports.dao.DBBean;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import com.lannozo.android.gogosports.util.URLLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The Class BaseDTO.
 * 
 */

public class BaseDTO extends InternetExceptionBFO {

	private boolean m_bBitmapLog = false;

	/**
	 * When true, addParameter(String,String) writes multipart parts instead of key=value pairs,
	 * and sendRequest appends the file at m_strPath; sendRequest turns it back off after streaming
	 * the file.
	 */
	private boolean m_bUpLoadMode;

	/**
	 * Controls whether an HTML response raises the error toast; the result is emptied in that case
	 * only when this is true.
	 */
	private boolean m_bShowToast = true;

	/**
	 * When true, an offline send raises a toast with the text ShowMessageBFO returns for code 3.
	 */
	private boolean m_bShowNetworkToast = false;

	/**
	 * Response body, with each line read followed by CRLF. It is empty when a request starts and
	 * null after any caught exception.
	 */
	public String m_strResult = "";

	/**
	 * Request body built up by the addParameter overloads and written as-is, with no encoding.
	 * transformUTF8 can be applied to values first.
	 */
	public String m_strParameter = "";

	/**
	 * Cookie text captured from the last response's Set-Cookie headers, joined with "; ".
	 */
	public String m_strSessionId = "";

	private String m_strPath;

	/**
	 * Read by mMessageHandler only when HANDLER_SHOW_TOAST is handled. It is therefore set just
	 * before that message is posted.
	 */
	private String m_strShowMessage = "";
	
	private String m_strServerEntry = "";

	public HttpRequestInterfaceBFO mHttpRequestInterfaceBFO = null;

	private Context mContext = null;

	private ProgressDialog m_LoadingDialog = null;

	/**
	 * Worker thread for dialog-backed requests. While it is non-null, sendRequest with a dialog
	 * refuses to start another; closeLoadingDialog and closeHttpRequestDTO clear it.
	 */
	private Thread mSendCommandToSericeThread = null;
	/**
	 * Message codes handled by mMessageHandler.
	 */
	protected final int HANDLER_CLOSE_DIALOG = 0;
	protected final int HANDLER_OPEN_DIALOG = 1;
	protected final int HANDLER_SHOW_TOAST = 2;

	protected final String SERVICE_URL_Version = URLLocation.SERVICE_URL_Version;

	private final String SERVICE_URL = URLLocation.SERVICE_URL;

	/**
	 * Casts the context itself to the callback, so the context must implement
	 * HttpRequestInterfaceBFO or a ClassCastException is thrown.
	 */
	public void setInterface(Context context) {
		mContext = context;
		mHttpRequestInterfaceBFO = (HttpRequestInterfaceBFO) context;
	}

	public void setInterface(Context context,
			HttpRequestInterfaceBFO httpRequestInterfaceBFO) {
		mContext = context;
		mHttpRequestInterfaceBFO = httpRequestInterfaceBFO;
	}

	/**
	 * Values compared against the returnCode field inside the response's ret object.
	 */
	public final String RET_OK = "RET_OK";
	public final String RET_PASSWORD_ERROR = "RET_PASSWORD_ERROR";
	public final String RET_AUTH_EXCEPTION = "RET_AUTH_EXCEPTION";
	public final String RET_NO_PASSWORD = "RET_NO_PASSWORD";
	public final String RET_INVALID_PARAM = "RET_INVALID_PARAM";
	public final String RET_NOT_EXIST = "RET_NOT_EXIST";
	public final String RET_NO_NETWORK = "RET_NO_NETWORK";
	public final String RET_SERVER_ERR = "RET_SERVER_ERR";
	public final String RET_DUPLICATE = "RET_DUPLIATE";

	/**
	 * 设置未联网提示，true 为自动提示。 false 为不提示。
	 * 设置ERR提示，true 为自动提示。 false 为不提示。
	 */
	public void isShowNetworkToast(boolean isShow) {
		m_bShowNetworkToast = isShow;
	}
	
	/**
	 * Sets m_bShowToast, which gates the HTML-response toast in sendRequest.
	 */
	public void isShowERRToast(boolean isShow) {
		m_bShowToast = isShow;
	}	

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * this object. That is what lets worker threads post dialog and toast work back to it.
	 */
	protected Handler mMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_CLOSE_DIALOG) {
				closeLoadingDialog();
			} else if (msg.what == HANDLER_OPEN_DIALOG) {
				showProgressDialog("");
			}
			else if (msg.what == HANDLER_SHOW_TOAST) {
				ShowMessageBFO.showToastMessage(mContext, m_strShowMessage);
			}
		}
	};

	public void setBitmapLog(boolean bBitmapLog) {
		m_bBitmapLog = bBitmapLog;
	}

	/** 在 http 連線中輸入新字串 Begin */
	HttpURLConnection m_conn = null;

	/**
	 * Performs a blocking request and ends by passing m_strResult to the callback when one is set.
	 * The callback receives "" when offline, the body text on success, and null after a caught
	 * exception.
	 */
	public void sendRequest(String strHttpUrl, String strRequestMethod,
			String strCookie) {
		// Reset first so a callback never sees the previous response.
		m_strResult = "";
		Log.d("aa", "BaseDTO -> sendRequest strHttpUrl:"
				+ strHttpUrl + " start 傳送開始  m_strParameter: "+m_strParameter + "\r\n");
		HttpURLConnection conn = null;
		try {
			// An offline device reports "" to the callback and skips the request entirely.
			if (!checkInternetConnection()){
				if(mHttpRequestInterfaceBFO != null)
				{
					mHttpRequestInterfaceBFO.onResult(m_strResult);
				}
				if(m_bShowNetworkToast)
					setShowMessage(ShowMessageBFO.getErrString(mContext, 3));
				return;
			}
				

			URL url = new URL(strHttpUrl);
			if (url.getProtocol().toLowerCase().equals("https")) {
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			// Kept so disconnect() can close this connection from another thread.
			m_conn = conn;
			conn.setRequestMethod(strRequestMethod);
			conn.setAllowUserInteraction(false);
			conn.setUseCaches(false);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			File file = null;
			InputStream is = null;

			// Adds the file part header after any fields already in the body. The type is taken
			// after the first dot, so "photo.jpg" gives "jpg" and "a.b.png" gives "b.png".
			if (m_bUpLoadMode) {
				file = new File(m_strPath);
				if (file == null) {
					m_bUpLoadMode = false;
				} else {
					is = new FileInputStream(file);
					conn.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					String strImageType = file.getName().substring(
							file.getName().indexOf(".") + 1,
							file.getName().length());
					addParameter("upload", file.getName(), strImageType);
				}
			}
			// Output is enabled only when there is a body to write.
			if (m_strParameter.length() > 0) {
				conn.setDoOutput(true); // 使用URL连線进行輸出
			}

			// 模拟Android client
			conn.setRequestProperty("User-Agent", "gogosports android");
			conn.setRequestProperty("Accept-Language", "zh-TW");

			// A null cookie sends no Cookie header, an empty one is replaced by the session id
			// stored in preferences, and any other value is sent as given.
			if (strCookie != null) {
				strCookie = (strCookie.length() == 0) ? getSessionIdPre()
						: strCookie;
				conn.setRequestProperty("Cookie", strCookie); // cookie
			}
			conn.connect(); // 与网站连線

			Log.d("strHttpUrl", strHttpUrl);
			Log.d("m_strParameter", m_strParameter);
			// The body is encoded with the platform default charset by getBytes.
			if (m_strParameter.length() > 0) {
				// DataOutputStream 提供了写入基本数据类型的便利方法
				DataOutputStream  dos = new DataOutputStream(conn.getOutputStream());
				dos.write(m_strParameter.getBytes()); // 寫入連結参數 m_strParameter

				// Streams the file after its part header in chunks of at most 1 MiB, each sized by
				// available(), then writes the closing "--boundary--" line.
				if (m_bUpLoadMode) {
					m_bUpLoadMode = false;
					int bufferSize;
					int maxBufferSize = 1024 * 1024;

					FileInputStream fileInputStream = new FileInputStream(file);
					bufferSize = fileInputStream.available();
					bufferSize = Math.min(bufferSize, maxBufferSize);
					byte[] buffer = new byte[bufferSize];

					// read file and write it into form...
					int bytesRead = fileInputStream
							.read(buffer, 0, bufferSize);

					while (bytesRead > 0) {
						dos.write(buffer, 0, bytesRead);
						bufferSize = fileInputStream.available();
						bufferSize = Math.min(bufferSize, maxBufferSize);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}
					// send multipart form data necesssary after file data...
					dos.writeBytes(lineEnd);
					dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
					// close streams
					fileInputStream.close();
				}
				dos.flush();
				dos.close();
				if (is != null) {
					is.close();
				}
			}
			new Date();
			// The status code is not checked. For error statuses getInputStream throws an
			// IOException, which the handler below turns into a null result.
			conn.getResponseCode();

			String zip = null;
			try {
				// A failure to read the header is ignored and treated as no encoding.
				zip = conn.getContentEncoding();
			}catch(Exception ex){}

			InputStream buffReader;
			
			// Inflater(true) expects raw deflate data without a zlib header.
			if (zip != null && zip.equalsIgnoreCase("deflate")) {
				buffReader = new InflaterInputStream(conn.getInputStream(),
						new Inflater(true));
			} else {
				buffReader = conn.getInputStream();
			}

			if (buffReader == null) {
				conn.disconnect();
				if(mHttpRequestInterfaceBFO != null)
				{
					mHttpRequestInterfaceBFO.onResult("");
				}
				return;
			}

			InputStreamReader isr = new InputStreamReader(buffReader);
			BufferedReader reader = new BufferedReader(isr);
			while (true) {
				String inputLine = reader.readLine();
				if (inputLine == null) {
					break;
				} else {
					m_strResult += inputLine + "\r\n";
				}
			}
			
			// A response that is not a JSON object holding ret.returnCode makes this throw, so the
			// result becomes null and cookie capture is skipped. The uploaded file is deleted only
			// when the code is RET_OK.
			if( parseReturnCode(m_strResult).equals(RET_OK) )
			{
				if (file!=null){
					file.delete();					
				}
			}

			// Only the first header named set-cookie, in any case, is used. Its values are joined
			// with "; " and the trailing separator is cut, so ["a=1", "b=2"] gives "a=1; b=2".
			// With no such header, m_strSessionId keeps its old value.
			String cookieValue = "";
			if (conn != null) {
				for (Map.Entry<String, List<String>> entry : conn
						.getHeaderFields().entrySet()) {
					if (entry.getKey() != null
							&& entry.getKey().equalsIgnoreCase("set-cookie")) { // 抓出cookie
						for (String s : entry.getValue()) {
							cookieValue += s + "; ";
						}
						// Check if parameters has cookie ,it have get set-cookie.
						if (cookieValue != null && cookieValue.length() > 0) {
							cookieValue = cookieValue.substring(0, cookieValue
									.lastIndexOf("; "));
						}
						m_strSessionId = cookieValue;
						break;
					}
				}
			}

			Log.d("m_strResult", m_strResult);
			
			reader.close();
			buffReader.close();
			isr.close();
			conn.disconnect();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
			try {
				conn.getResponseCode();
			} catch (java.io.IOException e1) {
				e1.printStackTrace();
			}
			m_strResult = null;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			try {
				conn.getResponseCode();
			} catch (java.io.IOException e1) {
				e1.printStackTrace();
			}
			m_strResult = null;
		} catch (org.json.JSONException e) {
			try {
				conn.getResponseCode();
			} catch (java.io.IOException e1) {
				e1.printStackTrace();
			}
			m_strResult = null;
			e.printStackTrace();
		} catch (Exception e) {
			try {
				conn.getResponseCode();
			} catch (java.io.IOException e1) {
				e1.printStackTrace();
			}
			m_strResult = null;
			e.printStackTrace();
		}
		// 判断有错误讯息显示
		if (m_strResult != null && m_strResult.indexOf("<html>")>=0 && m_bShowToast) {
			setShowMessage(ShowMessageBFO.getErrString(mContext, 1));
			m_strResult = "";
		}else if(m_strResult != null && m_strResult.length()==0)
		{
		}			
		if(mHttpRequestInterfaceBFO != null)
		{
			mHttpRequestInterfaceBFO.onResult(m_strResult);
		}
	}

	/**
	 * The handler reads m_strShowMessage later. A second call made before the first message is
	 * handled therefore replaces the text of both toasts.
	 */
	public void setShowMessage(String strMessage) {
		m_strShowMessage = strMessage;
		mMessageHandler.sendEmptyMessage(HANDLER_SHOW_TOAST);
	}

	/**
	 * Expects a body shaped like {"ret":{"returnCode":...}} and returns that code as text.
	 */
	private String parseReturnCode(String strJson) throws JSONException {
		JSONObject json = getOpenJson(strJson);
		JSONObject ret = getJSONObject(json, "ret");
		return getJsonStringValue(ret, "returnCode");
	}

	/**
	 * Uses 10-second timeouts. It returns null when the URL is malformed, the connection fails or
	 * the stream is not a decodable image.
	 */
	public Bitmap downLoadBitMap(String url) {
		Bitmap bitmap = null;
		URL fileURL = null;
		try {
			fileURL = new URL(url);
		} catch (MalformedURLException err) {
			err.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) fileURL
					.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Same download as downLoadBitMap, but it records the connection so disconnectDownload can
	 * abort it and swallows errors without logging.
	 */
	public Bitmap downLoadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL fileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileURL
					.openConnection();
			mDownloadConnection = conn;
			conn.setDoInput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();

			// 從伺服器端取得資料
			InputStream in = conn.getInputStream();
			if (in != null) {
				// 直接從InputStream產生BitMap 無需寫檔
				bitmap = BitmapFactory.decodeStream(in);

				in.close();
				in = null;
			} // if
		} catch (java.io.IOException e) {
			// Can't do anything
		} catch (Exception e) {
			// Can't do anything
		}
		return bitmap;
	}

	/**
	 * Copies the response to filePath in 1 KB chunks. It returns true only after the whole stream
	 * is copied; any exception yields false.
	 */
	public boolean downLoadSaveFile(String url, String filePath) {
		boolean bSaveOk = false;
		try {
			URL fileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileURL
					.openConnection();
			mDownloadConnection = conn;
			conn.setDoInput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();

			// 從伺服器端取得資料
			InputStream in = conn.getInputStream();

			OutputStream os = new FileOutputStream(filePath);

			if (in != null) {

				int bytesRead = 0;
				byte[] buffer = new byte[1024];

				while ((bytesRead = in.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}

				in.close();
				os.close();

				bSaveOk = true;
			} // if
		} catch (java.io.IOException e) {
			// Can't do anything
		} catch (Exception e) {
			// Can't do anything
		}
		return bSaveOk;
	}

	/**
	 * Holds the latest connection opened by downLoadBitmap or downLoadSaveFile. Only that one can
	 * be aborted.
	 */
	private HttpURLConnection mDownloadConnection = null;

	public void disconnectDownload() {
		if (mDownloadConnection != null) {
			mDownloadConnection.disconnect();
		}
	}

	/**
	 * Closes the connection of the latest sendRequest, which makes a blocked read in that request
	 * fail. Errors are swallowed.
	 */
	public void disconnect() {
		try {
			if (m_conn != null) {
				m_conn.disconnect();
			}
		} catch (Exception ex) {

		}
	}

	public String getResult() {
		return m_strResult;
	}

	// 檢查網路
	public boolean checkInternetConnection() {
		boolean connected = false;
		if (mContext != null) {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				if (ni.isConnected()) {
					connected = ni.isConnected();
				}
			}
		}
		return connected;
	}

	/**
	 * 檢查網路
	 * 
	 * @param bShowErrMsg
	 *            是否需要顯示錯誤訊息
	 */
	public static boolean isInternetConnected(Context context,
			boolean bShowErrMsg) {
		boolean connected = false;

		if (context == null)
			return connected;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			if (ni.isConnected()) {
				connected = ni.isConnected();
			}
		}

		// 顯示錯誤訊息
		if (bShowErrMsg && !connected) {
			ShowMessageBFO.showToastMessage(context,
					context.getString(R.string.err_no_network));
		}
		return connected;
	}

	/** 在 http 連線中輸入新字串 End */

	public void addParameter(String strField, String strValue) {
		if (m_bUpLoadMode) {
			m_strParameter += twoHyphens + boundary + lineEnd;
			m_strParameter += "Content-Disposition: form-data; name="
					+ "\"" + strField + "\"" + lineEnd;
			m_strParameter += lineEnd;
			m_strParameter += strValue;
			m_strParameter += lineEnd;

		} else {
			if (!m_strParameter.equals("")) {
				m_strParameter += "&";
			}
			m_strParameter += (strField + "=" + strValue);

			Log.d("11", "strValue = "+strValue);
		}
	}

	public void addParameter(String strField, int nValue) {
		addParameter(strField, String.valueOf(nValue));
	}

	public void addParameter(String strField, long lValue) {
		addParameter(strField, String.valueOf(lValue));
	}

	public void addParameter(String strField, double dValue) {
		addParameter(strField, String.valueOf(dValue));
	}

	public void clearParameter() {
		m_strParameter = "";
	}

	/**
	 * Persists the current session id before returning it.
	 */
	public String getCookie() {
		setSessionIdPre();
		return m_strSessionId;
	}

	/**
	 * Writes only a non-empty session id, so an empty one never overwrites the stored value.
	 */
	private void setSessionIdPre() {
		Context context = getContext();
		if (m_strSessionId.length() != 0) {
			if (context != null) {
				SharedPreferences settings = context.getSharedPreferences(
						"EMAIL_PREF", Activity.MODE_PRIVATE);
				settings.edit().putString("Session id", m_strSessionId)
						.commit();
			}
		}
	}

	/**
	 * Returns "" when no activity instance exists or nothing has been stored.
	 */
	private String getSessionIdPre() {
		Context context = getContext();
		if (context == null) {
			return "";
		}
		SharedPreferences settings = context.getSharedPreferences(
				"EMAIL_PREF", Activity.MODE_PRIVATE);
		return settings.getString("Session id", "");
	}

	/**
	 * Prefers the WelcomeActivity instance, then MySportActivity, and returns null when neither
	 * exists. It does not use mContext.
	 */
	public Context getContext() {
		if (WelcomeActivity.getInstance() != null) {
			return WelcomeActivity.getInstance();
		} else if (MySportActivity.getInstance() != null) {
			return MySportActivity.getInstance();
		}
		return null;
	}

	/** Json parser Begin */
	public JSONObject getOpenJson(String strJSON) throws JSONException {
		JSONObject jObj = null;
		if (strJSON.indexOf("<html>")>=0) {
			return jObj;
		}
		JSONTokener parser = new JSONTokener(strJSON);
		jObj = (JSONObject) parser.nextValue();
		return jObj;
	}

	/**
	 * Each accessor throws JSONException when the field is missing or cannot be converted.
	 */
	public String getJsonStringValue(JSONObject obj, String strField)
			throws JSONException {
		return obj.getString(strField);
	}

	public int getJsonIntegerValue(JSONObject obj, String strField)
			throws JSONException {
		return obj.getInt(strField);
	}

	public boolean getJSONBooleanValue(JSONObject obj, String strField)
			throws JSONException {
		return obj.getBoolean(strField);
	}

	public double getJSONDoubleValue(JSONObject obj, String strField)
			throws JSONException {
		return obj.getDouble(strField);
	}

	public JSONArray getJSONArray(JSONObject obj, String strField)
			throws JSONException {
		return obj.getJSONArray(strField);
	}

	public JSONObject getJSONObject(JSONObject obj, String strField)
			throws JSONException {
		return obj.getJSONObject(strField);
	}

	/**
	 * Prepends SERVICE_URL to the command path. With a dialog, the request runs on a worker only
	 * when a callback is set and no worker is pending; otherwise the call does nothing. Without a
	 * dialog it blocks the caller's thread.
	 */
	public void sendRequest(final String strHttpUrl, boolean isProgressDialog,
			final String strCookie, String strDailogContent) {
		m_strServerEntry = strHttpUrl;
		if ( isProgressDialog ) {
			if ( mHttpRequestInterfaceBFO != null
					&& mSendCommandToSericeThread == null ) {
				showProgressDialog(strDailogContent);

				mSendCommandToSericeThread = new Thread(new Runnable() {
					public void run() {					
						try {
							sendRequest(SERVICE_URL + strHttpUrl, "POST", strCookie);
						} catch (Exception ex) {
							
						} finally {
							// Posted from finally so the dialog closes even if the request throws.
							// closeLoadingDialog also clears the worker reference.
							mMessageHandler.sendEmptyMessage(HANDLER_CLOSE_DIALOG);
						}
					}
				});
				mSendCommandToSericeThread.start();
			}
		} else {
			sendRequest(SERVICE_URL + strHttpUrl, "POST", strCookie);
		}
	}

	/**
	 * Casts mContext to Activity and skips the dialog if that activity is finishing. For an empty
	 * message or the dialog_message_2 text, the dialog is made half-transparent and dismissed
	 * right after it is shown.
	 */
	private void showProgressDialog(String strDailogContent) {
		if (mContext != null) {
			if (((Activity) mContext).isFinishing()) {

			} else {
				m_LoadingDialog = new ProgressDialog(mContext);
				m_LoadingDialog.setTitle(null);
				m_LoadingDialog.setMessage(strDailogContent);
				m_LoadingDialog.setCancelable(false);
				m_LoadingDialog.show();
				if (strDailogContent.equals(mContext.getString(R.string.dialog_message_2))||strDailogContent.equals("")) {
					new WindowManager.LayoutParams();
					Window window = m_LoadingDialog.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.alpha = 0.5f;
					window.setAttributes(lp);
					m_LoadingDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Sends a POST request to the service on a background thread.
	 * 
	 * @param strHttpUrl
	 *            Command url.
	 * @param strCookie
	 *            Cookie parameter.
	 */
	public void sendRequestThread(final String strHttpUrl,
			final String strCookie) {
		// Starts a worker with no dialog and no pending-request check, replacing any earlier
		// thread reference.
		m_strServerEntry = strHttpUrl;
		mSendCommandToSericeThread = new Thread(new Runnable() {
			public void run() {
				sendRequest(SERVICE_URL + strHttpUrl, "POST", strCookie);
			}
		});
		mSendCommandToSericeThread.start();
	}

	/**
	 * Clears the worker reference only when a dialog exists. Exceptions from dismissing, such as a
	 * detached window, are swallowed.
	 */
	public void closeLoadingDialog() {

		try {
			if (m_LoadingDialog != null) {
				if (m_LoadingDialog.isShowing()) {
					m_LoadingDialog.dismiss();
				}
				mSendCommandToSericeThread = null;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Dismisses the dialog, interrupts a live worker and forgets it, so a later dialog-backed
	 * request can start.
	 */
	public void closeHttpRequestDTO() {
		if (m_LoadingDialog != null) {
			m_LoadingDialog.dismiss();
		}
		if (mSendCommandToSericeThread != null
				&& mSendCommandToSericeThread.isAlive()) {
			mSendCommandToSericeThread.interrupt();
		}
		mSendCommandToSericeThread = null;
	}

	/**
	 * Shows the dialog directly, so it must be called on the UI thread. The two Message variants
	 * below post to the handler from any thread.
	 */
	public void openProgressDialog(String strDailogContent) {
		showProgressDialog(strDailogContent);
	}

	public void openProgressDialogMessage() {
		mMessageHandler.sendEmptyMessage(HANDLER_OPEN_DIALOG);
	}

	public void closeProgressDialogMessage() {
		mMessageHandler.sendEmptyMessage(HANDLER_CLOSE_DIALOG);
	}

	/**
	 * Form-encodes the value, for example "a b&c" becomes "a+b%26c". It returns the input
	 * unchanged if UTF-8 is unsupported.
	 */
	public String transformUTF8(String strValue) {
		try {
			return URLEncoder.encode(strValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strValue;
	}
	
    public String decodeUTF8(String strValue){
    	try {
    	return URLDecoder.decode(strValue, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return strValue;
    }

	public void setUpLoadMode(boolean isUpLoad) {
		m_bUpLoadMode = isUpLoad;
	}

	// ===============
	// for image upload
	// ===============
	final private String lineEnd = "\r\n";
	final private String twoHyphens = "--";
	final private String boundary = "ahhjifeohiawf";

	/**
	 * Writes a file part header, for example name="upload"; filename="x.png" and "Content-Type:
	 * image/png ". The file bytes are appended by sendRequest.
	 */
	public void addParameter(String strField, String strImageName,
			String strImageType) {
		m_strParameter += twoHyphens + boundary + lineEnd;
		m_strParameter += "Content-Disposition: form-data; name=" + "\""
				+ strField + "\"; filename=" + "\"" + strImageName + "\""
				+ lineEnd;
		m_strParameter += "Content-Type: image/" + strImageType + " " + lineEnd;
		m_strParameter += lineEnd;
	}

	public void setImagePath(String strPath) {
		m_strPath = strPath;
	}

	// ===============
	// for date string and long transform
	// ===============
	// ISO 8601 UTC string to milliseconds
	public synchronized long getISO8601ToUtc(String strPublishTime) {
		long utc = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = sdf.parse(strPublishTime);
			utc = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return utc;
	}

	/**
	 * Formats in UTC to whole seconds, dropping milliseconds.
	 */
	public String getUtcToISO8601(long utc) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(tz);
		Date date = new Date();
		date.setTime(utc);
		return df.format(date);
	}

	/**
	 * Round-trips through the ISO string, then formats yyyy-MM-dd in the device's default time
	 * zone. The day can therefore differ from the UTC day.
	 */
	public String getUtcToDate(long utc) {
		String strDate = getUtcToISO8601(utc);
		String strValue = "";
		SimpleDateFormat formatISO = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		formatISO.setTimeZone(TimeZone.getTimeZone("GMT"));
		String format = "yyyy-MM-dd";
		SimpleDateFormat format2 = new SimpleDateFormat(format);
		try {
			Date date2 = formatISO.parse(strDate);
			strValue = format2.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strValue;
	}

	/**
	 * Same round trip as getUtcToDate but yields HH:mm:ss, also in the default time zone.
	 */
	public String getUtcToTime(long utc) {
		String strDate = getUtcToISO8601(utc);
		String strValue = "";
		SimpleDateFormat formatISO = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		formatISO.setTimeZone(TimeZone.getTimeZone("GMT"));
		String format = "HH:mm:ss";
		SimpleDateFormat format2 = new SimpleDateFormat(format);
		try {
			Date date2 = formatISO.parse(strDate);
			strValue = format2.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strValue;
	}

	/**
	 * 读取照片，压縮照片 path：	照片路徑 w：		壓縮寬度 h：		壓縮高度
	 */
	public Bitmap potoCompress(String path, int w, int h) {
		if( path != null && w >0 && h >0){
			BitmapFactory.Options pre_options = new BitmapFactory.Options();
			pre_options.inJustDecodeBounds = true; // 只讀文件
			BitmapFactory.decodeFile(path, pre_options);
			int nMax = (w>h)?w:h;
			int nMaxValue = pre_options.outHeight>pre_options.outWidth?pre_options.outHeight:pre_options.outWidth;
			int scale = 1;
			while(nMaxValue>nMax)
			{
				nMaxValue = nMaxValue/2;
				scale*=2;
			}
			if(scale!=1)
				scale--;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeFile(path, options);
		}
		return null;
	}

	/**
	 * 轉成 compress　檔案
	 * path：	照片路徑
	 * w：		壓縮寬度
	 * h：		壓縮高度
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		if( path != null && w >0 && h >0){
			// 判斷圖片角度做出相對應的動作，(如：當拍攝時手機為直放時，圖片會顯示時要旋轉)
			int nDegree = 0;
			ExifInterface exif;
			try {
				// An unreadable EXIF block leaves the rotation at 0.
				exif = new ExifInterface(path);
				int nOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,	ExifInterface.ORIENTATION_NORMAL);
				if( nOrientation ==  ExifInterface.ORIENTATION_ROTATE_90){
					nDegree = 90;
				}else if(nOrientation ==  ExifInterface.ORIENTATION_ROTATE_180){
					nDegree = 180;
				}else if(nOrientation ==  ExifInterface.ORIENTATION_ROTATE_270){
					nDegree = 270;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

			//获取原始图片大小
			BitmapFactory.decodeFile(path, opts);

			int width = opts.outWidth;
			int height = opts.outHeight;
			

			// For 90 or 270 degrees the sides are swapped, so the fit is computed on the upright
			// image.
			if( nDegree == 90 || nDegree == 270){
				width = opts.outHeight;
				height = opts.outWidth;

			}

			// target size of the returned bitmap
			int dstWidth = width;
			int dstHeight = height;
			// For a rotated 4000x3000 photo (3000x4000 upright) with w=600 and h=800, fZoom is
			// min(0.2, 0.2)=0.2, giving 600x800.
			if (width > w || height > h) 
			{
				//縮放
				float fZoom = Math.min((float) w / width, (float) h / height);
				dstWidth=(int)(width*fZoom); 
				dstHeight=(int)(height*fZoom);
			}
			float scaleWidth=0.f, scaleHeight=0.f;
			if( width > dstWidth || height > dstHeight)
			{
				scaleWidth=(float)width/dstWidth;
				scaleHeight=(float)height/dstHeight;	
			}

			opts.inJustDecodeBounds = false;

			
			// In the example the scale is 5; the decoder rounds it down to 4, and
			// createScaledBitmap then sets the exact size. A scale of 0 when no shrinking is
			// needed is treated as 1.
			float scale = Math.max(scaleWidth, scaleHeight);
			opts.inSampleSize=(int)scale;

			// 缩放图片
			Bitmap oBitmap = BitmapFactory.decodeFile(path, opts);
			if( oBitmap == null){
				return null;
			}
			Bitmap upright;
			if( nDegree != 0 ){

				Matrix matrix = new Matrix();  
				matrix.postRotate((float) nDegree);  
				Bitmap retatedBitmap = Bitmap.createBitmap(oBitmap, 0, 0, oBitmap.getWidth(), oBitmap.getHeight(), matrix, true);
				if( retatedBitmap == null){
					return null;
				}
				upright = retatedBitmap;
			}else{

				// Without rotation the file is decoded a second time, so recycling oBitmap below
				// leaves upright intact.
				upright = BitmapFactory.decodeFile(path, opts);
				
			}
			
			if( oBitmap != null){
				oBitmap.recycle();
			}

			if( upright == null){
				return null;
			}

			return Bitmap.createScaledBitmap(upright, dstWidth, dstHeight, true);
		}
		return null;
	}

	/**
	 * Returns false when the download yields no bitmap.
	 */
	public boolean savePhoto(final String URL, final String fileNmae) {
		Bitmap bitmap =  downLoadBitMap(URL);
		return saveBitmap(bitmap, fileNmae);
	}
	
	/**
	 * Names containing "Gogosport" are used as full paths, and other names are placed under
	 * DBBean.IMAGE_PATH. PNG is written only for a ".png" extension, in that exact case;
	 * everything else is JPEG at quality 100.
	 */
	public boolean saveBitmap(final Bitmap bm, String strImageName){
		boolean bSave=false;
		if( bm == null){
			return bSave;
		}
		
		try {
			String mFilePath="";
			if( strImageName.indexOf("Gogosport") >=0){
				mFilePath=strImageName;
			}else{
				mFilePath= getSaveBitmapPath(strImageName);
			}
			FileOutputStream stream = new FileOutputStream(mFilePath);
			if(getIcomType(strImageName).equals(".png")){
				bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}else{
				bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			}
		
			stream.flush();
			stream.close();
			bSave=true;
		} catch (Exception e) {
			bSave=false;
		}
		return bSave;
	}
	
	public String getSaveBitmapPath(String strImageName)
	{
		return DBBean.IMAGE_PATH + File.separator + strImageName;
	}

	public BitmapDrawable getPhoto(Context context, String path) {
		return new BitmapDrawable(context.getResources(), getPhoto(path));
	}

	public Bitmap getPhoto(String  path) {
		return BitmapFactory.decodeFile(path);
	}
	
	/**
	 * Returns the text from the last dot when it is at most four characters and the path is longer
	 * than four. "a.png" gives ".png", while "a.jpeg" or a path with no dot gives ".jpg".
	 */
	public String getIcomType(String path){
		int index = path.lastIndexOf(".");
		String str=".jpg";
		if( path.length() - index < 5 && path.length() >4){
			str = path.substring(index, path.length());
		}
		return str;
	}
}
