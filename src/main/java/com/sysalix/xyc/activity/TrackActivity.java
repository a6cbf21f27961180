/*
 * Draws the route of one driving record on an AMap map. onCreate sets the title, starts the
 * HttpTrack request for the DriverRecord passed in the "RECORD" extra, then creates the map. The
 * response arrives on an OkHttp thread, where pareseData stores it in the track field and posts
 * SHOW_TRACK. The handler then runs addPolylineInPlayGround on the main thread. That method turns
 * the track's points into a polyline, adds start and end markers and sets the camera. The
 * lifecycle overrides forward onResume, onPause, onDestroy and onSaveInstanceState to the MapView.
 */
package com.sysalix.xyc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.entity.DriverRecord;
import com.sysalix.xyc.entity.Track;
import com.sysalix.xyc.http.HttpTrack;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程轨迹
 */
public class TrackActivity extends BaseActivity {

	/**
	 * Kept from onCreate so that setMap can pass it to mapView.onCreate.
	 */
	private Bundle savedInstanceState;
	private AMap mapControl;				// 地图控制器
	private MapView mapView;
	/**
	 * Holds the polyline added by addPolylineInPlayGround.
	 */
	private Polyline mPolyline;
	
	private static final int SHOW_TRACK = 1;
	/**
	 * Written on the network thread by pareseData and read on the main thread by readLatLngs. It
	 * is only read after SHOW_TRACK has been posted, which happens after it is assigned.
	 */
	private Track track;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage and the map drawing run on the main thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SHOW_TRACK:
					addPolylineInPlayGround();
					break;

				default:
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_track, null);
		setContent(contentView);
		this.savedInstanceState = savedInstanceState;
		initView();
		initData();
		setMap();
	}
	
	private void initView() {
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleBar.setTitle(R.string.track_record);
		titleBar.setBacVis(View.VISIBLE);
	}
	
	private void setMap() {
		// This uses the contentView held by BaseActivity, not the local variable declared in
		// onCreate.
		mapView = (MapView) contentView.findViewById(R.id.track_mapview_map);
		// The MapView receives its onCreate with the saved state before getMap is called and
		// before any other forwarded lifecycle call.
		mapView.onCreate(savedInstanceState);
		mapControl = mapView.getMap();
		mapControl.showBuildings(false);
		mapControl.setMyLocationEnabled(false);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationType(5);
		mapControl.setMyLocationStyle(myLocationStyle);
	}
	
	private void initData() {
		// The caller must supply a DriverRecord under "RECORD". Its getListid selects which track
		// is fetched.
		DriverRecord record = (DriverRecord) getIntent().getSerializableExtra("RECORD");
		new HttpTrack(record.getListid()).Request(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response != null) {
					// The body is read once on OkHttp's callback thread and then parsed there.
					String str = response.body().string();
					pareseHires(str);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				netFailed(TrackActivity.this);
			}
		});
	}
	
	public void pareseHires(String jsonStr) {
		// A malformed reply only prints the JSONException, and the map is left without a route.
		if (jsonStr != null) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				pareseData(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void pareseData(JSONObject json) throws JSONException {
		// The reply has a boolean "status". When it is true, "data" is mapped by Gson to Track.
		// When it is false, an optional "code" is reported. A missing "status" throws and is
		// caught in pareseHires.
		boolean isSuccess = json.getBoolean("status");
		if (isSuccess) {
			// A successful reply whose "data" is null or absent posts nothing and draws nothing.
			if (!json.isNull("data")) {
				String dataJsonStr = json.getString("data");
            	Gson gson = new Gson();
            	track = gson.fromJson(dataJsonStr, Track.class);
            	handler.sendEmptyMessage(SHOW_TRACK);
			}
		} else {
			if (!json.isNull("code")) {
				String code = json.getString("code");
            	failed(code);
			}
		}
	}
	
	private void showStart(LatLng latLng) {
		// The start marker uses the track_start icon and can be dragged. showEnd does the same
		// with track_end.
		MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.track_start))
		.position(latLng).draggable(true);
		mapControl.addMarker(markerOption);
	}
	
	private void showEnd(LatLng latLng) {
		MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.track_end))
		.position(latLng).draggable(true);
		mapControl.addMarker(markerOption);
		
	}
	
	/**
	 * ToastUtil.isRegisterSuccess chooses the message for the code, and it runs on the UI thread
	 * because failed is called from the network thread.
	 */
	private void failed(final String code) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ToastUtil.isRegisterSuccess(TrackActivity.this, code);
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each lifecycle override calls super first and then forwards the same call to mapView.
		mapView.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	private void addPolylineInPlayGround() {
		// The points come back in the order of the track's record list.
		List<LatLng> list = readLatLngs();
		List<Integer> colorList = new ArrayList<Integer>();
		List<BitmapDescriptor> bitmapDescriptors = new ArrayList<BitmapDescriptor>();
		
		int[] colors = new int[]{Color.argb(255, 0, 255, 0),Color.argb(255, 255, 255, 0), Color.argb(255, 255, 0, 0)};
		List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
		textureList.add(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture));
		
		List<Integer> texIndexList = new ArrayList<Integer>();
		texIndexList.add(0);
		texIndexList.add(1);
		texIndexList.add(2);

		Random random = new Random();
		for (int i = 0; i < list.size(); i++) {
			colorList.add(colors[random.nextInt(3)]);
			bitmapDescriptors.add(textureList.get(0));
		}

		// The polyline uses the custom texture, every point, gradient enabled and width 18. With
		// an empty list it is added with no points.
		mPolyline = mapControl.addPolyline(new PolylineOptions()      
		.setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture))  
		.addAll(list)       
		.useGradient(true)      
		.width(18));
		
		// With fewer than two points, the line is still added, but there are no markers and the
		// camera does not move.
		if (list.size() >= 2) {
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (LatLng latLng : list) {
				builder.include(latLng);
			}
			LatLngBounds bounds = builder.build();
			// Animates toward the bounds of all points with 100 px padding. The two moveCamera
			// calls that follow then set the final view.
			mapControl.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			showStart(list.get(0));
			showEnd(list.get(list.size() - 1));
			// The camera targets the middle point at zoom 18, tilt 30 and bearing 0. For example,
			// 5 points give index 2, and 4 points also give index 2.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(list.get(list.size() / 2), 18, 30,0));
			mapControl.moveCamera(cameraUpdate);
			mapControl.moveCamera(CameraUpdateFactory.zoomTo(18));
		}
	}

	private List<LatLng> readLatLngs() {
		List<LatLng> points = new ArrayList<LatLng>();
		// Each recode entry holds longitude at index 0 and latitude at index 1, as numeric
		// strings. LatLng takes latitude first, so the indices are read as 1 then 0.
		for (String[] recode : track.getRecode()) {
			points.add(new LatLng(Double.parseDouble(recode[1]), Double.parseDouble(recode[0])));
		}
		return points;
	}
}
