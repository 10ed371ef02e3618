/*
 * Defines the String names used as Intent actions and extra keys, so the sending and receiving
 * screens agree on the same spelling. Two values are action strings under a package prefix
 * different from this class's package; the rest are extra keys. An extra is only found when the
 * sender's put call and the receiver's get call use the same text, and keys are case-sensitive, so
 * "UserId" and "userId" would be different extras. Every field here also appears with the same
 * value in IntentParms.
 */
package com.lannozo.android.gogosports.util;

/**
 * <p>
 * 存放所有需要用 Intent 傳遞的參數.
 */
public class IntentParams {
    /**
     * Used as Intent action values rather than extra keys; actions match exactly, so the sender
     * and any filter must use this same string.
     */
    public static final String INTENT_ACTION_ADD_FAVORITE_BTN = "com.taiwanmobile.mhealth.activity.addFavoriateRoute";

    public static final String INTENT_ACTION_CHALLENGES_ROUTE_BTN = "com.taiwanmobile.mhealth.activity.ChallengesRoute";

    /**
     * 識別 onActivityResult() 的來源
     */
    public static final String INTENT_KEY_REQUEST_CODE = "requestCode";

    /**
     * Key for a returned result value, separate from the request code key above.
     */
    public static final String INTENT_KEY_RETURN_CODE = "ReturnCode";

    /**
     * 進入 PersonalInfoActivity 後的模式 register = 註冊模式, update = 更新模式
     */
    public static final String INTENT_KEY_MODE = "mode";

    /**
     * 表單的內容 (PersonalInfoActivity 的輸出)
     */
    public static final String INTENT_KEY_CONTENT = "content";

    /**
     * W3 的訊息
     */
    public static final String INTENT_KEY_TIME = "time";
    public static final String INTENT_KEY_HRM = "hrm";
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_VISITOR_REG = "visitor_reg";

    /**
     * MemberPreference 的資訊
     */
    public static final String INTENT_KEY_MEMBER_PREFERENCE_QUERY = "MemberPreferenceQuery";
    public static final String INTENT_KEY_SELMODE = "selMode";

    /**
     * Workout GUID
     */
    public static final String INTENT_KEY_GUID = "guid";
    public static final String INTENT_KEY_WORKOUT_GUID = "workoutGuid";

    public static final String INTENT_KEY_IS_FINISHED = "isfinished";

    public static final String INTENT_KEY_TYPE = "type";

    public static final String INTENT_KEY_SELTAG_ADD = "selTagAdd";

    public static final String INTENT_KEY_ADD_FRIEND = "addFriend";

    public static final String INTENT_KEY_FRIEND_ID = "friendId";

    /**
     * 運動種類的 index
     */
    public static final String INTENT_KEY_SPORT_TYPE_INDEX = "sport type index";

    /**
     * Twmail Account
     */
    public static final String INTENT_KEY_EMAIL = "email";

    /* Feed Item */
    public static final String INTENT_KEY_FEEDID = "feedId";
    /**
     * Key texts mix case styles ("UserId" beside "feedId"); lookup is case-sensitive, so use the
     * constant instead of retyping the text.
     */
    public static final String INTENT_KEY_USER_ID = "UserId";
    public static final String INTENT_KEY_SUB_ID = "SubId";

    public static final String INTENT_KEY_LIKE_COUNT = "likeCount";
    public static final String INTENT_KEY_BEST_RECORD_TIME = "bestRecordTime";
    public static final String INTENT_KEY_COMMENT_COUNT = "commentCount";

    public static final String INTENT_KEY_FEED_TYPE = "feedType";
    /* Icon */
    public static final String INTENT_KEY_ICON_URL = "iconURL";
    public static final String INTENT_KEY_NICKNAME = "nickname";
    public static final String INTENT_KEY_NAME = "name";
    /* Album */
    public static final String INTENT_KEY_ALBUM_PHOTO_LIAT = "album photo list";
    public static final String INTENT_KEY_CHALLENGE = "challenge";

    /* PinDialog */
    public static final String INTENT_KEY_PNG = "PNG";
    /**
     * Keys read alongside the PNG key; "edit Remarks" contains a space, which is part of the key.
     */
    public static final String INTENT_KEY_ROUTEID = "routeId";
    public static final String INTENT_KEY_EDIT_REMARKS = "edit Remarks";
    public static final String INTENT_KEY_DUPLICATE = "duplicate";

    public static final String INTENT_KEY_ADDRESS = "AddressBook";

    public static final String INTENT_KEY_PIN = "PIN";

    /**
     * TwitterActivity 用來確認 Twitter Intent 在分享完成後有 dismiss.
     */
    public static final String INTENT_KEY_CLOSE_ACTIVITY = "closeActivity";

    public static final String INTENT_KEY_UPDATE_FEED = "updateFeed";
    public static final String INTENT_KEY_UPDATE_MODE = "updateMode";

    /**
     * <pre>
     * 裝上這 intent 當 HOME 按下去的時候會 detect. 然後才知道 user 按下的是張開 notification bar 還是直接按 home 鍵.
     * </pre>
     */
    public static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    public static final String INTENT_KEY_URL = "URL";
}
