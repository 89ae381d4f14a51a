/*
 * Shows one restaurant as a marker on a Baidu map and adds the device's own position as fixes
 * arrive. onCreate reads the name, bdName and coordinates that createIntent packs into the intent
 * and hands them to a MarkerOverlay, which also sets the title; onNewIntent replaces them.
 * onResume adds and centers the marker and starts locating, while onPause stops locating and
 * clears all overlays, so each resume rebuilds the map.
 */
package com.eltatec.meishi.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.eltatec.meishi.R;
import com.eltatec.meishi.util.LocationCallback;
import com.eltatec.meishi.util.LocationHelper;

import java.text.NumberFormat;

public class BaiduSdkMap extends Activity implements View.OnClickListener,
		LocationCallback {

	MapView mapView = null;

	private MarkerOverlay overlay = null;
	TextView titleView = null;

	private TextView locationView = null;
	private TextView addressView = null;
	private TextView logView = null;

	private NumberFormat numberFormat = NumberFormat.getInstance();

	private LocationHelper locationHelper = null;

	/**
	 * onCreate and onNewIntent read back exactly these four keys, so a renamed key must change in
	 * all three places.
	 */
	public static Intent createIntent(Context context, String restName,
			String bdName, double latitude, double longitude) {
		Intent result = new Intent(context, BaiduSdkMap.class);
		Bundle extras = new Bundle();
		extras.putString("REST_NAME", restName);
		extras.putString("BD", bdName);
		extras.putDouble("LAT", latitude);
		extras.putDouble("LNG", longitude);
		result.putExtras(extras);
		return result;
	}

	/**
	 * Arguments arrive longitude first; each fix adds a new compass-enabled location overlay,
	 * which stays until onPause clears the overlay list.
	 */
	@Override
	public final void onLocation(double longitude, double latitude) {
		LocationData data = new LocationData();
		data.latitude = latitude;
		data.longitude = longitude;
		MyLocationOverlay overlay = new MyLocationOverlay(mapView);
		overlay.enableCompass();
		overlay.setData(data);
		mapView.getOverlays().add(overlay);
		mapView.refresh();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.lblLoc:
		case R.id.lblAddr:
			// With no fix yet the tap does nothing; otherwise the toast shows longitude then
			// latitude, e.g. 121.5 and 31.25 as 121.500,31.250.
			BDLocation last = locationHelper.getLastLocation();
			if (last != null) {
				Toast.makeText(
						this,
						new StringBuilder(numberFormat.format(last
								.getLongitude())).append(",")
								.append(numberFormat.format(last.getLatitude()))
								.toString(), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mapbd);

		titleView = (TextView) findViewById(R.id.txtTitle);
		locationView = (TextView) findViewById(R.id.lblLoc);
		addressView = (TextView) findViewById(R.id.lblAddr);
		logView = (TextView) findViewById(R.id.lblLog);

		findViewById(R.id.btnBack).setOnClickListener(this);

		locationView.setText("");
		locationView.setOnClickListener(this);

		addressView.setText("");
		addressView.setOnClickListener(this);
		logView.setText("");

		// mapView and titleView must be set before the MarkerOverlay is built, because its
		// constructor hands owner.mapView to the popup and putData writes owner.titleView.
		mapView = (MapView) findViewById(R.id.bmapsView);

		// Drawable bounds start empty; sizing them to the intrinsic width and height gives the
		// marker a drawing area.
		Drawable marker = getResources().getDrawable(R.drawable.marker_red);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		overlay = new MarkerOverlay(this, marker, this);
		// 第一次设置overlay的数据
		Bundle extras = this.getIntent().getExtras();

		// Expects the extras written by createIntent; a missing LNG or LAT reads as 0.0.
		overlay.setRestName(extras.getString("REST_NAME"));
		overlay.setBdName(extras.getString("BD"));

		overlay.putData(extras.getDouble("LNG"), extras.getDouble("LAT"));

		// Three to six decimals and at most three integer digits, enough for longitudes up to 180;
		// zero minimum integer digits prints 0.25 as .250.
		numberFormat.setMinimumFractionDigits(3);
		numberFormat.setMaximumFractionDigits(6);
		numberFormat.setMaximumIntegerDigits(3);
		numberFormat.setMinimumIntegerDigits(0);

		locationHelper = new LocationHelper(getApplicationContext(), this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mapbd_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();

		overlay.setRestName(extras.getString("REST_NAME"));
		overlay.setBdName(extras.getString("BD"));
		overlay.putData(extras.getDouble("LNG"), extras.getDouble("LAT"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationHelper.stopLocating();
		mapView.setBuiltInZoomControls(false);
		mapView.getOverlays().clear();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mapView.setBuiltInZoomControls(true);
		MapController mapController = mapView.getController();
		GeoPoint p = overlay.getPoint();
		// point stays null until putData runs; without it the map is refreshed but not centered or
		// zoomed.
		if (p != null) {
			mapView.getOverlays().add(overlay);
			mapController.setCenter(p);
			mapController.setZoom(15);
		}
		mapView.refresh();
		locationHelper.startLocating();
	}
}
