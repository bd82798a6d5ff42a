package com.dorrinex.android.kidswatch.ui.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.easemob.chat.EMMessage;

public class DorrinexFragment extends Fragment {
	
	private boolean mResumed = false;
	
	@Override
	public void onResume(){
		super.onResume();
		mResumed = true;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		mResumed = false;
	}
	
	/**
	 * Called with an incoming message.
	 * @param message the received message
	 * @return true if the message was consumed
	 */
	public boolean onMessageReceived(EMMessage message){
		Log.i("DorrinexFragment", "Frag is " + this.getClass().toString());
		return false;
	}
	
	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onSessionChanged(){
		
	}
	
	/**
	 * Called on Back before the activity handles it.
	 * @return true if the page handled it
	 */
	public boolean onBackPressed(){
		return false;
	}
}
