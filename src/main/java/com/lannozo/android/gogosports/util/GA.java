/*
 * Holds compile-time String constants used as event category, action and label text, plus a few
 * int identifiers; it has no state or methods, so callers only reference the fields. Most values
 * are Traditional Chinese UI terms, grouped by the screen or menu they describe: settings, search,
 * workout records, main menu, sport selection, in-sport and pause menus, targets, routes and
 * displayed metrics. Several constants share one string value, so anything keyed on the value
 * alone cannot tell them apart. Because every field is a static final compile-time constant, Java
 * inlines its value into callers, so changing one needs every user recompiled.
 */
package com.lannozo.android.gogosports.util;

public class GA {

    public static final String ADVERTISE_KEY = "YOUR_ADVERTISE_KEY";

    public static final int ADVERTISE_ID = 790;
    
    /**
     * Label pair for the app start event; the device value is a fixed string, not read from the
     * device at runtime.
     */
    public static final String KEY_EVENT_APPSTART = "APPStart"; 
    public static final String KEY_EVENT_APPSTART_DEVICE = "Android"; //APPStart Device Type
    
    /**
     * Login method labels, kept apart from the two login status values that follow them.
     */
    public static final String KEY_EVENT_LOGIN_TYPE_GUEST = "Guest"; 
    public static final String KEY_EVENT_LOGIN_TYPE_EMAIL = "eMail"; 
    public static final String KEY_EVENT_LOGIN_TYPE_FACEBOOK = "Facebook";  
    public static final String KEY_EVENT_LOGIN_TYPE_TWM = "TWM"; // Twm Card 登入
    public static final String KEY_EVENT_LOGIN_STATUS_SUCCESS = "LoginSuccess";  
    public static final String KEY_EVENT_LOGIN_STATUS_ERROR = "LoginFail";  

    // Event - Setting - 設定
    public static final String KEY_EVENT_SETTING = "設定";
    /**
     * Sub-labels under the settings category; KEY_EVENT_SETTING has the same value as
     * KEY_EVENT_MENU_SETTING, and KEY_EVENT_SETTING_NOTIFY and KEY_EVENT_SETTING_SHARE equal
     * KEY_EVENT_MENU_NOTIFY and KEY_EVENT_SHARE.
     */
    public static final String KEY_EVENT_SETTING_PERSONAL = "個人";
    public static final String KEY_EVENT_SETTING_PRIVACY = "隱私";
    public static final String KEY_EVENT_SETTING_NOTIFY = "通知";
    public static final String KEY_EVENT_SETTING_SHARE = "分享";
    public static final String KEY_EVENT_SETTING_SHARE_AUTO = "自動分享";
    public static final String KEY_EVENT_SETTING_LOCATION = "位置";
    public static final String KEY_EVENT_SETTING_EQUIP = "設備";
    public static final String KEY_EVENT_SETTING_SPORT = "運動";
    public static final String KEY_EVENT_SETTING_ABOUT = "關於";

    /**
     * Privacy subjects, followed by three visibility levels (public, friends, only me); the GPS
     * value equals KEY_EVENT_SETTING_SPORT_GPS and the friends level equals KEY_EVENT_MENU_FRIEND.
     */
    public static final String KEY_EVENT_SETTING_PRI_GPS = "GPS"; // GPS 隱私
    public static final String KEY_EVENT_SETTING_PRI_WORKOUT = "workout"; // workout 隱私
    public static final String KEY_EVENT_SETTING_PRI_WB = "W&B"; // 體重、收縮壓 (W & B) 隱私
    public static final String KEY_EVENT_SETTING_PRI_OPEN = "公開";
    public static final String KEY_EVENT_SETTING_PRI_FRIEND = "朋友";
    public static final String KEY_EVENT_SETTING_PRI_ONLY = "只有我";

    /**
     * Notification option labels under the notify settings.
     */
    public static final String KEY_EVENT_SETTING_NOTI_RING = "動態鈴聲";
    public static final String KEY_EVENT_SETTING_NOTI_VA = "動態震動";
    public static final String KEY_EVENT_SETTING_NOTI_COACH = "教練";

    public static final String KEY_EVENT_SETTING_LOC_IMMEDIATE = "即時";

    /**
     * Options under the sport settings; the GPS value here is the same string as the GPS privacy
     * label.
     */
    public static final String KEY_EVENT_SETTING_SPORT_COUNT = "倒數";
    public static final String KEY_EVENT_SETTING_SPORT_GPS = "GPS";
    public static final String KEY_EVENT_SETTING_SPORT_SAVE_ELE = "省電";
    public static final String KEY_EVENT_SETTING_SPORT_SCREEN_ON = "恆亮";
    public static final String KEY_EVENT_SETTING_SPORT_PAUSE = "暫停"; // 自動暫停

    /**
     * Each share label is the service name in capitals followed by the word for share.
     */
    public static final String KEY_EVENT_SHARE_FACEBOOK = "FACEBOOK分享";
    public static final String KEY_EVENT_SHARE_PLURK = "PLURK分享";
    public static final String KEY_EVENT_SHARE_TWITTER = "TWITTER分享";
    public static final String KEY_EVENT_TAKE_PIC = "照相";

    /**
     * Countdown choices stored as text with a seconds suffix, e.g. "5秒" for five seconds; no int
     * duration is kept here, so code needing the number has to map from the constant.
     */
    public static final String KEY_EVENT_SETTING_COUNTDOWN_5 = "5秒";
    public static final String KEY_EVENT_SETTING_COUNTDOWN_10 = "10秒";
    public static final String KEY_EVENT_SETTING_COUNTDOWN_15 = "15秒";
    public static final String KEY_EVENT_SETTING_COUNTDOWN_20 = "20秒";
    public static final String KEY_EVENT_SETTING_COUNTDOWN_30 = "30秒";
    public static final String KEY_EVENT_SETTING_COUNTDOWN_60 = "60秒";

    /**
     * Generic on and off values, not tied to any one setting constant.
     */
    public static final String KEY_EVENT_SETTING_OPEN = "開";
    public static final String KEY_EVENT_SETTING_CLOSE = "關";

    // Event - Search - 尋找
    public static final String KEY_EVENT_SEARCH = "尋找";
    /**
     * Sources offered under the search category.
     */
    public static final String KEY_EVENT_SEARCH_FB = "FB";
    public static final String KEY_EVENT_SEARCH_ADDR_BOOK = "通訊錄";

    // Event - Workout - 記錄
    public static final String KEY_EVENT_WORKOUT = "運動紀錄";
    /**
     * Actions under the workout record category.
     */
    public static final String KEY_EVENT_WORKOUT_SYNC = "同步";
    public static final String KEY_EVENT_WORKOUT_ADD = "新增";
    public static final String KEY_EVENT_WORKOUT_PRIVACY = "紀錄隱私";

    // Event - GPS Privacy - 軌跡隱私
    public static final String KEY_EVENT_GPS_PRIVACY = "軌跡隱私"; // 總覽、路徑圖的隱私

    // Event - Menu - 選單
    public static final String KEY_EVENT_MAIN_MENU = "主選單"; 

    // 主選單
    public static final String KEY_EVENT_MENU_START = "開始";
    /**
     * Main menu items; the friend, setting and notify values repeat strings also held by settings
     * constants.
     */
    public static final String KEY_EVENT_MENU_FRIEND = "朋友";
    public static final String KEY_EVENT_MENU_SETTING = "設定";
    public static final String KEY_EVENT_MENU_WORKOUT = "記錄";
    public static final String KEY_EVENT_MENU_NOTIFY = "通知";
    public static final String KEY_EVENT_MENU_FEED = "消息";
    public static final String KEY_EVENT_MENU_ROUTE = "路線";

    // Event - 選擇運動 - 選擇運動
    public static final String KEY_EVENT_START_SPORT = "開始運動";
    /**
     * Labels for controls reached from the start-sport screen, including lock and unlock as a
     * separate pair.
     */
    public static final String KEY_EVENT_SPORT_TARGET = "設定目標";
    public static final String KEY_EVENT_DYNAMIC_CIRCLE = "動態環"; // 目標環放在 App 左側
    public static final String KEY_EVENT_COUNTDOWN_BTN = "倒數鍵"; // App 不顯示資訊，只剩一顆按鈕
    public static final String KEY_EVENT_LOCK = "上鎖";
    public static final String KEY_EVENT_UNLOCK = "解鎖";

    /**
     * Sport mode category and its single basic mode value.
     */
    public static final String KEY_EVENT_SPORT_MODE = "運動模式";
    public static final String KEY_EVENT_SPORT_MODE_BASIC = "基本運動";

    public static final String KEY_EVENT_SPORT_TYPE = "運動選擇";
    /**
     * Sport type labels; each value is the displayed sport name, so match on the value rather than
     * on the constant name.
     */
    public static final String KEY_EVENT_TYPE_RUNNING = "跑步";
    public static final String KEY_EVENT_TYPE_STRIDES = "健走";
    public static final String KEY_EVENT_TYPE_WALK = "步行";
    public static final String KEY_EVENT_TYPE_AEROBIC_EXERCISE = "有氧運動";
    public static final String KEY_EVENT_TYPE_CLIMBING_STRIDES = "爬山健行";
    public static final String KEY_EVENT_TYPE_YOGA = "瑜伽";
    public static final String KEY_EVENT_TYPE_DANCE = "跳舞";
    public static final String KEY_EVENT_TYPE_CYCLING = "自行車運動";
    public static final String KEY_EVENT_TYPE_CLIMBING = "攀岩";
    public static final String KEY_EVENT_TYPE_MOUNTAIN_CLIMBING = "自行車登山";
    public static final String KEY_EVENT_TYPE_BIKE_TRAV = "自行車代步";
    public static final String KEY_EVENT_TYPE_NETBALL = "網球";
    public static final String KEY_EVENT_TYPE_BADMINTON = "羽球";
    public static final String KEY_EVENT_TYPE_SWIMMING = "游泳";
    public static final String KEY_EVENT_TYPE_BASEKETBALL = "籃球";
    public static final String KEY_EVENT_TYPE_ROPE_SKIPPING = "跳繩";
    public static final String KEY_EVENT_TYPE_ARCHERY = "射箭";
    public static final String KEY_EVENT_TYPE_SNOOKER = "桌球";
    public static final String KEY_EVENT_TYPE_SQUASH = "壁球";
    public static final String KEY_EVENT_TYPE_GOLF = "高爾夫球";

    // 運動選單
    public static final String KEY_EVENT_OVERVIEW = "總覽"; // 大按鈕階段
    public static final String KEY_EVENT_SURPLUS_TARGET = "剩餘目標"; // 目標環放在 App 中間
    public static final String KEY_EVENT_MAP = "地圖"; // 目標環放在 App 右上
    public static final String KEY_EVENT_MUSIC = "音樂"; // 目標環放在 App 右下

    /**
     * Label for the data display option in the sport menu.
     */
    public static final String KEY_EVENT_SHOW_DATA = "運動顯示"; // 大按鈕階段

    // 暫停選單
    public static final String KEY_EVENT_STOP_SPORT = "運動結束";
    /**
     * Pause menu actions besides stopping the sport.
     */
    public static final String KEY_EVENT_BACK_TO_ORIGINAL_PATH = "回到原路徑";
    public static final String KEY_EVENT_SWITCH_SATELLITE = "切換衛星";

    // 確認選單
    public static final String KEY_EVENT_SHARE = "分享";

    /**
     * Actions offered after a sport alongside sharing: tagging friends, commenting and sending a
     * comment.
     */
    public static final String KEY_EVENT_TAG_FRIEND = "標籤朋友";
    public static final String KEY_EVENT_COMMENT = "留言";
    public static final String KEY_EVENT_COMMENT_SEND = "留言傳送";

    // Event - 設定目標
    public static final String KEY_EVENT_SPORT_TAR_TIME = "時間";
    /**
     * Target kinds; the calorie value is the same string as KEY_EVENT_CALORIE.
     */
    public static final String KEY_EVENT_SPORT_TAR_DISTANCE = "距離";
    public static final String KEY_EVENT_SPORT_TAR_CALORIE = "卡路里";

    // Event - 運動路線
    public static final String KEY_EVENT_SPORT_ROUTE = "選擇路線";
    /**
     * Route lists offered under route selection.
     */
    public static final String KEY_EVENT_SPORT_ROUTE_NEAR = "鄰近路線";
    public static final String KEY_EVENT_SPORT_ROUTE_FAVORITE = "最愛路線";
    public static final String KEY_EVENT_SPORT_ROUTE_CHALLENGE = "挑戰路線";

    /**
     * Metric labels; KEY_EVENT_CALORIE repeats the calorie target value, so the two cannot be told
     * apart once sent.
     */
    public static final String KEY_EVENT_STEP = "步數";
    public static final String KEY_EVENT_TOTAL_TIME = "全部時間";
    public static final String KEY_EVENT_TOTAL_DISTANCE = "全部距離";
    public static final String KEY_EVENT_AVERAGE_SPEED = "平均速度";
    public static final String KEY_EVENT_AVERAGE_PACE = "平均配速";
    public static final String KEY_EVENT_SPEED = "速度";
    public static final String KEY_EVENT_PACE = "配速";
    public static final String KEY_EVENT_HEART_RATE = "心率";
    public static final String KEY_EVENT_AVERAGE_HEART_RATE = "平均心率";
    public static final String KEY_EVENT_CALORIE = "卡路里";
    public static final String KEY_EVENT_CIRCLE = "圈";
    public static final String KEY_EVENT_MAP_INFO = "地圖資訊";
    public static final String KEY_EVENT_RPM = "轉速";
    public static final String KEY_EVENT_TOP_DATA_INFO = "上方兩格資訊欄位";

    // Event - 註冊
    public static final int MEMBER_REGISTER = 4391; // 會員註冊
    /**
     * Registration identifiers are ints, not Strings, numbered consecutively 4391, 4392 and 4393;
     * keep any new one distinct from these.
     */
    public static final int EMAIL_REGISTER = 4392; // Email 註冊

    public static final int FB_REGISTER = 4393; // Facebook 註冊
}
