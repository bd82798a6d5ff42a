/*
 * Collects a phone number for login. The done button is enabled only while the field holds a
 * number that CommonUtils.isValidChinaPhone accepts, and that number is kept in phoneNumber.
 * Pressing done opens a confirmation dialog that shows the number, and confirming calls
 * requestDynamicCode, which shows a loading message. The field is prefilled from Prefs after its
 * listeners are attached.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.fragment.BaseFragment;
import com.dorrinex.android.kidswatch.util.CommonUtils;
import com.dorrinex.android.kidswatch.util.Prefs;

/**
 * 登录
 * 
 */
public class LoginFragment extends BaseFragment {

    private String phoneNumber;
    
    private String loginTag="LOGIN";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    @Override
    public void initViews() {
        getTitleBar().setTitle(R.string.login);
    }

    @Override
    public void initData() {
        // Declared final so the text watcher below can enable and disable it.
        final Button doneButton = (Button) findViewById(R.id.done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDoneClick();
            }
        });
        
        EditText phoneEdit = (EditText) findViewById(R.id.phone_number_edit);
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            // Shows the soft keyboard when the phone field gains focus and hides it when focus
            // leaves; nothing happens if the input method service is unavailable.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (hasFocus) {
                        imm.showSoftInput(v, 0);
                    } else {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                
            }
        });
        phoneEdit.requestFocus();
        
        phoneEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
                // Runs after every edit and checks the whole trimmed text again, so the button
                // state and phoneNumber always match the current field; an invalid number resets
                // phoneNumber to null.
                String phoneNum = arg0.toString().trim();
                if (CommonUtils.isValidChinaPhone(phoneNum)) {
                    LoginFragment.this.phoneNumber = phoneNum;
                    doneButton.setEnabled(true);
                } else {
                    LoginFragment.this.phoneNumber = null;
                    doneButton.setEnabled(false);
                }
            }
        });
        // Done last so the watcher above runs on the prefilled number and sets the button state
        // from it.
        phoneEdit.setText(Prefs.getMobilePhone(context));
    }

    private void onDoneClick() {
        showConfirmDialog();
    }
    
    private void showConfirmDialog() {
        // The number is formatted into the ensure_phone_number_info string; it is non-null here
        // because the button is enabled only after the watcher stores a valid number.
        String message = String.format(getString(R.string.ensure_phone_number_info), phoneNumber);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.ensure_phone_number)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDynamicCode();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }
    
    private void requestDynamicCode() {
        showLoading(getString(R.string.dlg_msg_requesting_dynamic));
    }
    
}
