/*
 * Returns the default display's size in pixels as a two-element array, with width at index 0 and
 * height at index 1.
 */
package com.dorrinex.android.kidswatch.helper;

import android.content.Context;
import android.view.WindowManager;

public class ScreenUtils {

   
	public static int[] getScreenSize(Context mContext)
	{
		WindowManager wm = (WindowManager)mContext.getSystemService(mContext.WINDOW_SERVICE);
        int sreenwidth =wm.getDefaultDisplay().getWidth() ;  
        int sreenheight=wm.getDefaultDisplay().getHeight() ;

		return new int[]{sreenwidth,sreenheight};
	}
	
}
