/*
 * Map marker image for a watch. buildMarker picks the online or offline avatar and returns the
 * view itself to be turned into a marker icon.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.R;

/**
 * 地图上手表的标记，在线和离线显示不同的头像
 */
public class CustomMarkerView extends ImageView {

	public CustomMarkerView(Context context) {
		super(context);
	}

	/**
	 * 按在线状态设置图片
	 * 
	 * @return 这个View，交给BitmapDescriptorFactory.fromView生成标记图标
	 */
	public View buildMarker(boolean online) {
		setImageResource(online ? R.drawable.gps_avatar_online : R.drawable.gps_avatar_offline);
		// Returning this lets the caller pass the result straight to the icon factory.
		return this;
	}
}
