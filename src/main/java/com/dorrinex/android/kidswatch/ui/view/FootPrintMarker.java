/*
 * Round, numbered marker for a track point. It is a TextView over an oval GradientDrawable whose
 * fill colour shows the online state, with the order number in white.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.util.CommonUtils;

/**
 * 轨迹点标记：圆点中显示序号，颜色表示手表是否在线
 */
public class FootPrintMarker extends TextView {

	private static final int ONLINE_COLOR = 0xFF33B5E5;
	private static final int OFFLINE_COLOR = Color.GRAY;

	/**
	 * Kept as a field so setOnline can recolour it in place without setting a new background.
	 */
	private final GradientDrawable background = new GradientDrawable();

	public FootPrintMarker(Context context) {
		super(context);
		// The 24 dp minimum on both sides keeps a round dot for short numbers. Longer text can
		// stretch it wider.
		int size = CommonUtils.dpToPx(context, 24);
		background.setShape(GradientDrawable.OVAL);
		// Grey until setOnline(true) is called.
		background.setColor(OFFLINE_COLOR);
		setBackgroundDrawable(background);
		setMinWidth(size);
		setMinHeight(size);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setOnline(boolean online) {
		background.setColor(online ? ONLINE_COLOR : OFFLINE_COLOR);
	}

	/**
	 * @param order 第几个轨迹点，从1开始
	 */
	public void setOrder(int order) {
		setText(String.valueOf(order));
	}
}
