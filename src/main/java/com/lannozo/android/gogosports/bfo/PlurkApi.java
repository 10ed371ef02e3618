/*
 * Builds Plurk post requests signed with OAuth 1.0a. It puts the post's fields into a sorted map
 * and lets TwitterApi.sign add the OAuth fields and signature, so the body fields are part of the
 * signature. The map is then joined by mergerHeaderParam. The member's token pair is kept in
 * static fields for whoever makes the request.
 */
package com.lannozo.android.gogosports.bfo;

import android.content.Context;

import com.lannozo.android.gogosports.activity.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** OAuth 1.0a signing of a Plurk post (content, qualifier, lang), and the member's access token. */
public class PlurkApi {
	public static String m_strOauthToken;
	public static String m_strOauthTokenSecret;

	public static Map<String, String> request_params(String strConsumerKey, String strConsumerSecret,
			String strToken, String strTokenSecret, String strUrl, String strMethod, String strCallback,
			String strContent, String strQualifier, String strLang)
			throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
		// A TreeMap keeps the fields sorted by key; sign copies it and adds the OAuth fields to
		// the copy.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("content", strContent);
		params.put("qualifier", strQualifier);
		params.put("lang", strLang);
		// Returns every value already percent-encoded, content included, so the joined result must
		// not be encoded again.
		return TwitterApi.sign(strConsumerKey, strConsumerSecret, strToken, strTokenSecret, strUrl, strMethod,
				strCallback, params);
	}

	/** Plurk's language code for the device's locale. */
	public static String systemLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Only Chinese is special-cased: zh with country CN gives "cn", any other Chinese country
		// (such as TW or HK) gives "tr_ch", and every other language gives "en".
		if ("zh".equals(locale.getLanguage())) {
			return "CN".equals(locale.getCountry()) ? "cn" : "tr_ch";
		}
		return "en";
	}

	public static String mergerHeaderParam(Map<String, String> params, boolean bHeader) {
		return LoginActivity.mergerHeaderParam(params, bHeader);
	}
}
