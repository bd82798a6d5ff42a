/*
 * Runs the app's side navigation drawer. It shows an avatar header, a main list and a secondary
 * list, keeps the selected main-list position, and reports selections to the hosting activity
 * through NavigationDrawerCallbacks, which onAttach requires. The host must call setUp with its
 * DrawerLayout and Toolbar; until then mDrawerLayout and mDrawerToggle are null. selectItem
 * carries a selection into the list's checked row, the NavigationAdapter's selected position and
 * the action bar title, and the position survives recreation through the saved-state bundle. A
 * local broadcast with ACTION_UPDATE_USER_INFO makes refreshUserInfo reload the avatar and
 * nickname.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.server.database.Account;
import com.dorrinex.android.kidswatch.server.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.activity.AccountManagerActivity;
import com.dorrinex.android.kidswatch.ui.activity.InformationActivity;
import com.dorrinex.android.kidswatch.ui.activity.SettingsActivity;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationAdapter;
import com.dorrinex.android.kidswatch.ui.adapter.SecondaryNavigationAdapter;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.util.Logger;
import com.dorrinex.android.kidswatch.util.Prefs;

import java.io.File;

public class NavigationDrawerFragment extends Fragment implements Handler.Callback {
	/**
	 * Used as the log tag and also handed to mAvatar.setRoundWithUrl in refreshUserInfo.
	 */
	public static final String TAG = Logger.buildTagFor(NavigationDrawerFragment.class);
    /**
     * Key under which onSaveInstanceState stores mCurrentPosition and onCreate reads it back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Set to the host activity in onAttach and cleared in onDetach, so selectItem notifies the
     * host only while attached.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    @InjectView(R.id.navigation_drawer_list_main) ListView mMainListView;
    @InjectView(R.id.navigation_drawer_list_secondary) ListView mSecondaryListView;
	@InjectView(R.id.navigation_drawer_profile) FrameLayout mProfile;
	@InjectView(R.id.navigation_drawer_avatar) UrlImageView mAvatar;
	@InjectView(R.id.navigation_drawer_avatar_bg) ImageView mAvatarBg;
	@InjectView(R.id.navigation_drawer_username) TextView mUsername;
	@InjectView(R.id.navigation_drawer_holder) LinearLayout mHolder;
	@InjectView(R.id.navigation_drawer_avatar_holder) RelativeLayout mAvatarHolder;

    /**
     * onCreate sets this to true unconditionally, so setUp does not open the drawer on its own;
     * onDrawerOpened persists it under navigation_drawer_learned.
     */
    private boolean mDrawerLearned;
    /**
     * True only when onCreate received a saved bundle; setUp then leaves the drawer in its
     * restored state.
     */
    private boolean mFromSavedState;
    /**
     * Main-list position last selected; 0 on a fresh start, or the saved value after recreation.
     */
    private int mCurrentPosition = 0;
    
    View mContentView;
    NavigationAdapter mMainAdapter;
    
    /**
     * Set to the activity in onCreate, before the broadcast receiver is registered with it.
     */
    Context mContext;

    /**
     * Opens the account manager, and closes the drawer only if setUp has supplied one; the
     * activity starts either way.
     */
    @OnClick(R.id.navigation_drawer_avatar) void navigation_drawer_avatar() {
    	Intent intent = new Intent(getActivity(), AccountManagerActivity.class);
		startActivity(intent);
		if ( mDrawerLayout != null ) {
			mDrawerLayout.closeDrawer(Gravity.START);
		}
    }
    // ----------------------------------------------------------------------------------------
	
	// Handle message
	// ----------------------------------------------------------------------------------------
	@Override
	public boolean handleMessage(Message msg) {
		// No message types are handled; returning false tells the Handler that nothing was
		// consumed.
		switch ( msg.what ) {
			default:
				break;
		}
		return false;
	}
	// ----------------------------------------------------------------------------------------
    
    @OnItemClick(R.id.navigation_drawer_list_main) void navigation_drawer_list_main(int position) {
		// Main-list clicks take the same path as programmatic selection.
		selectItem(position);
	}
    
    @OnItemClick(R.id.navigation_drawer_list_secondary) void navigation_drawer_list_secondary(int position) {
    	Intent intent = null;
    	// Row 0 opens InformationActivity and row 1 SettingsActivity; any other row does nothing.
    	switch ( position ) {
			case 0:// Information
				intent = new Intent(getActivity(), InformationActivity.class);
				startActivity(intent);
				break;
			case 1:// Settings
				intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Local broadcast receiver. Listens to {@link #ACTION_UPDATE_USER_INFO}.
	 */
	private static final String ACTION_UPDATE_USER_INFO = "action_update_user_info";
	/**
	 * Kept as fields so unregisterBroadcastReceiver can remove the same receiver instance from the
	 * same manager.
	 */
	private IntentFilter mFilter;
	private LocalBroadcastReceiver mReceiver;
	private LocalBroadcastManager mBroadcastManager;
	/**
	 * Refreshes the user info when a broadcast is received.
	 */
	public class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes only once onCreate has set mContext.
			if (mContext != null) {
				refreshUserInfo();
			}
		}
	}
	/**
	 * Must run after mContext is set, because LocalBroadcastManager.getInstance needs a context.
	 */
	private void registerBroadcastReceiver() {
		mFilter = new IntentFilter(ACTION_UPDATE_USER_INFO);
		mReceiver = new LocalBroadcastReceiver();
		mBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mBroadcastManager.registerReceiver(mReceiver, mFilter);
	}

	private void unregisterBroadcastReceiver() {
		// Skips the call when registration never ran.
		if (mBroadcastManager != null && mReceiver != null) {
			mBroadcastManager.unregisterReceiver(mReceiver);
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /**
         * Obtain Context
         */
        mContext = getActivity();
        
        mDrawerLearned = true;

        // Restores the selected position; on a fresh start the position stays 0 and
        // mFromSavedState stays false.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedState = true;
        }

        // Registered here and unregistered in onDestroyView.
        registerBroadcastReceiver();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mContentView = inflater.inflate(R.layout.fragment_navigation_drawer, null);
    	// Fills the @InjectView fields through the generated injector; every view used below
    	// depends on this running first.
    	ButterKnife.inject(this, mContentView);
    	
    	mHolder.setBackgroundColor(getActivity().getResources().getColor(R.color.main_gray_drak));
    	
    	mMainAdapter = new NavigationAdapter(getActivity());
		mMainListView.setAdapter(mMainAdapter);
		// Fixes the list height to the adapter's getTotalHeight value instead of the layout's own
		// height; the secondary list below gets the same treatment.
		mMainListView.getLayoutParams().height = mMainAdapter.getTotalHeight();
		mMainListView.setItemChecked(mCurrentPosition, true);
		
		SecondaryNavigationAdapter secondaryNavigationAdapter = new SecondaryNavigationAdapter(getActivity());
		mSecondaryListView.setAdapter(secondaryNavigationAdapter);
		mSecondaryListView.getLayoutParams().height = secondaryNavigationAdapter.getTotalHeight();
		

		// Re-applies the restored or default position: it checks the row, updates the adapter,
		// notifies the host and sets the title.
		selectItem(mCurrentPosition);

    	refreshUserInfo();
    	
		return mContentView;
    }
    
    private void refreshUserInfo(){

		// Looks up the stored account for the saved uid; if there is none, the header keeps its
		// current avatar and name.
		long uid = Prefs.getUid(getActivity());
		Account current_user = AccountDao.getAccountByUserId(uid);
		if(current_user!=null){
			String url = current_user.getAvatar();
			// Turns the stored avatar value into a full file URL and picks a local cache path
			// keyed by uid.
			url = WatchApplication.getInstance().getFileUrl(url);
		    String savePath = WatchApplication.getInstance().getHeadImagePath(uid+"");
		    mAvatar.setRoundWithUrl(true, TAG);
		    
		    // Remove the cached avatar so it is downloaded again
		    File file = new File(savePath);
		    System.out.println("-----------mm--------------filepath---"+file.getAbsolutePath());
		    if(file.exists()){
		    	file.delete();
		    }
		    // contact_detail_icon is passed for both the placeholder and the fallback image.
		    mAvatar.load(url, savePath, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);
		    mUsername.setText(current_user.getNickName());
		}
    }

    /**
     * False until setUp has supplied a DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param toolbar      The Toolbar the drawer toggle is attached to.
     */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
    	
        mDrawerLayout = drawerLayout;

        // The toggle puts the drawer icon on the toolbar, and its open and close callbacks rebuild
        // the options menu so onCreateOptionsMenu can retitle the bar.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                toolbar,
                R.string.open, 
                R.string.close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is removed, when getActivity
                // could return null.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Writes the learned flag to default shared preferences the first time the drawer
                // opens; later openings only invalidate the menu.
                if (!mDrawerLearned) {
                    mDrawerLearned = true;
                    PreferenceManager
                            .getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putBoolean("navigation_drawer_learned", true)
                            .commit();
                }

                getActivity().invalidateOptionsMenu();
            }
        };

        // If the user hasn't 'learned' about the drawer, open it.
        if (!mDrawerLearned && !mFromSavedState) {
            mDrawerLayout.openDrawer(Gravity.START);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Matches the toolbar icon to whether the drawer is actually open once the layout
                // has restored its state.
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle as the drawer listener is what makes the open and close callbacks
        // above run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * The single selection path for list clicks, onCreateView and outside callers; the host hears
     * about the position before the adapter's selection changes.
     */
    public void selectItem(int position) {
        mCurrentPosition = position;
        
        if ( null != mMainListView ) {
        	mMainListView.setItemChecked(position, true);
        }
        
        if ( null != mDrawerLayout ) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        
        if ( mCallbacks != null ) {
            mCallbacks.onItemSelected(position);
        }

        if ( position == 100 ) {
        	if ( null != mMainListView ) {
        		if ( null != mMainListView.getAdapter() ) {
        			((NavigationAdapter) mMainListView.getAdapter()).setSelectedPosition(100);
        		}
        	}
        	
        } else {
        	if ( null != mMainListView ) {
        		if ( null != mMainListView.getAdapter() ) {
                	((NavigationAdapter) mMainListView.getAdapter()).setSelectedPosition(position);
                }
        	}
        }
        
		// Opening row 1 clears the watch unread flag and row 2 the unread message count; both are
		// static on NavigationAdapter, so every adapter instance sees the change.
		if ( 1 == position ) {
			NavigationAdapter.watchUnreadFlag = 0;
		} else if ( 2 == position ) {
			NavigationAdapter.unreadMessageCount = 0;
		}
		
		// The title is refreshed last, because updateTitle reads the selection the adapter was
		// just given.
		updateTitle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast enforces the callback contract, and the rethrow replaces the default
            // message with one that names the interface.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops selectItem from calling back into an activity the fragment has left.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, which also marks the fragment as restored.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps the toggle icon correct after a configuration change; mDrawerToggle exists only
        // after setUp.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, refresh the action bar title.
        if ( null != mDrawerLayout && isDrawerOpen() ) {
            // Runs when a drawer callback invalidates the menu while the drawer is open, so the
            // bar shows the selected section's title.
            updateTitle();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toolbar's drawer icon open or close the drawer; any other item falls through to
        // the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Nulls the injected views, undoing ButterKnife.inject from onCreateView.
    	ButterKnife.reset(this);
    	
    	unregisterBroadcastReceiver();
    }
    
    /**
     * Implemented by the hosting activity; receives main-list positions from selectItem.
     */
    public static interface NavigationDrawerCallbacks {
        void onItemSelected(int position);
    }
    
    public int getCurrentPosition(){
    	// Reads the adapter's selection, which selectItem keeps equal to mCurrentPosition.
    	return ((NavigationAdapter)mMainListView.getAdapter()).getSelectedPosition();
    }
    
    private void updateTitle(){
    	String title = ((NavigationAdapter)mMainListView.getAdapter()).getSelectedTitle();
    	AppCompatActivity activity = (AppCompatActivity) getActivity();
    	// Position 0 never sets a title, so the bar keeps its previous title: selecting 0 after 2
    	// leaves whatever title was showing for 2, unless the host changes it.
    	if ( null != activity && null != activity.getSupportActionBar() && ((NavigationAdapter)mMainListView.getAdapter()).getSelectedPosition() != 0) {
			activity.getSupportActionBar().setTitle(title);
    	}
    }
}
