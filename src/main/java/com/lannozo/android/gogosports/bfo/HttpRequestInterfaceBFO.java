/*
 * Callback that receives a request's result as a single string.
 */
package com.lannozo.android.gogosports.bfo;

public interface HttpRequestInterfaceBFO 
{
	public void onResult(String result);
}
