/*
 * Base activity that shares setup and teardown across screens. On create it stores itself as the
 * context, makes a WeakHandler that routes messages to onMessage, and registers with the
 * WatchApplication; on destroy it reverses these steps. Overriding setContentView lets every
 * subclass get the back button on the title bar and then its own initViews and initData hooks, in
 * that order, once the layout is set. Resume and pause report to the Umeng analytics agent.
 */
package com.dorrinex.android.kidswatch.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.LoadingDialog;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.util.WeakHandler;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

/**
 * 所有Activity应继承于此，负责如下功能 <br/>
 * 1. 设置标题栏返回按钮 <br/>
 * 2. 提供隐藏加载对话框的方法 <br/>
 * 3. 其他基本方法：
 * <ul>
 * <li>onCreate</li>
 * <li>onResume</li>
 * <li>onPause</li>
 * <li>onSaveInstanceState</li>
 * <li>onRestoreInstanceState</li>
 * <li>onDestroy</li>
 * <li>onMessage</li>
 * </ul>
 */
public abstract class BaseActivity extends FragmentActivity implements WeakHandler.MessageListener {
    protected Context context;
    private String className;
    protected WeakHandler handler; // 消息接收中心/分发处

    private LoadingDialog loadingDialog;
    private TitleBarView titleBar;

    public BaseActivity(){
        // Set in the constructor from the runtime class, so each subclass gets its own simple
        // name.
        className=getClass().getSimpleName();
    }

    /**
     * Its onReceive does nothing; onPause still tries to unregister it.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.context=this;
        handler=new WeakHandler(this);
        WatchApplication app=(WatchApplication)getApplication();
        // Pairs with removeActivity in onDestroy so the application's list of activities holds
        // only ones that have not been destroyed.
        app.addActivity(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught and ignored here.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 接收器未注册
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onDestroy(){
        context=null;
        // The handler is switched off through setEnabled(false) before the reference is dropped,
        // and onDestroy later uses neither context nor handler.
        handler.setEnabled(false);
        handler=null;
        dismissLoadingDialog();
        ((WatchApplication)getApplication()).removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
       // After the layout is set, the title bar is looked up first, then the hooks run, so
       // initViews and initData in subclasses can already find views.
       super.setContentView(layoutResID);
        titleBar=(TitleBarView)findViewById(R.id.title_bar);
        setupTitleBar();
        initViews();
        initData();
    }

    public void initViews(){}

    public void initData(){}

    public void setupTitleBar(){
        // Layouts without a view with id title_bar simply get no back button.
        if(titleBar!=null){
            titleBar.setLeftIcon(R.drawable.titlebar_back,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    public void dismissLoadingDialog(){
        try{
            // Only dismisses a dialog that exists and is showing; exceptions from dismiss are
            // printed and swallowed so teardown can go on.
            if(loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
                loadingDialog=null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
