/*
 * Shows an AMap map with one translucent circular region and lets the user pick its radius from a
 * popup menu opened from the title bar. onCreate passes its bundle to the MapView before initMap
 * fetches the AMap, and the later lifecycle callbacks pass through to the MapView as well. The
 * circle is drawn once in addSafeCircle; after that, updateRadius resizes that same Circle
 * whenever onMenuItemClick reports a choice.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.util.CityCoordinates;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public class ElectronicFenceActivity extends xBaseFragmentActivity implements PopupMenu.OnMenuItemClickListener{

	
	private AMap map;
	private MapView	mapView;
	private Circle safeCircle;
	 private Context context;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronic_fence_layout);
		if (context == null) {
            context = this;
        }
        setupTitleSpinner();
        mapView = (MapView)findViewById(R.id.map);
		// The MapView must receive onCreate before getMap is called in initMap, so this call has
		// to stay ahead of initMap.
		mapView.onCreate(savedInstanceState);
		
		initMap();
	}

	@Override
	public void setupTitleBar() {
        super.setupTitleBar();
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setLeftIcon(R.drawable.titlebar_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
	
	@Override
	public void initViews() {

		getTitleBar().setRightButton(getString(R.string.electronic_fence_menu_title), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});
	}
	 /**
	  * Builds a new popup anchored on the pressed title-bar button each time it is opened, and
	  * registers this activity as the listener so selections arrive in onMenuItemClick.
	  */
	 public void showMenu(View v) {
	        PopupMenu popup = new PopupMenu(this, v);
	        popup.setOnMenuItemClickListener(this);
	        popup.inflate(R.menu.menu_electronic_fence);
	        popup.show();
	    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void initMap() {
        // Because of the null check, the camera move and the circle are set up only once per
        // activity instance, even if initMap runs again.
        if (map == null) {
            map = mapView.getMap();
            addSafeCircle();
        }
    }

	private void addSafeCircle() {
		// Centres the camera on the same point the circle uses, at zoom level 12, so the circle
		// with its starting radius of 4000 metres is in view.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(CityCoordinates.shanghai, 12));
		safeCircle = map.addCircle(new CircleOptions().
				center(CityCoordinates.shanghai).
				radius(4000).
				strokeColor(Color.argb(50, 1, 1, 1)).
				fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(10));
		
	}

	public void updateRadius(int radius, boolean isAnimate){
		
		// Until addSafeCircle has run there is no circle, so the call does nothing.
		if (safeCircle != null) {
			
			safeCircle.setRadius(radius);
			// Asks the map to redraw so the new radius shows at once.
			map.invalidate();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to follow the activity lifecycle, so onResume, onPause,
		// onSaveInstanceState and onDestroy each pass the event on to it.
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Each of the three menu ids sets a fixed radius in metres; for example,
		// saferegion_radius300 gives 3000. Any other id leaves the circle alone and returns false,
		// so the click is reported as not handled.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.saferegion_radius100:
			updateRadius(1000, false);
			break;
		case R.id.saferegion_radius300:
			updateRadius(3000, false);
			break;
		case R.id.saferegion_radius500:
			updateRadius(5000, false);
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

}
