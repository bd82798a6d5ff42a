/*
 * Binds HomeActivity's four view fields to their layout views by resource id through ButterKnife's
 * Finder, and clears the same fields again in reset.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dorrinex.android.kidswatch.R;

public class HomeActivity$$ViewInjector {
  /**
   * findRequiredView fails instead of returning null when an id is absent, and the quoted text
   * names the field in that failure; each result is cast to the field's declared view type.
   */
  public static void inject(ButterKnife.Finder finder, final com.dorrinex.android.kidswatch.ui.activity.HomeActivity target, Object source) {
    target.mToolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbarHolder = (RelativeLayout) finder.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
    target.mDrawerLayout = (DrawerLayout) finder.findRequiredView(source, R.id.home_drawer_layout, "field 'mDrawerLayout'");
    target.mLinearLayout = (LinearLayout) finder.findRequiredView(source, R.id.home_content_layout, "field 'mLinearLayout'");
  }

  /**
   * Sets the same four fields back to null so the target stops holding the views.
   */
  public static void reset(com.dorrinex.android.kidswatch.ui.activity.HomeActivity target) {
    target.mToolbar = null;
    target.mToolbarHolder = null;
    target.mDrawerLayout = null;
    target.mLinearLayout = null;
  }
}
