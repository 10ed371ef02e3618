package com.lannozo.android.gogosports.dto;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.lannozo.android.gogosports.util.URLLocation;

/**
 * Asks the server for the app's version information and keeps the current and minimum version
 * codes.
 */
public class VersionDTO extends BaseDTO {

	public static final String OS_TYPE = "GOOGLE";
	
	public String m_ReturnCode = "";
	public String m_Message = "";
	public int m_MiniVersionCode = 0;
	public String m_UpdateURL = "https://play.google.com/store/apps/details?id=com.taiwanmobile.mhealth";
	public int m_VersionCode = 0;
	public String m_VersionName = "";
	
	
	/**
	 * Returns right away and runs the request on a new thread. HANDLER_OPEN_DIALOG is sent before
	 * the request, and HANDLER_CLOSE_DIALOG is always sent in finally, so the handler sees it even
	 * when the request fails.
	 */
	public void getVersion(final String strPackageName, final String strOSType) {
		clearParameter();
		new Thread(new Runnable() {
            @Override
            public void run() {
            	try {
            		mMessageHandler.sendEmptyMessage(HANDLER_OPEN_DIALOG);
            		DefaultHttpClient httpclient = new DefaultHttpClient();
            		String strURL = URLLocation.SERVICE_URL_Version + "appVersion!query?parameter.packageName=" + strPackageName + "&parameter.osType=" + strOSType;
            		HttpGet httpQuery = new HttpGet(strURL);
					HttpResponse httpResponse = httpclient.execute(httpQuery);
					m_strResult = EntityUtils.toString(httpResponse.getEntity());

					// onResult runs on the worker thread and only after a response is received. On
					// failure the stack trace is printed and nothing else happens.
					if (mHttpRequestInterfaceBFO != null)
						mHttpRequestInterfaceBFO.onResult(m_strResult);
            	} catch (Exception e) {
            		e.printStackTrace();
            	} finally {
            		mMessageHandler.sendEmptyMessage(HANDLER_CLOSE_DIALOG);
            	}
            }
        }).start();
	}
	
	public void parseJson(String strResult) throws JSONException {
		if (strResult == null)
			m_ReturnCode = "RET_SERVER_ERR";
		else if (strResult.equals(""))
			m_ReturnCode = "RET_NO_NETWORK";
		else {
			JSONObject jsonObject = getOpenJson(strResult);
			if (jsonObject == null) {
				m_ReturnCode = "RET_SERVER_ERR";
				return;
			}
			
    		JSONObject ret = getJSONObject(jsonObject, "ret");
    		m_ReturnCode = getJsonStringValue(ret, "returnCode");
			if (m_ReturnCode.equals("RET_OK")) {
				JSONObject versioninfo = getJSONObject(jsonObject, "versionInfo");
				// Fields are assigned in order. If a number fails to parse, the reply counts as a
				// server error; the fields already assigned keep their new values and the later
				// ones keep their old ones.
				try {
						m_Message = getJsonStringValue(versioninfo, "message");
						m_MiniVersionCode = Integer.parseInt(getJsonStringValue(versioninfo, "minimumVersionCode"));
						m_UpdateURL = getJsonStringValue(versioninfo, "updateUrl");
						m_VersionCode = Integer.parseInt(getJsonStringValue(versioninfo, "versionCode"));
						m_VersionName = getJsonStringValue(versioninfo, "versionName");
				} catch(Exception ex) {
					m_ReturnCode = "RET_SERVER_ERR";
				}
			}
		}
	}
}
