/*
 * Builds a scrolling log display in code, with no layout file: createView makes a full-size
 * ScrollView holding a LogView, and onCreateView returns it after attaching a text watcher. Each
 * time the LogView's text changes, the watcher scrolls the ScrollView to its bottom so the newest
 * lines stay visible.
 */
package com.dorrinex.android.kidswatch.logintab.common.logger;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Fragment that shows a LogView inside a ScrollView and keeps it scrolled to the bottom
 * whenever its text changes.
 */
public class LogFragment extends Fragment {

    /**
     * Both are set by createView and read later by the text watcher, so they stay null until the
     * view has been created.
     */
    private ScrollView scrollView = null;
    private LogView logView = null;

    public View createView()
    {
        scrollView = new ScrollView(getActivity());
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);

        logView = new LogView(getActivity());
        ViewGroup.LayoutParams logParams = new ViewGroup.LayoutParams(
                scrollParams);
        // Width is copied from the scroll params, but height wraps content, so the LogView can
        // grow taller than the ScrollView and be scrolled.
        logParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        logView.setLayoutParams(logParams);
        logView.setClickable(true);
        logView.setFocusable(true);
        logView.setTypeface(Typeface.MONOSPACE);


        // Converts 16dp to pixels, rounding to nearest: at density 1.5 this is 24 + 0.5 = 24.5,
        // cast to 24.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density + 0.5);
        logView.setPadding(padding, padding, padding, padding);
        logView.setCompoundDrawablePadding(padding);
        logView.setGravity(Gravity.BOTTOM);
        logView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Holo_Medium);

        scrollView.addView(logView);

        return scrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
       final View result = createView();

       // Registered only after createView has assigned logView and scrollView; before that call
       // both are null.
       logView.addTextChangedListener(new TextWatcher(){


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, so the view jumps to the bottom even if the user had
                // scrolled up.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

       });

        return result;
    }
}
