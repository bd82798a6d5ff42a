/*
 * Drives the home map screen: it loads the user's watches into WatchDao, draws them on an AMap
 * MapView (or on the GoogleMapWeb view when useGoogleMap is set), and sends locate, monitor,
 * find-watch and fence commands through NetWorkService. The integer viewMode picks the screen: 0
 * is the map with the watch list and bottom buttons, 1 is fence editing, 2 is the footprint
 * history; updateViewMode, updateTitleBar and onBackPressed all branch on it. Most methods share
 * the watches list and selectedIndex, and most successful server callbacks reload watches from
 * WatchDao before redrawing. Watch positions go through toMapLatLng (CoordTransform.wgs84ToGcj02)
 * before they reach the AMap map, and a saved fence centre goes back through fromMapLatLng. A
 * Timer and a main-thread Handler carry the chat-icon refresh and the locate timeout.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.LoadingDialog;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.helper.WatchMessageHandler;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.settings.FenceSettings;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.image.SessionCleaner;
import com.dorrinex.android.kidswatch.util.PhoneUtil;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.util.DateFormatter;
import com.dorrinex.android.kidswatch.util.ConfigStore;
import com.dorrinex.android.kidswatch.util.DialogUtil;
import com.dorrinex.android.kidswatch.util.CoordTransform;
import com.dorrinex.android.kidswatch.util.LatLngConverter;
import com.dorrinex.android.kidswatch.server.NetWorkService;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.bean.WatchAddress;
import com.dorrinex.android.kidswatch.server.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.server.bean.getWatchAddressResponse;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationAdapter;
import com.dorrinex.android.kidswatch.ui.adapter.WatchButtonAdapter;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.ui.activity.SuperPowerSavingActivity;
import com.dorrinex.android.kidswatch.ui.activity.WatchDetailActivity;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.ui.login.LoginActivity;
import com.dorrinex.android.kidswatch.ui.view.CustomMarkerView;
import com.dorrinex.android.kidswatch.ui.view.FootPrintMarker;
import com.dorrinex.android.kidswatch.ui.view.GoogleMapWeb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment for the map home page; it also listens for AMap geocode results, which fill the address
 * panel for the selected watch.
 */
public class HomeFragment extends DorrinexFragment implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Static, so it outlives this fragment instance: loadWatches only asks the server while it is
     * false and sets it true after the first successful fetch; later calls just reload from
     * WatchDao.
     */
    public static boolean watchesLoaded = false;

    private View rootView;
    private Context context;

    /**
     * Filled from WatchDao.findAllWatch by reloadWatchList and the fence callbacks; null until the
     * first load, and indexed everywhere by selectedIndex.
     */
    private List<Watch> watches = null;

    // 远程系统设置按钮
    private Button settingButton;

    // 用于显示当前用户位置的地图
    private AMap aMap = null;
    /**
     * Native map view; set only when useGoogleMap is false, and nulled in onDestroy together with
     * aMap.
     */
    private MapView mapView = null;
    private GeocodeSearch geocodeSearch;

    // 历史轨迹相关
    private ArrayList<Marker> footprintMarkers = new ArrayList<Marker>();
    /**
     * The footprint line drawn in viewMode 2; clearMapOverlays removes it and resets it to null.
     */
    private Polyline footprintPolyline = null;
    private Button footprintButton;

    private View bottomButtons;
    private RadioGroup infoWindowOptions;
    private TextView addressDetailText;
    private View addressDetailLayout;
    private TextView updateTimeText;
    private ImageView gpsTypeIcon;


    private Button locateButton;
    private Button monitorButton;
    private Button chatButton;
    private Button callButton;
    private Button fenceButton;
    private Button findWatchButton;

    // 围栏设置的views和相关变量
    private View fenceSettingsLayout;
    // 当前半径
    private int fenceRadius = 100;
    // seekbar中央的提示气泡，用于显示当前半径
    private TextView radiusIndicatorText;
    // seekbar下方的提示文本，用于提示滑动seekbar更改围栏半径
    private TextView radiusHintText;
    private SeekBar radiusSeekBar;
    // 设置完成之后要点的保存按钮
    private Button fenceSaveButton;
    // 围栏用的圆
    private Circle fenceCircle = null;
    // 围栏的标记点（拖动它更改围栏中心点）
    private Marker fenceMarker = null;
    /**
     * True only while viewMode 0 is shown; updateViewMode sets it false for modes 1 and 2 and true
     * for mode 0, where it decides whether the address panel is made visible.
     */
    boolean addressRequestPending = false;

    // 当前的界面状态
    // 0表示地图+screen_bottom（手表列表和各控制按钮）
    // 1表示地图 + 围栏设置的layout
    // 2表示地图（历史行程）
    private int viewMode = 0;
    /**
     * Index into watches of the watch every button acts on; reloadWatchList resets it to 0 when it
     * falls outside a shorter list.
     */
    private int selectedIndex = 0;

    // 手表列表的adapter
    WatchButtonAdapter watchAdapter;

    /**
     * Created with the fragment; startRefreshTimer schedules its only task on it.
     */
    private Timer refreshTimer = new Timer();


    // 没有手表时提示添加手表的对话框

    private AlertDialog noWatchDialog;
    private AlertDialog.Builder noWatchDialogBuilder;

    /**
     * Single shared fragment handed out by getInstance.
     */
    private static HomeFragment instance = null;

    /**
     * Lazily creates the shared instance on first call and returns the same object afterwards.
     */
    public static HomeFragment getInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }

    /**
     * Web map used instead of AMap when useGoogleMap is true; with useGoogleMap false as
     * initialised here, every branch runs the AMap path.
     */
    GoogleMapWeb webMap;
    boolean useGoogleMap = false;
    /**
     * Set by the web map's onMapLoaded callback; updateWebMapMarkers draws nothing until it is
     * true.
     */
    boolean webMapLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and keeps the activity as context; the map and views are set up
        // in onViewCreated, once getView() can be used.
        rootView = inflater.inflate(R.layout.marker_activity, container, false);
        context = getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initMap creates aMap and geocodeSearch before initViews wires buttons
        // that reach them, and startLocation then asks for a device position used to centre the
        // camera.
        super.onViewCreated(view, savedInstanceState);

        initMap(savedInstanceState);
        initViews();
        startLocation();
        startRefreshTimer();

    }

    /**
     * Shows the web map and starts loading it; watch points are pushed only from onMapLoaded
     * onward, because updateWebMapMarkers checks webMapLoaded.
     */
    private void initWebMap() {
        webMap = (GoogleMapWeb) rootView.findViewById(R.id.test_web_map);
        webMap.setVisibility(View.VISIBLE);
        webMap.setOnWebMapListener(new GoogleMapWeb.OnWebMapListener() {
            @Override
            public void onMapLoaded() {
                webMapLoaded = true;
                updateWebMapMarkers();
            }
        });
        webMap.loadMap();
    }

    /**
     * MapView needs onCreate with the saved state before getMap returns a usable map; the
     * lifecycle calls onResume, onPause, onSaveInstanceState and onDestroy are forwarded further
     * down.
     */
    private void initMap(Bundle savedInstanceState) {
        if (useGoogleMap) {
            initWebMap();
        } else {
            //获取地图控件引用
            mapView = (MapView) rootView.findViewById(R.id.map);
            mapView.setVisibility(View.VISIBLE);
            //创建地图
            mapView.onCreate(savedInstanceState);
            //初始化AMap对象
            if (aMap != mapView.getMap()) {
                aMap = mapView.getMap();
                aMap.getUiSettings().setZoomControlsEnabled(false);
                aMap.setOnMarkerDragListener(markerDragListener);
                aMap.setInfoWindowAdapter(infoWindowAdapter);
                // Starts three levels below the map's maximum zoom until a location fix or a watch
                // moves the camera.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 3));

                geocodeSearch = new GeocodeSearch(context);
                geocodeSearch.setOnGeocodeSearchListener(this);
            }
        }
    }

    /**
     * Sends one point per watch with its raw coordinates, online flag and formatted submit time,
     * then fits the map to those points; with no watches or before the map has loaded it does
     * nothing.
     */
    private void updateWebMapMarkers() {
        if (webMapLoaded && watches != null && watches.size() > 0) {
            List<GoogleMapWeb.MapPoint> pointList = new ArrayList<>();
            for (int i = 0; i < watches.size(); i++) {
                GoogleMapWeb.MapPoint point = new GoogleMapWeb.MapPoint();
                point.latitude = watches.get(i).getLatitude();
                point.longitude = watches.get(i).getLongitude();
                point.online = watches.get(i).isOnline();
                point.time = DateFormatter.formatTimestamp(watches.get(i).getSubmitTime());
                pointList.add(point);
            }
            webMap.showWatchPoints(pointList);
            webMap.setMapBounds(pointList);
        }
    }


    /**
     * Builds the title bar, fence panel and watch list first, then finds the address panel and
     * buttons; all buttons share buttonClickListener, which switches on the view id.
     */
    private void initViews() {
        initTitleBar();
        initFenceViews();
        initWatchList();

        addressDetailLayout = getView().findViewById(R.id.address_detail_layout);
        if (useGoogleMap) {
            addressDetailLayout.setVisibility(View.GONE);
        } else {
            // Makes the panel background partly transparent (158 of 255); touching the panel hides
            // it until updateViewMode shows it again on the return to mode 0.
            addressDetailLayout.getBackground().setAlpha(158);
            addressDetailLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    addressDetailLayout.setVisibility(View.INVISIBLE);
                    return true;
                }
            });
        }


        // Container of the command buttons; hidden in modes 1 and 2 and shown again in mode 0 or
        // when a footprint request fails.
        bottomButtons = rootView.findViewById(R.id.buttom_btn);

        gpsTypeIcon = (ImageView) addressDetailLayout.findViewById(R.id.imageview_address_gps_type);
        updateTimeText = (TextView) addressDetailLayout.findViewById(R.id.textview_address_update_time);
        addressDetailText = (TextView) addressDetailLayout.findViewById(R.id.textview_address_detail);


        // 初始化用于更改InfoWindow的按钮
        infoWindowOptions = (RadioGroup) rootView.findViewById(R.id.custom_info_window_options);

        locateButton = (Button) rootView.findViewById(R.id.marker_locate);

        monitorButton = (Button) rootView.findViewById(R.id.marker_telephone_monitoring_btn);
        chatButton = (Button) rootView.findViewById(R.id.marker_chat_btn);
        callButton = (Button) rootView.findViewById(R.id.marker_call_btn);
        fenceButton = (Button) rootView.findViewById(R.id.marker_fence_btn);
        footprintButton = (Button) rootView.findViewById(R.id.marker_footprint_btn);
        findWatchButton = (Button) rootView.findViewById(R.id.marker_find_watch_btn);
        settingButton = (Button) rootView.findViewById(R.id.marker_setting_btn);

        locateButton.setOnClickListener(buttonClickListener);

        callButton.setOnClickListener(buttonClickListener);
        monitorButton.setOnClickListener(buttonClickListener);
        chatButton.setOnClickListener(buttonClickListener);
        fenceButton.setOnClickListener(buttonClickListener);
        footprintButton.setOnClickListener(buttonClickListener);
        findWatchButton.setOnClickListener(buttonClickListener);
        settingButton.setOnClickListener(buttonClickListener);

    }

    /**
     * Called from outside; it only acts after onResume has set resumed, then resumes the map view
     * and fetches the watch list from the server again.
     */
    public void refreshOnResume() {
        if (resumed) {
            if (!useGoogleMap && mapView != null) {
                mapView.onResume();
            }
            refreshWatches();
            System.out.println("------homefragment-----onResume--------------------");

        }
    }

    /**
     * Every 2000 ms after a 2000 ms delay the timer thread posts message 1; the chat icon is only
     * touched in handler.handleMessage on the main thread, and only while the fragment is
     * attached.
     */
    public void startRefreshTimer() {
        refreshTimer.schedule(new TimerTask() {
            public void run() {
                if (isAdded()) {
                    handler.sendEmptyMessage(1);
                }
            }
        }, 2000, 2000);
    }

    /**
     * The title bar belongs to HomeActivity, so the host must be that activity. The left icon acts
     * like the back key, and the right icon means "pick a date" in mode 2 and "save the fence" in
     * mode 1.
     */
    private void initTitleBar() {
        View titleBar = ((HomeActivity) getActivity()).titleBar;
        ImageView leftIcon = (ImageView) titleBar.findViewById(R.id.floating_title_bar_iv_left);
        ImageView rightIcon = (ImageView) titleBar.findViewById(R.id.floating_title_bar_iv_right);

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode == 2) {
                    showDatePicker();
                } else if (viewMode == 1) {
                    saveOrDeleteFence(true);
                }
            }
        });


    }

    /**
     * Sets title text and right icon for the current viewMode. In mode 1 the right icon is only
     * visible with the web map, because the native fence panel has its own save button; mode 0
     * hides the whole bar.
     */
    private void updateTitleBar() {
        if (getActivity() != null) {
            View titleBar = ((HomeActivity) getActivity()).titleBar;
            TextView titleView = (TextView) titleBar.findViewById(R.id.floating_title_bar_name);
            ImageView rightIcon = (ImageView) titleBar.findViewById(R.id.floating_title_bar_iv_right);

            if (viewMode == 1) {
                // Fence settings
                titleBar.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.title_bar_fence));
                if (useGoogleMap) {
                    rightIcon.setImageResource(R.drawable.titlebar_ok);
                    rightIcon.setVisibility(View.VISIBLE);
                } else {
                    rightIcon.setVisibility(View.INVISIBLE);
                }
            } else if (viewMode == 2) {
                // Footprints
                titleBar.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.title_bar_footprint));
                rightIcon.setImageResource(R.drawable.calendar);
                rightIcon.setVisibility(View.VISIBLE);
            } else {
                // Home page
                titleBar.setVisibility(View.GONE);
                checkWatchName();
            }
        }
    }


    /**
     * 初始化围栏设置页面用到的views
     */
    private void initFenceViews() {
        // The fence panel exists only for the native map; the web map edits the fence inside its
        // own page.
        if (!useGoogleMap) {
            fenceSettingsLayout = getView().findViewById(R.id.fence_settings);
            // Consuming every touch keeps taps on the panel from reaching the map beneath it.
            fenceSettingsLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 屏蔽掉底下的touch事件
                    return true;
                }
            });

            radiusIndicatorText = (TextView) getView().findViewById(R.id.fence_radius_indicator_text);
            radiusIndicatorText.setVisibility(View.INVISIBLE);
            radiusHintText = (TextView) getView().findViewById(R.id.fence_radius_hint);
            radiusHintText.setVisibility(View.VISIBLE);
            radiusSeekBar = (SeekBar) getView().findViewById(R.id.fence_set_radius_seek_bar);

            // The hint text shows while the bar is idle and the radius bubble only while it is
            // dragged; each progress change resizes the circle and stores the radius for the
            // selected watch.
            radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 当前进度（0-100）对应半径100-3000
                    fenceRadius = progress * 2900 / 100 + 100;
                    setRadiusText(fenceRadius);
                    // 设置围栏的半径
                    if (fenceCircle != null) {
                        FenceSettings fenceSettings = FenceSettings.getInstance(getActivity());
                        fenceCircle.setRadius(fenceRadius);
                        fenceSettings.saveFenceRadius(fenceRadius, watches.get(selectedIndex).getWatchId());
                        aMap.invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    radiusIndicatorText.setVisibility(View.VISIBLE);
                    radiusHintText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    radiusIndicatorText.setVisibility(View.INVISIBLE);
                    radiusHintText.setVisibility(View.VISIBLE);
                }
            });

            fenceSaveButton = (Button) getView().findViewById(R.id.fence_set_save_button);
            fenceSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOrDeleteFence(true);
                }
            });
        }
    }

    /*
     * 当前的半径显示在气泡上
     */
    private void setRadiusText(int r) {
        // Moves the bubble over the thumb: the usable track is the width minus both paddings,
        // scaled by (r - 100) / 2900. With width 600, paddings 20 and r = 1550, offset = 560 *
        // 1450 / 2900 = 280, so the bubble's centre lands 300 px after the bar's left edge.
        radiusIndicatorText.setText(Integer.toString(r) + getResources().getString(R.string.radius_unit_meter));
        int seekBarWidth = radiusSeekBar.getWidth();
        int indicatorWidth = radiusIndicatorText.getWidth();
        float seekBarX = radiusSeekBar.getX();
        float paddingLeft = radiusSeekBar.getPaddingLeft();
        float paddingRight = radiusSeekBar.getPaddingRight();
        float offset = (seekBarWidth - paddingLeft - paddingRight) * (r - 100) / 2900f;
        float newX = seekBarX + paddingLeft + offset - indicatorWidth / 2;
        radiusIndicatorText.setX(newX);
    }

    /**
     * 根据手表的安全区域绘制围栏
     */
    private void drawFence() {
        // Centre comes from the stored safe area when one exists, used as is; otherwise the
        // watch's current position goes through toMapLatLng. A stored radius of 0 is drawn as 500
        // m.
        Watch watch = watches.get(selectedIndex);
        LatLng latlng;
        if (watch.getSafearea() != null && !"".equals(watch.getSafearea())) {
            latlng = new LatLng(watch.getSafeareaLatitude(), watch.getSafeareaLongitude());
        } else {
            latlng = toMapLatLng(watch.getLatitude(), watch.getLongitude());
        }
        // 绘制一个圆形
        if (useGoogleMap) {
            // The web map receives the centre, the radius and the values 3000 and 100 as they
            // stand here.
            webMap.showFence(latlng.latitude, latlng.longitude,
                    watch.getSafeareaRadius() == 0 ? 500 : (int) watch.getSafeareaRadius(), 3000, 100);
        } else {
            // The returned Circle is kept so the seek bar and marker drag can move and resize it
            // and clearMapOverlays can remove it.
            fenceCircle = aMap.addCircle(new CircleOptions().center(latlng).
                    radius(watch.getSafeareaRadius() == 0 ? 500 : watch.getSafeareaRadius()).
                    strokeColor(getResources().getColor(R.color.fence_circle_stroke_color)).
                    fillColor(getResources().getColor(R.color.fence_circle_fill_color)).
                    strokeWidth(3));
        }
    }

    /**
     * 设置围栏中心点标志
     */
    private void addWatchMarker(int index) {
        // Native map only. The marker gets two icons built from the opposite and the actual online
        // state, and with period 3 AMap cycles them as a blinking marker. It is draggable;
        // markerDragListener keeps fenceCircle centred on it.
        if (!useGoogleMap) {
            Watch watch = watches.get(selectedIndex);
            ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
            giflist.add(BitmapDescriptorFactory.fromView(new CustomMarkerView(getActivity()).buildMarker(!watch.isOnline())));
            giflist.add(BitmapDescriptorFactory.fromView(new CustomMarkerView(getActivity()).buildMarker(watch.isOnline())));

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(Integer.toString(index));
            // Same centre rule as drawFence, so the marker starts on the circle's centre.
            if (watch.getSafearea() != null && !"".equals(watch.getSafearea())) {
                markerOptions.position(new LatLng(watch.getSafeareaLatitude(), watch.getSafeareaLongitude()));
            } else {
                markerOptions.position(toMapLatLng(watch.getLatitude(), watch.getLongitude()));
            }
            markerOptions.icons(giflist);
            markerOptions.period(3);
            fenceMarker = aMap.addMarker(markerOptions);
            fenceMarker.setDraggable(true);
        }
    }

    /*
     * 显示围栏设置layout
     */
    private void showFenceSettings() {
        // Seeds the seek bar from the watch's safe area, or 500 m when none is set; progress uses
        // the inverse integer formula, so 1550 m gives (1550 - 100) * 100 / 2900 = 50.
        int initRadius = 0;
        int initProgress = 0;
        Watch watch = watches.get(selectedIndex);
        if (watch.getSafearea() != null && !"".equals(watch.getSafearea())) {
            initRadius = (int) watch.getSafeareaRadius();
            initProgress = (initRadius - 100) * 100 / 2900;
        } else {
            initRadius = 500;
            initProgress = 13; // (500 - 100) * 100 / 2900
        }
        // The web map branch draws the fence at once; addWatchMarker does nothing for the web map,
        // so only drawFence has an effect there.
        if (useGoogleMap) {
            addWatchMarker(selectedIndex);
            drawFence();
        } else {
            // The seek bar is positioned before the label so the bubble is placed for the watch's
            // own radius, and both happen before the panel fades in.
            radiusSeekBar.setProgress(initProgress);
            setRadiusText(initRadius);
            fenceSettingsLayout.setVisibility(View.VISIBLE);
            Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fence_set_layout_in);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fence marker and circle are added only after the fade-in ends. So while
                    // setProgress runs above, fenceCircle is null and onProgressChanged writes
                    // nothing to FenceSettings.
                    addWatchMarker(selectedIndex);
                    drawFence();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fenceSettingsLayout.startAnimation(fadeInAnim);
        }
    }

    /*
     * 隐藏围栏设置layout
     */
    private void hideFenceSettings() {
        // For the web map the mode change is immediate. For the native map it runs only if the
        // panel is not already INVISIBLE, and updateViewMode is deferred until the fade-out ends
        // so the panel stays on screen while animating.
        if (useGoogleMap) {
            viewMode = 0;
            updateViewMode();
        } else if (fenceSettingsLayout.getVisibility() != View.INVISIBLE) {
            viewMode = 0;
            Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fence_set_layout_out);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fenceSettingsLayout.setVisibility(View.INVISIBLE);
                    updateViewMode();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fenceSettingsLayout.startAnimation(fadeOutAnim);
        }

    }

    /*
     * @param save true保存围栏，false删除围栏
     */
    private void saveOrDeleteFence(boolean save) {
        // Both branches act on the watch at selectedIndex; the save branch reads the current fence
        // from whichever map is in use.
        long watchId = watches.get(selectedIndex).getWatchId();
        if (!save) {
            deleteSafeArea(watchId);
        } else {
            LatLng latLng;
            if (useGoogleMap) {
                latLng = new LatLng(webMap.fenceLatitude, webMap.fenceLongitude);
                fenceRadius = webMap.fenceRadius;
            } else {
                // In native mode this needs fenceMarker, which exists only after the fade-in in
                // showFenceSettings has run; its map position is turned back through fromMapLatLng
                // before being sent.
                latLng = fenceMarker.getPosition();
                latLng = fromMapLatLng(latLng.latitude, latLng.longitude);
            }

            Log.i("HomeFragment",
                    "dev saveFenceSettings.longitude====" + latLng.longitude + " latLng.latitude=" + latLng.latitude);
            setSafeArea(watchId, latLng.longitude, latLng.latitude, fenceRadius);
        }
    }

    /**
     * Sends the fence to the server; only a successful reply changes local state, and the four
     * coordinates it was called with are reused in the callback.
     */
    private void setSafeArea(final long watchId, final double longitude, final double latitude, final float radius) {
        String authorization = Prefs.getUserToken(context);
        NetWorkService service = WatchApi.createWatchService();
        service.setWatchSafeArea(authorization, watchId, longitude, latitude, radius, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse gwr, Response response) {
                handleResponse(gwr, response);
            }

            public void handleResponse(VoidResponse gwr, Response response) {
                // On success the old overlays are removed, the in-memory watch and the WatchDao
                // row get the new area, FenceSettings gets centre, radius and the on flag, and
                // watches is reloaded from WatchDao before the panel closes.
                if (gwr.isFunctionOK()) {

                    clearMapOverlays();
                    // 更新与这个watch相关联的Marker
                    Watch selWatch = watches.get(selectedIndex);
                    selWatch.setSafearea(longitude, latitude, radius, true);

                    // 根据上面保存的更新local 缓存
                    List<Watch> allWatch = WatchDao.findAllWatch();
                    allWatch.get(selectedIndex).setSafearea(longitude, latitude, radius, true);
                    WatchDao.updateSafeAreaByWatchId(selWatch.getWatchId(), selWatch.getSafearea());
                    // The out-of-area check (WatchMessageHandler) reads the fence from
                    // FenceSettings, in the coordinates the watch positions arrive in.
                    FenceSettings fenceSettings = FenceSettings.getInstance(context);
                    fenceSettings.saveFenceCenter(latitude, longitude, watchId);
                    fenceSettings.saveFenceRadius(radius, watchId);
                    fenceSettings.saveFenceOn(true, watchId);
                    // Reloading replaces the Watch objects, so any reference to the old selWatch
                    // is stale from here.
                    watches = WatchDao.findAllWatch();
                    hideFenceSettings();
                    updateButtons();
                    ToastUtils.showToast(context, getString(R.string.text_set_fence_command_send));


                } else {
                    // A failed result goes to TokenErrorHandler with its code and the server
                    // message is shown as a toast; no local fence state changes.
                    TokenErrorHandler.handleErrorCode(getActivity(), gwr.getResultCode());
                    ToastUtils.showToast(context, gwr.getResultMsg());

                }

            }

            @Override
            public void failure(RetrofitError error) {
                // Skipped once the fragment is detached, since getString needs it attached. The
                // toast shows the ordinal of the Retrofit error kind as its code.
                if (isAdded()) {
                    RetrofitError.Kind errorKind = error.getKind();

                    // 判断错误是网络错误还是服务器定义的错误
                    ToastUtils.showToast(context,
                            getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
                }
            }
        });
    }

    /**
     * Mirror of setSafeArea for removal: on success the watch's area is closed in memory and in
     * WatchDao, FenceSettings is switched off for that watch id and the fence button text is
     * refreshed.
     */
    private void deleteSafeArea(final long watchId) {
        String authorization = Prefs.getUserToken(context);
        NetWorkService service = WatchApi.createWatchService();
        service.delWatchSafeArea(authorization, watchId, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse gwr, Response response) {
                handleResponse(gwr, response);
            }

            public void handleResponse(VoidResponse gwr, Response response) {
                if (gwr.isFunctionOK()) {

                    // 更新与这个watch相关联的Marker
                    Watch selWatch = watches.get(selectedIndex);
                    selWatch.closeSafeArea();

                    // 根据上面保存的更新local 缓存
                    List<Watch> allWatch = WatchDao.findAllWatch();
                    allWatch.get(selectedIndex).closeSafeArea();

                    // Passing null clears the stored safe area for this watch id.
                    WatchDao.updateSafeAreaByWatchId(selWatch.getWatchId(), null);
                    FenceSettings.getInstance(context).saveFenceOn(false, watchId);
                    watches = WatchDao.findAllWatch();
                    ToastUtils.showToast(context, getString(R.string.text_del_fence_command_send));
                    updateButtons();

                } else {
                    TokenErrorHandler.handleErrorCode(getActivity(), gwr.getResultCode());
                    ToastUtils.showToast(context, gwr.getResultMsg());

                }

            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    RetrofitError.Kind errorKind = error.getKind();

                    // 判断错误是网络错误还是服务器定义的错误
                    ToastUtils.showToast(context,
                            getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
                }
            }
        });
    }


    ListView watchAvatarList;

    /**
     * Tapping an avatar selects that watch, forces viewMode back to 0 and refreshes camera,
     * buttons and address; positions beyond the current watch count are ignored.
     */
    private void initWatchList() {
        watchAvatarList = (ListView) getView().findViewById(R.id.watch_avatar_button_list);

        watchAvatarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < watches.size()) {
                    selectedIndex = position;
                    watchAdapter.setSelectedPosition(position);
                    viewMode = 0; //如果处于其他模式，回到主界面
                    refreshSelectedWatch();
                    updateViewMode();
                }
            }
        });
    }

    /**
     * Camera, button labels and address panel must all follow a change of selectedIndex;
     * reloadWatchList and the avatar click both go through here.
     */
    private void refreshSelectedWatch() {
        moveCameraToWatch();
        updateButtons();
        updateAddressInfo();
    }


    private void checkWatchName() {
        if (watches != null && selectedIndex < watches.size()) {
            if (TextUtils.isEmpty(watches.get(selectedIndex).getWatchName())) {
            }
        }
    }


    /**
     * 更新围栏按钮文字和消息按钮图标
     */
    private void updateButtons() {
        // The fence button offers "off" when the watch's safe area is open and "on" otherwise,
        // which is also what buttonClickListener branches on. The chat icon shows the hint only
        // when pendingCount is exactly 1.
        if (watches != null && selectedIndex < watches.size()) {
            Watch watch = watches.get(selectedIndex);
            // 电子围栏
            fenceButton.setText(watch.isSafeAreaOpen() ?
                    R.string.switch_off_fence : R.string.switch_on_fence);

            int iconId = NavigationAdapter.pendingCount == 1 ? R.drawable.msg_hint : R.drawable.button_msg;
            Drawable chatIcon = getResources().getDrawable(iconId);
            chatIcon.setBounds(0, 0, chatIcon.getMinimumWidth(), chatIcon.getMinimumHeight());
            chatButton.setCompoundDrawables(null, chatIcon, null, null);
        }
    }

    /**
     * 更新信息窗口中的位置信息
     */
    private void updateAddressInfo() {
        // Native map only. Coordinates of exactly 0 show the location error; otherwise an
        // asynchronous reverse geocode starts, and onRegeocodeSearched later writes the address
        // text.
        if (!useGoogleMap) {
            if (watches != null && selectedIndex < watches.size()) {
                Watch watch = watches.get(selectedIndex);
                String updateTime;
                // 更新一下相关的控件显示
                if (watch.getLatitude() == 0 || watch.getLongitude() == 0) {
                    addressDetailText.setText(getString(R.string.error_location));
                } else {
                    // 坐标转换
                    reverseGeocode(toLatLonPoint(watch.getLatitude(), watch.getLongitude()));
                }
                updateTime = DateFormatter.formatTimestamp(watch.getSubmitTime());
                String str =
                        String.format(getString(R.string.marker_address_info_update_time), updateTime);
                updateTimeText.setText(str);


                // 更新GPS类型图标
                gpsTypeIcon.setImageResource(watch.getLocateTypeIcon());

                // While a locate request is outstanding, redrawing the panel must not re-enable
                // the locate button; message 10 or a position message ends that state.
                if (locating) {
                    locateButton.setEnabled(false);
                    locateButton.setText(R.string.string_posing);
                }
            }
        }
    }

    /**
     * Restores the locate button and removes the pending timeout message 10, so a late timeout
     * cannot fire refreshWatches after a position has already arrived.
     */
    private void resetLocateButton() {
        locating = false;
        Drawable locateIcon = getResources().getDrawable(R.drawable.button_locate);
        locateIcon.setBounds(0, 0, locateIcon.getMinimumWidth(), locateIcon.getMinimumHeight());
        locateButton.setCompoundDrawables(null, locateIcon, null, null);
        locateButton.setText(R.string.marker_location);
        locateButton.setEnabled(true);
        handler.removeMessages(10);
    }

    /**
     * Only asks the watch for a fresh position; the new position is not in this reply and comes in
     * through onMessageReceived, so success needs no handling beyond error reporting.
     */
    private void requestWatchAddress() {
        String authorization = Prefs.getUserToken(context);
        NetWorkService service = WatchApi.createWatchService();

        service.getWatchLastAddress(authorization, watches.get(selectedIndex).getWatchId(), new Callback<WatchAddress>() {
            @Override
            public void success(WatchAddress wa, Response response) {
                handleResponse(wa, response);
            }

            public void handleResponse(WatchAddress wa, Response response) {
                if (!wa.isFunctionOK()) {
                    TokenErrorHandler.handleErrorCode(context, wa.getResultCode());
                    ToastUtils.showToast(context, wa.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    // 判断错误是网络错误还是服务器定义的错误
                    RetrofitError.Kind errorKind = error.getKind();
                    ToastUtils.showToast(context,
                            getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
                }
            }
        });
    }

    private boolean checkWatchOnline() {
        // Reads the watch again from WatchDao by id rather than trusting the cached list, toasts
        // when it is offline and returns the online flag.
        Watch watch = WatchDao.getWatchByWatchId(watches.get(selectedIndex).getWatchId());
        if (!watch.getOnline()) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.watch_not_online));
        }
        return watch.getOnline();
    }

    /**
     * Sends the monitor command with the fixed argument 1; on success the monitor button is
     * disabled, and the click handler re-enables it after 30 s.
     */
    private void monitorWatch() {
        long watchId = watches.get(selectedIndex).getWatchId();
        // MONITOR WATCH
        String authorization = Prefs.getUserToken(context);
        NetWorkService service = WatchApi.createWatchService();
        service.monitorWatch(authorization, watchId, 1, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse gwr, Response response) {
                handleResponse(gwr, response);
            }

            public void handleResponse(VoidResponse gwr, Response response) {

                if (gwr.isFunctionOK()) {
                    monitorButton.setEnabled(false);
                    ToastUtils.showToast(context, context.getResources().getString(R.string.text_monitor_watch_command_send));

                } else {
                    TokenErrorHandler.handleErrorCode(getActivity(), gwr.getResultCode());
                    ToastUtils.showToast(getActivity(), gwr.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    // 判断错误是网络错误还是服务器定义的错误
                    RetrofitError.Kind errorKind = error.getKind();
                    ToastUtils.showToast(context,
                            getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
                }

            }
        });

    }

    /**
     * 发送寻找手表指令
     *
     * @param selectedIndex
     */
    private void findWatch(int selectedIndex) {
        // Uses the index passed in to pick the watch; a success only shows a confirmation toast.
        long watchId = watches.get(selectedIndex).getWatchId();

        String authorization = Prefs.getUserToken(context);
        NetWorkService service = WatchApi.createWatchService();
        service.sendFndWatch(authorization, watchId, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse gwr, Response response) {
                handleResponse(gwr, response);
            }

            public void handleResponse(VoidResponse gwr, Response response) {

                if (gwr.isFunctionOK()) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.text_find_watch_command_send));

                } else {
                    TokenErrorHandler.handleErrorCode(getActivity(), gwr.getResultCode());
                    ToastUtils.showToast(context, gwr.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    RetrofitError.Kind errorKind = error.getKind();
                    ToastUtils.showToast(context,
                            getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
                }
            }
        });
    }

    /**
     * 按钮点击事件
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Does nothing until at least one watch is loaded; every case acts on the watch at
        // selectedIndex.
        @Override
        public void onClick(View v) {
            if (watches == null || watches.size() <= 0) {
                return;
            }
            Watch watch = watches.get(selectedIndex);
            long watchId = watch.getWatchId();
            long ownerId = watch.getKeyId();
            String watchName = watch.getWatchName();
            String watchMobile = watch.getMobile();

            switch (v.getId()) {
                case R.id.marker_telephone_monitoring_btn: {
                    if (checkWatchOnline()) {
                        monitorWatch();

                        // Posted on a Handler made on the main thread, so the button is re-enabled
                        // 30000 ms later even if the monitor request failed or never answered.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!monitorButton.isEnabled()) {
                                    monitorButton.setEnabled(true);
                                }
                            }
                        }, 30000);
                    }
                    break;
                }
                case R.id.marker_chat_btn: {

                    // Prefixing "" turns the id, name and mobile into strings; a null name or
                    // mobile becomes the text "null". The same id is saved under currentUserId for
                    // the chat screen.
                    String chatterId = "" + watchId;
                    String chatterName = "" + watchName;
                    String chatterMobile = "" + watchMobile;
                    Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                    chatIntent.putExtra("userId", chatterId);
                    ConfigStore.setString(getActivity(), "currentUserId", chatterId);

                    chatIntent.putExtra("watchNum", chatterName);
                    chatIntent.putExtra("mobile", chatterMobile);
                    startActivity(chatIntent);
                    break;
                }
                case R.id.marker_call_btn: {

                    // The call intent is started only when the package holds CALL_PHONE; otherwise
                    // a fixed dialog asks the user to enable the permission.
                    if (hasCallPermission()) {
                        Intent callIntent = PhoneUtil.createCallIntent(watch.getMobile());
                        startActivity(callIntent);
                    } else {
                        // no permission
                        AlertDialog.Builder callDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        callDialogBuilder.setMessage("您没有开启电话权限，请先开启。");
                        callDialogBuilder.setPositiveButton("确定", null);
                        callDialogBuilder.show();
                    }
                    break;
                }
                case R.id.marker_fence_btn: {

                    // The same button turns an open fence off at once, or opens the fence editor
                    // (mode 1) when none is active.
                    if (watch.isSafeAreaOpen()) {
                        saveOrDeleteFence(false);
                    } else {
                        viewMode = 1;
                        bottomButtons.setVisibility(View.GONE);
                        addressRequestPending = false;
                        addressDetailLayout.setVisibility(View.GONE);
                        // 显示电子围栏设定页面
                        showFenceSettings();
                        updateTitleBar();
                    }
                    break;
                }
                case R.id.marker_footprint_btn: {
                    viewMode = 2;
                    addressDetailLayout.setVisibility(View.GONE);
                    bottomButtons.setVisibility(View.GONE);
                    addressRequestPending = false;
                    // 当天凌晨0点
                    GregorianCalendar calendar = new GregorianCalendar();
                    long endTime = calendar.getTimeInMillis();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    long startTime = calendar.getTimeInMillis();
                    loadFootprints(watches.get(selectedIndex).getWatchId(), startTime, endTime);
                    updateTitleBar();
                    break;
                }
                case R.id.marker_find_watch_btn: {
                    findWatch(selectedIndex);
                    break;
                }
                case R.id.marker_setting_btn: {

                    // WatchDetailActivity receives both the watch id and its key id.
                    Intent watchSettingIntent = new Intent(context, WatchDetailActivity.class);
                    watchSettingIntent.putExtra("intent_watch_id", watchId);
                    watchSettingIntent.putExtra("intent_watch_key_id", ownerId);
                    startActivity(watchSettingIntent);
                    break;
                }
                // Disables the button and marks locating until a position message arrives or
                // message 10 times out; T7 products get 75000 ms instead of 30000 ms.
                case R.id.marker_locate: {
                    System.out.println("------------product----------------" + watch.getProduct());
                    if (checkWatchOnline()) {
                        requestWatchAddress();
                        locateButton.setEnabled(false);
                        locateButton.setText(R.string.string_posing);
                        locating = true;

                        ToastUtils.showToast(context,
                                getString(R.string.text_get_watch_address_command_send));
                        int overtime = 30000;
                        if (watch.getProduct() != null && watch.getProduct().startsWith("T7")) {
                            overtime = 75000;    //加大T7手表超时时间
                        }
                        handler.sendEmptyMessageDelayed(10, overtime);
                    }
                    break;
                }
            }
        }
    };

    /**
     * marker在地图上拖动的监听器
     */
    private AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener() {
        // Start, drag and end all recentre fenceCircle on the marker, so the circle follows it
        // continuously; all three do nothing outside fence editing, when fenceCircle is null.
        @Override
        public void onMarkerDragStart(Marker m) {
            if (fenceCircle != null) {
                LatLng position = m.getPosition();
                fenceCircle.setCenter(position);
                aMap.invalidate();
            }
        }

        @Override
        public void onMarkerDrag(Marker m) {
            if (fenceCircle != null) {
                LatLng position = m.getPosition();
                fenceCircle.setCenter(position);
                aMap.invalidate();
            }
        }

        @Override
        public void onMarkerDragEnd(Marker m) {
            if (fenceCircle != null) {
                LatLng position = m.getPosition();
                fenceCircle.setCenter(position);
                aMap.invalidate();
                FenceSettings fenceSettings = FenceSettings.getInstance(getActivity());
                // The centre is kept in FenceSettings per watch id. Saving reads the marker position
                // directly, not this stored value.
                fenceSettings.saveFenceCenter(position.latitude, position.longitude,
                        watches.get(selectedIndex).getWatchId());
            }
        }
    };

    /**
     * 自定义InfoWindow相关回调
     */
    private AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        // The radio group picks the style: custom_info_window replaces the whole window,
        // custom_info_contents only its contents, and returning null from the other method leaves
        // that part to AMap's default.
        @Override
        public View getInfoWindow(Marker marker) {
            View infoWindow = null;
            switch (infoWindowOptions.getCheckedRadioButtonId()) {
                case R.id.custom_info_window:
                    infoWindow = getActivity().getLayoutInflater().inflate(
                            R.layout.custom_info_menu, null);
                    break;
                case R.id.custom_info_contents:
                    break;
                default:
                    infoWindow = null;
            }
            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View infoContent = null;
            switch (infoWindowOptions.getCheckedRadioButtonId()) {
                case R.id.custom_info_window:
                    break;
                case R.id.custom_info_contents:
                    infoContent = getActivity().getLayoutInflater().inflate(
                            R.layout.custom_info_contents, null);
                    break;
                default:
                    infoContent = null;
            }
            return infoContent;
        }
    };

    /**
     * Applies viewMode to visibility. Mode 0 also removes fence and footprint overlays, shows the
     * watch list, buttons and (native only) the address panel; every mode ends by updating the
     * title bar.
     */
    private void updateViewMode() {

        if (viewMode == 1) {
            // 围栏设定页面
            bottomButtons.setVisibility(View.GONE);
            addressRequestPending = false;
            addressDetailLayout.setVisibility(View.GONE);
            if (!useGoogleMap) {
                fenceSettingsLayout.setVisibility(View.VISIBLE);
            }
        } else if (viewMode == 2) {
            // 历史行程页面
            if (!useGoogleMap) {
                watchAvatarList.setVisibility(View.GONE);
            }
            bottomButtons.setVisibility(View.GONE);
            addressRequestPending = false;
            addressDetailLayout.setVisibility(View.GONE);
        } else {
            // 普通页面
            clearMapOverlays();
            watchAvatarList.setVisibility(View.VISIBLE);
            if (!useGoogleMap) {
                fenceSettingsLayout.setVisibility(View.GONE);
            }
            bottomButtons.setVisibility(View.VISIBLE);
            // Set just before the check below, so on the native map the panel is always shown on
            // entering mode 0.
            addressRequestPending = true;
            if (!useGoogleMap && addressRequestPending) {
                addressDetailLayout.setVisibility(View.VISIBLE);
            }
        }
        updateTitleBar();
    }

    // 移动地图到当前被选中的手表的坐标
    private void moveCameraToWatch() {
        // Watches with a 0 coordinate are not moved to. The native map fits a bounds holding one
        // converted point with 15 px padding; the web map pans and sets zoom 16.
        if (watches != null && selectedIndex < watches.size()) {

            Watch watch = watches.get(selectedIndex);
            if (!(watch.getLatitude() == 0 || watch.getLongitude() == 0)) {
                if (useGoogleMap) {
                    webMap.moveTo(watch.getLatitude(), watch.getLongitude());
                    webMap.setMapZoom(16);
                } else {
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    boundsBuilder.include(toMapLatLng(watch.getLatitude(), watch.getLongitude()));
                    LatLngBounds bounds = boundsBuilder.build();
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 15));
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!useGoogleMap && mapView != null) {
            mapView.onResume();
        }
        restoreCamera();
        loadWatches();
        resumed = true;
    }

    @Override
    public void onSessionChanged() {
        loadWatches();
    }

    @Override
    public boolean onMessageReceived(EMMessage msg) {
        String types[] = {"WATCH_STATUS", "WATCH_POSITION"};
        if (WatchMessageHandler.getInstance().handleMessage(msg, types)) {
            refreshAll();
            resetLocateButton();
            System.out.println("-----------------WATCH_POSI------更新-----");
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!useGoogleMap && mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * Refresh watch list
     */
    public void refreshWatches() {
        String authorization = Prefs.getUserToken(context);
        NetWorkService service = WatchApi.createWatchService();

        showLoading(getString(R.string.dlg_msg_requesting_network));
        service.getMyWatches(authorization, new Callback<getMyWatchesResponse>() {
            @Override
            public void success(getMyWatchesResponse mw, Response response) {
                handleResponse(mw, response);
            }


            public void handleResponse(getMyWatchesResponse mw, Response response) {
                dismissLoading();
                if (mw.isFunctionOK()) {
                    //reset data
                    WatchDao.clearData();
                    WatchDao.doSaveWatchList(mw);
                    reloadWatchList();
                } else {
                    if (mw.getResultCode() == 1009) {
                        ((HomeActivity) getActivity()).returnToLogin();
                    } else {
                        TokenErrorHandler.handleErrorCode(getActivity(), mw.getResultCode());
                        ToastUtils.showToast(context, mw.getResultMsg());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissLoading();
                if (isAdded()) {
                    RetrofitError.Kind errorKind = error.getKind();
                    // 判断错误是网络错误还是服务器定义的错误
                    ToastUtils.showToast(context,
                            getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!useGoogleMap && mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocation();
        // aMap is nulled so initMap installs the listeners again on the next MapView.
        watchAdapter = null;
        if (!useGoogleMap && mapView != null) {
            mapView.onDestroy();
            mapView = null;
            aMap = null;
        }
        resumed = false;
        // The locate timeout needs the page attached, so it goes with it.
        handler.removeMessages(10);
        locating = false;
    }


    /**
     * loading watch from server
     */
    public void loadWatches() {
        // First load resets selection to the first watch and fetches from the server; success sets
        // watchesLoaded so later resumes use the cached branch below.
        if (watchesLoaded == false) {
            selectedIndex = 0;

            String authorization = Prefs.getUserToken(context);
            NetWorkService service = WatchApi.createWatchService();
            showLoading(getString(R.string.dlg_msg_requesting_network));
            service.getMyWatches(authorization, new Callback<getMyWatchesResponse>() {
                @Override
                public void success(getMyWatchesResponse gwr, Response response) {
                    handleResponse(gwr, response);
                }

                public void handleResponse(getMyWatchesResponse gwr, Response response) {
                    dismissLoading();
                    if (gwr.isFunctionOK()) {
                        //reset data
                        WatchDao.clearData();
                        Log.i("HomeFragment", "getMy Watches info success");
                        WatchDao.doSaveWatchList(gwr);
                        watchesLoaded = true;
                        reloadWatchList();
                        System.out.println("-------------getWatchListData---------------" + gwr.getWatchListData());
                        // An empty list also reaches showNoWatchDialog from reloadWatchList; the
                        // second call does nothing because the dialog already exists.
                        if (gwr.getWatchListData() == null || gwr.getWatchListData().size() < 1) {
                            if (isAdded()) {
                                System.out.println("-------------getWatchListData-----1111111111----------" + gwr.getWatchListData());
                            }
                            showNoWatchDialog();

                        }
                    } else {
                        if (gwr.getResultCode() == 1009) {
                            ((HomeActivity) getActivity()).returnToLogin();
                        } else {
                            TokenErrorHandler.handleErrorCode(getActivity(), gwr.getResultCode());
                            ToastUtils.showToast(context, gwr.getResultMsg());
                        }

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissLoading();
                    if (isAdded()) {
                        RetrofitError.Kind errorKind = error.getKind();
                        // 判断错误是网络错误还是服务器定义的错误
                        ToastUtils.showToast(context,
                                getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
                    }
                }
            });
        } else {
            // Cached path: redraw from WatchDao, then show the no-watch dialog if empty or close
            // an existing one if watches now exist.
            reloadWatchList();
            if (watches == null || watches.size() <= 0) {
                showNoWatchDialog();
            } else {
                if (noWatchDialog != null) {
                    noWatchDialog.dismiss();
                }
            }
        }
    }

    /**
     * 用户的手表为空时，提示添加手表的对话框
     */
    protected void showNoWatchDialog() {
        // set dialog message
        String title = getString(R.string.settings_watch_manager_add_watch);
        // The dialog is built once and kept in noWatchDialog; calls while it exists do nothing. OK
        // dismisses it, clears the field and starts the capture screen; Cancel clears the session,
        // finishes all activities and opens login.
        String no_watch = getString(R.string.text_no_watch_add_watch);

        if (noWatchDialog == null) {
            if (noWatchDialogBuilder == null) {
                noWatchDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            }
            noWatchDialog = noWatchDialogBuilder.setTitle(title)
                    .setMessage(no_watch)
                    .setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            noWatchDialog.dismiss();
                            noWatchDialog = null;
                            MipcaActivityCapture.startCapture(context, true);

                        }
                    }).setNegativeButton(R.string.label_btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SessionCleaner.clearSession(getActivity());
                                    WatchApplication.getInstance().finishAllActivities();
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                            }).show();
            // Touching outside cannot close it; the back key finishes all activities and ends the
            // process with System.exit(0) while the dialog is held. Returning false leaves the key
            // event unconsumed.
            noWatchDialog.setCanceledOnTouchOutside(false);
            noWatchDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (noWatchDialog != null) {
                            // exit app
                            WatchApplication.getInstance().finishAllActivities();
                            System.exit(0);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * update the marker list and redraw on the map
     */
    private void reloadWatchList() {
        // Runs updateViewMode first, then removes the markers of the old Watch objects before they
        // are replaced, since each marker lives only in its Watch.
        updateViewMode();
        //delete old.renew later
        if (watches != null) {
            int length = watches.size();
            for (int i = 0; i < length; i++) {
                if (watches.get(i).getWatchMarker() != null) {
                    watches.get(i).getWatchMarker().remove();
                }
            }
        }
        // Fence and footprint overlays are only cleared in mode 0, so a reload during fence
        // editing or footprints keeps them.
        if (viewMode == 0) {
            clearMapOverlays();
        }

        // Clamped twice around the adapter build; with two watches and selectedIndex 3, both
        // checks give 0. The selected watch id is stored as currentUserId for the chat screen.
        watches = WatchDao.findAllWatch();
        if (watches.size() > 0) {
            if (selectedIndex >= watches.size()) {
                selectedIndex = 0;
            }
            String currentUserId = "" + watches.get(selectedIndex).getWatchId();
            ConfigStore.setString(getActivity(), "currentUserId", currentUserId);
        }
        // A new adapter is made on each reload and set on the list, then marked with the
        // selection.
        watchAdapter = new WatchButtonAdapter(getActivity(),
                0, watches);
        watchAvatarList.setAdapter(watchAdapter);

        if (watches.size() > 0) {
            if (selectedIndex >= watches.size()) {
                selectedIndex = 0;
            }
            watchAdapter.setSelectedPosition(selectedIndex);
            updateWatchMarkers();
            refreshSelectedWatch();
        } else {
            // With no watches the dialog is only shown while attached, since building it needs the
            // activity.
            if (isAdded()) {
                showNoWatchDialog();
            }
        }

    }

    /**
     * re-load all the watches from cache
     */
    private void refreshAll() {
        // Full redraw from the cache after a watch message; reloadWatchList already refreshes the
        // selection and view mode, and these calls repeat that.
        reloadWatchList();
        refreshSelectedWatch();
        updateViewMode();
    }

    /**
     * Each native marker's title is its list index as text, and its icon reflects the watch's
     * online state; the Marker is stored on the Watch so the next reload can remove it.
     */
    private void updateWatchMarkers() {
        if (watches == null || watches.size() == 0) {
            return;
        }

        if (useGoogleMap) {
            updateWebMapMarkers();
        } else {
            for (int i = 0; i < watches.size(); i++) {
                Watch watch = watches.get(i);

                // 只有在Watch的地理坐标有效的情况才添加Marker
                if (!(watch.getLatitude() == 0 || watch.getLongitude() == 0)) {
                    if (watch.getWatchMarker() != null) {
                        watch.getWatchMarker().remove();
                    }

                    MarkerOptions options = new MarkerOptions();
                    options.title(Integer.toString(i));
                    options.position(toMapLatLng(watch.getLatitude(), watch.getLongitude()));
                    options.icon(BitmapDescriptorFactory.fromView(new CustomMarkerView(getActivity()).buildMarker(watch.isOnline())));
                    // 把新的Marker存到本地的copy中
                    watch.setWatchMarker(aMap.addMarker(options));
                }
            }
        }
    }

    /**
     * 逆地理编码查询
     *
     * @param point
     */
    public void reverseGeocode(LatLonPoint point) {
        // Query uses 200 as its radius and the AMAP coordinate type, so the point must already be
        // converted by toLatLonPoint; the result arrives in onRegeocodeSearched.
        if (!useGoogleMap) {
            RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * Function define for address translation
     * <p/>
     * setOnGeocodeSearchListener(OnGeocodeSearchListener arg0)  request interface
     * onGeocodeSearched(GeocodeResult result, int rCode)  get address from lon to lat
     * onRegeocodeSearched(RegeocodeResult result, int rCode) get address from lat to lon
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

        // Forward geocode result: code 0 with at least one address animates to the first match at
        // zoom 15 and toasts its point and text; 27 and 32 map to the network and key error
        // strings, other codes are appended to a generic error.
        if (!useGoogleMap) {
            if (rCode == 0) {
                if (result != null && result.getGeocodeAddressList() != null
                        && result.getGeocodeAddressList().size() > 0) {
                    GeocodeAddress address = result.getGeocodeAddressList().get(0);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            LatLngConverter.toLatLng(address.getLatLonPoint()), 15));
                    String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                            + address.getFormatAddress();
                    ToastUtils.showToast(context, addressName);
                } else {
                    ToastUtils.showToast(context, R.string.no_result);
                }
            } else if (rCode == 27) {
                ToastUtils.showToast(context, R.string.error_network);
            } else if (rCode == 32) {
                ToastUtils.showToast(context, R.string.error_key);
            } else {
                ToastUtils.showToast(context, getString(R.string.error_other) + rCode);
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        // The address is shown only when the selected watch's latitude and longitude are not both
        // below 1; otherwise the location error text is shown instead. Result codes map to toasts
        // as in onGeocodeSearched.
        if (!useGoogleMap) {
            if (rCode == 0) {
                String address = null;
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {

                    address = result.getRegeocodeAddress().getFormatAddress();

                    if (watches.get(selectedIndex).getLatitude() < 1
                            && watches.get(selectedIndex).getLongitude() < 1) {
                        // 坐标无效时提示无法定位手表的位置
                        addressDetailText.setText(getString(R.string.error_location));
                    } else {
                        if (addressDetailText != null) {
                            addressDetailText.setText(address);
                        }
                    }
                } else {
                    ToastUtils.showToast(context, R.string.no_result);
                }
            } else if (rCode == 27) {
                ToastUtils.showToast(context, R.string.error_network);
            } else if (rCode == 32) {
                ToastUtils.showToast(context, R.string.error_key);
            } else {
                ToastUtils.showToast(context, getString(R.string.error_other) + rCode);
            }
        }
    }


    // ------------------------------------------------------------------------------------
    // The Footprint function are here
    // ------------------------------------------------------------------------------------

    /**
     * 加载轨迹坐标信息，偏移后画轨迹
     *
     * @param watchId
     * @param startTime
     * @param endTime
     */
    private void loadFootprints(final long watchId, final long startTime, final long endTime) {
        // Requests the watch's positions between the two times with the fixed arguments 0 and 100.
        // Success hands the reply to drawFootprints; a server error or failure shows the bottom
        // buttons again.
        String authorization = Prefs.getUserToken(context);
        NetWorkService service = WatchApi.createWatchService();
        service.getWatchAddress(authorization, watchId, startTime, endTime, 0, 100, new Callback<getWatchAddressResponse>() {
            @Override
            public void success(getWatchAddressResponse ewa, Response response) {
                handleResponse(ewa, response);
            }

            public void handleResponse(getWatchAddressResponse ewa, Response response) {
                if (ewa.isFunctionOK()) {
                    addressRequestPending = false;
                    // draw polyline
                    drawFootprints(watchId, ewa);

                } else {
                    bottomButtons.setVisibility(View.VISIBLE);
                    addressRequestPending = false;
                    TokenErrorHandler.handleErrorCode(getActivity(), ewa.getResultCode());
                    ToastUtils.showToast(context, ewa.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    bottomButtons.setVisibility(View.VISIBLE);
                    addressRequestPending = true;
                    RetrofitError.Kind errorKind = error.getKind();
                    ToastUtils.showToast(context,
                            getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
                }
            }
        });
    }

    public void showDatePicker() {
        // dateSelected is cleared for each new dialog and set on the first onDateSet, so a second
        // callback from the same dialog loads nothing.
        dateSelected = false;
        DatePickerDialog dateDialog =
                new NoStopDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        if (dateSelected == false) {
                            dateSelected = true;
                            // month is zero-based as Calendar expects; the day runs for 24 * 60 *
                            // 60 * 1000 = 86400000 ms from local midnight.
                            Calendar dateCal = new GregorianCalendar(year, month, day);
                            dateCal.set(Calendar.HOUR_OF_DAY, 0);
                            dateCal.set(Calendar.MINUTE, 0);
                            dateCal.set(Calendar.SECOND, 0);

                            long startTime = dateCal.getTimeInMillis();
                            long endTime = startTime + 24 * 60 * 60 * 1000;

                            loadFootprints(watches.get(selectedIndex).getWatchId(),
                                    startTime, endTime);
                        }
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

    /**
     * Guard flag for showDatePicker; reset whenever a new picker opens.
     */
    private boolean dateSelected;


    /*
     * onStop时不做任何处理的日期选择Dialog
     */
    class NoStopDatePickerDialog extends DatePickerDialog {
        /**
         * Same as DatePickerDialog except that onStop does nothing, so stopping the dialog runs no
         * superclass code.
         */
        public NoStopDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
                                      int dayOfMonth) {
            super(context, listener, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
        }
    }

    /**
     * 绘制轨迹
     *
     * @param watchId
     * @param ewa
     */
    @SuppressWarnings("deprecation")
    private void drawFootprints(long watchId, getWatchAddressResponse ewa) {
        // Removes any previous track, fence and markers first. Items are walked from the last to
        // the first, so with three items indices 2, 1, 0 get order numbers 1, 2, 3, and the line
        // joins them in that same order.
        clearMapOverlays();
        if (useGoogleMap) {
            if (ewa.getDataItemList() != null && ewa.getDataItemList().size() > 0) {
                int addrLength = ewa.getDataItemList().size();
                List<GoogleMapWeb.MapPoint> pointList = new ArrayList<>();
                for (int i = addrLength - 1; i >= 0; i--) {
                    GoogleMapWeb.MapPoint point = new GoogleMapWeb.MapPoint();
                    point.longitude = ewa.getDataItemLongitude(i);
                    point.latitude = ewa.getDataItemLatitude(i);
                    pointList.add(point);
                }
                webMap.showFootprints(pointList);
                webMap.setMapBounds(pointList);
            } else {
                if (isAdded()) {
                    ToastUtils.showToast(context, getString(R.string.text_no_watch_footpring_history));
                }
            }
        } else {
            // hide watch list
            watchAvatarList.setVisibility(View.INVISIBLE);
            Watch watch = WatchDao.getWatchByWatchId(watchId);
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            // The list only holds markers of this drawing; clearMapOverlays above has already
            // removed the old ones from the map.
            footprintMarkers.clear();
            if (ewa.getDataItemList() != null && ewa.getDataItemList().size() > 0) {
                int addrLength = ewa.getDataItemList().size();
                PolylineOptions polylineOptions = new PolylineOptions();
                int order = 1;
                for (int i = addrLength - 1; i >= 0; i--) {
                    MarkerOptions options = new MarkerOptions();

                    Log.i("HomeFragment", "i=" + i + " getDataItemLatitude=" + ewa.getDataItemLatitude(i)
                            + " long=" + ewa.getDataItemLongitude(i));
                    LatLng pos = toMapLatLng(ewa.getDataItemLatitude(i), ewa.getDataItemLongitude(i));
                    options.position(pos);
                    polylineOptions.add(pos);
                    boundsBuilder.include(pos);
                    FootPrintMarker footMarker = new FootPrintMarker(getActivity());
                    // Every footprint marker shares the watch's current online state from WatchDao
                    // and carries its position number.
                    footMarker.setOnline(watch.isOnline());
                    footMarker.setOrder(order++);
                    options.icon(BitmapDescriptorFactory.fromView(footMarker));
                    Marker marker = aMap.addMarker(options);
                    footprintMarkers.add(marker);
                }
                // draw a polyline
                polylineOptions.width(8).color(getResources().getColor(R.color.foot_print_polyline_color));
                // The line is kept in footprintPolyline so clearMapOverlays can remove it; the
                // camera then fits all points with 10 px padding.
                footprintPolyline = aMap.addPolyline(polylineOptions);

                LatLngBounds bounds = boundsBuilder.build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));

            } else {
                if (isAdded()) {
                    ToastUtils.showToast(context, getString(R.string.text_no_watch_footpring_history));
                }
            }
        }
    }

    /**
     * 清除地图上绘制的轨迹、围栏和标记
     */
    private void clearMapOverlays() {

        // The web map branch clears and then redraws the watch points. The native branch removes
        // footprint markers, the track, the fence circle and the fence marker and nulls them, but
        // leaves the watch markers stored on each Watch.
        if (useGoogleMap) {
            if (webMap != null) {
                webMap.clearOverlays();
                updateWebMapMarkers();
            }
        } else {
            if (aMap != null) {
                int length = footprintMarkers.size();
                for (int i = 0; i < length; i++) {
                    footprintMarkers.get(i).remove();
                }
                footprintMarkers.clear();
                if (footprintPolyline != null) {
                    footprintPolyline.remove();
                    footprintPolyline = null;
                }
                if (fenceCircle != null) {
                    fenceCircle.remove();
                    fenceCircle = null;
                }
                if (fenceMarker != null) {
                    fenceMarker.remove();
                    fenceMarker = null;
                }
                aMap.invalidate();
            }
        }
    }

    /**
     * Returns true when the back press only left mode 1 or 2; in mode 0 it returns false so the
     * host can handle it.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        switch (viewMode) {
            case 2:
                // 当前在历史行程状态
                viewMode = 0;
                // 返回主界面
                updateViewMode();
                break;
            case 1:
                // 当前在电子围栏设定
                viewMode = 0;
                // 取消围栏设定
                hideFenceSettings();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Set in onResume and cleared in onDestroy; refreshOnResume only acts while it is true.
     */
    public boolean resumed = false;
    /**
     * True from a locate click until a watch message, the timeout or onDestroy; updateAddressInfo
     * keeps the button disabled meanwhile.
     */
    private boolean locating = false;

    /**
     * Watch and footprint coordinates pass through CoordTransform.wgs84ToGcj02 for the AMap map
     * and unchanged for the web map; fromMapLatLng is the reverse call used when saving a fence.
     */
    private LatLng toMapLatLng(double WGSLatitude, double WGSLongitude) {
        LatLng latLng;
        if (useGoogleMap) {
            latLng = new LatLng(WGSLatitude, WGSLongitude);
        } else {
            double[] converted = new double[2];
            CoordTransform.wgs84ToGcj02(WGSLatitude, WGSLongitude, converted);
            latLng = new LatLng(converted[0], converted[1]);
        }
        return latLng;
    }

    private LatLng fromMapLatLng(double mapLatitude, double mapLongitude) {
        LatLng latLng;
        if (useGoogleMap) {
            latLng = new LatLng(mapLatitude, mapLongitude);
        } else {
            double[] converted = new double[2];
            CoordTransform.gcj02ToWgs84(mapLatitude, mapLongitude, converted);
            latLng = new LatLng(converted[0], converted[1]);
        }
        return latLng;
    }

    /**
     * Same conversion as toMapLatLng but producing a LatLonPoint for the geocode query.
     */
    private LatLonPoint toLatLonPoint(double WGSLatitude, double WGSLongitude) {
        LatLonPoint latLng;
        if (useGoogleMap) {
            latLng = new LatLonPoint(WGSLatitude, WGSLongitude);
        } else {
            double[] converted = new double[2];
            CoordTransform.wgs84ToGcj02(WGSLatitude, WGSLongitude, converted);
            latLng = new LatLonPoint(converted[0], converted[1]);
        }
        return latLng;
    }

    /**
     * Last device fix from the location listener; restoreCamera consumes it and clears it.
     */
    private LatLng pendingLatLng = null;
    /**
     * Set when restoreCamera found no fix, so the next fix moves the camera once and clears it.
     */
    private boolean waitingForLocation = false;

    /**
     * With a cached fix the camera moves there at max zoom minus 3 and the fix is discarded;
     * without one a fix is requested and the listener moves the camera when it comes.
     */
    private void restoreCamera() {
        if (pendingLatLng != null) {
            if (useGoogleMap) {
                webMap.moveTo(pendingLatLng.latitude, pendingLatLng.longitude);
            } else {
                aMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(pendingLatLng, aMap.getMaxZoomLevel() - 3));
            }
            pendingLatLng = null;
        } else {
            waitingForLocation = true;
            startLocation();
        }
    }

    private LocationManagerProxy locationManager;


    /**
     * The proxy is created once and GPS enabled on it; each call registers the same listener for
     * network location with arguments -1 and 15.
     */
    private void startLocation() {
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(getActivity());
            locationManager.setGpsEnable(true);
        }
        locationManager.requestLocationData(
                LocationProviderProxy.AMapNetwork, -1, 15, locationListener);
    }

    /**
     * Unregisters the listener and destroys the proxy; nulling it lets startLocation build a fresh
     * one later.
     */
    private void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager.destroy();
            locationManager = null;
        }
    }

    /**
     * Only the AMapLocation callback does anything; the plain Location callbacks are empty.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // Every fix replaces pendingLatLng; the camera only moves when restoreCamera is
            // waiting, at max zoom minus 4.
            pendingLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (waitingForLocation) {
                waitingForLocation = false;
                if (useGoogleMap) {
                    webMap.moveTo(pendingLatLng.latitude, pendingLatLng.longitude);
                } else {
                    aMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(pendingLatLng, aMap.getMaxZoomLevel() - 4));
                }
            }
        }
    };

    /**
     * isDestroyed needs API 17, which is why the check below is guarded by the SDK version.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showLoading(String msg) {
        try {
            // The dialog is created once and reused with a new message; it is only shown if not
            // already showing and the activity is neither destroyed nor finishing. Any exception
            // is printed and ignored.
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.createLoadingDialog(context, msg, true);
            }

            loadingDialog.setMessage(msg);
            if (!loadingDialog.isShowing()) {
                if (this != null) {
                    // 在 Android 4.2 或更高版本时检查 activity 是否已经 destroyed
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                            !getActivity().isDestroyed()) {
                        if (!getActivity().isFinishing()) {
                            loadingDialog.show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the dialog after dismissal makes the next showLoading build a new one.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens SuperPowerSavingActivity for the selected watch, passing its id under intent_watch_id.
     */
    private void superSave() {
        startActivity(new Intent(context, SuperPowerSavingActivity.class)
                .putExtra("intent_watch_id", watches.get(selectedIndex).getWatchId()));
    }

    private LoadingDialog loadingDialog;

    /**
     * Asks the PackageManager whether the given package name holds CALL_PHONE; true only for
     * PERMISSION_GRANTED.
     */
    public boolean hasCallPermission() {
        return getActivity().getPackageManager().checkPermission("android.permission.CALL_PHONE", "com.dorrinex.android.kidswatch") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Created with the fragment and bound to that thread's looper; the timer thread and the
     * delayed locate timeout both reach the views through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 from the refresh timer: shows the hint icon when pendingCount is
                // exactly 1 and the plain chat icon otherwise, only while attached.
                case 1:
                    if (isAdded()) {
                        Resources r = getResources();
                        if (NavigationAdapter.pendingCount == 1) {
                            Drawable hintIcon = r.getDrawable(R.drawable.msg_hint);
                            hintIcon.setBounds(0, 0, hintIcon.getMinimumWidth(), hintIcon.getMinimumHeight());
                            chatButton.setCompoundDrawables(null, hintIcon, null, null);
                        } else {
                            Drawable chatIcon = r.getDrawable(R.drawable.button_msg);
                            chatIcon.setBounds(0, 0, chatIcon.getMinimumWidth(), chatIcon.getMinimumHeight());
                            chatButton.setCompoundDrawables(null, chatIcon, null, null);
                        }
                    }
                    break;
                // Message 10 is the locate timeout: the button is restored and the list fetched
                // again so any position that arrived is shown; resetLocateButton removes this
                // message when a position comes first.
                case 10:
                    Drawable locateIcon = getResources().getDrawable(R.drawable.button_locate);
                    locateIcon.setBounds(0, 0, locateIcon.getMinimumWidth(), locateIcon.getMinimumHeight());
                    locateButton.setCompoundDrawables(null, locateIcon, null, null);
                    locateButton.setText(R.string.marker_location);
                    locateButton.setEnabled(true);
                    locating = false;
                    refreshWatches();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
