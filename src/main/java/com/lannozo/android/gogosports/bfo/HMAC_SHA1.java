package com.lannozo.android.gogosports.bfo;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * Helper class to compute HMAC SHA1 signature.
 *
 */
public class HMAC_SHA1
{
	 private static final String MAC_NAME = "HmacSHA1";
	 private static final String ENCODING = "UTF-8";

	 /**
	  * Gets the HMAC signature for the input string
	  * @param encryptText plain text for signing
	  * @param encryptKey the shared key
	  * @return the HMAC signature for the given data
	  * @throws NoSuchAlgorithmException
	  * @throws UnsupportedEncodingException
	  * @throws InvalidKeyException
	  */
	 public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws NoSuchAlgorithmException,
	   UnsupportedEncodingException, InvalidKeyException {

	  // get an hmac_sha1 key from the raw key bytes
	  Mac mac = Mac.getInstance(MAC_NAME);
	  // Key and text are both encoded as UTF-8. The result is the raw 20-byte SHA-1 HMAC, not hex
	  // or Base64.
	  byte[] dataBuffer = encryptKey.getBytes(ENCODING);
	  // mac.getAlgorithm() yields "HmacSHA1", so the key spec matches the Mac instance.
	  SecretKeySpec spec = new SecretKeySpec(dataBuffer, mac.getAlgorithm());

	  byte[] result = null;

	  // get a hmac_sha1 Mac instance and initialize with the signing key
	  mac.init(spec);

	  // compute the mac result
	  byte[] hashBytes = encryptText.getBytes(ENCODING);
	  mac.update(hashBytes, 0, hashBytes.length);
	  result = mac.doFinal();

	  return result;
	 }

	 /**
	  * Gets an ASCII byte array for the given string; non-ASCII characters become '?'
	  * @param strValue string to be encoded
	  * @return byte array
	  */
	 public static byte[] StringToAscii(String strValue) {
	  byte[] retval = new byte[strValue.length()];
	  char[] cArray = strValue.toCharArray();
	  for(int ix = 0; ix < cArray.length; ix++) {
	   char ch = cArray[ix];
	   // Exactly one byte per char, so the output length always equals strValue.length(). A
	   // surrogate pair becomes two '?'.
	   if(ch > 127) {
	    retval[ix] = (byte)'?';
	   } else {
	    retval[ix] = (byte)ch;
	   }
	  }
	  return retval;
	 }
}
