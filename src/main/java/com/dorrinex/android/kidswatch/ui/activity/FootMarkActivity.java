/*
 * Shows map markers on an AMap view: four draggable markers, a rotated arrow that bounces into
 * place when tapped, a marker that cycles through three icons, and info windows whose layout is
 * chosen with a radio group. initMapViews wires the three buttons, fetches the map and registers
 * this activity for drag, load, click, info-window and adapter callbacks, and addMarkers then
 * places the markers. The drag and click callbacks write status text into infoText, and
 * onMapLoaded fits the camera around all four positions. The buttons can list the markers on
 * screen, clear the map, or clear it and rebuild the markers.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.util.Logger;
import com.dorrinex.android.kidswatch.ui.activity.util.CityCoordinates;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class FootMarkActivity extends xBaseFragmentActivity implements	View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener {
	
	/**
	 * Log tag used by onStop.
	 */
	static final String TAG = Logger.buildTagFor(FootMarkActivity.class);
    private Context context;
    
    
    private TextView	infoText;
	private RadioGroup	infoOptionGroup;
	private Button		markerButton;
	private AMap		map;
	private MapView		mapView;
	private MarkerOptions	markerOptions;
	/**
	 * The arrow marker placed at CityCoordinates.xian. onMarkerClick compares each clicked marker
	 * against this reference, and addMarkers replaces it each time the markers are rebuilt.
	 */
	private Marker		rotatingMarker;
	 // 默认位置
    private LatLng		defaultPosition = new LatLng(36.061, 103.834);
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
        setContentView(R.layout.foot_makr_layout);
        if (context == null) {
            context = this;
        }
        setupTitleSpinner();
        mapView = (MapView)findViewById(R.id.map);
		// The MapView must get onCreate before initMapViews calls getMap.
		mapView.onCreate(savedInstanceState);
		initMapViews();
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

		getTitleBar().setRightButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void initMapViews() {
        infoText = (TextView) findViewById(R.id.mark_listenter_text);
        infoOptionGroup = (RadioGroup) findViewById(R.id.custom_info_window_options);
        markerButton = (Button) findViewById(R.id.marker_button);
        markerButton.setOnClickListener(this);
        Button clearMap = (Button) findViewById(R.id.clearMap);
        clearMap.setOnClickListener(this);
        Button resetMap = (Button) findViewById(R.id.resetMap);
        resetMap.setOnClickListener(this);
        // Listeners and markers are set up only when the map is first obtained, so a repeated call
        // would not add duplicate markers.
        if (map == null) {
            map = mapView.getMap();
            bindMapListeners();
        }
        
    }
    
    /**
     * The info-window adapter is registered before addMarkers runs, so the window that the welcome
     * marker opens straight away is already built through getInfoWindow or getInfoContents.
     */
    private void bindMapListeners() {
        map.setOnMarkerDragListener(this);
        map.setOnMapLoadedListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setInfoWindowAdapter(this);
        addMarkers();
    }
	@Override
	public void onResume() {
		super.onResume();
		// Each lifecycle callback here and below is passed on to the MapView so it stays in step
		// with the activity.
		mapView.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private void addMarkers() {
		// The 0.5/0.5 anchor centres this marker's icon on its position. The title and snippet are
		// what renderInfoContents later shows.
		map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(CityCoordinates.chengdu).title("成都市").snippet("成都市:30.679879, 104.064855").draggable(true));
		markerOptions = new MarkerOptions();
		markerOptions.position(CityCoordinates.xian);
		markerOptions.title("西安市").snippet("西安市：34.341568, 108.940174");
		markerOptions.draggable(true);

		// The arrow icon is rotated by 90 degrees after it is added. The Marker that addMarker
		// returns is kept, because onMarkerClick needs it to recognise the arrow.
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow));
		rotatingMarker = map.addMarker(markerOptions);
		rotatingMarker.setRotateAngle(90);
		
		// The three default-marker hues act as frames through icons(), and period(10) sets the
		// pace at which the marker switches between them.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
		giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

		map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(CityCoordinates.zhengzhou).
				title("郑州市").icons(giflist).draggable(true).period(10));
		// The welcome marker goes on last, after the three city markers.
		addWelcomeMarker();

		
	}
	public void addWelcomeMarker() {
		// showInfoWindow is called on the returned marker, so this marker opens its info window as
		// soon as it is added.
		map.addMarker(new MarkerOptions()
				.position(defaultPosition)
				.title("好好学习")
				.icon(BitmapDescriptorFactory
				.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).draggable(true)).showInfoWindow();
	}
 
	@Override
	public boolean onMarkerClick(Marker marker) {
		// 旋转的Marker
		if (marker.equals(rotatingMarker)) {
			if (map != null) {
				animateMarker(marker);
			}
		}
		// Every click writes the marker title to infoText, but only the rotating arrow also
		// animates. Returning false lets the map continue with its default click handling.
		infoText.setText("你点击的是"+marker.getTitle());
		return false;
	}

	public void animateMarker(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		// The start point is worked out in screen space: the arrow's target is projected to
		// pixels, moved 100 pixels up, and converted back to a LatLng. The drop height therefore
		// stays at 100 pixels whatever the zoom level.
		Projection proj = map.getProjection();
		Point startPoint = proj.toScreenLocation(CityCoordinates.xian);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500l;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Each frame feeds elapsed/duration through the bounce curve and blends from
				// startLatLng (t = 0) to the target (t = 1). For example, at elapsed 0 the marker
				// sits at the raised start point, and as t nears 1 it lands on the target.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * CityCoordinates.xian.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * CityCoordinates.xian.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				map.invalidate();
				// The runnable posts itself again about every 16 ms while t is below 1, so the
				// animation ends on the first frame whose interpolated value reaches 1.
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		ToastUtils.showToast(this, "你点击了infoWindow窗口" + marker.getTitle());
	}

	
	@Override
	public void onMarkerDrag(Marker marker) {
		String curDes = marker.getTitle() + "拖动时当前位置:(lat,lng)\n" + "(" + marker.getPosition().latitude + ","
				+ marker.getPosition().longitude + ")";
		infoText.setText(curDes);
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		infoText.setText(marker.getTitle() + "停止拖动");
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		infoText.setText(marker.getTitle() + "开始拖动");
	}


	@Override
	public void onMapLoaded() {
		// Builds bounds that take in all four marker positions, including defaultPosition for the
		// welcome marker, and moves the camera to fit them with 10 pixels of padding. This is done
		// once the map has loaded.
		LatLngBounds bounds = new LatLngBounds.Builder().include(CityCoordinates.xian).include(CityCoordinates.chengdu)
				.include(defaultPosition).include(CityCoordinates.zhengzhou).build();
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The map calls getInfoWindow first and uses getInfoContents only when that returns null.
		// When neither custom radio option is checked, both return null and the map's default
		// window is shown.
		View infoContent = null;
		if (infoOptionGroup.getCheckedRadioButtonId() == R.id.custom_info_contents) {
			infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
			renderInfoContents(marker, infoContent);
			
		}
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = null;
		// With custom_info_window checked, the whole window, frame included, is the inflated
		// layout. With custom_info_contents checked, only the inside of the default frame is
		// replaced.
		if (infoOptionGroup.getCheckedRadioButtonId() == R.id.custom_info_window) {
			infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
			renderInfoContents(marker, infoWindow);
		}
		return infoWindow;
	}
	public void renderInfoContents(Marker marker, View view) {
		// The badge image depends on which radio option is checked, so this one method fills both
		// the custom-window layout and the custom-contents layout.
		if (infoOptionGroup
				.getCheckedRadioButtonId() == R.id.custom_info_contents) {
			ImageView badge = ((ImageView) view.findViewById(R.id.badge));
			badge.setImageResource(R.drawable.badge_sa);
		} else if (infoOptionGroup.getCheckedRadioButtonId() == R.id.custom_info_window) {
			ImageView badge = ((ImageView) view.findViewById(R.id.badge));
			badge.setImageResource(R.drawable.badge_wa);
		}
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		// A title is drawn red at size 15. A null title gives empty text, so the view never shows
		// leftover layout text.
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		// A snippet is drawn green at size 20, and a null snippet gives empty text. The Zhengzhou
		// marker and the welcome marker set no snippet, so they take this branch.
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
					snippetText.length(), 0);
			snippetUi.setTextSize(20);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.marker_button:
			if (map != null) {
				// Only markers currently inside the visible screen area are listed. An empty or
				// null list gives a separate toast; otherwise the titles are joined with spaces.
				List<Marker> list = map.getMapScreenMarkers();
				if (list == null || list.size() == 0) {
					ToastUtils.showToast(this, "当前屏幕内没有Marker");
				} else {
					String str = "屏幕内有：";
					for (Marker m : list) {
						str += " " + m.getTitle();
					}
					ToastUtils.showToast(this, str);
				}
			}
			break;
		case R.id.resetMap:
			if (map != null) {
				// clear removes every marker, so addMarkers runs again to put all of them back and
				// to point rotatingMarker at the new arrow.
				map.clear();
				addMarkers();
			}
			break;
		case R.id.clearMap:
			if (map != null) {
				// After this the map stays empty until resetMap is pressed.
				map.clear();
			}
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}
}
