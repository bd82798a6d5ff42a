/*
 * Fragment base that owns a title bar, a loading dialog and a WeakHandler that delivers messages
 * to onMessage. Once the view exists, onViewCreated finds R.id.title_bar, wires its back icon to
 * the host activity's onBackPressed, and then calls the abstract initViews and initData in that
 * order. showLoading and hideLoading share one dialog field, and onDestroy dismisses the dialog
 * after disabling the handler.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.LoadingDialog;
import com.dorrinex.android.kidswatch.util.DialogUtil;
import com.dorrinex.android.kidswatch.util.NoOpLog;
import com.dorrinex.android.kidswatch.util.WeakHandler;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

/**
 * context is only set between onAttach and onDetach, and handler only between onCreate and
 * onDestroy. Subclasses must not use either outside those windows.
 */
public abstract class BaseFragment extends Fragment implements WeakHandler.MessageListener {
    private TitleBarView titleBar;
    private LoadingDialog loadingDialog;

    private String tag = getClass().getSimpleName();

    protected Context context;
    protected WeakHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment passes itself as the MessageListener, so messages reach onMessage until
        // onDestroy disables the handler.
        handler = new WeakHandler(this);
    }

    @Override
    public void onDestroy() {
        // Disabled before the reference is dropped, so code running after onDestroy must not touch
        // handler.
        handler.setEnabled(false);
        handler = null;
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attaching activity becomes the context later used to build the loading dialog.
        context = activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDetach() {
        context = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        NoOpLog.log(tag, "onDestroyView()------>> mContext:" + context);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must include R.id.title_bar, because setupTitleBar and removeTitleBarBack use
        // the result without a null check.
        titleBar = (TitleBarView) view.findViewById(R.id.title_bar);
        setupTitleBar();
        initViews();
        initData();
    }

    public abstract void initViews();

    public abstract void initData();

    public TitleBarView getTitleBar() {
        return titleBar;
    }

    public void setupTitleBar() {

        titleBar.setLeftIcon(R.drawable.titlebar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    public void removeTitleBarBack(){
        // Passes -1 and no listener in place of the back icon and its click handler.
        titleBar.setLeftIcon(-1, null);
    }

    @Override
    public void onMessage(Message msg) {
        // The default only logs; subclasses override it to handle messages sent through handler.
        NoOpLog.log("BaseFragment", "handleMessage===>" + msg);
    }

    public void showLoading(String msg) {
        Log.d("BaseFragment", "showLoadingView===>" + this);
        // With no attached context, nothing is created or shown and the call is dropped silently.
        if (context != null) {
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.createLoadingDialog(context, msg, true);
            }
            loadingDialog.setMessage(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void hideLoading() {
        Log.d("BaseFragment", "hideLoadingView===>" + this);
        try {
            // Only a showing dialog is dismissed and dropped; a hidden one is kept and reused by
            // the next showLoading.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View findViewById(int id){
        // Valid only while the fragment has a view, because getView() returns null before
        // onCreateView and after onDestroyView.
        return getView().findViewById(id);
    }
}
