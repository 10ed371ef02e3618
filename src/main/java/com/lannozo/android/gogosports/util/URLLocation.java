package com.lannozo.android.gogosports.util;

/**
 * Base addresses for the web service and the default share logo image. The system property
 * gogosports.service.url, when set, replaces the service base; the Graph and version addresses
 * then go to that same server.
 */
public class URLLocation {

    private static final String SERVICE = System.getProperty("gogosports.service.url");
    public static final String SERVICE_URL = SERVICE != null ? SERVICE : "https://webservice.example/gogosportsservice/";
    public static final String SERVICE_URL_Version = SERVICE != null ? SERVICE : "https://203.0.113.10:8443/gogosportsservice/";
    public static final String FB_DEFAULT_LOGO = SERVICE != null ? SERVICE + "social/img/fb_share_logo.png" : "http://webservice.example/social/img/fb_share_logo.png";
    public static final String GRAPH_URL = SERVICE != null ? SERVICE + "graph/" : "https://graph.facebook.com/";
}
