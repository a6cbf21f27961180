/*
 * Home map screen of a bike app: it gets a one-shot AMap location fix, then shows either nearby
 * bikes as markers or parking fences as polygons, depending on the selected tab. Each server call
 * is an OkHttp request whose callback runs off the main thread; replies are parsed with org.json
 * and Gson into shared fields (cars, locations, useCarInfo) and handed back through the Handler or
 * runOnUiThread before touching the map or dialogs. A marker tap first asks for the user's own
 * current car, and the reply decides among the in-use dialog, the appointment dialog, or the
 * tapped bike's info dialog. The flags isUseCar and isInUsing, set by those replies and cleared by
 * dialog callbacks, gate marker taps and the unlock button.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.dialog.BikeDialog;
import com.sysalix.xyc.dialog.BikeUseDialog;
import com.sysalix.xyc.dialog.ProblemDialog;
import com.sysalix.xyc.dialog.UnAppointmentDialog;
import com.sysalix.xyc.entity.Car;
import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.entity.Lcation;
import com.sysalix.xyc.entity.Point;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.helper.FastLoginHelper;
import com.sysalix.xyc.http.HttpCarInfo;
import com.sysalix.xyc.http.HttpLocation;
import com.sysalix.xyc.http.HttpNearBike;
import com.sysalix.xyc.http.HttpUserCarInfo;
import com.sysalix.xyc.overlay.WalkRouteOverlay;
import com.sysalix.xyc.scan.zxing.android.CaptureActivity;
import com.sysalix.xyc.util.ObjectSaveUtil;
import com.sysalix.xyc.util.ToastUtil;
import com.sysalix.xyc.util.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements AMapLocationListener,AMap.OnMarkerClickListener,BikeDialog.AppointCallBack,RouteSearch.OnRouteSearchListener,UnAppointmentDialog.ArrivedCallback,UnAppointmentDialog.DismissCallBack ,BikeUseDialog.RebackCallBack,FastLoginHelper.FastLoginCallback {
    /**
     * Kept from onCreate because setMap must pass the same bundle to MapView.onCreate.
     */
    private Bundle savedInstanceState;
    private MapView mapView;
    private AMap mapControl;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private TextView text_bike;
    private TextView text_locale;
    private int showWhat=0;//0 单车  1 停车区
    private static final int SHOW_CARS=2;
    private static final int SHOW_CAR_INFO=3;
    private static final int TEM_LOCKED_CAR=4;
    private static final int SHOW_USECAR_INFO=5;
    private static final int SHOW_UN_APPOINT=6;
    private static final int NEVER_USE_CAR=7;
    /**
     * Marker tapped last; it is kept across the getUserCar round trip so the NEVER_USE_CAR branch
     * can read its Car, and it is cleared once the booking dialog reports success or cancel.
     */
    private Marker clickMark;
    private List<Car> cars=new ArrayList<>();
    /**
     * Last successful fix, stored as strings; its fields stay unset until onLocationChanged
     * succeeds, which requestLocation checks for.
     */
    private Point point;
    private List<Lcation> locations=new ArrayList<>();
    /**
     * Car the server says the user currently holds, or the one just booked; the in-use and
     * appointment dialogs both read it.
     */
    private CarInfo useCarInfo;
    /**
     * True once the user holds or has booked a car; while set, marker taps only show a toast.
     */
    private boolean isUseCar=false;
    /**
     * True while the in-use dialog is showing; while set, the unlock button refuses to open the
     * scanner.
     */
    private boolean isInUsing=false;
    private UnAppointmentDialog  appDialog;
    private WalkRouteResult mWalkRouteResult;
    private long mExitTime;
    /**
     * First vertex of each fence drawn, used by setLocationCamera to centre the view.
     */
    private List<LatLng> locationPoints=new ArrayList<>();
    /**
     * Markers of the bikes currently drawn, so setCars can remove them before drawing a new set.
     */
    private List<Marker> carMarkers=new ArrayList<>();
    /**
     * Created as a field while the activity is built on the main thread, so it runs messages
     * there; the OkHttp callbacks post here instead of touching views from their own thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Fence reply: the first-vertex list is rebuilt from scratch, because drawLocation
                // appends to it and the camera averages its first entries.
                case 1:
                    locationPoints.clear();
                    for (Lcation location : locations){
                        drawLocation(location);
                    }
                    setLocationCamera();
                    break;
                case SHOW_CARS:
                   setCars();
                    break;
                case SHOW_CAR_INFO:
                    break;
                // Both in-use cases show the same dialog and mark the car as in use, which blocks
                // the unlock button until rebackCallBack.
                case TEM_LOCKED_CAR:
                    showBikeUseDialog(useCarInfo);
                    isInUsing=true;
                    break;
                case SHOW_USECAR_INFO:
                    showBikeUseDialog(useCarInfo);
                    isInUsing=true;
                    break;
                case SHOW_UN_APPOINT:
                   showUnAppointmentDialog(useCarInfo);
                    break;
                // Reply code meant the user has no car of their own, so the tapped bike's details
                // are fetched instead; taps on markers without a Car object, such as route overlay
                // markers, stop here.
                case NEVER_USE_CAR:
                    if (clickMark != null && clickMark.getObject() != null) {
                        getCarInfo(((Car) clickMark.getObject()).getCarNumber());
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order: views first, then the one-shot location request, the map, and last the user,
        // whose login path may query the server.
        super.onCreate(savedInstanceState);
        View contentView= LayoutInflater.from(this).inflate(R.layout.activity_home,null);
        setContent(contentView);
        this.savedInstanceState=savedInstanceState;
        point=new Point();
        initView();
        initLocation();
        setMap();
        initUser();
    }

    private void fastLogin(){
        boolean isExit=false;
        // EXIT is written by exit(); the cached USER is the one onLocationChanged saves after each
        // fix.
        if (ObjectSaveUtil.readObject(this,"EXIT")!=null){
            isExit=(boolean)ObjectSaveUtil.readObject(this,"EXIT");
        }
        if (!isExit) {//没有退出就快速登录一次，退出了就不在登录
            if (ObjectSaveUtil.readObject(this,"USER")!=null){
                UserData user=(UserData) ObjectSaveUtil.readObject(this,"USER");
                MyApplication.getInstance().setUser(user);
            }
            // The helper reports back through fastLoginOk, which then loads the user's car.
            new FastLoginHelper(this,this);
        }
        // Guarantees getUserData() is non-null for the setters below and for every later call in
        // this activity.
        if (MyApplication.getInstance().getUserData()==null){
            MyApplication.getInstance().setUser(new UserData());
        }
        MyApplication.getInstance().getUserData().setLat(point.getLat());
        MyApplication.getInstance().getUserData().setLng(point.getLng());
    }

    private void initUser() {
        // Present only when the login screen started this activity; then the user is installed
        // directly and fast login is skipped.
        UserData user= (UserData) getIntent().getSerializableExtra("USER");
        if (user!=null){
           //从登录界面过来直接赋值  获取车辆
            MyApplication.getInstance().setUser(user);
            getUserCar();
            MyApplication.getInstance().setAlis();
            MyApplication.getInstance().getUserData().setLat(point.getLat());
            MyApplication.getInstance().getUserData().setLng(point.getLng());
        }else {
            fastLogin();//没有登陆过快速登陆
        }
    }

    //地图设置
    private void setMap(){
        mapView = (MapView) contentView.findViewById(R.id.home_mapview_map);

        mapView.onCreate(savedInstanceState);
        mapControl=mapView.getMap();
        mapControl.setTrafficEnabled(true);
        mapControl.setOnMarkerClickListener(this);
        mapControl.showBuildings(false);
        UiSettings uiSettings=mapControl.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        mapControl.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle=new MyLocationStyle();
        myLocationStyle.myLocationType(6);//放大地图之后跟随定位
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.user_location));
        // Alpha 0 makes the accuracy circle's border and fill invisible, so only the custom icon
        // marks the user.
        myLocationStyle.strokeColor(Color.argb(0,0,0,0));
        myLocationStyle.radiusFillColor(Color.argb(0,0,0,0));
        mapControl.setMyLocationStyle(myLocationStyle);
    }

    private void initLocation() {
        // A previous client is destroyed first so two clients never report fixes to this listener.
        if (locationClient!=null){
            locationClient.onDestroy();
        }
        locationClient =new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot mode: each startLocation gives a single onLocationChanged. That is why refresh
        // and the locate button build a new client instead of waiting for updates; the previous
        // client is destroyed first.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setLeftMenuRes(R.drawable.home_center_selector);
        titleBar.setLeftMenuVis(View.VISIBLE);
        titleBar.setRightMenuRes(R.drawable.home_msg_selector);
        titleBar.setRightMenuVis(View.VISIBLE);
        titleBar.setTitle("小爷车");
        findViewById(R.id.home_text_unlock).setOnClickListener(this);
        text_bike= (TextView) findViewById(R.id.home_text_bike);
        text_bike.setOnClickListener(this);
        text_locale= (TextView) findViewById(R.id.home_text_locale);
        text_locale.setOnClickListener(this);
    }

    private void showBikes() {
        // clear() removes fences, bike markers and any walking route; the new fix then reloads
        // bikes because showWhat is 0.
        mapControl.clear();
        showWhat=0;
        text_bike.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_round_green));
        text_bike.setTextColor(getResources().getColor(R.color.white));
        text_locale.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_round_white));
        text_locale.setTextColor(getResources().getColor(R.color.button_color));
        initLocation();
    }

    private void showLocales() {
        // Fences are requested for the last known fix; no new fix is taken on this tab.
        mapControl.clear();
        showWhat=1;
        text_locale.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_round_green));
        text_locale.setTextColor(getResources().getColor(R.color.white));
        text_bike.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_round_white));
        text_bike.setTextColor(getResources().getColor(R.color.button_color));
        requestLocation();
    }

    //刷新
    private void refresh() {
        if (showWhat==0){
           showBikes();
        }else {
          showLocales();
        }
    }

    //全部设置至地图上
    private void setCars(){
        // The bikes of an earlier fix are taken off first, so a new fix does not pile markers up.
        for (Marker marker:carMarkers){
            marker.remove();
        }
        carMarkers.clear();
        for (Car car:cars){
            // The server sends coordinates as strings. Each marker keeps its Car object so
            // the NEVER_USE_CAR path can read the tapped car's number.
            LatLng latLng=new LatLng(Double.parseDouble(car.getLat()),Double.parseDouble(car.getLng()));
            MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.home_bike)).position(latLng).draggable(true);
           Marker marker= mapControl.addMarker(markerOption);
            marker.setObject(car);
            carMarkers.add(marker);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only the scanner (request 1) is started for a result here.
        // A successful scan closes the appointment dialog and reloads the user's car so the in-use
        // dialog appears.
        if (resultCode==RESULT_OK){//使用车辆
            if (appDialog!=null&&appDialog.isShowing()){
                appDialog.dismiss();
            }
            getUserCar();//获取使用车辆信息
        }
    }

    protected void showBikeUseDialog(CarInfo carInfo) {
        BikeUseDialog dialog=new BikeUseDialog(this, R.style.photoDialogStyle,carInfo,this);
        Window dialogWindow=dialog.getWindow();
        // A window that cannot take focus also lets touches outside it reach the windows behind,
        // so the map stays usable under the dialog.
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        WindowManager windowManager=getWindowManager();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        Display display=windowManager.getDefaultDisplay();
        lp.y = lp.height-Utils.dip2px(this,90);
        // The dialog spans the full display width.
        lp.width=display.getWidth();;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void getOpenLock(){
        Intent intent=new Intent(HomeActivity.this, CaptureActivity.class);
        startActivityForResult(intent,1);
    }

    private void toInfoCenter(){
        Intent intent=new Intent(this, InfoCenterActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.title_img_leftmenu:
                toInfoCenter();
                break;
            case R.id.title_img_rightmenu:
                toMsgCenter();
                break;
            case R.id.home_text_bike://单车
                showBikes();
                break;
           case R.id.home_text_locale://栅栏
               showLocales();
                break;
           case R.id.home_text_unlock://开锁
               // Unlocking a second bike is refused while one is in use.
               if (isInUsing){
                   ToastUtil.toast(this,"您正在使用车辆，请先锁车");
               }else {
                   getOpenLock();
               }
                break;
          case R.id.home_ibtn_location://定位
              // Destroys the running client, then asks for a fresh one-shot fix; on the bike tab
              // that fix also reloads nearby bikes.
              if (locationClient.isStarted()){
                  locationClient.onDestroy();
              }
              initLocation();
                break;
          case R.id.home_ibtn_refresh://刷新
              refresh();
                break;
          case R.id.home_ibtn_service://客服
              showProblemDialog();
                break;
        }
    }

    private void toMsgCenter() {
        // An empty uid is treated as not logged in, so the user is sent to the login screen.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            Intent intent=new Intent(this,MsgActivity.class);
            startActivity(intent);
        }else {
            ToastUtil.toast(this,"请先登录");
            Intent intent=new Intent(this,LoginActivity.class);
            startActivity(intent);
        }
    }

    //客服
    protected void showProblemDialog() {
        ProblemDialog dialog=new ProblemDialog(this, R.style.photoDialogStyle);
        Window dialogWindow=dialog.getWindow();
        WindowManager windowManager=getWindowManager();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        Display display=windowManager.getDefaultDisplay();
        // Width is 85% of the display, e.g. 1080 px gives 918 px.
        lp.width= (int) (display.getWidth()*0.85);
        dialogWindow.setAttributes(lp);
        dialog.show();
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


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if(amapLocation!=null){
            // Error code 0 is the location SDK's success case; any other code is only logged.
            if(amapLocation.getErrorCode()==0){
                // Centres on the fix at zoom 18 with a 30 degree tilt and north up.
                CameraUpdate cameraUpdate=CameraUpdateFactory.newCameraPosition(new  CameraPosition(new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude()),18f,30,0));
                mapControl.moveCamera(cameraUpdate);
                mapControl.moveCamera(CameraUpdateFactory.zoomTo(18f));
                // The fix is stored as strings so point and the user data can be passed to the
                // HTTP helpers and parsed back later by getRound.
                point.setLat(amapLocation.getLatitude()+"");
                point.setLng(amapLocation.getLongitude()+"");
                MyApplication.getInstance().getUserData().setLng(amapLocation.getLongitude()+"");
                MyApplication.getInstance().getUserData().setLat(amapLocation.getLatitude()+"");
                // Cached so fastLogin can restore this user on the next launch.
                ObjectSaveUtil.saveObject(this,MyApplication.getInstance().getUserData(),"USER");
                // Bikes are drawn on the bike tab only, not over the parking zones.
                if (showWhat==0){
                    getNearCar(point);
                }
            }else {
                Log.e("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    protected void showCarInfoDialog(CarInfo carInfo) {
        BikeDialog dialog=new BikeDialog(this, carInfo,R.style.photoDialogStyle,this);
        Window dialogWindow=dialog.getWindow();
        WindowManager windowManager=getWindowManager();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        Display display=windowManager.getDefaultDisplay();
        lp.width=display.getWidth();
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // While a car is held, taps do nothing else; otherwise the user's own car is checked
        // before any dialog is chosen.
        if (!isUseCar) {
            clickMark = marker;
            //根据车辆码是否是当前用户在使用的车辆码，来判断弹框是显示预约信息还是车辆信息
            getUserCar();
        }else {
            ToastUtil.toast(this,"当前正在用车");
        }
        // Returning false leaves the default marker handling to the map.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient!=null){
            locationClient.onDestroy();
        }
        if (appDialog!=null){
            appDialog.dismiss();
        }
    }

    private void requestLocation() {
        // Without a successful fix there is nothing to send, so the user is asked to locate again.
        if (TextUtils.isEmpty(point.getLat())||TextUtils.isEmpty(point.getLng())){
            ToastUtil.toast(this,"定位信息有误，请重新定位");
            return;
        }
        HttpLocation location=new HttpLocation(point.getLng(),point.getLat());// 注意latitude是纬度   longitude是经度
        location.request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailed(HomeActivity.this);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body; it can be read only once.
                String responseStr=response.body().string();
                paraseLocation(responseStr);
            }
        });
    }

   //解析定位位置
     private void paraseLocation(String responseStr) {
        try {
            JSONObject json=new JSONObject(responseStr);
            pareseData(json);
        } catch (JSONException e) {
            // A reply that is not valid JSON is only logged; the map keeps what it shows.
            e.printStackTrace();
        }
    }

    private void pareseData(JSONObject json) throws JSONException {
        // A reply without a status field is ignored.
        if (json.isNull("status"))return;
        boolean isSuccess=json.getBoolean("status");
        if (isSuccess){
            if (!json.isNull("data")){
                String str=json.getString("data");
                Gson gson=new Gson();
                Type founderListType = new TypeToken<ArrayList<Lcation>>(){}.getType();
                // Replaces the list read by the Handler's fence case; message 1 redraws the fences
                // on the main thread.
                locations= gson.fromJson(str,founderListType);
                handler.sendEmptyMessage(1);
            }
        }else {
            if (!json.isNull("code")){
                String code=json.getString("code");
                // A failed reply that carries no code shows nothing.
                failed(code);
            }
        }
    }

    private void failed(final String code) {
        // Callers run on OkHttp's thread, so the code is handed to ToastUtil on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(HomeActivity.this, code);
            }
        });
    }

    private void drawLocation(Lcation location) {//栅栏颜色
        List<LatLng> latLngs=new ArrayList<>();
        // Each entry is a [longitude, latitude] pair, so index 1 becomes the latitude:
        // {"113.9","22.5"} gives LatLng(22.5, 113.9).
        String[][] lats=location.getPark_lnglat();
        for (int i=0;i<lats.length;i++){
            LatLng latLng=new LatLng(Double.parseDouble(lats[i][1]),Double.parseDouble(lats[i][0]));
            latLngs.add(latLng);
        }
        // Only the first vertex of each fence is kept for centring the camera.
        locationPoints.add(latLngs.get(0));
        PolygonOptions polygonOptions=new PolygonOptions();
        polygonOptions.addAll(latLngs);
        // Alpha 50 out of 255 gives a translucent blue border and fill.
        polygonOptions.strokeWidth(1).strokeColor(Color.argb(50,0,0,255)).fillColor(Color.argb(50,0,0,255));
        mapControl.addPolygon(polygonOptions);
    }

    //设置地图视野
    private void setLocationCamera(){
      double lat=0;
      double lng=0;
        int size=0;
        // At most three fences count: with five fences only the first three vertices are averaged,
        // with two both are.
        if (locationPoints.size()>3){
            size=3;
        }else {
            size=locationPoints.size();
        }
        // No fences near the fix: the camera stays where it is.
        if (size==0){
            return;
        }
       for (int i=0;i<size;i++){
            lat+=locationPoints.get(i).latitude;
            lng+=locationPoints.get(i).longitude;
       }

        // Plain average of the coordinates: vertices at latitudes 22.50, 22.52 and 22.54 give
        // 22.52.
        lat=lat/size;

       lng=lng/size;
        LatLng center=new LatLng(lat,lng);
        CameraUpdate cameraUpdate=CameraUpdateFactory.newCameraPosition(new  CameraPosition(center,18f,30,0));
        mapControl.moveCamera(cameraUpdate);
        // The second move overrides the zoom of the first, so the view ends at zoom 14 on the
        // averaged centre.
        mapControl.moveCamera(CameraUpdateFactory.zoomTo(14f));
    }

          //附近车辆
    private void getNearCar(Point point) {
          if (point==null)return;
        HttpNearBike nearBike=new HttpNearBike(point);
        nearBike.request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailed(HomeActivity.this);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
               String responseStr=response.body().string();
               try {
                   JSONObject json=new JSONObject(responseStr);
                   pareseNearCar(json);
               } catch (JSONException e) {
                   e.printStackTrace();
               }
            }
        });
    }

    private void pareseNearCar(JSONObject json) throws JSONException {
       // getBoolean throws when status is missing; the caller catches that as JSONException and
       // only logs it.
       boolean success=json.getBoolean("status");
         if (success){
              if (!json.isNull("data")){
                  String str=json.getString("data");
                  Gson gson=new Gson();
                  Type founderListType = new TypeToken<ArrayList<Car>>(){}.getType();
                  // Set on OkHttp's thread and read by setCars once the SHOW_CARS message runs on
                  // the main thread.
                  cars=gson.fromJson(str,founderListType);
                  handler.sendEmptyMessage(SHOW_CARS);
              }
         }else {
             if (!json.isNull("code")){
                 String code=json.getString("code");
                 failed(code);
             }
         }
    }
     // 车辆信息
    private void getCarInfo(String number) {
        HttpCarInfo carInfo=new HttpCarInfo(number);
        carInfo.Request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailed(HomeActivity.this);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr=response.body().string();
                try {
                    JSONObject json=new JSONObject(responseStr);
                    pareseCarInfo(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void pareseCarInfo(JSONObject json) throws JSONException {
        boolean success=json.getBoolean("status");
        if (success){
            if (!json.isNull("data")){
                String data=json.getString("data");
                Gson gson=new Gson();
               // The dialog must be built on the main thread, so it is posted there with the
               // parsed info.
               final CarInfo info= gson.fromJson(data,CarInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCarInfoDialog(info);
                    }
                });

            }
        }else {
            if (!json.isNull("code")){
                String code=json.getString("code");
                failed(code);
            }
        }
    }

    //查询自己或者管理员指定的车辆
    private void getUserCar() {
        // Without a uid the server cannot be asked, so the user is sent to log in instead.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            ToastUtil.toast(this,"请先登录");
            startActivity(new Intent(this,LoginActivity.class));
        }else {
            // The progress bar is dismissed in onFailure and after the reply is parsed.
            showBar(this);
            HttpUserCarInfo info = new HttpUserCarInfo(MyApplication.getInstance().getUserData());
            info.request(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure only hides the progress bar; no message is shown.
                    dismissBar(HomeActivity.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    try {
                        JSONObject json = new JSONObject(responseStr);
                        pareseUserCarInfo(json);
                        dismissBar(HomeActivity.this);
                    } catch (JSONException e) {
                        // Malformed JSON is reported to the user as a network failure.
                        e.printStackTrace();
                        dismissBar(HomeActivity.this);
                        netFailed(HomeActivity.this);
                    }
                }
            });
        }
    }

    private void pareseUserCarInfo(JSONObject json) throws JSONException {
        boolean success=json.getBoolean("status");
        if (success){
            if (!json.isNull("data")){
                String str=json.getString("data");
                Gson gson=new Gson();
                useCarInfo= gson.fromJson(str,CarInfo.class);
               // The type string from the server decides which dialog the Handler shows.
               int carType= Utils.pareseStrToInt(useCarInfo.getType());
                switch (carType){
                    case 1://自定义车辆
                        handler.sendEmptyMessage(SHOW_USECAR_INFO);
                        break;
                    case 2://管理员分配车辆
                        handler.sendEmptyMessage(SHOW_USECAR_INFO);
                        break;
                    case 3://app预约的车辆
                        handler.sendEmptyMessage(SHOW_UN_APPOINT);
                        break;
                }
                // Set for every returned car, including types other than 1 to 3, which show no
                // dialog.
                isUseCar=true;
            }
        }else {
            if (!json.isNull("code")){
                String code=json.getString("code");
               if (code.equals("7202")){//从来没用过车
                   handler.sendEmptyMessage(NEVER_USE_CAR);
               }else {
                   // Any other failure code goes to ToastUtil on the main thread.
                   failed(code);
               }
            }
        }
    }

    @Override
    public void appointSuccess(CarInfo info) {
        useCarInfo=info;
        handler.sendEmptyMessage(SHOW_UN_APPOINT);
        getRound(info);
        isUseCar=true;
        if (clickMark!=null){
            clickMark=null;
        }
    }

    @Override
    public void appointCancel() {
        // Booking was cancelled, so the tapped marker is forgotten and the next tap starts over.
        if (clickMark!=null){
            clickMark=null;
        }
    }

    //预约提示
    private void showUnAppointmentDialog(CarInfo info) {
        // Kept in a field so onActivityResult, dismiss and onDestroy can close it; this activity
        // serves as both the arrived and the dismiss callback.
        appDialog=new UnAppointmentDialog(this, info,R.style.unAppDalogStyle,this,this);
        Window dialogWindow=appDialog.getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        WindowManager windowManager=getWindowManager();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        Display display=windowManager.getDefaultDisplay();
        lp.y = lp.height-Utils.dip2px(this,110);
        lp.width=display.getWidth();;
        dialogWindow.setAttributes(lp);
        appDialog.show();
    }

    private void getRound(CarInfo info) {
        // 起点 终点
        LatLonPoint lluser=new LatLonPoint(Double.parseDouble(point.getLat()),Double.parseDouble(point.getLng()));
        LatLonPoint llCar=new LatLonPoint(Double.parseDouble(info.getLat()),Double.parseDouble(info.getLng()));
        RouteSearch.FromAndTo ft=new RouteSearch.FromAndTo(lluser,llCar);
        RouteSearch.WalkRouteQuery query=new RouteSearch.WalkRouteQuery(ft, RouteSearch.WalkDefault);//模式  步行
        RouteSearch routeSearch=new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // Asynchronous; the result comes back through onWalkRouteSearched.
        routeSearch.calculateWalkRouteAsyn(query);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // Only a success code with at least one path draws anything; otherwise a toast explains.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths()!= null) {
                if (result.getPaths().size() > 0) {
                    mWalkRouteResult = result;
                    // Only the first path the search returns is drawn.
                    final WalkPath walkPath = mWalkRouteResult.getPaths()
                            .get(0);
                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                            this, mapControl, walkPath,
                            mWalkRouteResult.getStartPos(),
                            mWalkRouteResult.getTargetPos());
                    // The overlay is new, so removeFromMap finds nothing here; routes drawn earlier
                    // go only with mapControl.clear().
                    walkRouteOverlay.removeFromMap();
                    walkRouteOverlay.addToMap();
                    // Moves the camera so the whole route from the user to the car fits on screen.
                    walkRouteOverlay.zoomToSpan();
                } else if (result != null && result.getPaths() == null) {
                    ToastUtil.toast(this,"没有数据");
                }

            } else {
                ToastUtil.toast(this,"没有数据");
            }
        } else {
            // The raw error code is handed to ToastUtil.
            ToastUtil.toast(getApplicationContext(), errorCode);
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void arrived() {
        getOpenLock();
        if (showWhat==0){
            showBikes();
        }else {
            showLocales();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press counts; repeats from a held key fall through to the
        // default handling.
        if ((keyCode == event.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Two back presses within 2000 ms quit: mExitTime starts at 0, so the first press always
        // toasts; a second press 1500 ms later exits, one 2500 ms later toasts again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.toast(this,"再按一次退出小爷车");
            mExitTime = System.currentTimeMillis();
        } else {
            // EXIT is saved as false, so fastLogin still runs on the next launch.
            ObjectSaveUtil.saveObject(this,false,"EXIT");
            finish();
            // Ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    @Override
    public void dismiss() {
        // The appointment ended, so taps on bikes are allowed again and the current tab is
        // reloaded.
        isUseCar=false;
        //刷新数据
        if (showWhat==0){
            showBikes();
        }else {
            showLocales();
        }
        if (appDialog!=null){
            appDialog.dismiss();
        }
    }

    @Override
    public void rebackCallBack() {
        // The bike was returned: both marker taps and the unlock button are enabled again.
        isUseCar=false;
        isInUsing=false;
    }

    @Override
    public void fastLoginOk() {
        // getUserCar shows a progress bar and may start an activity, so it is posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUserCar();
                MyApplication.getInstance().setAlis();
            }
        });
    }
}
