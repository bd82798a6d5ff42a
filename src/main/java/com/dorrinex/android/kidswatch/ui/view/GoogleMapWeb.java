/*
 * A View that draws nothing of its own and keeps only fence values and a load listener; the point,
 * footprint, bounds, move and zoom methods have empty bodies and change nothing. Callers set the
 * listener and then call loadMap, which reports loading at once; showFence stores a clamped fence,
 * and clearOverlays zeroes its radius.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 网页地图（谷歌地图）的简单替身：地图渲染不在这里实现，只记下要显示的点、轨迹和围栏。
 * HomeFragment中useGoogleMap始终为false，这个视图不会显示。
 */
public class GoogleMapWeb extends View {

	/**
	 * 地图上的一个点
	 */
	public static class MapPoint {
		public double latitude;
		public double longitude;
		public boolean online;
		// 更新时间，显示为标记的标题
		public String time;
	}

	public interface OnWebMapListener {
		/**
		 * 地图加载完成，之后才能绘制
		 */
		void onMapLoaded();
	}

	/**
	 * 围栏的中心和半径（米），由showFence设置
	 */
	public double fenceLatitude;
	public double fenceLongitude;
	public int fenceRadius;

	private OnWebMapListener onWebMapListener;

	public GoogleMapWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnWebMapListener(OnWebMapListener listener) {
		this.onWebMapListener = listener;
	}

	/**
	 * The listener is called synchronously inside this call, so it has to be set before loadMap; a
	 * listener set afterwards is never told.
	 */
	public void loadMap() {
		if (onWebMapListener != null) {
			onWebMapListener.onMapLoaded();
		}
	}

	public void showWatchPoints(List<MapPoint> points) {
	}

	public void showFootprints(List<MapPoint> points) {
	}

	public void setMapBounds(List<MapPoint> points) {
	}

	public void showFence(double latitude, double longitude, int radius, int maxRadius, int minRadius) {
		fenceLatitude = latitude;
		fenceLongitude = longitude;
		// Clamps the radius into [minRadius, maxRadius]: with min 100 and max 1000, a radius of 50
		// gives 100 and 5000 gives 1000. If minRadius is larger than maxRadius, minRadius wins.
		fenceRadius = Math.max(minRadius, Math.min(maxRadius, radius));
	}

	public void moveTo(double latitude, double longitude) {
	}

	public void setMapZoom(int zoom) {
	}

	public void clearOverlays() {
		// Only the radius is reset; the fence centre keeps its last values.
		fenceRadius = 0;
	}
}
