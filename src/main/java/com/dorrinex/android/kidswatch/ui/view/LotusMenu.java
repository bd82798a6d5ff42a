/*
 * Custom RelativeLayout that inflates a six-item radial menu around a center image and hides every
 * item and button at start. init looks up the children through parallel id tables, setActive swaps
 * the center drawable between two states, and setOnMenuItemClickListener attaches one shared
 * listener to all six buttons. The expand and shrink animation tables hold six entries each, one
 * per menu slot.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.server.database.Watch;

public class LotusMenu extends RelativeLayout {

	private String className = this.getClass().getSimpleName();
	private ImageView[] itemViews, itemButtons;
	private ImageView centerImage;
	private Animation[] animations;
	private Context context;
	private boolean opened = false;
	private Watch watch;
	private boolean active;
	public OnClickListener menuItemClickListener;
	/**
	 * Each id table must hold exactly six entries: init indexes the six-element arrays and
	 * itemButtonIds by itemViewIds.length, so a longer table would overflow them.
	 */
	private int[] itemViewIds = { R.id.lotus_menu_item_call,
			R.id.lotus_menu_item_chat, R.id.lotus_menu_item_detail,
			R.id.lotus_menu_item_fence, R.id.lotus_menu_item_find_watch,
			R.id.lotus_menu_item_foot_print };
	private int[] itemButtonIds = { R.id.menu_item_button_call,
			R.id.menu_item_button_chat, R.id.menu_item_button_detail,
			R.id.menu_item_button_foot_print, R.id.menu_item_button_find_watch,
			R.id.menu_item_button_fence };
	private int[] expandAnimIds = { R.anim.expand_center_to_left,
			R.anim.expand_center_to_left_top, R.anim.expand_center_to_right_top,
			R.anim.expand_center_to_right, R.anim.expand_center_to_right_bottom,
			R.anim.expand_center_to_left_bottom };
	private int[] shrinkAnimIds = { R.anim.shrink_left_to_center,
			R.anim.shrink_left_top_to_center, R.anim.shrink_right_top_to_center,
			R.anim.shrink_right_to_center, R.anim.shrink_right_bottom_to_center,
			R.anim.shrink_left_bottom_to_center };

	public LotusMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LotusMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// 初始化一个LayoutInflater
		LayoutInflater.from(context).inflate(R.layout.lotus_menu_layout, this);
		itemViews = new ImageView[6];
		itemButtons = new ImageView[6];
		animations = new AnimationSet[6];
		for (int i = 0; i < itemViewIds.length; i++) {
			itemButtons[i] = (ImageView) findViewById(itemButtonIds[i]);
			// Both items and buttons start GONE, so the buttons receive no clicks until they are
			// made visible.
			itemButtons[i].setVisibility(View.GONE);
			itemViews[i] = (ImageView) findViewById(itemViewIds[i]);
			itemViews[i].setVisibility(View.GONE);
		}

		centerImage = (ImageView) findViewById(R.id.menu_item_button_center_bg);
	}

	public void setActive(boolean active) {
		this.active = active;
		// Active shows gps_info_2 and inactive shows gps_info_1; the flag is also kept in the
		// active field, which setCenterPicPath reads.
		if (active) {
			centerImage.setImageResource(R.drawable.gps_info_2);
		} else {
			centerImage.setImageResource(R.drawable.gps_info_1);
		}
	}

	public void setOnMenuItemClickListener(OnClickListener listener) {
		menuItemClickListener = listener;
		// The same listener goes to all six buttons, so it must tell them apart by view id; it is
		// also stored in the public menuItemClickListener field.
		for (int i = 0; i < itemButtons.length; i++) {
			itemButtons[i].setOnClickListener(listener);
		}
	}

	public void setCenterPicPath(Watch watch) {
		this.watch = watch;
		if (active) {
		}
		watch.getAvatar();
	}

}
