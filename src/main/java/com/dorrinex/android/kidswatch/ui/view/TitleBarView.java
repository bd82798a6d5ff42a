/*
 * Reusable title bar that inflates R.layout.titlebar into itself and exposes setters for the title
 * text, left and right buttons and icons, and an optional spinner in place of the title. initView
 * runs from every constructor, but child views are looked up only in onFinishInflate, so the
 * setters must be called after that. Icon and button setters choose visibility from their
 * argument: an empty text or a non-positive resource id hides the control. setupSpinner fills an
 * inner adapter that inflates separate layouts for the closed spinner and its drop-down list.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部标题栏
 */
public class TitleBarView extends RelativeLayout {

	/**
	 * Taken from getContext(); SpinnerAdapter casts it to Activity, so the bar must be created
	 * with an Activity context before setupSpinner is used.
	 */
	private Context context;

	private TextView titleName;
	private Button leftButton;
	protected ImageView rightIcon;
	private ImageView leftIcon;
	private Button rightButton;
	private LinearLayout errorEmptyLayout;
	private LinearLayout sourceErrorLayout;
	private LinearLayout netErrorLayout;
	private Button refreshDataButton;
	private Button refreshNetButton;
	private Spinner spinner;

	// 没有内容相关
	private LinearLayout emptyView;
	private TextView emptyTips;
	private ImageView emptyIcon;

	// 外网出错信息
	private LinearLayout netErrorMsg;

	protected RelativeLayout actionBar;

	public TitleBarView(Context context) {
		super(context);
		initView();
		onFinishInflate();
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 初始化视图 获取context并加载布局
	 */
	private void initView() {
		context = getContext();
		// attachToRoot true adds the layout's children under this view, so findViewById on this
		// view reaches them.
		LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
	}

	/**
	 * The framework calls onFinishInflate only when this view is inflated from XML; the
	 * single-argument constructor calls it itself. Until it has run, every child field is null,
	 * and each setter below would throw NullPointerException.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		sourceErrorLayout = (LinearLayout) findViewById(R.id.ll_source_error);
		netErrorLayout = (LinearLayout) findViewById(R.id.ll_net_error);
		refreshDataButton = (Button) findViewById(R.id.btn_refresh_data);
		refreshNetButton = (Button) findViewById(R.id.btn_refresh_net);
		netErrorMsg = (LinearLayout) findViewById(R.id.top_net_error_msg);

		leftButton = (Button) findViewById(R.id.title_bar_btn_left);
		rightButton = (Button) findViewById(R.id.title_bar_btn_right);
		leftIcon = (ImageView) findViewById(R.id.title_bar_iv_left);
		rightIcon = (ImageView) findViewById(R.id.title_bar_iv_right);
		titleName = (TextView) findViewById(R.id.title_bar_name);
		spinner = (Spinner) findViewById(R.id.toolbar_spinner);

		actionBar = (RelativeLayout) findViewById(R.id.rl_action_bar);

		errorEmptyLayout = (LinearLayout) findViewById(R.id.ll_error_empty);

		emptyView = (LinearLayout) findViewById(R.id.ll_empty_view);

		emptyIcon = (ImageView) findViewById(R.id.iv_empty_icon);
		emptyTips = (TextView) findViewById(R.id.tv_empty_tips);
	}

	/**
	 * 获取左边按钮
	 * 
	 * @return 左边按钮
	 */
	public Button getLeftButton() {
		return leftButton;
	}

	/**
	 * 设置标题栏标题
	 * 
	 * @param title
	 *            标题资源ID
	 */
	public void setTitle(int title) {
		// getText keeps any styling in the string resource, which getString would drop.
		titleName.setText(context.getText(title));
	}

	/**
	 * 设置标题栏标题
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitle(String title) {
		titleName.setText(title);
	}

	/**
	 * 设置titleBar上右侧按钮的状态
	 * 
	 * @param enabled
	 */
	public void setRightButtonEnabled(boolean enabled) {
		rightButton.setEnabled(enabled);
	}

	/**
	 * 设置右边按钮
	 * 
	 * @param value
	 *            按钮文字
	 * @param listener
	 *            事件监听
	 */
	public void setRightButton(String value, OnClickListener listener) {
		// A null or empty value hides the button; the previously set listener stays attached while
		// it is hidden.
		if (!TextUtils.isEmpty(value)) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(value);
			rightButton.setOnClickListener(listener);
		} else {
			rightButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置左边图标
	 * 
	 * @param imgRes
	 *            图标资源ID
	 * @param listener
	 *            事件监听
	 */
	public void setLeftIcon(int imgRes, OnClickListener listener) {
		// Resource ids are positive, so 0 or any negative value means no icon: the icon is hidden
		// and its listener cleared.
		if (imgRes > 0) {
			leftIcon.setVisibility(View.VISIBLE);
			leftIcon.setImageResource(imgRes);
			leftIcon.setOnClickListener(listener);
		} else {
			leftIcon.setVisibility(View.GONE);
			leftIcon.setOnClickListener(null);
		}
	}

	/**
	 * 设置右边图标
	 * 
	 * @param imgRes
	 *            图标资源ID
	 * @param listener
	 *            事件监听
	 */
	public void setRightIcon(int imgRes, OnClickListener listener) {
		// A non-positive id hides the icon but, unlike setLeftIcon, leaves any earlier listener in
		// place.
		if (imgRes > 0) {
			rightIcon.setVisibility(View.VISIBLE);
			rightIcon.setImageResource(imgRes);
			rightIcon.setOnClickListener(listener);
			rightIcon.setImageResource(imgRes);
		} else {
			rightIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置spinner
	 */
	public void setupSpinner() {
		// The spinner replaces the title text instead of sitting beside it; each call builds a new
		// adapter holding the four fixed entries "1" to "4".
		titleName.setVisibility(View.GONE);
		spinner.setVisibility(View.VISIBLE);
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter();
		List<String> items = new ArrayList<String>();
		items.add("1");
		items.add("2");
		items.add("3");
		items.add("4");
		spinnerAdapter.addItems(items);
		spinner.setAdapter(spinnerAdapter);
	}

	private class SpinnerAdapter extends BaseAdapter {
		/**
		 * addItems appends, so entries accumulate if it is called more than once on the same
		 * adapter.
		 */
		private List<String> items = new ArrayList<String>();

		public SpinnerAdapter() {
		}

		public void addItems(List<String> itemList) {
			items.addAll(itemList);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so an id does not stay tied to an item if the list changes.
			return position;
		}

		@Override
		public View getDropDownView(int position, View view, ViewGroup parent) {
			// A recycled view is reused only if its tag marks it as a drop-down row; otherwise the
			// drop-down layout is inflated and tagged, which keeps the two row layouts from being
			// mixed.
			if (view == null
					|| !view.getTag().toString().equals("DROPDOWN")) {
				view = ((Activity) context).getLayoutInflater().inflate(
						R.layout.toolbar_spinner_item_dropdown, parent, false);
				view.setTag("DROPDOWN");
			}

			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText(getItemText(position));

			return view;	
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Same tag check as getDropDownView, but for the closed-spinner layout tagged
			// NON_DROPDOWN.
			if (view == null
					|| !view.getTag().toString().equals("NON_DROPDOWN")) {
				view = ((Activity) context).getLayoutInflater().inflate(
						R.layout.toolbar_spinner_item_actionbar, parent, false);
				view.setTag("NON_DROPDOWN");
			}

			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText(getItemText(position));

			return view;
		}

		private String getItemText(int position) {
			// Out-of-range positions give an empty string instead of throwing; for example,
			// position 4 with four items yields "".
			return (position >= 0 && position < items.size()) ? items
					.get(position) : "";
		}

	}

}
