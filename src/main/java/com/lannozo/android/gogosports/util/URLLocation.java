package com.lannozo.android.gogosports.util;

/**
 * Base addresses for the web service and the default share logo image.
 */
public class URLLocation {

    public static final String SERVICE_URL = "https://webservice.example/gogosportsservice/";
    public static final String SERVICE_URL_Version = "https://203.0.113.10:8443/gogosportsservice/";
    public static final String FB_DEFAULT_LOGO = "http://webservice.example/social/img/fb_share_logo.png";
}
