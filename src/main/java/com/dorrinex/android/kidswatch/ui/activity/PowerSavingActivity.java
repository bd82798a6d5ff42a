/*
 * Edits two watch settings: a power-saving mode with a start and end time, and a scheduled
 * power-on and power-off time pair. On create it fetches the power-saving info, and only when that
 * succeeds fetches the timer info, each reply filling the switches, time fields and labels. Time
 * rows open 24-hour pickers that write HHmm strings back into the same fields. Saving sends the
 * power-saving settings first and, only after that succeeds, sends the timer with the current
 * switch and times, closing the screen on success; every failure shows a toast.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.Alarm;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.bean.getOpenWatchTimerResponse;
import com.dorrinex.android.kidswatch.server.bean.getSavingPowerInfoResponse;
import com.dorrinex.android.kidswatch.server.bean.setOpenWatchTimerResponse;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PowerSavingActivity extends xBaseFragmentActivity implements View.OnClickListener {

    private Context context;
    private CheckSwitchButton savingModeSwitch;
    private CheckSwitchButton powerSavingOnOffSwitch;
    TextView startTimeText;
    TextView endTimeText;
    TextView powerOnTimeText;
    TextView powerOffTimeText;
    LinearLayout timeLayout;
    LinearLayout powerLayout;
    /**
     * Times are held as four-digit HHmm strings, for example "0800" for 8:00, and these defaults
     * stay until a server reply or a picker replaces them.
     */
    String startTime = "0800";
    String endTime = "1800";
    /**
     * Sent back with the power-saving settings; nothing on this screen edits it, so it is 10 or
     * the value from the server.
     */
    int intervalTime = 10;
    String powerOnTime = "0900";
    String powerOffTime = "1800";
    private long watchId = 0;
    private final int defaultInterval = 10;
    private final int defaultRetries = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_saving_layout);

        if(context == null){
            context = this;
        }

        timeLayout = (LinearLayout)this.findViewById(R.id.time_layout);
        powerLayout = (LinearLayout)this.findViewById(R.id.power_layout);

        // A missing extra gives -1, which is still used for the requests and the watch lookup
        // below.
        watchId = getIntent().getLongExtra("intent_watch_id", -1);

        //API
        requestSavingPowerInfo(watchId);

        // The request is started before the views are bound, but Retrofit 1 delivers the callback
        // on the main thread after onCreate returns, so the views exist by the time the reply is
        // applied.
        initTitle();
        bindViews();
    }

    private void initTitle() {
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.power_saving_setting);
        }
    }

    //API
    private void requestSavingPowerInfo(final long wathcId) {
        // Every branch of the callback hides this dialog again, on success and on failure.
        showLoading(getString(R.string.dlg_msg_requesting_network));
        String userToken = Prefs.getUserToken(context);
        // Uses the parameter wathcId, while the chained timer request below uses the field
        // watchId; when called from onCreate both hold the same value.
        WatchApi.createWatchService().getSavingPowerInfo(userToken, wathcId, new Callback<getSavingPowerInfoResponse>() {
            @Override
            public void success(getSavingPowerInfoResponse getSavingPowerInfoResponse, Response response) {
                hideLoading();
                if(getSavingPowerInfoResponse.isFunctionOK()){
                    applySavingPowerInfo(getSavingPowerInfoResponse);
                    // The timer info is fetched only after the power-saving info succeeds, so a
                    // failure here leaves the timer switch and times at their defaults.
                    requestOpenWatchTimer(watchId);
                }else{
                    ToastUtils.showToast(context,getSavingPowerInfoResponse.getResultMsg());
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                hideLoading();
                RetrofitError.Kind kind = retrofitError.getKind();
                // The toast appends the ordinal of RetrofitError.Kind, so NETWORK shows 0,
                // CONVERSION 1, HTTP 2 and UNEXPECTED 3.
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT)+ "error code:"+kind.ordinal());
            }
        });
    }


    /**
     * Same request pattern as requestSavingPowerInfo, but it fills the power-on and power-off
     * switch and times.
     */
    private void requestOpenWatchTimer(final long watchId) {
        showLoading(getString(R.string.dlg_msg_requesting_network));
        String userToken = Prefs.getUserToken(context);
        // Uses the same loading-dialog and toast handling as the power-saving request.
        WatchApi.createWatchService().getOpenWatchTimer(userToken, watchId, new Callback<getOpenWatchTimerResponse>() {
            @Override
            public void success(getOpenWatchTimerResponse getOpenWatchTimerResponse, Response response) {
                hideLoading();
                if(getOpenWatchTimerResponse.isFunctionOK()){
                    applyOpenWatchTimer(getOpenWatchTimerResponse);
                }else{
                    ToastUtils.showToast(context,getOpenWatchTimerResponse.getResultMsg());
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                hideLoading();
                RetrofitError.Kind kind = retrofitError.getKind();
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }

    //API
    private void submitSavingPower(long watchId, String enable, String openTimeStart, String openTimeEnd, int intervalTime) {
        // Sends the values passed in, which onClick reads from the fields at the moment Save is
        // pressed.
        String userToken = Prefs.getUserToken(context);
        WatchApi.createWatchService().setSavingPower(userToken, watchId , enable, openTimeStart, openTimeEnd, intervalTime, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse voidResponse, Response response) {
                if (voidResponse.isFunctionOK()) {
                    //调用开机接口
                    String powerArray = getOpenWatchTimerResponse.getPowerJsonArrayString(powerOffTime, powerOnTime);
                    // The timer is saved only after the power-saving save succeeds; its switch
                    // state and times are read when the reply arrives, and the array is built with
                    // the off time before the on time.
                    submitOpenWatchTimer(PowerSavingActivity.this.watchId, powerSavingOnOffSwitch.isChecked(), powerArray);
                } else {
                    ToastUtils.showToast(context, voidResponse.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                RetrofitError.Kind kind = retrofitError.getKind();
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }

    private void submitOpenWatchTimer(long watchId, boolean isChecked, String powerArray) {
        String userToken = Prefs.getUserToken(context);
        WatchApi.createWatchService().setOpenWatchTimer(userToken, watchId , isChecked, powerArray, new Callback<setOpenWatchTimerResponse>() {
            @Override
            public void success(setOpenWatchTimerResponse setOpenWatchTimerResponse, Response response) {
                if (setOpenWatchTimerResponse.isFunctionOK()) {
                    // The screen closes only when both saves succeed; any failure leaves it open
                    // with a toast.
                    finish();
                } else {
                    ToastUtils.showToast(context, setOpenWatchTimerResponse.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                RetrofitError.Kind kind = retrofitError.getKind();
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }


    /**
     * Finds the two switches and the four time rows, wires each switch to show or hide its section
     * and each row to open a picker through onClick, and shows the save button depending on the
     * watch's stored user type.
     */
    private void bindViews() {
        savingModeSwitch = (CheckSwitchButton) this.findViewById(R.id.checkswithcbutton_power_saving);
        savingModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the switch shows the start and end time rows; unchecking removes them
                // from the layout.
                if(b){
                    timeLayout.setVisibility(View.VISIBLE);
                }else{
                    timeLayout.setVisibility(View.GONE);
                }
            }
        });

        powerSavingOnOffSwitch = (CheckSwitchButton) this.findViewById(R.id.checkswithcbutton_power_savingonoff);
        powerSavingOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The same rule applies to the power-on and power-off rows.
                if(b){
                    powerLayout.setVisibility(View.VISIBLE);
                }else{
                    powerLayout.setVisibility(View.GONE);
                }
            }
        });

        //provide time picker dialog to select time
        LinearLayout startTimeLayout = (LinearLayout) this.findViewById(R.id.action_item_power_saving_time_start);
        // Every time row shares one item layout, so its title and subtitle are found by the same
        // ids inside each row, and clicks are told apart in onClick by the row id.
        startTimeLayout.setOnClickListener(this);
        ImageView itemIcon1 = (ImageView) startTimeLayout.findViewById(R.id.list_item_image);
        itemIcon1.setBackgroundResource(R.drawable.settings_icon_account);
        itemIcon1.setVisibility(View.GONE);
        ImageView startArrow = (ImageView) startTimeLayout.findViewById(R.id.arrow);
        startArrow.setBackgroundResource(R.drawable.settings_icon_account);
        startArrow.setVisibility(View.GONE);
        TextView itemText1 = (TextView) startTimeLayout.findViewById(R.id.list_item_title);
        itemText1.setText(R.string.power_saving_time_start);
        // The subtitle shows the default time until a reply or a picker replaces it.
        startTimeText = (TextView) startTimeLayout.findViewById(R.id.list_item_subtitle);
        startTimeText.setText(Alarm.timeFormat(this.startTime));
        startTimeText.setTextColor(this.getResources().getColor(R.color.main_blue));
        startTimeLayout.setVisibility(View.VISIBLE);

        //select end time for power saving
        LinearLayout endTimeLayout = (LinearLayout) this.findViewById(R.id.action_item_power_saving_time_end);
        endTimeLayout.setOnClickListener(this);
        ImageView itemIcon2 = (ImageView) endTimeLayout.findViewById(R.id.list_item_image);
        itemIcon2.setBackgroundResource(R.drawable.settings_icon_account);
        itemIcon2.setVisibility(View.GONE);
        ImageView endArrow = (ImageView) endTimeLayout.findViewById(R.id.arrow);
        endArrow.setBackgroundResource(R.drawable.settings_icon_account);
        endArrow.setVisibility(View.GONE);
        TextView itemText2 = (TextView) endTimeLayout.findViewById(R.id.list_item_title);
        itemText2.setText(R.string.power_saving_time_end);
        endTimeText = (TextView) endTimeLayout.findViewById(R.id.list_item_subtitle);
        endTimeText.setText(Alarm.timeFormat(this.endTime));
        endTimeText.setTextColor(this.getResources().getColor(R.color.main_blue));
        endTimeLayout.setVisibility(View.VISIBLE);

        //powerOn time
        LinearLayout powerOntimeLayout = (LinearLayout) this.findViewById(R.id.action_item_power_on_time);
        powerOntimeLayout.setOnClickListener(this);
        ImageView icon3 = (ImageView) powerOntimeLayout.findViewById(R.id.list_item_image);
        icon3.setBackgroundResource(R.drawable.settings_icon_account);
        icon3.setVisibility(View.GONE);
        ImageView iconArrow3 = (ImageView) powerOntimeLayout.findViewById(R.id.arrow);
        iconArrow3.setBackgroundResource(R.drawable.settings_icon_account);
        iconArrow3.setVisibility(View.GONE);
        TextView itemText3 = (TextView) powerOntimeLayout.findViewById(R.id.list_item_title);
        itemText3.setText(R.string.power_saving_time_poweron);
        powerOnTimeText = (TextView) powerOntimeLayout.findViewById(R.id.list_item_subtitle);
        // Labels use Alarm.timeFormat for display, while the field keeps the raw HHmm string that
        // is sent to the server.
        powerOnTimeText.setText(Alarm.timeFormat(this.powerOnTime));
        powerOnTimeText.setTextColor(this.getResources().getColor(R.color.main_blue));
        powerOntimeLayout.setVisibility(View.VISIBLE);

        //powerOff time
        LinearLayout powerOfftimeLayout = (LinearLayout) this.findViewById(R.id.action_item_power_off_time);
        powerOfftimeLayout.setOnClickListener(this);
        ImageView icon4 = (ImageView) powerOfftimeLayout.findViewById(R.id.list_item_image);
        icon4.setBackgroundResource(R.drawable.settings_icon_account);
        icon4.setVisibility(View.GONE);
        ImageView iconArrow4 = (ImageView) powerOfftimeLayout.findViewById(R.id.arrow);
        iconArrow4.setBackgroundResource(R.drawable.settings_icon_account);
        iconArrow4.setVisibility(View.GONE);
        TextView itemText4 = (TextView) powerOfftimeLayout.findViewById(R.id.list_item_title);
        itemText4.setText(R.string.power_saving_time_poweroff);
        powerOffTimeText = (TextView) powerOfftimeLayout.findViewById(R.id.list_item_subtitle);
        powerOffTimeText.setText(Alarm.timeFormat(this.powerOffTime));
        powerOffTimeText.setTextColor(this.getResources().getColor(R.color.main_blue));
        powerOfftimeLayout.setVisibility(View.VISIBLE);

        //保存button
        Button saveButton = (Button) this.findViewById(R.id.button_settings_save);
        saveButton.setOnClickListener(this);

        //获取登陆者身份
        if(WatchDao.getWatchByWatchId(watchId).getUserType() == 3){
            // The save button is made visible only when the stored watch's user type is 3; for
            // other types it keeps the visibility from the layout.
            saveButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null reply changes nothing; otherwise the switch, section visibility, both fields and
     * labels, and intervalTime all take the server values.
     */
    private void applySavingPowerInfo(getSavingPowerInfoResponse getSavingPowerInfoResponse) {
        if(getSavingPowerInfoResponse != null){
            savingModeSwitch.setChecked(getSavingPowerInfoResponse.isSavingModeActived());
            // Visibility is set directly as well as through the switch listener, so the section
            // matches the switch even if setChecked does not fire that listener.
            if(savingModeSwitch.isChecked()){
                timeLayout.setVisibility(View.VISIBLE);
            }else{
                timeLayout.setVisibility(View.GONE);
            }
            // The fields must be updated along with the labels because the pickers start from them
            // and Save sends them.
            startTime = getSavingPowerInfoResponse.getOpenTimeStart();
            endTime = getSavingPowerInfoResponse.getOpenTimeEnd();
            startTimeText.setText(Alarm.timeFormat(getSavingPowerInfoResponse.getOpenTimeStart()));
            endTimeText.setText(Alarm.timeFormat(getSavingPowerInfoResponse.getOpenTimeEnd()));
            intervalTime = getSavingPowerInfoResponse.getIntervalTime();
        }
    }

    /**
     * Mirrors applySavingPowerInfo for the power-on and power-off switch and times.
     */
    private void applyOpenWatchTimer(getOpenWatchTimerResponse getOpenWatchTimerResponse) {
        if(getOpenWatchTimerResponse != null){
            powerSavingOnOffSwitch.setChecked(getOpenWatchTimerResponse.getWatchOpenEnable());
            if(powerSavingOnOffSwitch.isChecked()){
                powerLayout.setVisibility(View.VISIBLE);
            }else{
                powerLayout.setVisibility(View.GONE);
            }
            // As above, the fields and not the labels are what the timer save reads.
            powerOnTime = getOpenWatchTimerResponse.getOpenWatchPowerOnTime();
            powerOffTime = getOpenWatchTimerResponse.getOpenWatchPowerOffTime();
            powerOnTimeText.setText(Alarm.timeFormat(getOpenWatchTimerResponse.getOpenWatchPowerOnTime()));
            powerOffTimeText.setText(Alarm.timeFormat(getOpenWatchTimerResponse.getOpenWatchPowerOffTime()));
        }
    }

    /**
     * Each time row opens a 24-hour TimePickerDialog preset from its current field through
     * SilencePeriodSettingActivity.parseHour and parseMinute; other ids fall through with no
     * effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.action_item_power_saving_time_start:
                // Setting a time overwrites both startTime and its label; cancelling the dialog
                // leaves both as they were.
                TimePickerDialog mTimePicker1 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker timePicker, int h, int i) {
                        // Hour and minute are each zero-padded to two digits, so 7:05 becomes
                        // "0705" and 18:30 becomes "1830".
                        startTime = String.format("%1$,02d%2$,02d", h, i);
                        startTimeText.setText(Alarm.timeFormat(startTime));
                    }
                }, SilencePeriodSettingActivity.parseHour(startTime), SilencePeriodSettingActivity.parseMinute(startTime), true);
                mTimePicker1.show();
                break;
            case R.id.action_item_power_saving_time_end:
                TimePickerDialog mTimePicker2 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker timePicker, int h, int i) {
                        // The same HHmm format applies here, so 23:00 gives "2300".
                        endTime = String.format("%1$,02d%2$,02d", h, i);
                        endTimeText.setText(Alarm.timeFormat(endTime));
                    }
                }, SilencePeriodSettingActivity.parseHour(endTime), SilencePeriodSettingActivity.parseMinute(endTime), true);
                mTimePicker2.show();
                break;
            case R.id.action_item_power_on_time:
                TimePickerDialog mTimePicker3 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker timePicker, int h, int i) {
                        // The same format applies; this value becomes part of the power array sent
                        // after the power-saving save.
                        powerOnTime = String.format("%1$,02d%2$,02d", h, i);
                        powerOnTimeText.setText(Alarm.timeFormat(powerOnTime));
                    }
                }, SilencePeriodSettingActivity.parseHour(powerOnTime), SilencePeriodSettingActivity.parseMinute(powerOnTime), true);
                mTimePicker3.show();
                break;
            case R.id.action_item_power_off_time:
                TimePickerDialog mTimePicker4 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker timePicker, int h, int i) {
                        // The same format applies to the power-off time, which comes first in that
                        // array.
                        powerOffTime = String.format("%1$,02d%2$,02d", h, i);
                        powerOffTimeText.setText(Alarm.timeFormat(powerOffTime));
                    }
                }, SilencePeriodSettingActivity.parseHour(powerOffTime), SilencePeriodSettingActivity.parseMinute(powerOffTime), true);
                mTimePicker4.show();
                break;

            case R.id.button_settings_save:
                // Only the power-saving switch is read here; the timer switch is read later, once
                // the first save succeeds.
                String enable = getSavingPowerInfoResponse.isCheckedString(savingModeSwitch.isChecked());

                // Sends the current fields, whether they came from the defaults, the server or a
                // picker.
                submitSavingPower(watchId, enable, startTime,endTime,intervalTime);
                break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing beyond the base state is added to the bundle; a recreated screen fetches the
        // settings again in onCreate.
        super.onSaveInstanceState(savedInstanceState);
    }
}
