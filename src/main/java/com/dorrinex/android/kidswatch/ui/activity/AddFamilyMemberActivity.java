/*
 * Collects a name and phone number for a family member and shows them back in a confirmation
 * dialog opened from the title bar's add button. Both dialog buttons close the screen, and nothing
 * in this class stores the entered values.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public class AddFamilyMemberActivity extends xBaseFragmentActivity{
    private Context context;
    private EditText nameEdit;
    private EditText numberEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_familymember_layout);

        if (context == null) {
            context = this;
        }

        nameEdit = (EditText) findViewById(R.id.name_edittext);
        numberEdit = (EditText) findViewById(R.id.number_edittext);

        this.initTitleBar();
    }

    private void initTitleBar() {
        TitleBarView titleBar = this.getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.family_member_add);

            // The right button reads both fields at tap time; empty fields are passed on as empty
            // strings.
            titleBar.setRightButton(getString(R.string.add), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String showName = "";

                    String nameStr = nameEdit.getText().toString();
                    String numberStr = numberEdit.getText().toString();

                    // Appending to an empty string makes showName equal to the typed name.
                    showName += nameStr;

                    showConfirmDialog(showName, numberStr);

                }
            });
        }
    }

    /**
     * The name becomes the dialog title and the number its message. OK and Cancel both call
     * finish, so either choice leaves the screen the same way.
     */
    protected void showConfirmDialog(String name, String number) {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(name)
                .setMessage(number)
                .setPositiveButton(R.string.label_btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .setNegativeButton(R.string.label_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .show();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
