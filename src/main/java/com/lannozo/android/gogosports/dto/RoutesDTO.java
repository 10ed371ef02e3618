/*
 * Builds route requests, sends them and parses the JSON replies into caller-supplied wrappers and
 * lists. Each request method stores a mode, resets the parameters, adds its own and calls
 * sendRequest with a service name. parseJson later branches on that stored mode, so a reply must
 * be parsed by the same instance before another request changes it. The results go into the list
 * and wrapper objects passed in through the setters, which must be set before parseJson.
 * Route-list replies also collect screenshot data into album photo wrappers.
 */
package com.lannozo.android.gogosports.dto;

import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.wrapper.AlbumPhotoWrapper;
import com.lannozo.android.gogosports.wrapper.RouteWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesDTO extends BaseDTO {

	/**
	 * Request modes: each request method stores one in m_nCurrentMode, and parseJson and
	 * parseRouteWrapper read it back to choose how a reply is parsed.
	 */
	public final int ROUTE_QUERY = 0;
	public final int ROUTE_QUERY_ROUTE = 1;
	public final int ROUTE_NEIGHBOR_QUERY = 2;
	public final int ROUTE_FAVORITES_ADD = 3;
	public final int ROUTE_DATA_QUERY_GPX = 4;
	
	private String m_strReturnCode = "";
	/**
	 * Stays -1 until the first request; a reply parsed in that state only sets the return code.
	 */
	private int m_nCurrentMode = -1;
	/**
	 * Set by the caller through setLinkedListRoute; parseRoutes only appends to it. While it is
	 * null, route-list replies are not parsed.
	 */
	private LinkedList<RouteWrapper> m_routeWrapperLinkedList = null;
	private RouteWrapper mRouteWrapper = null;
	/**
	 * Stays "" until routeFavoritesAdd runs, and isFavorite treats "" as a favorite.
	 */
	private String m_strFavorite = "";
	private LinkedList<TrackPointsWrapper> mWorkoutTrackList = null;
	
	/**
	 * Created on the first ROUTE_QUERY route that has a screenshot, then grows across replies
	 * because nothing here clears it.
	 */
	private LinkedList<AlbumPhotoWrapper> m_albumPhotoWrapperLinkedList = null;

	public void routesQuery(String strGuid, long updateFrom, boolean bWaitcursor, String strCookie, String strDailogContent) {
		m_nCurrentMode = ROUTE_QUERY;
		clearParameter();
		addParameter("parameter.memberGuid", strGuid);
        // With updateFrom at zero or below, the request carries only the member guid.
        if (updateFrom > 0) {
        	addParameter("parameter.updateFrom", getUtcToISO8601(updateFrom));
        }
		sendRequest("routes.query", bWaitcursor, strCookie, strDailogContent);
	}
	
	public void routesQueryRoute(String strRouteGuid, boolean bWaitcursor, String strCookie, String strDailogContent) {
		m_nCurrentMode = ROUTE_QUERY_ROUTE;
		clearParameter();
		addParameter("parameter.routeGuid", strRouteGuid);
		sendRequest("routes.queryRoute", bWaitcursor, strCookie, strDailogContent);
	}
	
	public void routeNeighborQuery(double lat, double lng, long distanceFrom, boolean bWaitcursor, String strCookie, String strDailogContent) {
		m_nCurrentMode = ROUTE_NEIGHBOR_QUERY;
		clearParameter();
		addParameter("parameter.lat", String.valueOf(lat));
		addParameter("parameter.lng", String.valueOf(lng));
		// distanceFrom goes through a different addParameter overload as a long, while lat and lng
		// are turned into strings first.
		addParameter("parameter.distanceFrom", distanceFrom);
		sendRequest("routeNeighbor.query", bWaitcursor, strCookie, strDailogContent);
	}
	
	public void routeFavoritesAdd(String strRouteGuid, boolean isFavorite, boolean bWaitcursor, String strCookie, String strDailogContent) {
		m_nCurrentMode = ROUTE_FAVORITES_ADD;
		// Stored before sending and never changed by the reply, so isFavorite reports the
		// requested state whatever the return code is.
		m_strFavorite = getFavoriteString(isFavorite);
		clearParameter();
		addParameter("parameter.routeGuid", strRouteGuid);
		addParameter("parameter.favorite", getFavoriteString(isFavorite));
		sendRequest("routeFavorites.add", bWaitcursor, strCookie, strDailogContent);
	}
	
	public void routeDataQueryGPX(String strRouteGuid, boolean bWaitcursor, String strCookie, String strDailogContent) {
		m_nCurrentMode = ROUTE_DATA_QUERY_GPX;
		clearParameter();
		addParameter("parameter.routeGuid", strRouteGuid);
		sendRequest("routeData.queryGPX", bWaitcursor, strCookie, strDailogContent);
	}

	public void parseJson(String strResult,String strGuid) throws JSONException {
		// A null result counts as a server error and an empty one as no network, so callers can
		// tell the two apart.
		if (strResult == null)
    		m_strReturnCode = "RET_SERVER_ERR";
    	else if (strResult.equals(""))
    		m_strReturnCode = "RET_NO_NETWORK";
    	else {
    	    // Arrays may arrive quoted as strings; unquote them before parsing. Only quotes next
    	    // to an array of arrays or objects, or an empty one, are taken, so a name such as
    	    // "[PB] run" keeps its own.
    	    strResult = strResult.replaceAll("\"(\\[[\\[{\\]])", "$1");
    	    // Traced example: "data":"[[25.0,121.5]]" loses the quote before "[[" in the previous
    	    // step and the quote after "]]" here, leaving a real array for parseRotueGPX.
    	    strResult = strResult.replaceAll("([\\[\\]}]\\])\"", "$1");
    	    
    		JSONObject jsonObject = getOpenJson(strResult);
    		if (jsonObject == null) {
    			m_strReturnCode = "RET_SERVER_ERR";
    			return;
    		}
    		
    		JSONObject ret = getJSONObject(jsonObject, "ret");
    		m_strReturnCode = getJsonStringValue(ret, "returnCode");
    		// List and neighbor replies are parsed the same way, but only ROUTE_QUERY builds photo
    		// wrappers. A ROUTE_FAVORITES_ADD reply only sets the return code.
    		if ((m_nCurrentMode == ROUTE_QUERY ||
    			m_nCurrentMode == ROUTE_NEIGHBOR_QUERY) &&
    			m_strReturnCode.equals("RET_OK")) {
    			if (!jsonObject.isNull("data")) {
    				JSONArray data = jsonObject.optJSONArray("data");
    				// The reply is dropped here if no list was supplied or if data is not an
    				// array.
    				if (m_routeWrapperLinkedList == null || data == null)
    					return;
    				
    				parseRoutes(data,strGuid);
    			}
    		} else if (m_nCurrentMode == ROUTE_QUERY_ROUTE &&
   				m_strReturnCode.equals("RET_OK")) {
   				if (!jsonObject.isNull("data")) {
   					JSONArray data = jsonObject.optJSONArray("data");
   					if (data == null)
   						return;
   					
    				// Only the first route is read; an empty array makes getJSONObject throw
    				// JSONException.
    				JSONObject route = data.getJSONObject(0);
    				// Fills the object given to setRouteWrapper in place. If none was set,
    				// parseRouteWrapper returns null and mRouteWrapper stays null.
    				mRouteWrapper = parseRouteWrapper(route, mRouteWrapper, strGuid);
    			}
   			} else if (m_nCurrentMode == ROUTE_DATA_QUERY_GPX &&
   					m_strReturnCode.equals("RET_OK")) {
   				// Unlike the other branches there is no isNull check, so a missing data array
   				// throws JSONException from getJSONArray.
   				parseRotueGPX(jsonObject);
			}
    	}
	}
	
	private void parseRotueGPX(JSONObject jsonObject) throws JSONException {
		JSONArray data = jsonObject.getJSONArray("data");
		for (int i=0; i<data.length(); i++) {
			// Each point is an array read as lat then lng, e.g. [25.03, 121.56] gives lat 25.03
			// and lng 121.56; any further elements are ignored.
			JSONArray trackPoint = data.getJSONArray(i);
			TrackPointsWrapper trackPointsWrapper = new TrackPointsWrapper();
			trackPointsWrapper.lat = trackPoint.getDouble(0);
			trackPointsWrapper.lng = trackPoint.getDouble(1);
			mWorkoutTrackList.add(trackPointsWrapper);
		}
	}
	
	private void parseRoutes(JSONArray data,String strGuid) throws JSONException {
		for (int i=0; i<data.length(); i++) {
			RouteWrapper routeWrapper = new RouteWrapper();
			JSONObject route = data.getJSONObject(i);
			routeWrapper = parseRouteWrapper(route, routeWrapper, strGuid);
			m_routeWrapperLinkedList.add(routeWrapper);
		}
	}
	
	private RouteWrapper parseRouteWrapper(JSONObject route, RouteWrapper routeWrapper, String strGuid) throws JSONException {
		if (routeWrapper == null)
			return null;
		
		// Keys that are absent or null leave the wrapper's current values as they are, which
		// matters when the same mRouteWrapper is filled again.
		if (!route.isNull("guid"))
			routeWrapper.routeId = getJsonStringValue(route, "guid");
		// These two are set the same way for every route, whatever the reply holds; memberId is
		// the guid passed to parseJson.
		routeWrapper.routeTypeId = "1";
		routeWrapper.memberId = strGuid;
		if (!route.isNull("from")) {
			JSONObject from = route.getJSONObject("from");
			if (!from.isNull("guid"))
				routeWrapper.createMemberId = getJsonStringValue(from, "guid");
			if (!from.isNull("nickname"))
				routeWrapper.createMemberNickname = getJsonStringValue(from, "nickname");
		}
		if (!route.isNull("sportId"))
			routeWrapper.sportTypeId = getJsonIntegerValue(route, "sportId");
		if (!route.isNull("name"))
			routeWrapper.name = getJsonStringValue(route, "name");
		if (!route.isNull("distance"))
			routeWrapper.distance = getJsonIntegerValue(route, "distance");
		if (!route.isNull("ascent"))
			routeWrapper.ascent = getJsonIntegerValue(route, "ascent");
		if (!route.isNull("descent"))
			routeWrapper.descent = getJsonIntegerValue(route, "descent");
		if (!route.isNull("description"))
			routeWrapper.description = getJsonStringValue(route, "description");
		if (!route.isNull("bestScore")) {
			JSONObject bestScore = route.getJSONObject("bestScore");
			if (!bestScore.isNull("duration"))
				routeWrapper.bestRecordTime = getJsonIntegerValue(bestScore, "duration");
		}
		if (!route.isNull("screenshot")) {
			JSONObject screenshoot = route.getJSONObject("screenshot");
			if (!screenshoot.isNull("picture"))
				routeWrapper.icon = getJsonStringValue(screenshoot, "picture");
			if (!screenshoot.isNull("guid"))
				routeWrapper.albumPhotoId = getJsonStringValue(screenshoot, "guid");
			if (m_nCurrentMode == ROUTE_QUERY) {
				if (m_albumPhotoWrapperLinkedList == null)
					m_albumPhotoWrapperLinkedList = new LinkedList<AlbumPhotoWrapper>();
				AlbumPhotoWrapper albumPhotoWrapper = new AlbumPhotoWrapper();
				// The photo is keyed by the route id, not by the screenshot guid, and that id also
				// names the local image file.
				albumPhotoWrapper.albumPhotoId = routeWrapper.routeId;
				if (!screenshoot.isNull("icon"))
					albumPhotoWrapper.icon = getJsonStringValue(screenshoot, "icon").replace("\\", "");
				if (!screenshoot.isNull("picture"))
					albumPhotoWrapper.picture = getJsonStringValue(screenshoot, "picture").replace("\\", "");
				if (!screenshoot.isNull("source"))
					albumPhotoWrapper.source = getJsonStringValue(screenshoot, "source").replace("\\", "");
				// Example: route id "abc" gives IMAGE_PATH + separator + "abc" + the suffix
				// getIcomType returns for the picture value; the route wrapper gets the same path.
				albumPhotoWrapper.pathPicture = DBBean.IMAGE_PATH + File.separator + albumPhotoWrapper.albumPhotoId + 
						getIcomType(albumPhotoWrapper.picture);
				routeWrapper.pathPicture = albumPhotoWrapper.pathPicture;
				m_albumPhotoWrapperLinkedList.add(albumPhotoWrapper);
			}
		}
		if (!route.isNull("feed")) {
			JSONObject feed = route.getJSONObject("feed");
			if (!feed.isNull("feedId"))
				routeWrapper.feedId = getJsonIntegerValue(feed, "feedId");
			if (!feed.isNull("likes"))
				routeWrapper.likeCount = getJsonIntegerValue(feed, "likes");
			if (!feed.isNull("comments")) {
				JSONObject comments = feed.getJSONObject("comments");
				if (!comments.isNull("count"))
					routeWrapper.commentCount = getJsonIntegerValue(comments, "count");
			}
			if (!feed.isNull("userLike")) 
				routeWrapper.isLike = getJsonStringValue(feed, "userLike");
		}
		if (!route.isNull("userFavorite"))
			routeWrapper.userFavorite = getJsonStringValue(route, "userFavorite");
		// The ISO 8601 text is turned into a UTC value by getISO8601ToUtc.
		if (!route.isNull("createDatetime")) 
			routeWrapper.createTime = getISO8601ToUtc(getJsonStringValue(route, "createDatetime"));
        
		return routeWrapper;
	}
	
	private String getFavoriteString(boolean isFavorite) {
		String strFavorite;
		if (isFavorite)
			strFavorite = "Y";
		else
			strFavorite = "N";
		return strFavorite;
	}
	
	public String getReturnCode() {
		return m_strReturnCode;
	}
	
	public int getCurrentMode() {
		return m_nCurrentMode;
	}
	
	public void setLinkedListRoute(LinkedList<RouteWrapper> routeWrapperLinkedList) {
		m_routeWrapperLinkedList = routeWrapperLinkedList;
	}
	
	public void setRouteWrapper(RouteWrapper routeWrapper) {
		mRouteWrapper = routeWrapper;
	}
	
	public RouteWrapper getRouteWrapper() {
		return mRouteWrapper;
	}
	
	public boolean isFavorite() 
	{
	    // Only "N" means not a favorite; "Y", the initial "" and any other value all return true.
	    return (m_strFavorite.equals("N")) ? false : true;
	}
	
	public void setTrackPointsLinkedList(LinkedList<TrackPointsWrapper> workoutTrackList) {
		mWorkoutTrackList = workoutTrackList;
	}
}
