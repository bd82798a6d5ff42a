/*
 * Edits one do-not-disturb period of a watch. A period is a start and end time, each kept as a
 * four-digit "HHmm" string, plus a seven-character day mask that starts with Monday. onCreate
 * takes the period and its index from the intent. onResume reloads every period from the server
 * into the list shared through WatchApplication, and the views are redrawn from the activity's
 * fields. Saving changes or appends the entry in that shared list and uploads the whole list as
 * JSON, while deleting removes the entry by index and uploads the rest.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.server.bean.Alarm;
import com.dorrinex.android.kidswatch.server.bean.getLestDisturbResponse;
import com.dorrinex.android.kidswatch.server.bean.setLestDisturbResponse;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SilencePeriodSettingActivity extends xBaseFragmentActivity implements View.OnClickListener{
	
	private Context context;
	/**
	 * Index of the edited period in the shared list, or -1 when the intent carries none.
	 * deleteAlarm and saveAlarmLocally use it directly as a list index.
	 */
	private int alarmPosition = -1;
    /**
     * When editing, this is the period passed in the intent, and its day mask drives the toggles
     * in initViews. When adding, it stays a fresh Alarm.
     */
    private Alarm alarm = new Alarm();
	private List<Alarm> alarmList = new ArrayList<Alarm>();
	TextView startTimeView,endTimeView;
	ToggleButton mondayToggle,tuesdayToggle,wednesdayToggle,thursdayToggle,fridayToggle,saturdayToggle,sundayToggle;
	/**
	 * Times are "HHmm" strings, so "0800" is 08:00; these defaults apply only when adding.
	 * daysString is filled by buildDaysString right before a save.
	 */
	String startTime = "0800", endTime = "1600",daysString;
	/**
	 * True when adding a new period. For users whose type is not 3, onCreate also forces it true,
	 * which hides the delete icon.
	 */
	boolean addNew = false;
	/**
	 * Starts at 0, but onCreate sets it from the intent, or to -1 when the extra is missing.
	 */
	private long watchId = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.silence_period_setting);
        
        if (context==null) {
        	context = this;
		}
        addNew = getIntent().getBooleanExtra("intent_watch_add_new", false);
        alarmPosition = getIntent().getIntExtra("com.dorrinex.android.kidswatch.alarm_position_key", -1);
        watchId = getIntent().getLongExtra("intent_watch_id", -1);
        if (!addNew) {
            // When editing, the intent must carry the Alarm. Its start and end replace the
            // defaults, so the pickers open on the stored times.
            alarm = (Alarm) getIntent().getSerializableExtra("com.dorrinex.android.kidswatch.alarm_ser_key");
            startTime = alarm.getStart();
            endTime = alarm.getEnd();
        }
        initViews(savedInstanceState);
        
        // Only user type 3 keeps edit mode. Every other type is treated as adding, so
        // setupTitleBar shows no delete icon, and initViews also hides the save button for them.
        Watch watch =  WatchDao.getWatchByWatchId(watchId);
        int type = watch.getUserType();
        if (type!=3) {
			addNew = true;
		}
        setupTitleBar(addNew);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every resume, so the shared list is refreshed each time the screen comes back
        // into view, not only the first time.
        loadSettings();
        
	}

	private void loadSettings() {
        showLoading(getString(R.string.dlg_msg_requesting_network));

        String token = Prefs.getUserToken(context);
        WatchApi.createWatchService().getLestDisturb(token,watchId, new Callback<getLestDisturbResponse>() {
            @Override
            public void success(getLestDisturbResponse response, Response responseBody) {
                handleLoaded(response, responseBody);
            }

            public void handleLoaded(getLestDisturbResponse response, Response responseBody) {
                hideLoading();
                if (response.isFunctionOK()) {
                    applyLoadedAlarms(response);
                    // Redraws from the current fields. The loaded periods change the shared list
                    // and alarmList, but not startTime, endTime or alarm.
                    initViews(null);
                    System.out.println("--------------watchId--------------"+watchId);
                } else {
                    TokenErrorHandler.handleErrorCode(SilencePeriodSettingActivity.this, response.getResultCode());
                    ToastUtils.showToast(context, response.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                RetrofitError.Kind kind = error.getKind();
                System.out.println("------------------error----------"+error.getMessage());
                // The toast appends the ordinal of the Retrofit error kind, which tells the
                // failure categories apart.
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT)+"error code:"+kind.ordinal());
            }
        });
    }

    private void applyLoadedAlarms(getLestDisturbResponse response) {
        try {
            if (response != null && response.getLestDisturbHourList() != null) {
                // The shared list is cleared before the refill so it mirrors the response. Each
                // entry is rebuilt field by field from the indexed getters, and the shared list
                // gets its own Alarm object, separate from the one added to alarmList.
                WatchApplication.getInstance().getAlarms().clear();
                Alarm alarmLoaded;
                for (int i = 0; i < response.getLestDisturbHourList().size(); i++) {
                    alarmLoaded = new Alarm();
                    alarmLoaded.setDays(response.getDays(i));
                    alarmLoaded.setStart(response.getStart(i));
                    alarmLoaded.setEnd(response.getEnd(i));
                    alarmList.add(alarmLoaded);
                    
                    
                    Alarm alarm = new Alarm();
            		alarm.setDays(response.getDays(i));
            		alarm.setStart(response.getStart(i));
            		alarm.setEnd(response.getEnd(i));
                    
                    //save to application
                    WatchApplication.getInstance().getAlarms().add(alarm);
                }
            }
            // A raw value of "[]" is reported with the no-settings toast. Any exception while
            // reading the response is printed and otherwise ignored, so the views stay as they
            // were.
            if (response.getlestDisturbHour().equals("[]")) {
                ToastUtils.showToast(context, getString(R.string.no_settings));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTitleBar(boolean addNew) {
        TitleBarView titleBarView = getTitleBar();
        if (titleBarView != null) {
            titleBarView.setTitle(R.string.title_silence_period_setting);
            // The delete icon is added only when editing an existing period.
            if (!addNew)
                titleBarView.setRightIcon(R.drawable.delete, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDelete();
                    }
                });
        }
    }

    /**
     * Can run more than once: after onCreate, and again after each successful load. It looks the
     * views up again, rewrites both time labels from startTime and endTime, and sets the day
     * toggles from alarm's mask.
     */
    public void initViews(Bundle savedInstanceState){
    	startTimeView = (TextView)findViewById(R.id.time_start);
    	startTimeView.setOnClickListener(this);
    	endTimeView = (TextView)findViewById(R.id.time_end);
    	endTimeView.setOnClickListener(this);
    	
    	startTimeView.setText(Alarm.timeFormat(startTime));
    	endTimeView.setText(Alarm.timeFormat(endTime));
    	
    	mondayToggle = (ToggleButton)findViewById(R.id.toggleButton1);
    	tuesdayToggle = (ToggleButton)findViewById(R.id.toggleButton2);
    	wednesdayToggle = (ToggleButton)findViewById(R.id.toggleButton3);
    	thursdayToggle = (ToggleButton)findViewById(R.id.toggleButton4);
    	fridayToggle = (ToggleButton)findViewById(R.id.toggleButton5);
    	saturdayToggle = (ToggleButton)findViewById(R.id.toggleButton6);
    	sundayToggle = (ToggleButton)findViewById(R.id.toggleButton7);
    	
    	ToggleButton[] toggleButton = {mondayToggle, tuesdayToggle, wednesdayToggle, thursdayToggle, fridayToggle, saturdayToggle, sundayToggle};
    	String days = alarm.getDays();
    	// Character i maps to toggle i, Monday first; "1" checks the toggle and any other
    	// character clears it. For "1111100", Monday to Friday are checked and the weekend is not.
    	// A mask longer than seven characters is skipped, and the toggles keep their state.
    	if (days.length()<=toggleButton.length) {
    		for (int i = 0; i < days.length(); i++) {
    			String day = String.valueOf(days.charAt(i));
    			if (day.equals("1")) {
    				toggleButton[i].setChecked(true);
				}else{
					toggleButton[i].setChecked(false);
				}
			}
		}
    	
    	Button button = (Button) findViewById(R.id.button_settings_save);
        button.setOnClickListener(this);
        // Hidden first and shown only for user type 3, so other users can view the period but not
        // save it.
        button.setVisibility(View.GONE);
        
        Watch watch = WatchDao.getWatchByWatchId(watchId);
        int type = watch.getUserType();
        if (type==3) {
        	button.setVisibility(View.VISIBLE);
		}
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
 
    }
    
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.time_start:
	        TimePickerDialog timeStartPickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
	            @Override
	            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
	            	
	            	// Formats to four digits, so 7:05 becomes "0705". The pickers open at the
	            	// stored time through parseHour and parseMinute and use 24-hour mode.
	            	startTime = String.format("%1$,02d%2$,02d", hourOfDay, minute);
	            	startTimeView.setText(Alarm.timeFormat(startTime));
	            }
	        }, parseHour(startTime), parseMinute(startTime), true);
	        timeStartPickerDialog.show();
	        break;
		case R.id.time_end:
	        TimePickerDialog timeEndPickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
	            @Override
	            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
	            	
	            	endTime = String.format("%1$,02d%2$,02d", hourOfDay, minute);
	            	endTimeView.setText(Alarm.timeFormat(endTime));
	            }
	        }, parseHour(endTime), parseMinute(endTime), true);
	        timeEndPickerDialog.show();
	        break;
		case R.id.button_settings_save:
			// Compares the times as integers. Start "0800" and end "0759" give 759 <= 800, so the
			// save is refused. A period therefore cannot cross midnight, and equal times are
			// refused too.
			if (Integer.valueOf(endTime)<=Integer.valueOf(startTime)) {
				ToastUtils.showToast(this, "截至时间必须大于开始时间");
				
				break;
			}
			// The mask must be built before saveSilencePeriod runs, because saveAlarmLocally
			// copies daysString into the alarm.
			daysString = buildDaysString();
			saveSilencePeriod();
			break;
					
		default:
			break;
		}
	}
	
	/**
	 * Hour and minute come from splitting the "HHmm" number. "0830" is 830, which gives hour 8 and
	 * minute 30.
	 */
	public static int parseHour(String time) {
        return (Integer.valueOf(time)) / 100;
    }

    public static int parseMinute(String time) {
        return (Integer.valueOf(time)) % 100;
    }
    
    /**
     * Builds the mask in the same Monday-first order that initViews reads. With no day checked,
     * "0000000" is replaced by "1111111", so an empty selection means every day.
     */
    private String buildDaysString() {
    	ToggleButton[] toggleButton = {mondayToggle, tuesdayToggle, wednesdayToggle, thursdayToggle, fridayToggle, saturdayToggle, sundayToggle};
    	
    	String days = "";
    	for (int i = 0; i < toggleButton.length; i++) {
    		if (toggleButton[i].isChecked()) {
    			days = days+"1";
    		} else {
    			days = days+"0";
    		}
		}
    	if (days.equals("0000000")) {
			days = "1111111";
		}
    	return days;
    }
    
    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.title_silence_period_delete))
                .setPositiveButton(getString(R.string.label_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAlarm();
                    }
                })
                .setNegativeButton(getString(R.string.label_btn_cancel), null)
                .show();
    }

    private void deleteAlarm() {
        showLoading(getString(R.string.dlg_msg_requesting_network));

        String token = Prefs.getUserToken(context);
        // alarmPosition must be a valid index into the shared list as last loaded. List.remove
        // throws for an index outside it, such as the default -1.
        final List<Alarm> alarms = WatchApplication.getInstance().getAlarms();
        // The entry is dropped from the shared list before the request, and the remaining list is
        // what gets sent. A refused or failed request puts it back.
        final Alarm removed = alarms.remove(this.alarmPosition);
        // Serialized after the removal, so the upload holds every period except the deleted one.
        String setJson = getLestDisturbResponse.getLestDisturbHourJsonArrayString(alarms);
        WatchApi.createWatchService().setLestDisturb(token,watchId,setJson,new Callback<setLestDisturbResponse>(){

            @Override
            public void success(setLestDisturbResponse response, Response responseBody) {
                handleSaveResult(response, responseBody);
            }

            public void handleSaveResult(setLestDisturbResponse response, Response responseBody) {
                hideLoading();
                if (response.isFunctionOK()) {
                    finish();
                } else { //not ok
                    // Reinserting at the same index puts the later periods back at their old
                    // positions.
                    alarms.add(alarmPosition, removed);
                    TokenErrorHandler.handleErrorCode(SilencePeriodSettingActivity.this, response.getResultCode());
                    ToastUtils.showToast(context, response.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                alarms.add(alarmPosition, removed);
                RetrofitError.Kind kind = error.getKind();
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }

    /**
     * When adding, a blank Alarm is appended and then filled. When editing, the entry at
     * alarmPosition is changed in place, so the shared list holds the new values as soon as this
     * returns.
     */
    private void saveAlarmLocally() {
    	Alarm alarm;
        if (addNew) {
            alarm = new Alarm();
            WatchApplication.getInstance().getAlarms().add(alarm);
        } else
            alarm = WatchApplication.getInstance().getAlarms().get(this.alarmPosition);

        if (alarm != null) {
            alarm.setStart(startTime);
            alarm.setEnd(endTime);
            alarm.setDays(daysString);
        }
    }
	
    private void saveSilencePeriod() {
    	showLoading(getString(R.string.dlg_msg_requesting_network));

        String token = Prefs.getUserToken(context);
        // Must run before the JSON is built so the upload includes this period. The appended entry
        // ends up last in the list, which is the entry the rollback below removes.
        saveAlarmLocally();
        final List<Alarm> alarms = WatchApplication.getInstance().getAlarms();
        String setJson = getLestDisturbResponse.getLestDisturbHourJsonArrayString(alarms);
        WatchApi.createWatchService().setLestDisturb(token,watchId,setJson,new Callback<setLestDisturbResponse>(){

            @Override
            public void success(setLestDisturbResponse response, Response responseBody) {
                handleSaveResult(response, responseBody);
            }

            public void handleSaveResult(setLestDisturbResponse response, Response responseBody) {
                hideLoading();
                // The screen closes only on a confirmed save. On an error code it stays open, and
                // a new period appended for this attempt is taken out again.
                if (response.isFunctionOK()) {
                    finish();
                } else { //not ok
                    if (addNew) alarms.remove(alarms.size() - 1);
                    TokenErrorHandler.handleErrorCode(SilencePeriodSettingActivity.this, response.getResultCode());
                    ToastUtils.showToast(context, response.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                // The same rollback runs when the request fails outright.
                if (addNew) alarms.remove(alarms.size() - 1);
                RetrofitError.Kind kind = error.getKind();
                ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT)+"error code:"+kind.ordinal());
            }
        });
	}
	
}
