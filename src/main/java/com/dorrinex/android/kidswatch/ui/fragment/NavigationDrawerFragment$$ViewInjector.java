/*
 * Binds the drawer fragment's views and click handlers. inject looks up each required view under
 * source by resource id and stores it in the target's package-visible field. It also wires the
 * avatar click and the two lists' item clicks to the target's handler methods. reset nulls the
 * same fields again. The fragment calls inject from onCreateView, after inflating its layout, and
 * reset from onDestroyView.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

public class NavigationDrawerFragment$$ViewInjector {
  /**
   * Each description string names the field and method bound to that id, and ButterKnife puts it
   * in the error raised when the id is missing from source.
   */
  public static void inject(ButterKnife.Finder finder, final com.dorrinex.android.kidswatch.ui.fragment.NavigationDrawerFragment target, Object source) {
    target.mHolder = (LinearLayout) finder.findRequiredView(source, R.id.navigation_drawer_holder, "field 'mHolder'");
    target.mAvatarHolder = (RelativeLayout) finder.findRequiredView(source, R.id.navigation_drawer_avatar_holder, "field 'mAvatarHolder'");
    View avatarView = finder.findRequiredView(source, R.id.navigation_drawer_avatar, "field 'mAvatar' and method 'navigation_drawer_avatar'");
    target.mAvatar = (UrlImageView) avatarView;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap starts the account screen once.
    avatarView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.navigation_drawer_avatar();
      }
    });
    target.mAvatarBg = (ImageView) finder.findRequiredView(source, R.id.navigation_drawer_avatar_bg, "field 'mAvatarBg'");
    target.mUsername = (TextView) finder.findRequiredView(source, R.id.navigation_drawer_username, "field 'mUsername'");
    target.mProfile = (FrameLayout) finder.findRequiredView(source, R.id.navigation_drawer_profile, "field 'mProfile'");
    View mainListView = finder.findRequiredView(source, R.id.navigation_drawer_list_main, "field 'mMainListView' and method 'navigation_drawer_list_main'");
    target.mMainListView = (ListView) mainListView;
    ((AdapterView<?>) mainListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        target.navigation_drawer_list_main(position);
      }
    });
    View secondaryListView = finder.findRequiredView(source, R.id.navigation_drawer_list_secondary, "field 'mSecondaryListView' and method 'navigation_drawer_list_secondary'");
    target.mSecondaryListView = (ListView) secondaryListView;
    ((AdapterView<?>) secondaryListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        target.navigation_drawer_list_secondary(position);
      }
    });
  }

  /**
   * Clears exactly the eight fields inject set; the listeners attached in inject are not removed
   * here.
   */
  public static void reset(com.dorrinex.android.kidswatch.ui.fragment.NavigationDrawerFragment target) {
    target.mHolder = null;
    target.mAvatarHolder = null;
    target.mAvatar = null;
    target.mAvatarBg = null;
    target.mUsername = null;
    target.mProfile = null;
    target.mMainListView = null;
    target.mSecondaryListView = null;
  }
}
