/*
 * Fragment for the welcome screen that starts its loading work once its activity is created.
 * onCreate records the thread it runs on; onActivityCreated calls loadData, which runs loadConfig,
 * resetState, loadUserData and onLoadComplete in that order on a new single-thread executor. The
 * load steps are empty, so for now the chain only clears the loaded flag.
 */
package com.dorrinex.android.kidswatch.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.fragment.BaseFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WelcomeFragment extends BaseFragment{
    private boolean loaded=false;
    private Thread workThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the thread running onCreate so resetState can tell whether it is being called
        // from that thread.
        workThread=Thread.currentThread();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void initViews() {


    }

    @Override
    public void initData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    private void loadData(){
        // Each call makes its own executor, so the four steps run one after another on a
        // background thread and not on workThread.
        ExecutorService executor=Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadConfig();
                resetState();
                loadUserData();
                onLoadComplete();
            }
        });
    }

    private void resetState(){
        loaded=false;
        // Called from the executor's task, so the current thread differs from workThread here and
        // this branch is entered; its body is empty.
        if(Thread.currentThread()!=workThread){

        }
    }

    private void onLoadComplete(){


    }

    private void loadConfig(){

    }

    private void loadUserData(){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
