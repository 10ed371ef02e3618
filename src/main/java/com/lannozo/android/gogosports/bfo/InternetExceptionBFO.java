/*
 * Maps a server response to a numeric code by finding a quoted code name in the text. It can also
 * show a code as a long Toast of that name.
 */
package com.lannozo.android.gogosports.bfo;

import android.content.Context;
import android.widget.Toast;

public class InternetExceptionBFO
{
	public final int RET_OK						= 1;
	public final int RET_ROUTE_NOT_MATCHED		= 2;
	public final int RET_AUTH_EXCEPTION			= 3;
	public final int RET_RPIVATE				= 4;
	public final int RET_INVALID_PARAM			= 5;
	
	public int returnCode( String strResult )
	{
		int nCode = 0;
		// Names are tested in this order and the first match wins, so text containing none returns
		// 0; for example, {"code":"RET_OK"} gives 1.
		if( strResult.indexOf("\"RET_OK\"" ) > 0 )
		{
			nCode = RET_OK;
		}
		else if( strResult.indexOf("\"RET_ROUTE_NOT_MATCHED\"" ) > 0 )
		{
			nCode = RET_ROUTE_NOT_MATCHED;
		}
		else if( strResult.indexOf("\"RET_AUTH_EXCEPTION\"" ) > 0 )
		{
			nCode = RET_AUTH_EXCEPTION;
		}
		else if( strResult.indexOf("\"RET_RPIVATE\"" )> 0 )
		{
			nCode = RET_RPIVATE;
		}
		else if( strResult.indexOf("\"RET_INVALID_PARAM\"" ) > 0 )
		{
			nCode = RET_INVALID_PARAM;
		}
		else
		{
		}
		
		return nCode;
	}

	public void showRetToat(Context context, int nCode)
	{
		Toast.makeText(context, toastString(nCode), Toast.LENGTH_LONG).show();
	}
	
	private String toastString( int nCode )
	{
		String strVaslue = "";
		switch (nCode)
		{
		case RET_OK:
			strVaslue = "RET_OK";
			break;
		case RET_ROUTE_NOT_MATCHED:
			strVaslue = "RET_ROUTE_NOT_MATCHED";
			break;
		case RET_AUTH_EXCEPTION:
			strVaslue = "RET_AUTH_EXCEPTION";
			break;
		case RET_RPIVATE:
			strVaslue = "RET_RPIVATE";
			break;
		case RET_INVALID_PARAM:
			strVaslue = "RET_INVALID_PARAM";
			break;
		// Code 0 or any unknown code leaves the Toast text empty.
		default:
			break;
		}
		
		return strVaslue;
	}
}
