/*
 * Signs requests with OAuth 1.0a and HMAC-SHA1. sign merges the request's own fields with the
 * OAuth fields and percent-encodes every key and value. It builds the signature base string from
 * the method, the URL and the sorted fields, and keys the HMAC with the encoded consumer and token
 * secrets. The result is a sorted map of encoded pairs with the signature added, which
 * mergerHeaderParam joins. request_params is the same with no fields of its own, and the member's
 * token pair is kept statically.
 */
package com.lannozo.android.gogosports.bfo;

import android.util.Base64;

import com.lannozo.android.gogosports.activity.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/** OAuth 1.0a request signing (HMAC-SHA1) for the Twitter share, and the member's access token. */
public class TwitterApi {
	public static String m_strOauthToken;
	public static String m_strOauthTokenSecret;

	public static Map<String, String> request_params(String strConsumerKey, String strConsumerSecret,
			String strToken, String strTokenSecret, String strUrl, String strMethod, String strCallback)
			throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
		// An empty field map means only the OAuth fields are signed.
		return sign(strConsumerKey, strConsumerSecret, strToken, strTokenSecret, strUrl, strMethod, strCallback,
				new TreeMap<String, String>());
	}

	/**
	 * The OAuth parameters plus the request's own ones, sorted and percent-encoded, with the
	 * signature over all of them; LoginActivity.mergerHeaderParam joins them as they are.
	 */
	static Map<String, String> sign(String strConsumerKey, String strConsumerSecret, String strToken,
			String strTokenSecret, String strUrl, String strMethod, String strCallback, Map<String, String> params)
			throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
		// The caller's map is copied, so it is not changed; an OAuth field with the same name as a
		// caller's field replaces it.
		TreeMap<String, String> plain = new TreeMap<String, String>(params);
		plain.put("oauth_consumer_key", strConsumerKey);
		// A random UUID without its dashes, 32 hex digits, so every request gets a new nonce.
		plain.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
		plain.put("oauth_signature_method", "HMAC-SHA1");
		plain.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		plain.put("oauth_version", "1.0");
		// A null or empty token or callback is left out entirely, not sent as an empty value.
		if (strToken != null && strToken.length() > 0) {
			plain.put("oauth_token", strToken);
		}
		if (strCallback != null && strCallback.length() > 0) {
			plain.put("oauth_callback", strCallback);
		}
		// Keys are sorted after encoding, in the order the signature base string needs.
		TreeMap<String, String> signed = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : plain.entrySet()) {
			signed.put(encode(entry.getKey()), encode(entry.getValue()));
		}
		// The fields are joined as a query string and then encoded again as one piece, so a value
		// "a b" is "a%20b" in the pair and "a%2520b" in the base string.
		String strBase = strMethod.toUpperCase() + "&" + encode(strUrl) + "&" + encode(mergerHeaderParam(signed, false));
		// The ampersand is always there; with no token secret the key is the encoded consumer
		// secret followed by "&".
		String strKey = encode(strConsumerSecret) + "&" + (strTokenSecret == null ? "" : encode(strTokenSecret));
		// The Base64 text is encoded like every other value, so '+', '/' and '=' become %2B, %2F
		// and %3D.
		signed.put("oauth_signature", encode(Base64.encodeToString(HMAC_SHA1.HmacSHA1Encrypt(strBase, strKey), Base64.NO_WRAP)));
		return signed;
	}

	/** As an Authorization header's list (key="value", …) or, without header, as a query string. */
	public static String mergerHeaderParam(Map<String, String> params, boolean bHeader) {
		return LoginActivity.mergerHeaderParam(params, bHeader);
	}

	static String encode(String strValue) throws UnsupportedEncodingException {
		// Turns URLEncoder's form encoding into OAuth's percent-encoding: "a b*~" becomes
		// "a+b*%7E" and then "a%20b%2A~". A literal '+' was already "%2B", so the first replace
		// never hits it.
		return URLEncoder.encode(strValue, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
