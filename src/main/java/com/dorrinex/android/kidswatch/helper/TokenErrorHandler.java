/*
 * Turns a backend error code into an app-wide broadcast: only code 1009 sends the token-invalid
 * action, and only when a context is given.
 */
package com.dorrinex.android.kidswatch.helper;

import android.content.Context;
import android.content.Intent;

public class TokenErrorHandler
{

	/**
	 * 处理后台返回的错误码
	 * @param errorCode
	 */
	public static void handleErrorCode(Context context ,int errorCode)
	{
		switch (errorCode)
		{
		case 1009:
			if(context !=null)
			{
			
				Intent intent = new Intent("action_string_token_invalid");
				context.sendBroadcast(intent, null);
			}
			

			break;

		default:
			
			break;
		}
	}
}
