/*
 * Empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.dorrinex.android.kidswatch.ui.activity.base;

import android.support.v7.app.AppCompatActivity;

public class BaseToolbarActivity extends AppCompatActivity {
}
