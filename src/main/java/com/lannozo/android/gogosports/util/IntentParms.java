/*
 * Repeats every action string and extra key of IntentParams with identical values, and adds four
 * more album and icon keys. Extras are matched by string value, not by the declaring class, so an
 * extra written with a constant from one class is read with the same-named constant from the
 * other. A change to a value here has to be made in IntentParams as well, or the two ends stop
 * matching.
 */
package com.lannozo.android.gogosports.util;

public class IntentParms {
    /**
     * Action strings; every other field in this class is an extra key.
     */
    public static final String INTENT_ACTION_ADD_FAVORITE_BTN = "com.taiwanmobile.mhealth.activity.addFavoriateRoute";
    public static final String INTENT_ACTION_CHALLENGES_ROUTE_BTN = "com.taiwanmobile.mhealth.activity.ChallengesRoute";
    public static final String INTENT_KEY_REQUEST_CODE = "requestCode";
    public static final String INTENT_KEY_RETURN_CODE = "ReturnCode";
    public static final String INTENT_KEY_MODE = "mode";
    public static final String INTENT_KEY_CONTENT = "content";
    public static final String INTENT_KEY_TIME = "time";
    public static final String INTENT_KEY_HRM = "hrm";
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_VISITOR_REG = "visitor_reg";
    public static final String INTENT_KEY_MEMBER_PREFERENCE_QUERY = "MemberPreferenceQuery";
    public static final String INTENT_KEY_SELMODE = "selMode";
    public static final String INTENT_KEY_GUID = "guid";
    public static final String INTENT_KEY_WORKOUT_GUID = "workoutGuid";
    public static final String INTENT_KEY_IS_FINISHED = "isfinished";
    public static final String INTENT_KEY_TYPE = "type";
    public static final String INTENT_KEY_SELTAG_ADD = "selTagAdd";
    public static final String INTENT_KEY_ADD_FRIEND = "addFriend";
    public static final String INTENT_KEY_FRIEND_ID = "friendId";
    public static final String INTENT_KEY_SPORT_TYPE_INDEX = "sport type index";
    public static final String INTENT_KEY_EMAIL = "email";
    public static final String INTENT_KEY_FEEDID = "feedId";
    public static final String INTENT_KEY_USER_ID = "UserId";
    public static final String INTENT_KEY_SUB_ID = "SubId";
    public static final String INTENT_KEY_LIKE_COUNT = "likeCount";
    public static final String INTENT_KEY_BEST_RECORD_TIME = "bestRecordTime";
    public static final String INTENT_KEY_COMMENT_COUNT = "commentCount";
    public static final String INTENT_KEY_FEED_TYPE = "feedType";
    public static final String INTENT_KEY_ICON_URL = "iconURL";
    public static final String INTENT_KEY_NICKNAME = "nickname";
    public static final String INTENT_KEY_ALBUM_PHOTO_LIAT = "album photo list";
    /**
     * The to-comment variants differ in text from their base keys ("album photo list" vs "album
     * photo list to album"), so an extra put under one is not found under the other.
     */
    public static final String INTENT_KEY_ALBUM_PHOTO_LIAT_TO_COMMENT = "album photo list to album";
    /**
     * Album start time keys exist only in this class, not in IntentParams.
     */
    public static final String INTENT_KEY_ALBUM_START_TIME = "album start time";
    public static final String INTENT_KEY_ALBUM_START_TIME_TO_COMMENT = "album start time to album";
    public static final String INTENT_KEY_CHALLENGE = "challenge";
    public static final String INTENT_KEY_PNG = "PNG";
    public static final String INTENT_KEY_ROUTEID = "routeId";
    public static final String INTENT_KEY_EDIT_REMARKS = "edit Remarks";
    public static final String INTENT_KEY_DUPLICATE = "duplicate";
    public static final String INTENT_KEY_ADDRESS = "AddressBook";
    public static final String INTENT_KEY_PIN = "PIN";
    public static final String INTENT_KEY_CLOSE_ACTIVITY = "closeActivity";
    public static final String INTENT_KEY_UPDATE_FEED = "updateFeed";
    public static final String INTENT_KEY_UPDATE_MODE = "updateMode";
    public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    public static final String INTENT_KEY_URL = "URL";
    /**
     * "icon" and "iconURL" are separate keys; a value stored under one is not returned for the
     * other.
     */
    public static final String INTENT_KEY_ICON = "icon";
    public static final String INTENT_KEY_NAME = "name";
}
