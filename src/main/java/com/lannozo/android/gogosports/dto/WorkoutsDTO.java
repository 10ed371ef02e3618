/*
 * Builds and sends requests to the server's workout actions (add, update, delete, query, tags,
 * photos, social posts) and parses the JSON replies into wrapper objects and lists the caller
 * supplies. Each request method clears the parameters, records a mode in m_nCurrentMode, adds its
 * fields and calls sendRequest. parseJson later reads that mode to decide what the reply's "data"
 * array means, so a request and the parse of its reply must not overlap on one instance. The
 * caller hands in target lists and flags through setters before parsing. Three share methods post
 * text on their own threads and report through mHttpRequestInterfaceBFO.onResult.
 */
package com.lannozo.android.gogosports.dto;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.bfo.PlurkApi;
import com.lannozo.android.gogosports.bfo.TwitterApi;
import com.lannozo.android.gogosports.wrapper.MemberFriendshipWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutPhotosWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutTagWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lannozo.android.gogosports.util.URLLocation;

public class WorkoutsDTO extends BaseDTO {

	/**
	 * Set only by parseJson: "RET_SERVER_ERR" for a null or unparseable reply, "RET_NO_NETWORK"
	 * for an empty one, otherwise the server's ret.returnCode. It stays "" until the first parse.
	 */
	private String m_strReturnCode = "";
	/**
	 * Filled only by the fallback branch of parseJson, when data[0] carries a "guid". It is never
	 * cleared, so after a reply without one it still holds the value from an earlier call.
	 */
	private String m_strGuid = "";
	private String m_strPicture = "";

	/**
	 * Chooses the parseJson branch. It is private and written only by the request methods in this
	 * class, so it always names the most recent request sent.
	 */
	private int m_nCurrentMode = -1;
	/**
	 * Mode codes. They are final instance fields, not static, so callers compare getCurrentMode()
	 * against an instance's copy.
	 */
	public final int WORKOUT_ADD = 0;
	public final int WORKOUT_UPDATE = 1;
	public final int WORKOUT_SCREEN_SHOT = 2;
	public final int WORKOUT_DELETE = 3;
	public final int WORKOUT_QUERY_WORKOUT = 4;
	public final int WORKOUT_QUERY_GPX = 5;
	public final int WORKOUT_ADD_TAG = 6;
	public final int WORKOUT_DELETE_TAG = 7;
	public final int WORKOUT_QUERY = 8;
	public final int WORKOUT_QUERY_COURSE = 9;
	public final int WORKOUT_PHOTO_ADD = 10;
	public final int WORKOUT_ADD_SOCIAL_POST = 11;

	/**
	 * Targets the caller supplies for parsed results. parseJson fills a branch's target only when
	 * it is non-null, and the lists are appended to, never cleared here.
	 */
	private WorkoutWrapper mWorkoutWrapper = null;
	private LinkedList<TrackPointsWrapper> mWorkoutTrackList = null;
	private LinkedList<WorkoutWrapper> mWorkoutList = null;
	private LinkedList<WorkoutTagWrapper> m_TagLinkedList = null;

	private final String BOUNDARY = "------------------------------d67b3e07c45e";
	/**
	 * In WORKOUT_QUERY_WORKOUT mode, true makes parseJson copy only weather and feed fields into
	 * mWorkoutWrapper (parseWorkoutDone); false runs the full parseWorkout.
	 */
	private boolean m_bWorkoutDone = false;
	/**
	 * Checked inside composeTrackPoint's loop and before the add and update requests are sent.
	 * Nothing in this class resets it, so it stays set until setUploadStatus(false).
	 */
	private boolean m_bCancelUpload = false;
	private boolean m_bManualInput = false;
	/**
	 * Number of raw records in the last WORKOUT_QUERY reply, counting incomplete workouts that
	 * were not added to the list. The first-page query resets it to 0.
	 */
	private int m_nDataCount = 0;
	/**
	 * Server time from the last WORKOUT_QUERY reply that carried "systemDatetime"; the update-from
	 * query resets it to 0 before sending.
	 */
	private long m_lsystemDatetime = 0;

	public WorkoutsDTO() {
	}

	/**
	 * Sends a whole new workout with track points nFirstIndex (inclusive) to nEndIndex (exclusive)
	 * as "parameter.data". The mode is set before sending because parseJson uses it to pick the
	 * branch that reads the new workout's guid into m_strGuid.
	 */
	public void addWorkout(WorkoutWrapper workoutWrapper,
			LinkedList<TrackPointsWrapper> todayTrackList, int nFirstIndex,
			int nEndIndex, boolean bWaitcursor, String strCookie) {
		Log.d("mHealth", "workoutadd");
		m_nCurrentMode = WORKOUT_ADD;
		clearParameter();

		addParameter("workout.beginDatetime",
				getUtcToISO8601(workoutWrapper.startTime));
		addParameter("workout.sportId", workoutWrapper.sportTypeId);
		addParameter("workout.duration", workoutWrapper.duration);
		addParameter("workout.pause", workoutWrapper.pausedTime);
		addParameter("workout.distance", workoutWrapper.distance);
		// The casts truncate: an ascent of 12.7 is sent as 12.
		addParameter("workout.ascent", (int) workoutWrapper.ascent);
		addParameter("workout.descent", (int) workoutWrapper.descent);
		addParameter("workout.avgSpeed", workoutWrapper.avgSpeed);
		addParameter("workout.maxSpeed", workoutWrapper.maxSpeed);
		addParameter("workout.avgHRM", workoutWrapper.avgHrm);
		addParameter("workout.maxHRM", workoutWrapper.maxHrm);
		addParameter("workout.avgCad", workoutWrapper.avgCad);
		addParameter("workout.maxCad", workoutWrapper.maxCad);
		addParameter("workout.timePrivacy", "F");
		addParameter("workout.hrmPrivacy", "F");
		addParameter("workout.timezone", workoutWrapper.timezone);
		addParameter("workout.summaryPrivacy", workoutWrapper.workoutPrivacy);

		addParameter("workout.mapPrivacy", workoutWrapper.mapPrivacy);
		addParameter("workout.calorie", workoutWrapper.calorie);
		// Optional fields: the route guid and end time are added only when non-empty, so the
		// server never receives an empty value for them.
		if (!workoutWrapper.goalRouteId.equals(""))
			addParameter("workout.routeGuid", workoutWrapper.goalRouteId);

		// Encoded with transformUTF8; parseWorkout reverses this with decodeUTF8 when the
		// description comes back.
		addParameter("workout.description",
				transformUTF8(workoutWrapper.description));
		addParameter("workout.maxAltitude", workoutWrapper.maxAltitude);
		addParameter("workout.minAltitude", workoutWrapper.minAltitude);
		addParameter("workout.complete", workoutWrapper.isComplete);
		if (workoutWrapper.lastPauseTime.length() > 0) {
			addParameter("workout.endDatetime", workoutWrapper.lastPauseTime);
		}
		// The manual flag is sent only when setManualInputStatus(true) was called beforehand.
		if (m_bManualInput) {
			addParameter("workout.manually", "Y");
		}
		// Built before the cancel check below, because composeTrackPoint can itself stop early
		// when m_bCancelUpload becomes true.
		addParameter("parameter.data",
				composeTrackPoint(todayTrackList, nFirstIndex, nEndIndex));

		// When cancelled, nothing is sent and m_bManualInput stays set for the next attempt. It is
		// cleared only after a send.
		if (m_bCancelUpload == false) {
			sendRequest("workouts.add", bWaitcursor, strCookie, "");
			m_bManualInput = false;
		}
	}

	/**
	 * Resends every summary field of an existing workout, identified by its guid. Track points go
	 * as "parameter.appendData" rather than "data", so the range covers only points not sent yet.
	 * This overload never sends the manual flag and leaves m_bManualInput unchanged.
	 */
	public void updateWorkout(WorkoutWrapper workoutWrapper,
			LinkedList<TrackPointsWrapper> todayTrackList, int nFirstIndex,
			int nEndIndex, boolean bWaitcursor, String strCookie) {
		Log.d("mHealth", "workoutupdate");
		m_nCurrentMode = WORKOUT_UPDATE;
		clearParameter();

		addParameter("workout.guid", workoutWrapper.guid);
		addParameter("workout.beginDatetime",
				getUtcToISO8601(workoutWrapper.startTime));
		addParameter("workout.sportId", workoutWrapper.sportTypeId);
		addParameter("workout.duration", workoutWrapper.duration);
		addParameter("workout.pause", workoutWrapper.pausedTime);
		addParameter("workout.distance", workoutWrapper.distance);
		addParameter("workout.ascent", (int) workoutWrapper.ascent);
		addParameter("workout.descent", (int) workoutWrapper.descent);
		addParameter("workout.avgSpeed", workoutWrapper.avgSpeed);
		addParameter("workout.maxSpeed", workoutWrapper.maxSpeed);
		addParameter("workout.avgHRM", workoutWrapper.avgHrm);
		addParameter("workout.maxHRM", workoutWrapper.maxHrm);
		addParameter("workout.avgCad", workoutWrapper.avgCad);
		addParameter("workout.maxCad", workoutWrapper.maxCad);
		addParameter("workout.timePrivacy", "F");
		addParameter("workout.hrmPrivacy", "F");
		addParameter("workout.timezone", workoutWrapper.timezone);
		addParameter("workout.summaryPrivacy", workoutWrapper.workoutPrivacy);
		addParameter("workout.mapPrivacy", workoutWrapper.mapPrivacy);
		addParameter("workout.calorie", workoutWrapper.calorie);
		if (!workoutWrapper.goalRouteId.equals(""))
			addParameter("workout.routeGuid", workoutWrapper.goalRouteId);
		addParameter("workout.description",
				transformUTF8(workoutWrapper.description));
		addParameter("workout.maxAltitude", workoutWrapper.maxAltitude);
		addParameter("workout.minAltitude", workoutWrapper.minAltitude);
		if (workoutWrapper.lastPauseTime.length() > 0) {
			addParameter("workout.endDatetime", workoutWrapper.lastPauseTime);
		}
		addParameter("workout.complete", workoutWrapper.isComplete);
		// An empty range (nEndIndex <= nFirstIndex) sends no track data at all, rather than an
		// empty "[]".
		if (nEndIndex > nFirstIndex) {
			addParameter("parameter.appendData",
					composeTrackPoint(todayTrackList, nFirstIndex, nEndIndex));
		}

		if (m_bCancelUpload == false) {
			sendRequest("workouts.update", bWaitcursor, strCookie, "");
		}
	}

	/**
	 * Updates only the description and the two privacy settings of an existing workout. It ignores
	 * m_bCancelUpload, so it is sent even while an upload is cancelled.
	 */
	public void updateWorkout(String guid, String description,
			String summaryPrivacy, String mapPrivacy, boolean bWaitcursor,
			String strCookie, String strDailogContent) {
		Log.d("mHealth", "workoutupdate");
		m_nCurrentMode = WORKOUT_UPDATE;
		clearParameter();

		addParameter("workout.guid", guid);
		addParameter("workout.description", transformUTF8(description));
		addParameter("workout.summaryPrivacy", summaryPrivacy);
		addParameter("workout.mapPrivacy", mapPrivacy);

		sendRequest("workouts.update", bWaitcursor, strCookie, strDailogContent);
	}

	public void delWorkouts(String workoutGuid, boolean bWaitcursor,
			String strCookie, String strDailogContent) {
		m_nCurrentMode = WORKOUT_DELETE;
		clearParameter();

		addParameter("workout.guid", workoutGuid);

		sendRequest("workouts.delete", bWaitcursor, strCookie,
				strDailogContent);
	}

	/**
	 * The reply is read into mWorkoutWrapper, either fully or only its weather and feed fields
	 * depending on setIsWorkoutDone. setWorkoutWrapper must be called first, or the reply is
	 * dropped.
	 */
	public void workoutsQueryWorkout(String workoutGuid, boolean bWaitcursor,
			String strCookie, String strDailogContent) {
		m_nCurrentMode = WORKOUT_QUERY_WORKOUT;
		clearParameter();

		addParameter("parameter.workoutGuid", workoutGuid);

		sendRequest("workouts.queryWorkout", bWaitcursor, strCookie,
				strDailogContent);
	}

	/**
	 * Uses the WORKOUT_QUERY_COURSE mode and action, so its reply is parsed by the same course
	 * branch as workoutsQueryCourse.
	 */
	public void workoutsQueryGPX(String workoutGuid, boolean bWaitcursor,
			String strCookie, String strDailogContent) {
		m_nCurrentMode = WORKOUT_QUERY_COURSE;
		clearParameter();

		addParameter("parameter.workoutGuid", workoutGuid);

		sendRequest("workouts.queryCourse", bWaitcursor, strCookie,
				strDailogContent);
	}

	/**
	 * memberGuids is passed through as one string; any splitting into several members happens on
	 * the server.
	 */
	public void workoutsAddTag(String workoutGuid, String memberGuids,
			boolean bWaitcursor, String strCookie, String strDailogContent) {
		Log.d("mHealth", "addtag");
		m_nCurrentMode = WORKOUT_ADD_TAG;
		clearParameter();

		addParameter("parameter.workoutGuid", workoutGuid);
		addParameter("parameter.memberGuids", memberGuids);

		sendRequest("workouts.addTag", bWaitcursor, strCookie, strDailogContent);
	}

	public void workoutsDeleteTag(String workoutGuid, String memberGuids,
			boolean bWaitcursor, String strCookie, String strDailogContent) {
		m_nCurrentMode = WORKOUT_DELETE_TAG;
		clearParameter();

		addParameter("parameter.workoutGuid", workoutGuid);
		addParameter("parameter.memberGuids", memberGuids);

		sendRequest("workouts.deleteTag", bWaitcursor, strCookie,
				strDailogContent);
	}

	/**
	 * Asks for workouts changed since updateFrom, as a single page of up to 100 starting at index
	 * 0. With updateFrom 0 the filter is left out.
	 */
	public void workoutsQuery(String memberGuid, long updateFrom,
			boolean bWaitcursor, String strCookie, String strDailogContent) {
		m_nCurrentMode = WORKOUT_QUERY;
		clearParameter();
		// Reset so that getSystemDatetime returns 0 unless this reply carries a new
		// "systemDatetime".
		m_lsystemDatetime = 0;

		addParameter("parameter.memberGuid", memberGuid);
		if (updateFrom > 0) {
			addParameter("parameter.updateFrom", getUtcToISO8601(updateFrom));
		}
		
		addParameter("parameter.sIndex", "0");
		addParameter("parameter.count", "100");

		sendRequest("workouts.query", bWaitcursor, strCookie, strDailogContent);
	}

	/**
	 * Pages through workouts created before a given time. With createBefore > 0 it asks for 25
	 * records; with 0 it sends an empty createBefore, asks for 50 and resets m_nDataCount, the
	 * shape of a first page.
	 */
	public void workoutsQuery(String memberGuid, long createBefore, int sIndex,
			boolean bWaitcursor, String strCookie, String strDailogContent) {
		m_nCurrentMode = WORKOUT_QUERY;
		int nCount = 25;

		clearParameter();

		addParameter("parameter.memberGuid", memberGuid);
		// Subtracts 1000 before converting, so a createBefore of 5000 is sent as the ISO 8601 form
		// of 4000, keeping the boundary record out of the next page.
		if (createBefore > 0) {
			addParameter("parameter.createBefore",
					getUtcToISO8601(createBefore - 1000));
		} else {
			m_nDataCount = 0;
			addParameter("parameter.createBefore", "");
			nCount = 50;
		}
		addParameter("parameter.sIndex", sIndex);
		addParameter("parameter.count", nCount);

		sendRequest("workouts.query", bWaitcursor, strCookie, strDailogContent);
	}

	public void workoutsQueryCourse(String workoutGuid, boolean bWaitcursor,
			String strCookie, String strDailogContent) {
		m_nCurrentMode = WORKOUT_QUERY_COURSE;
		clearParameter();

		addParameter("parameter.workoutGuid", workoutGuid);

		sendRequest("workouts.queryCourse", bWaitcursor, strCookie,
				strDailogContent);
	}

	/**
	 * Upload mode is switched on only around this request and switched off right after sendRequest
	 * returns. The photo's name is its timestamp as decimal text.
	 */
	public void workoutPhotosAdd(WorkoutPhotosWrapper workoutPhotosWrapper,
			boolean bWaitcursor, String strCookie, String strDailogContent) {
		Log.d("mHealth", "photoadd");
		m_nCurrentMode = WORKOUT_PHOTO_ADD;
		clearParameter();

		setUpLoadMode(true);

		addParameter("parameter.workoutGuid", workoutPhotosWrapper.guid);
		addParameter("photo.name", String.valueOf(workoutPhotosWrapper.timestamp));
		addParameter("photo.lat", workoutPhotosWrapper.lat);
		addParameter("photo.lng", workoutPhotosWrapper.lng);

		sendRequest("workoutPhotos.add", bWaitcursor, strCookie,
				strDailogContent);

		setUpLoadMode(false);
	}

	/**
	 * Joins the chosen track points into a JSON-like array of trackPointJson strings. For indices
	 * 2 to 4 it yields "[p2,p3]": each point is followed by a comma, except the last (index
	 * nEndIndex - 1), which is followed by "]".
	 */
	private String composeTrackPoint(
			LinkedList<TrackPointsWrapper> todayTrackList, int nFirstIndex,
			int nEndIndex) {
		String strSign = ",";
		String strData = "[";

		for (int i = nFirstIndex; i < nEndIndex; i++) {
			if (i == nEndIndex - 1)
				strSign = "]";

			strData += trackPointJson(todayTrackList.get(i)) + strSign;

			// Cancelling mid-loop leaves the text ending in a comma with no closing bracket.
			// addWorkout and updateWorkout check the same flag afterwards and do not send it.
			if (m_bCancelUpload)
				break;
		}

		// An empty range never enters the loop and leaves just "[", which is closed here to "[]".
		if (strData.length() == 1)
			strData = strData + "]";

		return strData;
	}

	/**
	 * Records that the workout with this guid was posted to the external service named by
	 * socialPost. The reply's guid lands in m_strGuid through the fallback branch of parseJson.
	 */
	public void addSocialPost(String workoutGuid, String socialPost,
			boolean bWaitcursor, String strCookie) {
		m_nCurrentMode = WORKOUT_ADD_SOCIAL_POST;
		clearParameter();

		addParameter("socialPost.type", "WORKOUT");
		addParameter("parameter.guid", workoutGuid);
		addParameter("socialPost.externalType", socialPost);

		sendRequest("socialPost.add", bWaitcursor, strCookie, "");
	}

	/**
	 * Posts to URLLocation.GRAPH_URL + "me/feed" on a new thread, with the token and message in
	 * the query string. Failures are only printed, and this method calls no result callback
	 * itself.
	 */
	public void shareWorkoutFB(final String strToken, final String strShareMsg,
			String strWaitMsg) {
		clearParameter();

		Thread SendCommandToServerThread = new Thread(new Runnable() {
			public void run() {
				String httpurl = URLLocation.GRAPH_URL + "me/feed?access_token=";

				try {
					// Only the message is URL-encoded as UTF-8; the token is appended as given.
					String strUTF8ShareMsg = URLEncoder.encode(strShareMsg, "UTF-8");

					httpurl += strToken + "&message=" + strUTF8ShareMsg;
					sendRequest(httpurl, "POST", "");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		SendCommandToServerThread.start();
	}

	/**
	 * Posts strShareMsg as a multipart form field "status" to the status-update endpoint on a new
	 * thread, signed with an OAuth Authorization header from TwitterApi. The outcome goes to
	 * m_strResult and mHttpRequestInterfaceBFO.onResult, called on this worker thread. Any failure
	 * delivers "".
	 */
	public void shareWorkoutTwitter(final String strShareMsg, String strWaitMsg) {
		clearParameter();

		Thread SendCommandToServerThread = new Thread(new Runnable() {
			public void run() {
				String httpurl = "https://api.twitter.com/1.1/statuses/update.json";

				String resultData = "";
				String strErr = "";
				boolean bOK = false;

				try {

					// The loop ends only through the break after a successful read or through an
					// exception. Each pass rebuilds the signature, connection and body from
					// scratch.
					do {
						String strVlaue = "OAuth ";
						String strMessage = strShareMsg;
						String strData = "--------------------------------d67b3e07c45e";
						String strEnd = "\r\n--------------------------------d67b3e07c45e--"
								+ "\r\n";

						strData += "\r\n";
						strData += "Content-Disposition: form-data; name=\"status\"";
						strData += "\r\n\r\n";

						// The signature is computed over the URL and method only, with an empty
						// extra parameter string; the multipart "status" field is not part of the
						// signed parameters.
						Map<String, String> linkMap = TwitterApi
								.request_params(
										"YOUR_TWITTER_CONSUMER_KEY",
										"YOUR_TWITTER_CONSUMER_SECRET",
										TwitterApi.m_strOauthToken,
										TwitterApi.m_strOauthTokenSecret,
										httpurl, "POST", "");

						strVlaue = strVlaue
								+ TwitterApi.mergerHeaderParam(linkMap, true);

						HttpsURLConnection conn;
						conn = (HttpsURLConnection) new URL(httpurl)
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setConnectTimeout(70000); // 逾时时间
						conn.setReadTimeout(70000); // 逾时时间

						conn.setRequestProperty("Authorization", strVlaue);
						conn.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=" + BOUNDARY);
						conn.setDoOutput(true);
						// Content-Length is the sum of the three parts' byte counts. The message
						// is counted in UTF-8 bytes because it is written as UTF-8 bytes below,
						// and the two framing strings are ASCII, so their char and byte counts
						// agree.
						long lLength = (strData.getBytes().length);
						lLength = lLength
								+ (strMessage.getBytes("UTF-8").length);
						lLength = lLength + strEnd.length();
						conn.setRequestProperty("Content-Length",
								String.valueOf(lLength));
						conn.setRequestProperty("Charsert", "utf-8");
						conn.connect();

						DataOutputStream outputStream = new DataOutputStream(
								conn.getOutputStream());
						// 發送第一部分資料代碼
						outputStream.writeBytes(strData);

						int bufferSize = 1024;
						byte[] bufferImage = new byte[bufferSize];
						int length = -1;

						// The message's UTF-8 bytes are copied in 1024-byte chunks. writeBytes
						// would keep only the low byte of each char, which suits the ASCII framing
						// lines but not the message.
						InputStream MessageInputStream = new ByteArrayInputStream(
								strMessage.getBytes("UTF-8"));
						while ((length = MessageInputStream.read(bufferImage)) != -1) {
							outputStream.write(bufferImage, 0, length);
						}

						outputStream.writeBytes(strEnd);
						outputStream.flush();
						outputStream.close();

						conn.getContentEncoding();
						int nCode = conn.getResponseCode();
						// No valid response: send the post again
						if (nCode == -1) {
							continue;
						}
						// getInputStream throws IOException for error status codes, which ends in
						// the catch blocks and an empty result rather than another pass of the
						// loop.
						InputStream ins = conn.getInputStream();
						InputStreamReader in = new InputStreamReader(ins);
						BufferedReader buffer = new BufferedReader(in);
						String inputLine = null;

						while (((inputLine = buffer.readLine()) != null)) {
							resultData += inputLine + "\n";
						}

						buffer.close();
						ins.close();
						in.close();
						conn.disconnect();
						bOK = true;
						break;
					} while (true);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
					strErr = e.getMessage();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					strErr = e.getMessage();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					strErr = e.getMessage();
				} catch (IOException e) {
					e.printStackTrace();
					strErr = e.getMessage();
				} catch (Exception e) {
					e.printStackTrace();
					strErr = e.getMessage();
				}

				// Any exception leaves bOK false, so the callback always gets either the full
				// response text or "".
				if (bOK == false) {
					if ((strErr != null) && (strErr.length() > 0)) {
					}
					resultData = "";
				}

				m_strResult = resultData;
				if (mHttpRequestInterfaceBFO != null) {
					mHttpRequestInterfaceBFO.onResult(m_strResult);
				}
			}
		});
		SendCommandToServerThread.start();
	}

	/**
	 * Adds a post through a GET request whose OAuth-signed parameters, including the message, the
	 * "says" qualifier and the system language, all travel in the query string. The result is
	 * delivered the same way as in shareWorkoutTwitter.
	 */
	public void shareWorkoutPlurk(final Context context,
			final String strShareMsg, String strWaitMsg) {
		clearParameter();

		Thread SendCommandToServerThread = new Thread(new Runnable() {
			public void run() {
				String httpurl = "http://www.plurk.com/APP/Timeline/plurkAdd";

				String strValue = "";
				String strErr = "";
				String resultData = "";
				boolean bOK = false;

				try {
					Map<String, String> linkMap = PlurkApi.request_params(
							"YOUR_PLURK_APP_KEY",
							"YOUR_PLURK_APP_SECRET",
							PlurkApi.m_strOauthToken,
							PlurkApi.m_strOauthTokenSecret, httpurl, "GET", "",
							strShareMsg, "says",
							PlurkApi.systemLanguage(context));

					strValue = strValue
							+ PlurkApi.mergerHeaderParam(linkMap, false);

					HttpURLConnection conn = null;

					URL url = new URL(httpurl + "?" + strValue);
					conn = (HttpURLConnection) url.openConnection();

					conn.setRequestMethod("GET");
					conn.setAllowUserInteraction(false);
					conn.setUseCaches(false);
					conn.setDoInput(true);
					conn.setConnectTimeout(70000);
					conn.setReadTimeout(70000);

					conn.connect();
					String encoding = conn.getContentEncoding();
					InputStream ins;
					// A "deflate" response is read with Inflater(true), the nowrap mode that takes
					// a raw deflate stream without a zlib header. Any other encoding, or none, is
					// read as is.
					if ((encoding != null)
							&& (encoding.equalsIgnoreCase("deflate"))) {
						ins = new InflaterInputStream(conn.getInputStream(),
								new Inflater(true));
					} else {
						ins = conn.getInputStream();
					}
					InputStreamReader in = new InputStreamReader(ins);

					BufferedReader buffer = new BufferedReader(in);
					String inputLine = null;

					while (((inputLine = buffer.readLine()) != null)) {
						resultData += inputLine + "\n";
					}

					buffer.close();
					ins.close();
					in.close();
					conn.disconnect();
					bOK = true;
				} catch (InvalidKeyException e) {
					e.printStackTrace();
					strErr = e.getMessage();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					strErr = e.getMessage();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					strErr = e.getMessage();
				} catch (IOException e) {
					e.printStackTrace();
					strErr = e.getMessage();
				}

				if (bOK == false) {
					if ((strErr != null) && (strErr.length() > 0)) {
					}
					resultData = "";
				}

				m_strResult = resultData;
				if (mHttpRequestInterfaceBFO != null) {
					mHttpRequestInterfaceBFO.onResult(m_strResult);
				}
			}
		});
		SendCommandToServerThread.start();
	}

	/**
	 * Formats one track point with single-quoted keys. Latitude and longitude go through
	 * String.valueOf, so they keep every digit Double prints. %f gives distance six decimals (12.5
	 * becomes 12.500000). The %d slots need integral fields, or String.format throws
	 * IllegalFormatConversionException.
	 */
	private String trackPointJson(TrackPointsWrapper trackPointsWrapper) {
		String strValue;

		// Flag "2" marks a pause and adds 'pausePoint':'1'. parseTrackWorkout maps pausePoint 1
		// back to flag "2".
		if (trackPointsWrapper.flag.equals("2")) {
			strValue = "{'LAT':%s,'LNG':%s,'SPD':%d,'DIS':%f,'HRM':%d,'CAD':%d,'ALT':%d,'pausePoint':'1','T':%d}";
		} else {
			strValue = "{'LAT':%s,'LNG':%s,'SPD':%d,'DIS':%f,'HRM':%d,'CAD':%d,'ALT':%d,'T':%d}";
		}

		strValue = String.format(strValue,
				String.valueOf(trackPointsWrapper.lat),
				String.valueOf(trackPointsWrapper.lng), trackPointsWrapper.speed,
				Double.valueOf(trackPointsWrapper.distance), trackPointsWrapper.hrm,
				trackPointsWrapper.cad, trackPointsWrapper.altitude,
				trackPointsWrapper.duration);
		return strValue;
	}

	/**
	 * Sets m_strReturnCode from the reply, then reads the first-level "data" array according to
	 * m_nCurrentMode. An empty or missing data array leaves every target untouched. JSONException
	 * from malformed entries propagates to the caller.
	 */
	public void parseJson(String strResult) throws JSONException {
		if (strResult == null) {
			m_strReturnCode = "RET_SERVER_ERR";
		} else if (strResult.equals("")) {
			m_strReturnCode = "RET_NO_NETWORK";
		} else {
			// Arrays that arrive wrapped in quotes, e.g. "data":"[...]", are unwrapped to
			// "data":[...] so getJSONArray can read them. Only quotes next to an array of arrays
			// or objects, or an empty one, are taken, so a remark such as "[PB] run" keeps its own.
			strResult = strResult.replaceAll("\"(\\[[\\[{\\]])", "$1");
			strResult = strResult.replaceAll("([\\[\\]}]\\])\"", "$1");

			JSONObject person = getOpenJson(strResult);
			if (person == null) {
				m_strReturnCode = "RET_SERVER_ERR";
			} else {
				JSONObject ret = getJSONObject(person, "ret");
				m_strReturnCode = getJsonStringValue(ret, "returnCode");

				// "data" is read only when present and non-null. An empty array ends the parse
				// with just the return code set.
				if (!person.isNull("data")) {
					JSONArray data = getJSONArray(person, "data");
					if (data != null && data.length() != 0) {
						JSONObject guid = data.getJSONObject(0);
						if (m_nCurrentMode == WORKOUT_SCREEN_SHOT) {
							if (!guid.isNull("picture")) {
								m_strPicture = getJsonStringValue(guid,
										"picture");
							}
						} else if (m_nCurrentMode == WORKOUT_QUERY_WORKOUT) {
							// Nothing is parsed unless setWorkoutWrapper supplied a target;
							// m_bWorkoutDone picks the full parse or the weather-and-feed-only
							// one.
							if (mWorkoutWrapper != null && m_bWorkoutDone == false) {
								mWorkoutWrapper = parseWorkout(
										data.getJSONObject(0), mWorkoutWrapper);
							} else if (mWorkoutWrapper != null
									&& m_bWorkoutDone) {
								parseWorkoutDone(data.getJSONObject(0),
										mWorkoutWrapper);
							}

						} else if (m_nCurrentMode == WORKOUT_QUERY_GPX) {
							if (mWorkoutTrackList != null) {
								parseTrackWorkout(data);
							}
						} else if (m_nCurrentMode == WORKOUT_QUERY) {
							// Each record is parsed into a fresh wrapper, and only complete ones
							// ("Y") are added. With 25 records of which 3 are incomplete, the list
							// grows by 22 while getDataCount reports 25.
							if (mWorkoutList != null) {
								WorkoutWrapper workoutWrapper;
								for (int i = 0; i < data.length(); ++i) {
									workoutWrapper = new WorkoutWrapper();
									workoutWrapper = parseWorkout(
											data.getJSONObject(i),
											workoutWrapper);
									if (workoutWrapper.isComplete.equals("Y"))
										mWorkoutList.add(workoutWrapper);
								}

								m_nDataCount = data.length();

								if (!person.isNull("systemDatetime")) {
									m_lsystemDatetime = getISO8601ToUtc(getJsonStringValue(
											person, "systemDatetime"));
								}

								return;
							}
						} else if (m_nCurrentMode == WORKOUT_QUERY_COURSE) {
							// Track points from the reply are appended after any already in the
							// caller's list.
							if (mWorkoutTrackList != null) {
								parseTrackWorkout(data);

								int nMaxAltitude = 0;
								int nMinAltitude = 0;
								if (mWorkoutTrackList.size() != 0) {
									int nLastAlt = 0;

									for (int i = 0; i < mWorkoutTrackList
											.size(); ++i) {
										if (i == 0) {
											nLastAlt = mWorkoutTrackList.get(i).altitude;
										}

										if (nLastAlt < mWorkoutTrackList
												.get(i).altitude) {
											nMaxAltitude += nLastAlt
													- mWorkoutTrackList.get(i).altitude;
										} else if (nLastAlt > mWorkoutTrackList
												.get(i).altitude) {
											nMinAltitude += mWorkoutTrackList
													.get(i).altitude - nLastAlt;
										}

										nLastAlt = mWorkoutTrackList.get(i).altitude;
									}
								}
							}
						} else {
							// Fallback for every other mode (add, update, delete, tags, photo,
							// social post): only data[0].guid is kept.
							if (!guid.isNull("guid")) {
								m_strGuid = getJsonStringValue(guid, "guid");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes the weather and like/comment fields of a workout that is already held. Every other
	 * field of workoutWrapper is left as it was.
	 */
	private void parseWorkoutDone(JSONObject workout,
			WorkoutWrapper workoutWrapper) throws JSONException {
		if (!workout.isNull("tempHigh")) {
			workoutWrapper.maxTemperature = (float) getJSONDoubleValue(workout,
					"tempHigh");
		}
		if (!workout.isNull("tempLow")) {
			workoutWrapper.minTemperature = (float) getJSONDoubleValue(workout,
					"tempLow");
		}
		if (!workout.isNull("workoutWeatherId")) {
			workoutWrapper.meteorology = String
					.valueOf(getJsonIntegerValue(workout, "workoutWeatherId"));
		}

		if (!workout.isNull("feed")) {
			JSONObject feed = workout.getJSONObject("feed");
			if (!feed.isNull("likes")) {
				workoutWrapper.likeCount = getJsonIntegerValue(feed, "likes");
			}
			if (!feed.isNull("comments")) {
				JSONObject comments = feed.getJSONObject("comments");
				if (!comments.isNull("count")) {
					workoutWrapper.commentCount = getJsonIntegerValue(comments,
							"count");
				}
			}
			if (!feed.isNull("userLike")) {
				workoutWrapper.isLike = getJsonStringValue(feed, "userLike");
			}
		}
	}

	/**
	 * Turns each element of data into a TrackPointsWrapper and appends it to mWorkoutTrackList,
	 * which must be non-null. Absent or null keys keep the wrapper's default for that field.
	 */
	private void parseTrackWorkout(JSONArray data) throws JSONException {
		TrackPointsWrapper trackPointsWrapper;
		for (int i = 0; i < data.length(); ++i) {
			trackPointsWrapper = new TrackPointsWrapper();
			JSONObject trackWorkout = data.getJSONObject(i);
			if (!trackWorkout.isNull("LAT")) {
				trackPointsWrapper.lat = getJSONDoubleValue(trackWorkout, "LAT");
			}
			if (!trackWorkout.isNull("LNG")) {
				trackPointsWrapper.lng = getJSONDoubleValue(trackWorkout, "LNG");
			}
			if (!trackWorkout.isNull("T")) {
				trackPointsWrapper.duration = getJsonIntegerValue(trackWorkout,
						"T");
			}
			if (!trackWorkout.isNull("DIS")) {
				trackPointsWrapper.distance = getJsonIntegerValue(trackWorkout,
						"DIS");
			}
			if (!trackWorkout.isNull("HRM")) {
				trackPointsWrapper.hrm = getJsonIntegerValue(trackWorkout, "HRM");
			}
			if (!trackWorkout.isNull("ALT")) {
				trackPointsWrapper.altitude = getJsonIntegerValue(trackWorkout,
						"ALT");
			}
			if (!trackWorkout.isNull("pausePoint")) {
				if (getJsonIntegerValue(trackWorkout, "pausePoint") == 1)
					trackPointsWrapper.flag = "2";
			}
			mWorkoutTrackList.add(trackPointsWrapper);
		}
	}

	/**
	 * Copies each present, non-null field of a workout record into workoutWrapper and returns that
	 * same object. memberId is always set to the signed-in user, whoever owns the record.
	 */
	private WorkoutWrapper parseWorkout(JSONObject workout,
			WorkoutWrapper workoutWrapper) throws JSONException {
		if (!workout.isNull("beginDatetime")) {
			workoutWrapper.startTime = getISO8601ToUtc(getJsonStringValue(
					workout, "beginDatetime"));
		}
		if (!workout.isNull("sportId")) {
			workoutWrapper.sportTypeId = getJsonIntegerValue(workout, "sportId");
		}
		workoutWrapper.memberId = WelcomeActivity.m_strUserGuid;

		if (!workout.isNull("avgSpeed")) {
			workoutWrapper.avgSpeed = getJsonIntegerValue(workout, "avgSpeed");
		}
		if (!workout.isNull("maxSpeed")) {
			workoutWrapper.maxSpeed = getJsonIntegerValue(workout, "maxSpeed");
		}
		if (!workout.isNull("description")) {
			workoutWrapper.description = decodeUTF8(getJsonStringValue(
					workout, "description"));
		}

		if (!workout.isNull("ascent")) {
			workoutWrapper.ascent = getJsonIntegerValue(workout, "ascent");
		}
		if (!workout.isNull("descent")) {
			workoutWrapper.descent = getJsonIntegerValue(workout, "descent");
		}

		if (!workout.isNull("avgCad")) {
			workoutWrapper.avgCad = getJsonIntegerValue(workout, "avgCad");
		}
		if (!workout.isNull("maxCad")) {
			workoutWrapper.maxCad = getJsonIntegerValue(workout, "maxCad");
		}
		if (!workout.isNull("maxHRM")) {
			workoutWrapper.maxHrm = getJsonIntegerValue(workout, "maxHRM");
		}
		if (!workout.isNull("maxAltitude")) {
			workoutWrapper.maxAltitude = getJsonIntegerValue(workout,
					"maxAltitude");
		}
		if (!workout.isNull("minAltitude")) {
			workoutWrapper.minAltitude = getJsonIntegerValue(workout,
					"minAltitude");
		}
		if (!workout.isNull("avgCad")) {
			workoutWrapper.avgCad = getJsonIntegerValue(workout, "avgCad");
		}

		if (!workout.isNull("photoCount")) {
			workoutWrapper.photoCount = getJsonIntegerValue(workout,
					"photoCount");
		}

		// The record came from the server, so a record with "complete" is also marked transmitted.
		if (!workout.isNull("complete")) {
			workoutWrapper.isComplete = getJsonStringValue(workout, "complete");
			workoutWrapper.isTransmitted = "Y";
		}

		if (!workout.isNull("guid")) {
			workoutWrapper.guid = getJsonStringValue(workout, "guid");
		}

		if (!workout.isNull("calorie")) {
			workoutWrapper.calorie = getJsonIntegerValue(workout, "calorie");
		}

		if (!workout.isNull("distance")) {
			workoutWrapper.distance = getJsonIntegerValue(workout, "distance");
		}

		if (!workout.isNull("duration")) {
			workoutWrapper.duration = getJsonIntegerValue(workout, "duration");
		}

		// The post types are appended comma-separated to whatever socialPost already holds.
		// ["A","B"] on an empty field gives "A,B".
		if (!workout.isNull("socialPost")) {
			JSONArray socailPost = getJSONArray(workout, "socialPost");
			if (socailPost != null) {
				for (int i = 0; i < socailPost.length(); ++i) {
					if (workoutWrapper.socialPost.length() > 0) {
						workoutWrapper.socialPost += ",";
					}
					workoutWrapper.socialPost += socailPost.getString(i);
				}
			}
		}

		if (!workout.isNull("summaryPrivacy")) {
			workoutWrapper.workoutPrivacy = getJsonStringValue(workout,
					"summaryPrivacy");
		}

		if (!workout.isNull("mapPrivacy")) {
			workoutWrapper.mapPrivacy = getJsonStringValue(workout,
					"mapPrivacy");
		}

		if (!workout.isNull("avgHRM")) {
			workoutWrapper.avgHrm = getJsonIntegerValue(workout, "avgHRM");
		}

		if (!workout.isNull("pause")) {
			workoutWrapper.pausedTime = getJsonIntegerValue(workout, "pause");
		}

		if (!workout.isNull("tempHigh")) {
			workoutWrapper.maxTemperature = (float) getJSONDoubleValue(workout,
					"tempHigh");
		}
		if (!workout.isNull("tempLow")) {
			workoutWrapper.minTemperature = (float) getJSONDoubleValue(workout,
					"tempLow");
		}
		if (!workout.isNull("workoutWeatherId")) {
			workoutWrapper.meteorology = String
					.valueOf(getJsonIntegerValue(workout, "workoutWeatherId"));
		}

		if (!workout.isNull("feed")) {
			JSONObject feed = workout.getJSONObject("feed");
			if (!feed.isNull("likes")) {
				workoutWrapper.likeCount = getJsonIntegerValue(feed, "likes");
			}
			if (!feed.isNull("comments")) {
				JSONObject comments = feed.getJSONObject("comments");
				if (!comments.isNull("count")) {
					workoutWrapper.commentCount = getJsonIntegerValue(comments,
							"count");
				}
			}
			if (!feed.isNull("userLike")) {
				workoutWrapper.isLike = getJsonStringValue(feed, "userLike");
			}
		}

		if (!workout.isNull("status")) {
			workoutWrapper.status = getJsonStringValue(workout, "status");
		}

		// Tags are stored only for a single-workout query, and only when setTagLinkedList supplied
		// a list and the database bean exists. Any exception skips setTransactionSuccessful, so
		// endTransaction rolls back every tag insert of this workout together.
		if (m_nCurrentMode == WORKOUT_QUERY_WORKOUT) {
			if (!workout.isNull("tagList") && m_TagLinkedList != null) {
				JSONArray tagList = getJSONArray(workout, "tagList");
				parseTag(tagList, workoutWrapper.guid);
				if (MySportActivity.mDBBean != null) {
					MySportActivity.mDBBean.myDatabase.beginTransaction();
					try {
						writeTag(workoutWrapper.guid);
						MySportActivity.mDBBean.myDatabase
								.setTransactionSuccessful();
					} catch (Exception e) {
						e.getMessage();
					} finally {
						MySportActivity.mDBBean.myDatabase.endTransaction();
					}
				}
			}
		}
		return workoutWrapper;
	}

	/**
	 * Inserts the parsed tags only when the database holds no tags yet for this workout, so a
	 * repeated query does not duplicate them.
	 */
	private void writeTag(String workoutGuid) {
		Cursor cursor = MySportActivity.mDBBean.queryWorkoutTag(workoutGuid);

		if (cursor != null) {
			MemberFriendshipWrapper memberFriendshipWrapper = new MemberFriendshipWrapper();
			if (cursor.getCount() == 0) {
				for (int i = 0; i < m_TagLinkedList.size(); ++i) {
					WorkoutTagWrapper workoutTagWrapper = m_TagLinkedList
							.get(i);
					workoutTagWrapper.albumPhotoId = getMemberFriendshipAlbumId(
							memberFriendshipWrapper, workoutTagWrapper.memberId);
					// If the first tagged member has no friendship album id, none of the tags is
					// inserted. Later members without one are still inserted with an empty id.
					if (workoutTagWrapper.albumPhotoId.equals("") && i == 0) {
						break;
					}
					MySportActivity.mDBBean
							.insertWorkoutTagDB(workoutTagWrapper);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Looks up the friendship between the signed-in user and memberId and returns column 3 of the
	 * first row, or "" when no row matches. The passed wrapper is overwritten on each call.
	 */
	private String getMemberFriendshipAlbumId(
			MemberFriendshipWrapper memberFriendshipWrapper, String memberId) {
		String strAlbumId = "";
		memberFriendshipWrapper.memberId = WelcomeActivity.m_strUserGuid;
		memberFriendshipWrapper.friendId = memberId;

		Cursor c = MySportActivity.mDBBean
				.queryMemberFriendship(memberFriendshipWrapper);

		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				strAlbumId = c.getString(3);
			}
			c.close();
		}

		return strAlbumId;
	}

	/**
	 * Each tag's "guid" is the tagged member's id; the wrapper's own guid is set to the workout's
	 * guid. All tags are marked transmitted and appended to m_TagLinkedList.
	 */
	private void parseTag(JSONArray tagList, String workoutGuid)
			throws JSONException {
		for (int j = 0; j < tagList.length(); ++j) {
			JSONObject tag = tagList.getJSONObject(j);

			WorkoutTagWrapper workoutTagWrapper = new WorkoutTagWrapper();
			workoutTagWrapper.guid = workoutGuid;
			if (!tag.isNull("guid")) {
				workoutTagWrapper.memberId = getJsonStringValue(tag, "guid");
			}
			if (!tag.isNull("nickname")) {
				workoutTagWrapper.nickname = getJsonStringValue(tag, "nickname");
			}
			if (!tag.isNull("icon")) {
				workoutTagWrapper.icon = getJsonStringValue(tag, "icon");
			}
			workoutTagWrapper.isTransmitted = "Y";
			m_TagLinkedList.add(workoutTagWrapper);
		}
	}

	public String getGuid() {
		return m_strGuid;
	}

	public String getReturnCode() {
		return m_strReturnCode;
	}

	public String getPicture() {
		return m_strPicture;
	}

	/**
	 * Must be set before a WORKOUT_QUERY_WORKOUT reply is parsed. The same object is updated in
	 * place and returned by getWorkoutWrapper.
	 */
	public void setWorkoutWrapper(WorkoutWrapper workoutWrapper) {
		mWorkoutWrapper = workoutWrapper;
	}

	public WorkoutWrapper getWorkoutWrapper() {
		return mWorkoutWrapper;
	}

	public void setTrackPointsLinkedList(
			LinkedList<TrackPointsWrapper> workoutTrackList) {
		mWorkoutTrackList = workoutTrackList;
	}

	public int getCurrentMode() {
		return m_nCurrentMode;
	}

	/**
	 * Must be set before a WORKOUT_QUERY reply is parsed, or its records are discarded; complete
	 * workouts are appended to it.
	 */
	public void setWorkoutLinkedList(LinkedList<WorkoutWrapper> WorkoutList) {
		mWorkoutList = WorkoutList;
	}

	public void setTagLinkedList(LinkedList<WorkoutTagWrapper> tagLinkedList) {
		m_TagLinkedList = tagLinkedList;
	}

	public void setIsWorkoutDone(boolean bWorkoutDone) {
		m_bWorkoutDone = bWorkoutDone;
	}

	/**
	 * true makes composeTrackPoint stop and keeps addWorkout and the full updateWorkout from
	 * sending.
	 */
	public void setUploadStatus(boolean bCancelUpload) {
		m_bCancelUpload = bCancelUpload;
	}

	public void setManualInputStatus(boolean bManualInput) {
		m_bManualInput = bManualInput;
	}

	public int getDataCount() {
		return m_nDataCount;
	}

	/**
	 * 0 when the last query reply carried no "systemDatetime", or after the update-from query
	 * reset it.
	 */
	public long getSystemDatetime() {
		return m_lsystemDatetime;
	}

}
