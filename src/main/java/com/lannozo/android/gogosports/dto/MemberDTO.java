/*
 * Builds member-account requests for a remote service and turns their JSON replies into state the
 * app reads back. Each request method clears the shared parameter set, adds named fields, usually
 * records a mode code in m_nCurrentMode, and passes a command name to the inherited sendRequest.
 * parseJson later uses that mode and the reply's return code to choose how to read the reply's
 * "data" part. Parsed results go into fields exposed by getters, into a best-record list the
 * caller supplies, into the local database through MySportActivity.mDBBean, and into the
 * "EMAIL_PREF" shared preferences. Because the mode is one field, a second request issued before
 * the first reply is parsed changes how that reply is read.
 */
package com.lannozo.android.gogosports.dto;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.wrapper.AlbumPhotoWrapper;
import com.lannozo.android.gogosports.wrapper.BestRecordWrapper;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;
import com.lannozo.android.gogosports.wrapper.PrivacyWrapper;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lannozo.android.gogosports.util.URLLocation;

public class MemberDTO extends BaseDTO
{

	private String m_strAutoFacebookShare="";
	/**
	 * Set by every parseJson call: "RET_SERVER_ERR" for a null or unparseable reply,
	 * "RET_NO_NETWORK" for an empty one, otherwise the server's ret.returnCode.
	 */
	private String m_strReturnCode = "";
	/**
	 * Holds only the first 22 characters of the guid the server returns; parseJson stores the same
	 * value in shared preferences.
	 */
	private String m_strGuid = "";
	private PrivacyWrapper mPrivacyWrapper = null;
	private MemberWrapper mMemberWrapper = null;
	private String m_strState = "";
	/**
	 * Storage figures stay strings and start at "0"; parseJson overwrites them only on a RET_OK
	 * reply whose first data element has a guid.
	 */
	private String m_strStorageAvailable = "0";
	private String m_strStorageUsage = "0";
	private String m_strExternalAccount="";

	/**
	 * Owned by the caller through setBestRecordLinkedList; while it is null, sport-best replies
	 * are skipped rather than parsed.
	 */
	private LinkedList<BestRecordWrapper> m_bestRecordLinkedList = null;

	/**
	 * -1 matches none of the mode constants, so a reply parsed in this state falls through to the
	 * generic member branch of parseJson.
	 */
	private int m_nCurrentMode = -1;

	/**
	 * Mode codes stored in m_nCurrentMode before a request so parseJson can tell which reply it is
	 * reading; all nineteen values, 0 to 18, are distinct, MEMBER_VERIFY included.
	 */
	public final int MEMBER_PERPREFERENCE_QUERY = 0;
	public final int MEMBER_PERPREFERENCE_UPDATE = 1;
	public final int MEMBER_PRIVACY_UPDATE = 2;
	public final int MEMBER_QUERY_SPOERT_BEST = 3;
	public final int MEMBER_ALBUM_PHOTO_GUID = 4;
	public final int MEMBER_CLEAR_ALBUM_PHOTO = 5;
	public final int MEMBER_RESET_PASSWORD = 6;
	public final int MEMBER_PERPREFERENCE_FACEBOOK = 7;
	public final int MEMBER_ACCOUNT_LOGIN = 8;
	public final int MEMBER_REGISTER = 9;
	public final int MEMBER_LOGIN = 10;
	public final int MEMBER_LOGOUT = 11;
	public final int MEMBER_PREFERENCE = 12;
	public final int MEMBER_UPDATE_EMAIL = 13;
	public final int MEMBER_CHECK_MEMBER = 14;
	public final int MEMBER_RESEND_VERIFY_MAIL = 16;
	public final int MEMBER_IS_SESSION_VALID = 17;
	public final int MEMBER_RESEND_PASSWORD = 18;

	public final int MEMBER_VERIFY = 15;
	/**
	 * Filled only by a MEMBER_CHECK_MEMBER reply, from a boolean "data" value.
	 */
	public boolean isMember=false;

	public void loginEmail(String strEmail,String strPwd,boolean bWaitcursor,String strCookie)
	{
		// Email login sends no response cookie (null) and always asks the server to remember the
		// session with "Y".
		m_nCurrentMode = MEMBER_LOGIN;
		clearParameter();

		addParameter("parameter.email",strEmail);
		addParameter("parameter.password",strPwd);
		addParameter("parameter.rememberMe","Y");

		sendRequest("member.login",bWaitcursor,null,strCookie);

	}
	public void resendVerifyMail(String strEmail,boolean bWaitcursor,String responseCookie,String strCookie)
	{
		m_nCurrentMode = MEMBER_RESEND_VERIFY_MAIL;
		clearParameter();

		addParameter("parameter.email",strEmail);

		sendRequest("member.resendVerifyMail",bWaitcursor,responseCookie,strCookie);

	}

	/**
	 * The nickname is the part of the email before the first "@"; an address without "@" gives
	 * indexOf -1 and substring(0, -1) throws StringIndexOutOfBoundsException before any request is
	 * sent.
	 */
	public void createEmail(String strEmail,String strPwd,boolean bWaitcursor,String strCookie)
	{
		m_nCurrentMode = MEMBER_REGISTER;
		clearParameter();

		addParameter("member.email",strEmail);
		addParameter("member.password",strPwd);
		addParameter("member.nickname",strEmail.substring(0,strEmail.indexOf("@")));
		addParameter("contactEmail.data",strEmail);
		addParameter("birthday.data","1994-07-01");
		addParameter("parameter.rememberMe","Y");

		sendRequest("member.register",bWaitcursor,null,strCookie);

	}
	public void sendEmail(String strEmail,boolean bWaitcursor,String strCookie)
	{
		m_nCurrentMode = MEMBER_RESET_PASSWORD;
		clearParameter();
		
		addParameter("parameter.email",strEmail);
		sendRequest("member.resetPassword",bWaitcursor,null,strCookie);
	}


	/**
	 * Shares MEMBER_ACCOUNT_LOGIN and the "memberaccount.login" command with loginTWM; the two
	 * differ only in parameter.type and in this one also sending the email.
	 */
	public void loginFacebook(String strEmail,String strIdpre,String strToken,boolean bWaitcursor,String strCookie)
	{
		m_nCurrentMode = MEMBER_ACCOUNT_LOGIN;
		clearParameter();
		
		addParameter("parameter.email",strEmail);
		addParameter("parameter.type","FB");
		addParameter("parameter.id",strIdpre);
		addParameter("parameter.token",strToken);
		addParameter("parameter.rememberMe","Y");
		
		sendRequest("memberaccount.login",bWaitcursor,null,strCookie);
	}
	
	/**
	 * The reply is read in parseJson's MEMBER_CHECK_MEMBER branch, which sets isMember from the
	 * boolean "data" field.
	 */
	public void checkIsMember(String strtype , String strIdpre,String strToken,boolean bWaitcursor,String strCookie){
		m_nCurrentMode = MEMBER_CHECK_MEMBER;
		clearParameter();
		
		addParameter("parameter.type",strtype);
		addParameter("parameter.id",strIdpre);
		addParameter("parameter.token",strToken);
		addParameter("parameter.rememberMe","Y");
		
		sendRequest("memberaccount.checkIsMember",bWaitcursor,null,strCookie);
	}

	/**
	 * Builds a GET URL from URLLocation.GRAPH_URL plus the token and runs the three-argument
	 * sendRequest on a new thread, so the caller returns at once; m_nCurrentMode is left as it
	 * was.
	 */
	public void getFacebookId(String strToken)
	{

		clearParameter();
		final String strUrl = URLLocation.GRAPH_URL + "me?access_token="+strToken;
		Thread SendCommandToSericeThread = new Thread(new Runnable()
		{
			public void run()
			{
				sendRequest(strUrl,"GET",null);
			}
		});
		SendCommandToSericeThread.start();
	}

	public void loginTWM(String strIdpre,String strToken,boolean bWaitcursor,String strCookie)
	{
		m_nCurrentMode = MEMBER_ACCOUNT_LOGIN;
		clearParameter();

		addParameter("parameter.type","TWM");
		addParameter("parameter.id",strIdpre);
		addParameter("parameter.token",strToken);
		addParameter("parameter.rememberMe","Y");

		sendRequest("memberaccount.login",bWaitcursor,null,strCookie);

	}

	/**
	 * Leaves m_nCurrentMode unchanged, so the reply is parsed under whatever mode was set last;
	 * under -1 or a mode without its own branch, a "data" object is read by parseMemberJson.
	 */
	public void getMember(String strGuid,boolean bWaitcursor,String responseCookie,String strCookie)
	{
		clearParameter();
		addParameter("parameter.guid",strGuid);

		sendRequest("member.queryMember",bWaitcursor,responseCookie,strCookie);
	}

	/**
	 * The nickname alone is passed through transformUTF8; the numeric and date fields go out as
	 * the wrapper holds them. Like getMember, this does not set a mode.
	 */
	public void updateMember(MemberWrapper memberWrapper,boolean bWaitcursor,String responseCookie,String strCookie)
	{
		clearParameter();

		addParameter("member.nickname",transformUTF8(memberWrapper.nickname));
		addParameter("member.contactEmail.data",memberWrapper.contactEmail);
		addParameter("member.gender.data",memberWrapper.gender);
		addParameter("member.height.data",memberWrapper.height);
		addParameter("member.weight.data",memberWrapper.weight);
		addParameter("member.birthday.data",memberWrapper.birthday);
		addParameter("member.restHRM.data",memberWrapper.restHrm);
		addParameter("member.stepDistance.data",memberWrapper.stepDistance);

		sendRequest("member.update",bWaitcursor,responseCookie,strCookie);

	}

	/**
	 * Passes the caller's cookie in the third sendRequest slot and an empty string in the fourth,
	 * unlike the login calls that use the fourth slot for the cookie.
	 */
	public void uploadMemberPhoto(String albumPhotoGuid,boolean bWaitcursor,String strCookie)
	{
		m_nCurrentMode = MEMBER_ALBUM_PHOTO_GUID;
		clearParameter();

		addParameter("member.albumPhotoGuid",albumPhotoGuid);

		sendRequest("member.update",bWaitcursor,strCookie,"");
	}

	/**
	 * Sends no parameters of its own and does not call clearParameter first.
	 */
	public void clearAlbumPhoto(boolean bWaitcursor,String strCookie)
	{
		m_nCurrentMode = MEMBER_CLEAR_ALBUM_PHOTO;
		sendRequest("member.clearAlbumPhoto",bWaitcursor,strCookie,"");
	}


	/**
	 * A RET_OK reply under MEMBER_LOGOUT makes parseJson store an empty guid in shared
	 * preferences.
	 */
	public void logout(boolean bWaitcursor,String strCookie,String strDailogContent)
	{
		m_nCurrentMode = MEMBER_LOGOUT;

		sendRequest("member.logout",bWaitcursor,strCookie,strDailogContent);

	}

	/**
	 * Neither this nor memberQuery sets a mode, so their replies follow the mode of the previous
	 * request.
	 */
	public void changePassword(String strEmail,String strNPwd,String strOPwd,boolean bWaitcursor,String responseCookie)
	{
		clearParameter();

		addParameter("parameter.email",strEmail);
		addParameter("parameter.password",strNPwd);
		addParameter("parameter.oldPassword",strOPwd);
		sendRequest("member.changePassword",bWaitcursor,responseCookie,"");
	}
	public void memberPreference(boolean bWaitcursor,String responseCookie)
	{
		m_nCurrentMode = MEMBER_PREFERENCE;
		clearParameter();
		sendRequest("memberPreference.query",bWaitcursor,responseCookie,"");
	}

	public void updateMemberPreference(MemberWrapper memberWrapper,boolean bWaitcursor,String responseCookie)
	{
	}

	public void memberQuery(String queryString,boolean bWaitcursor,String responseCookie)
	{
		clearParameter();

		addParameter("parameter.queryString",queryString);
		addParameter("parameter.needMailInvite","Y");
		sendRequest("member.query",bWaitcursor,responseCookie,"");
	}
	/**
	 * Sends eight indexed name/data pairs, 0 to 7, into one "memberPreference.update" call; every
	 * index needs both a name and a data field.
	 */
	public void memberPreferenceUpdate(PrivacyWrapper privacyWrapper,boolean bWaitcursor,String responseCookie,String strDailogContent)
	{
		m_nCurrentMode = MEMBER_PERPREFERENCE_UPDATE;
		clearParameter();
		addParameter("memberPreference[0].name","member.preference.personalBest.privacy");
		addParameter("memberPreference[0].data",privacyWrapper.privacyPersonalBest);

		addParameter("memberPreference[1].name","member.preference.states.privacy");
		addParameter("memberPreference[1].data",privacyWrapper.privacyStates);

		addParameter("memberPreference[2].name","member.preference.workoutTimeSpeed.privacy");
		addParameter("memberPreference[2].data",privacyWrapper.privacyWorkoutTimeSpeed);

		addParameter("memberPreference[3].name","member.preference.comment.privacy");
		addParameter("memberPreference[3].data",privacyWrapper.privacyComment);

		addParameter("memberPreference[4].name","member.preference.workoutGPX.privacy");
		addParameter("memberPreference[4].data",privacyWrapper.privacyGPSTrack);

		addParameter("memberPreference[5].name","member.preference.workoutG2.privacy");
		addParameter("memberPreference[5].data",privacyWrapper.privacyWorkoutContent);

		addParameter("memberPreference[6].name","member.preference.workoutG1.privacy");
		addParameter("memberPreference[6].data",privacyWrapper.privacyWorkoutWalkBike);

		addParameter("memberPreference[7].name","member.preference.hrm.privacy");
		addParameter("memberPreference[7].data",privacyWrapper.privacyHrm);

		sendRequest("memberPreference.update",bWaitcursor,responseCookie,strDailogContent);
		

	}
	/**
	 * The reply's first data element carries the stored setting, read by the
	 * MEMBER_PERPREFERENCE_FACEBOOK branch of parseJson into getFacebookSetting.
	 */
	public void memberPreferenceUpdateFacebook(String  FacebookData,boolean bWaitcursor,String responseCookie,String strDailogContent)
	{
		m_nCurrentMode = MEMBER_PERPREFERENCE_FACEBOOK;
		clearParameter();
		addParameter("memberPreference[0].name","member.preference.fbTimeline");
		addParameter("memberPreference[0].data",FacebookData);

		sendRequest("memberPreference.update",bWaitcursor,responseCookie,strDailogContent);
	}

	/**
	 * Only birthday and gender privacy go through "member.update"; the other privacy flags are
	 * sent by memberPreferenceUpdate.
	 */
	public void updateMemberPrivacy(PrivacyWrapper privacyWrapper,boolean bWaitcursor,String responseCookie,String strDailogContent)
	{
		m_nCurrentMode = MEMBER_PRIVACY_UPDATE;
		clearParameter();
		addParameter("member.birthday.privacy",privacyWrapper.privacyBirthday);
		addParameter("member.gender.privacy",privacyWrapper.privacyGender);
		sendRequest("member.update",bWaitcursor,responseCookie,strDailogContent);
	}
	
	/**
	 * The reply fills the list given to setBestRecordLinkedList, so that list must be set before
	 * the reply is parsed.
	 */
	public void memberQuerySportBest(String memberGuid,boolean bWaitcursor,String responseCookie,String strCookie)
	{
		m_nCurrentMode = MEMBER_QUERY_SPOERT_BEST;
		clearParameter();
		addParameter("parameter.guid",memberGuid);
		sendRequest("member.querySportBest",bWaitcursor,responseCookie,strCookie);
	}

	
	/**
	 * Uses the same mode and command as sendEmail but also forwards a response cookie.
	 */
	public void memberResetPassword(String strEmail,boolean bWaitcursor,String responseCookie,String strCookie)
	{
		m_nCurrentMode = MEMBER_RESET_PASSWORD;
		clearParameter();
		addParameter("parameter.email",strEmail);
		sendRequest("member.resetPassword",bWaitcursor,responseCookie,strCookie);
	}
	public void memberUpdateEmail(String strEmail, String strNickName, boolean bWaitcursor,String strCookie,String strDailogContent)
	{
		m_nCurrentMode = MEMBER_UPDATE_EMAIL;
		clearParameter();
		addParameter("member.nickname",transformUTF8(strNickName));
		addParameter("member.email",strEmail);
		sendRequest("member.updateMemberInfo",bWaitcursor,strCookie,strDailogContent);
	}
	
	public void memberVerify(String strEmail,String strAuthToken,boolean bWaitcursor,String strCookie,String strDailogContent){
		m_nCurrentMode  = MEMBER_VERIFY;
		clearParameter();
		addParameter("parameter.email",strEmail);
		addParameter("parameter.authToken",strAuthToken);
		sendRequest("member.verify",bWaitcursor,strCookie,strDailogContent);
	}
	public void memberIsSessionValid(boolean bWaitcursor,String strCookie,String strDailogContent){
		m_nCurrentMode = MEMBER_IS_SESSION_VALID;
		clearParameter();
		
		sendRequest("member.isSessionValid",bWaitcursor,strCookie,strDailogContent);
	}

	/**
	 * parseJson reads only the return code for this mode and never looks at "data".
	 */
	public void memberResendPassword(String gmailAddress, boolean bWaitcursor,String strCookie,String strDailogContent) {
		
		m_nCurrentMode = MEMBER_RESEND_PASSWORD;
		clearParameter();
		addParameter("parameter.email",gmailAddress);
			
		
		sendRequest("member.resendPassword", bWaitcursor, strCookie, strDailogContent);
	}
	/**
	 * Mode checks run in a fixed order, preference query, preference Facebook, sport best, then
	 * the RET_NO_PASSWORD return code, then check-member, so a RET_NO_PASSWORD reply under a mode
	 * after the first three is read for externalAccount rather than by its own branch. A reply
	 * whose "data" is missing or JSON null ends parsing after the return code is set.
	 */
	public void parseJson(String strResult) throws JSONException
	{
		if(strResult==null)
			m_strReturnCode="RET_SERVER_ERR";
		else if(strResult.equals(""))
			m_strReturnCode="RET_NO_NETWORK";
		else
		{
			JSONObject	jsonObject = getOpenJson(strResult);
			if(jsonObject==null)
				m_strReturnCode="RET_SERVER_ERR";
			else
			{
				JSONObject	retJsonObject = getJSONObject(jsonObject,"ret");
				m_strReturnCode = getJsonStringValue(retJsonObject,"returnCode");
				
				// a resend-password reply carries only the return code
				if(m_nCurrentMode!=MEMBER_RESEND_PASSWORD){
				if(m_strReturnCode.equals("RET_OK"))
				{
					if(m_nCurrentMode==MEMBER_LOGOUT)
					{
						// Logging out clears the saved guid so later reads of "User guid" see an
						// empty string.
						setGuidPre("");
					}
				}
					if(jsonObject.isNull("data"))
						return ;
					else
					{
						// optJSONArray returns null when "data" is an object, which is how the
						// branches below tell an object reply from an array reply.
						JSONArray dataJsonArray = jsonObject.optJSONArray("data");
						if(m_nCurrentMode==MEMBER_PERPREFERENCE_QUERY){
							if(mPrivacyWrapper==null)
								mPrivacyWrapper = new PrivacyWrapper();
							
							// An object reply holds birthday and gender privacy; an array reply
							// holds the indexed preference entries.
							if(dataJsonArray==null)
								parseMemberPrivacy(jsonObject);
							else
								parsePrivacy(dataJsonArray);
						}
						else if(m_nCurrentMode==MEMBER_PERPREFERENCE_FACEBOOK){
							if(dataJsonArray!=null){
								// Only the first array element is read; an empty array makes
								// getJSONObject(0) throw JSONException.
								JSONObject	FacebookObject = dataJsonArray.getJSONObject(0);
								if(!FacebookObject.isNull("data"))
								{
									m_strAutoFacebookShare = getJsonStringValue(FacebookObject,"data"); 
								}
							}
						}
						else if(m_nCurrentMode==MEMBER_QUERY_SPOERT_BEST){
							if(m_bestRecordLinkedList!=null)
							{
								if(dataJsonArray!=null)
								{
									parseBestRecord(dataJsonArray);
								}
							}
						}
						else if(m_strReturnCode.equals("RET_NO_PASSWORD")){
							if(dataJsonArray!=null){
								JSONObject	dataObject = dataJsonArray.getJSONObject(0);
								if(!dataObject.isNull("externalAccount"))
								{
									m_strExternalAccount = getJsonStringValue(dataObject,"externalAccount"); 
								}
							}
							
						}else if(m_nCurrentMode==MEMBER_CHECK_MEMBER){
							// getBoolean throws JSONException when "data" is not a boolean or a
							// string "true"/"false".
							isMember=jsonObject.getBoolean("data");
						}
						else
						{
							if(dataJsonArray==null)
							{
								// An object reply is read as a full member profile, which also
								// updates the local database and may download the photo.
								JSONObject	jsonObjectMember = jsonObject.getJSONObject("data");
								parseMemberJson(jsonObjectMember);
							}	
							else
							{
								JSONObject	dataJsonObject = dataJsonArray.getJSONObject(0);
								if(!dataJsonObject.isNull("guid"))
								{
									m_strGuid = getJsonStringValue(dataJsonObject,"guid");
									// The guid must have at least 22 characters; a shorter one
									// makes substring throw.
									m_strGuid=m_strGuid.substring(0,22);
									setGuidPre(m_strGuid);
									m_strState = getJsonStringValue(dataJsonObject,"state"); 
									if(m_strReturnCode.equals("RET_OK"))
									{
										if(!dataJsonObject.isNull("storage"))
										{
											JSONObject storageObject = dataJsonObject.getJSONObject("storage");
											m_strStorageAvailable = getJsonStringValue(storageObject,"available");
											m_strStorageUsage = getJsonStringValue(storageObject,"usage");
										}
										else
										{
											m_strStorageAvailable = "0";
											m_strStorageUsage = "0";
										}
									}
								}
								else if(!dataJsonObject.isNull("name"))
								{
									parseMemberPreferenceJson(dataJsonArray);
								}
							}
						}
					}
				}
			}

		}

	}
	private void setGuidPre(String strGuid)
	{
		// commit writes the value synchronously, so a read right after this call sees the new
		// guid.
		SharedPreferences settings = getContext().getSharedPreferences("EMAIL_PREF", Context.MODE_PRIVATE);
		settings.edit().putString("User guid",strGuid).commit();
	}
	/**
	 * Flattens the reply into one list: for each sport a header entry with sportType and sportId,
	 * followed at once by one entry per best item. For example, two sports with two and one items
	 * add 2 + 3 = 5 entries. Entries are appended, so the caller clears the list between queries
	 * if it wants only fresh results.
	 */
	private void parseBestRecord(JSONArray dataJsonArray) throws JSONException
	{
		for(int i=0;i<dataJsonArray.length();i++)
		{
			JSONObject bestRecordJsonObject = dataJsonArray.getJSONObject(i);
			BestRecordWrapper bestRecordWrapper = new BestRecordWrapper();

			if(!bestRecordJsonObject.isNull("stringName"))
			{
				bestRecordWrapper.sportType = getJsonStringValue(bestRecordJsonObject,"stringName");
			}
			if(!bestRecordJsonObject.isNull("sportId"))
			{
				bestRecordWrapper.sportId = getJsonIntegerValue(bestRecordJsonObject,"sportId");
			}
			m_bestRecordLinkedList.add(bestRecordWrapper);
			if(!bestRecordJsonObject.isNull("sportBestItem"))
			{
				// optJSONArray gives null when "sportBestItem" is not an array, and
				// parseSportBestItem then adds nothing for that sport.
				JSONArray sportTiemJSONArray = bestRecordJsonObject.optJSONArray("sportBestItem");
				parseSportBestItem(sportTiemJSONArray);
			} 
		}
	}
	private void parseSportBestItem(JSONArray dataJSONArray) throws JSONException
	{
		if(dataJSONArray!=null)
		{
			for(int i=0;i<dataJSONArray.length();i++)
			{
				JSONObject sportBestItemJsonObject = dataJSONArray.getJSONObject(i);
				BestRecordWrapper bestRecordWrapper = new BestRecordWrapper();
				if(!sportBestItemJsonObject.isNull("description"))
				{
					bestRecordWrapper.description = getJsonStringValue(sportBestItemJsonObject,"description");
				}
				if(!sportBestItemJsonObject.isNull("score"))
				{
					bestRecordWrapper.score = getJsonIntegerValue(sportBestItemJsonObject,"score");
				}
				if(!sportBestItemJsonObject.isNull("scoreColumn"))
				{
					bestRecordWrapper.scoreColumn = getJsonStringValue(sportBestItemJsonObject,"scoreColumn");
				}
				if(!sportBestItemJsonObject.isNull("targetUnit"))
				{
					bestRecordWrapper.targetUnit = getJsonIntegerValue(sportBestItemJsonObject,"targetUnit");
				}
				if(!sportBestItemJsonObject.isNull("targetColumn"))
				{
					bestRecordWrapper.targetColumn = getJsonStringValue(sportBestItemJsonObject,"targetColumn");
				}
				if(!sportBestItemJsonObject.isNull("sportId"))
				{
					bestRecordWrapper.sportId = getJsonIntegerValue(sportBestItemJsonObject,"sportId");
				}
				m_bestRecordLinkedList.add(bestRecordWrapper);
			}
		}
	}



	/**
	 * The array index is the privacy slot: element 2 goes to setPrivacy(2, ...). An element with
	 * null "data" is skipped but still uses up its index, so later elements keep their positions.
	 */
	private void parsePrivacy(JSONArray strResult) throws JSONException{
		for(int i=0;i<strResult.length();i++)
		{
			JSONObject Privacy = strResult.getJSONObject(i);
			if(!Privacy.isNull("data"))
			{
				mPrivacyWrapper.setPrivacy(i, getJsonStringValue(Privacy,"data"));
			}
		}
	}
	private void parseMemberPrivacy(JSONObject strResult) throws JSONException{
		JSONObject	data = strResult.getJSONObject("data");

		JSONObject	birthdayObject = getJSONObject(data,"birthday");
		// getJSONObject(data, "birthday") is the BaseDTO helper, and its result is used directly
		// here.
		if(!birthdayObject.isNull("privacy"))
		{
			mPrivacyWrapper.privacyBirthday = getJsonStringValue(birthdayObject,"privacy"); 
		}

		JSONObject	genderObject = getJSONObject(data,"gender");
		if(!genderObject.isNull("privacy"))
		{
			mPrivacyWrapper.privacyGender = getJsonStringValue(genderObject,"privacy"); 
		}
		
		
		
	}
	/**
	 * Runs only when the object has a "member" key; the wrapper is reused across calls, so fields
	 * missing from a reply keep values from an earlier one.
	 */
	private void parseMemberJson(JSONObject jsonObjectMember) throws JSONException
	{
		if(!jsonObjectMember.isNull("member"))
		{
			if(mMemberWrapper==null)
				mMemberWrapper = new MemberWrapper();
			// The member id comes from the signed-in user's guid in WelcomeActivity, not from the
			// reply.
			mMemberWrapper.memberId = WelcomeActivity.m_strUserGuid;
			JSONObject	MarrayObject = jsonObjectMember.getJSONObject("member");
			if(!MarrayObject.isNull("nickname"))
			{
				mMemberWrapper.nickname = decodeUTF8(getJsonStringValue(MarrayObject,"nickname")); 
			}

			JSONObject	genderObject = getJSONObject(jsonObjectMember,"gender");
			if(!genderObject.isNull("data"))
			{
				mMemberWrapper.gender = getJsonStringValue(genderObject,"data"); 
			}

			JSONObject	birthdayObject = getJSONObject(jsonObjectMember,"birthday");
			if(!birthdayObject.isNull("data"))
			{
				mMemberWrapper.birthday = getJsonStringValue(birthdayObject,"data"); 
			}

			JSONObject	heightObject = getJSONObject(jsonObjectMember,"height");
			if(!heightObject.isNull("data"))
			{
				mMemberWrapper.height = getJsonIntegerValue(heightObject,"data"); 
			}

			JSONObject	weightObject = getJSONObject(jsonObjectMember,"weight");
			if(!weightObject.isNull("data"))
			{
				mMemberWrapper.weight = getJsonIntegerValue(weightObject,"data"); 
			}

			JSONObject	addressObject = getJSONObject(jsonObjectMember,"contactEmail");
			if(!addressObject.isNull("data"))
			{
				String strAddress = getJsonStringValue(addressObject,"data");
				
				// A literal "null" string from the server becomes an empty address.
				if(strAddress.equals("null"))
					strAddress="";
				mMemberWrapper.contactEmail = strAddress; 
			}

			JSONObject	restHrrm = getJSONObject(jsonObjectMember,"restHRM");
			if(!restHrrm.isNull("data"))
			{
				mMemberWrapper.restHrm = getJsonIntegerValue(restHrrm,"data"); 
			}

			JSONObject	stepjObject  = getJSONObject(jsonObjectMember,"stepDistance");
			if(!stepjObject.isNull("data"))
			{
				mMemberWrapper.stepDistance = getJsonIntegerValue(stepjObject,"data"); 
			}

			JSONObject	imageObject = getJSONObject(jsonObjectMember,"photo");
			AlbumPhotoWrapper albumPhotoWrapper = null;
			// Without a "photo" object albumPhotoWrapper stays null and is still passed to
			// updateMemberDB.
			if(imageObject!=null)
			{
				if(!imageObject.isNull("guid"))
				{
					mMemberWrapper.albumPhotoId = getJsonStringValue(imageObject,"guid"); 
				}
				albumPhotoWrapper = new AlbumPhotoWrapper();
				if(!imageObject.isNull("guid"))
				{
					albumPhotoWrapper.albumPhotoId = getJsonStringValue(imageObject,"guid"); 
				}

				if(!imageObject.isNull("icon"))
				{
					// Each URL has every backslash removed, so a\b becomes ab.
					albumPhotoWrapper.icon = getJsonStringValue(imageObject,"icon").replace("\\", ""); 
				}

				if(!imageObject.isNull("picture"))
				{
					albumPhotoWrapper.picture = getJsonStringValue(imageObject,"picture").replace("\\", ""); 
				}

				if(!imageObject.isNull("source"))
				{
					albumPhotoWrapper.source = getJsonStringValue(imageObject,"source").replace("\\", ""); 
				}
				
				// The member's icon field holds the photo's source URL, and the local file name is
				// the album photo id plus the suffix getIcomType derives from that URL.
				mMemberWrapper.icon = albumPhotoWrapper.source;
				albumPhotoWrapper.pathIcon = DBBean.IMAGE_PATH+File.separator+albumPhotoWrapper.albumPhotoId+getIcomType(mMemberWrapper.icon);
				
			}
			updateMemberDB(albumPhotoWrapper);
		}
	}
	/**
	 * Updates the existing member row when the signed-in guid is already stored and adds the album
	 * photo only if its id is not stored yet; otherwise inserts both, and an exception from either
	 * insert is swallowed so that saveDownload still runs.
	 */
	private void updateMemberDB(AlbumPhotoWrapper albumPhotoWrapper)
	{

		Cursor cursormember = MySportActivity.mDBBean.queryMember(WelcomeActivity.m_strUserGuid);
		if(cursormember!=null)
		{
			if(cursormember.getCount()>0)
			{
				MySportActivity.mDBBean.updateMemberDB(mMemberWrapper);
				cursormember.moveToFirst();
				Cursor cursorAlbumPhoto = MySportActivity.mDBBean.queryAlbumPhoto(mMemberWrapper.albumPhotoId);
				if(cursorAlbumPhoto!=null)
				{
					if(cursorAlbumPhoto.getCount()==0)
					{
						albumPhotoWrapper.insertAlbumPhotoDB(albumPhotoWrapper);
					}
					cursorAlbumPhoto.close();
				}
			}
			else{
				try
				{
					MySportActivity.mDBBean.insertMembersDB(mMemberWrapper);
					albumPhotoWrapper.insertAlbumPhotoDB(albumPhotoWrapper);
				}
				catch(Exception e)
				{
					e.getMessage();
				}

			}


			saveDownload(albumPhotoWrapper);
			cursormember.close();
		}
	}

	/**
	 * Downloads only when a source URL exists and no file is at pathIcon yet, so a photo already
	 * saved under its album id is never fetched again.
	 */
	private void saveDownload(AlbumPhotoWrapper albumPhotoWrapper)
	{
		if(albumPhotoWrapper.source.length()>0 && !new File(albumPhotoWrapper.pathIcon).exists())
			saveBitmap(downLoadBitMap(albumPhotoWrapper.source),albumPhotoWrapper.pathIcon);
	}
	
	/**
	 * Reads by position: element 0 must be rest HRM and element 1 step distance; an array with
	 * fewer than two elements throws JSONException.
	 */
	public void parseMemberPreferenceJson(JSONArray dataArray) throws JSONException
	{
		if(mMemberWrapper==null)
			mMemberWrapper = new MemberWrapper();
		JSONObject	restHrrm = dataArray.getJSONObject(0);
						
		JSONObject	stepjObject  = dataArray.getJSONObject(1);
		mMemberWrapper.restHrm = getJsonIntegerValue(restHrrm,"data"); 
		mMemberWrapper.stepDistance = getJsonIntegerValue(stepjObject,"data"); 
	}
	/**
	 * Returns the truncated 22-character guid, or "" until a reply with a guid has been parsed.
	 */
	public String getGuid()
	{
		return m_strGuid;
	}
	public String getReturnCode()
	{
		return m_strReturnCode;
	}

	public MemberWrapper getMemberWrapper()
	{
		return mMemberWrapper;
	}
	public PrivacyWrapper getPrivacyWrapper()
	{
		return mPrivacyWrapper;
	}
	public int getCurrentMode()
	{
		return m_nCurrentMode;
	}
	/**
	 * The list is kept by reference, so parseJson appends straight into the caller's list.
	 */
	public void setBestRecordLinkedList(LinkedList<BestRecordWrapper> bestRecordLinkedList)
	{
		m_bestRecordLinkedList = bestRecordLinkedList;
	}

	public String getState()
	{
		return m_strState;
	}
	public String getStorageAvailable()
	{
		return m_strStorageAvailable;
	}

	public String getStorageUsage()
	{
		return m_strStorageUsage;
	}
	/**
	 * Set only when a RET_NO_PASSWORD reply's first data element has "externalAccount"; otherwise
	 * it keeps its last value.
	 */
	public String getExternalAccount()
	{
		return m_strExternalAccount;
	}
	public String getFacebookSetting(){
		return m_strAutoFacebookShare;
	}
	/**
	 * Returns the instance to the -1 mode that no constant uses, so a reply parsed next gets the
	 * generic handling.
	 */
	public void clearCurrentMode()
	{
		m_nCurrentMode=-1;
	}

	
}
