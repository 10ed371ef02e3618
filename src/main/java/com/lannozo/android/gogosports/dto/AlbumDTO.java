/*
 * Sends the album-photo upload request and turns its JSON reply into a return code. When a target
 * wrapper was supplied, it also fills in the new photo's id and image paths. Set the wrapper with
 * setAlbumPhotoWrapper before parseJson runs, then read getReturnCode and getAlbumPhotoWrapper.
 */
package com.lannozo.android.gogosports.dto;

import com.lannozo.android.gogosports.wrapper.AlbumPhotoWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDTO extends BaseDTO {

	private String m_strReturnCode = "";
	private AlbumPhotoWrapper mAlbumPhotoWrapper = null;

	/**
	 * Uploads the image given to setImagePath, as multipart, with its album type; the reply's
	 * data.photo is read by parseJson.
	 */
	public void albumPhotosAdd(String type,boolean bWaitcursor,String strCookie,String strDailogContent)
	{
		// Drops parameters left over from an earlier request, so only photo.type is sent with the
		// file.
		clearParameter();
		setUpLoadMode(true);
		addParameter("photo.type", type);
		// sendRequest clears the upload mode itself once the file is sent.
		sendRequest("albumPhotos.add", bWaitcursor, strCookie, strDailogContent);
	}
	/**
	 * A null reply maps to RET_SERVER_ERR, an empty one to RET_NO_NETWORK, and unparsable text to
	 * RET_SERVER_ERR. Otherwise the code comes from ret.returnCode, and data is parsed only when a
	 * wrapper is set.
	 */
	public void parseJson(String strResult) throws JSONException {		
		if(strResult == null) 
			m_strReturnCode = "RET_SERVER_ERR";		
		else if(strResult.equals("")) 
			m_strReturnCode = "RET_NO_NETWORK";
		else {            
			JSONObject JObject = getOpenJson(strResult);			
			if (JObject == null) m_strReturnCode = "RET_SERVER_ERR";
			else 
			{
				JSONObject retJobject = getJSONObject(JObject, "ret");
				m_strReturnCode = getJsonStringValue(retJobject, "returnCode");
				if (!JObject.isNull("data") && mAlbumPhotoWrapper!=null){
					JSONObject dataJObject = JObject.getJSONObject("data");
					parseAlbumPhoto(dataJObject);									
				}
			}		        
		}
	}
	/**
	 * data must hold a photo object or getJSONObject throws. Absent or null fields keep the
	 * wrapper's earlier values, and backslashes are stripped, so a\/b.jpg becomes a/b.jpg.
	 */
	private void parseAlbumPhoto(JSONObject dataJObject) throws JSONException {
		if(dataJObject != null)	{
			JSONObject photoJObject = dataJObject.getJSONObject("photo");
	
			if (!photoJObject.isNull("guid"))
				mAlbumPhotoWrapper.albumPhotoId = getJsonStringValue(photoJObject, "guid");					
			if (!photoJObject.isNull("icon"))					
				mAlbumPhotoWrapper.icon = getJsonStringValue(photoJObject, "icon").replace("\\","");
			if (!photoJObject.isNull("picture"))					
				mAlbumPhotoWrapper.picture = getJsonStringValue(photoJObject, "picture").replace("\\","");
			if (!photoJObject.isNull("source"))					
				mAlbumPhotoWrapper.source = getJsonStringValue(photoJObject, "source").replace("\\","");
		}
	}	
	public String getReturnCode() {
		return m_strReturnCode;
	}
	public AlbumPhotoWrapper getAlbumPhotoWrapper() {
		return mAlbumPhotoWrapper;
	}
	public void setAlbumPhotoWrapper(AlbumPhotoWrapper albumPhotoWrapper) {
		mAlbumPhotoWrapper = albumPhotoWrapper;
	}
}
