/*
 * Robolectric tests that drive the riding flows of the map home screen against Backend: loading
 * nearby bikes and parking zones, reserving, scanning or typing a bike number to unlock, riding,
 * returning, and reading past rides. Each test sets the device location with Jobs.device, opens an
 * activity, then clicks views and reads the latest dialog, waiting on Jobs.until wherever the
 * screen updates asynchronously. Because Backend keeps its state across tests, each test takes a
 * new phone from Jobs.newPhone. The rider field is set by rider() and read by giveBack, which
 * returns the rider's held bike.
 */
package com.sysalix.xyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.google.gson.Gson;
import com.sysalix.xyc.activity.HomeActivity;
import com.sysalix.xyc.activity.LoginActivity;
import com.sysalix.xyc.activity.ProblemFaultActivity;
import com.sysalix.xyc.activity.RecordActivity;
import com.sysalix.xyc.activity.RegisterDepositActivity;
import com.sysalix.xyc.activity.TrackActivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.dialog.BikeUseDialog;
import com.sysalix.xyc.entity.Car;
import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.entity.DriverRecord;
import com.sysalix.xyc.entity.Point;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpLocked;
import com.sysalix.xyc.http.HttpNearBike;
import com.sysalix.xyc.http.HttpUnAppointment;
import com.sysalix.xyc.http.HttpUnlock;
import com.sysalix.xyc.http.HttpUserCarInfo;
import com.sysalix.xyc.scan.zxing.android.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The riding jobs, run from the map screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RidingTest {
    /** This test's rider; @After gives back what the rider still holds, as the stand-in outlives a test. */
    private UserData rider;

    /**
     * JUnit builds a new RidingTest for each test method, so rider is null here unless the test
     * just run called rider().
     */
    @After
    public void giveBack() throws Exception {
        // Settles pending jobs first, so a reservation or unlock still in flight is visible to the
        // holdings query below.
        Jobs.settle();
        // Tests that never call rider() skip the cleanup, and a false status means the rider holds
        // nothing to give back.
        JSONObject held = rider == null ? null : Jobs.post(new HttpUserCarInfo(rider)::request);
        if (held == null || !held.getBoolean("status")) {
            return;
        }
        CarInfo car = new Gson().fromJson(held.getString("data"), CarInfo.class);
        // Moves the rider back to the seed point before ending, whatever location the test left
        // the device at.
        rider.setLat(String.valueOf(Backend.SEED_LAT));
        rider.setLng(String.valueOf(Backend.SEED_LNG));
        // A held car of type "3" is ended with HttpUnAppointment, and any other held car with
        // HttpLocked.
        Jobs.post("3".equals(car.getType()) ? new HttpUnAppointment(rider, car)::request : new HttpLocked(rider, car, null)::request);
    }

    /** The launcher opens the map; a fix moves the camera and loads the bikes; locate and refresh repeat it. */
    @Test
    public void startShowsBikesNearTheFix() throws Exception {
        // The location is set before launch, so the first location the map gets is the seed point.
        Jobs.device(Backend.SEED_LAT, Backend.SEED_LNG);
        // Jobs.launch starts the launcher activity, which the next line requires to be
        // HomeActivity.
        Activity home = Jobs.launch();
        assertTrue(home instanceof HomeActivity);
        assertTrue(Jobs.texts(home).containsAll(Arrays.asList("小爷车", "单车", "停车区", "扫码开锁")));
        AMap map = map(home);
        Jobs.until("bikes", () -> !map.getMapScreenMarkers().isEmpty());
        // LatLng values are compared through toString here and below.
        assertEquals(new LatLng(Backend.SEED_LAT, Backend.SEED_LNG).toString(), map.getCameraPosition().target.toString());
        // The markers must list the same bike numbers, in the same order, as Backend returns to a
        // direct nearby query.
        assertEquals(near(Backend.SEED_LAT, Backend.SEED_LNG), bikes(map));

        // 走到北边 400 多米, 定位键把镜头和车辆跟过去; 刷新清掉再画
        double north = Backend.SEED_LAT + 0.004;
        Jobs.device(north, Backend.SEED_LNG);
        home.findViewById(R.id.home_ibtn_location).performClick();
        // An exact double comparison works because the camera target is expected to be exactly the
        // latitude passed to Jobs.device.
        Jobs.until("camera follows", () -> map.getCameraPosition().target.latitude == north);
        List<String> nearNorth = near(north, Backend.SEED_LNG);
        // 旧的标记先被拿掉, 只剩新定位附近的车
        Jobs.until("bikes near the new fix", () -> bikes(map).equals(nearNorth));
        home.findViewById(R.id.home_ibtn_refresh).performClick();
        // Checked immediately after the click, with no wait, so the markers must be cleared
        // synchronously before the reload starts.
        assertTrue(map.getMapScreenMarkers().isEmpty());
        Jobs.until("bikes again", () -> bikes(map).equals(nearNorth));
    }

    /** Without a fix the location error is only logged. */
    @Test
    public void noFixIsOnlyLogged() throws Exception {
        Activity home = Jobs.launch();
        // No Jobs.device call came first, so no location is available and the test waits for an
        // entry under the log tag AmapError.
        Jobs.until("location error", () -> ShadowLog.getLogsForTag("AmapError").size() > 0);
        assertTrue(map(home).getMapScreenMarkers().isEmpty());
        // With no location the camera target latitude stays at exactly 0, as the zero delta
        // requires.
        assertEquals(0, map(home).getCameraPosition().target.latitude, 0);
        // Zones need a fix
        home.findViewById(R.id.home_text_locale).performClick();
        Jobs.toasted("定位信息有误，请重新定位");
    }

    /** The zone tab draws the zones near the fix and centres on them; the bike tab draws bikes again. */
    @Test
    public void zoneTabDrawsParkingZones() throws Exception {
        Jobs.device(Backend.SEED_LAT, Backend.SEED_LNG);
        Activity home = Jobs.launch();
        AMap map = map(home);
        Jobs.until("bikes", () -> !map.getMapScreenMarkers().isEmpty());
        home.findViewById(R.id.home_text_locale).performClick();
        // Backend is expected to have exactly three parking zones near the seed point, and
        // switching tabs replaces the bike markers with them.
        Jobs.until("zones", () -> map.getPolygons().size() == 3);
        assertTrue(map.getMapScreenMarkers().isEmpty());
        // 镜头在各区第一个顶点的平均处
        double lat = 0;
        for (Polygon zone : map.getPolygons()) {
            lat += zone.getPoints().get(0).latitude;
        }
        // Sums the first vertex latitude of each of the three polygons and divides by 3; the 1e-9
        // delta covers rounding from the order of summation.
        assertEquals(lat / 3, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0);
        // 停车区页上的定位不把车画在停车区上; 附近没有停车区时镜头留在定位处; 断网时提示
        home.findViewById(R.id.home_ibtn_location).performClick();
        // Settling before the check lets any bike load the locate click started finish, so an
        // empty map afterwards shows that no bikes were drawn.
        Jobs.settle();
        Jobs.until("no bikes over the zones", () -> map.getMapScreenMarkers().isEmpty());
        // 0.1 degrees of latitude is about 11 km north, far enough that Backend reports no zones
        // and the camera stays on the device location.
        double far = Backend.SEED_LAT + 0.1;
        Jobs.device(far, Backend.SEED_LNG);
        home.findViewById(R.id.home_ibtn_location).performClick();
        Jobs.until("camera follows", () -> map.getCameraPosition().target.latitude == far);
        home.findViewById(R.id.home_text_locale).performClick();
        Jobs.settle();
        Jobs.until("camera on the fix", () -> map.getCameraPosition().target.latitude == far);
        Jobs.offline();
        // Offline mode is undone in finally, so a failed toast check cannot leave the later steps
        // offline.
        try {
            home.findViewById(R.id.home_text_locale).performClick();
            Jobs.toasted("连接异常请稍后重试");
        } finally {
            Jobs.online();
        }
        // The location goes back to the seed point so the bike tab finds bikes to draw again.
        Jobs.device(Backend.SEED_LAT, Backend.SEED_LNG);
        home.findViewById(R.id.home_text_bike).performClick();
        Jobs.until("bikes", () -> !map.getMapScreenMarkers().isEmpty());
        assertTrue(map.getPolygons().isEmpty());
    }

    /** A tap shows the bike; 预约 reserves, counts down and draws the walking route. */
    @Test
    public void tapShowsBikeAndReserveDrawsRoute() throws Exception {
        HomeActivity home = home(rider(Jobs.newPhone()));
        AMap map = map(home);
        // Uses the second marker, so a different bike at index 0 is still there for the refused
        // tap below.
        Marker marker = map.getMapScreenMarkers().get(1);
        Car car = (Car) marker.getObject();
        map.clickMarker(marker);
        Dialog bike = dialog("bike dialog", R.id.dialog_bike_plate);
        // calculateLineDistance returns metres as a float, and the int cast truncates, as the
        // dialog's text must.
        int metres = (int) AMapUtils.calculateLineDistance(new LatLng(Backend.SEED_LAT, Backend.SEED_LNG),
                new LatLng(Double.parseDouble(car.getLat()), Double.parseDouble(car.getLng())));
        assertEquals(car.getCarNumber(), text(bike, R.id.dialog_bike_plate));
        assertEquals(metres + "米", text(bike, R.id.dialog_bike_distance));
        // Walking time in integer arithmetic: metres * 60 / 5000 + 1, so 300 m gives 18000 / 5000
        // = 3, plus 1, which is "4分钟".
        assertEquals((metres * 60 / 5000 + 1) + "分钟", text(bike, R.id.dialog_bike_walk));

        bike.findViewById(R.id.dialog_bike_btnappointment).performClick();
        Dialog reserved = dialog("reservation", R.id.dialog_unapp_plate);
        assertEquals(car.getCarNumber(), text(reserved, R.id.dialog_unapp_plate));
        Jobs.until("route", () -> map.getPolylines().size() == 1);
        // The walking route is a single polyline whose last point must be the reserved bike's
        // position.
        assertEquals(new LatLng(Double.parseDouble(car.getLat()), Double.parseDouble(car.getLng())).toString(),
                last(map.getPolylines().get(0).getPoints()).toString());
        // Waits until the reservation countdown text begins with "14:".
        Jobs.until("countdown", () -> text(reserved, R.id.dialog_unapp_time).startsWith("14:"));

        // While a bike is held, a tap is refused
        map.clickMarker(map.getMapScreenMarkers().get(0));
        Jobs.toasted("当前正在用车");
    }

    /** Logged out, a tap asks for login; without a deposit the refusal leads to the deposit screen. */
    @Test
    public void tapNeedsLoginAndReserveNeedsDeposit() throws Exception {
        Jobs.device(Backend.SEED_LAT, Backend.SEED_LNG);
        // No user is set before launch, so the home screen runs as a guest.
        Activity guest = Jobs.launch();
        Jobs.until("bikes", () -> !map(guest).getMapScreenMarkers().isEmpty());
        map(guest).clickMarker(map(guest).getMapScreenMarkers().get(0));
        Jobs.toasted("请先登录");
        // The refused tap must also start LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        String phone = Jobs.newPhone();
        UserData user = Jobs.signUp(phone);
        // regStatus "2" is set both on the local user and on Backend's copy, so the app and the
        // server agree that no deposit has been paid.
        user.setRegStatus("2");
        Backend.user(phone).setRegStatus("2");
        HomeActivity home = home(user);
        map(home).clickMarker(map(home).getMapScreenMarkers().get(0));
        dialog("bike dialog", R.id.dialog_bike_plate).findViewById(R.id.dialog_bike_btnappointment).performClick();
        Jobs.toasted("请先缴纳押金");
        // The deposit refusal must start RegisterDepositActivity.
        assertEquals(RegisterDepositActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** 取消预约 ends the reservation and redraws the map; 到达 opens the scanner. */
    @Test
    public void cancelAndArrive() throws Exception {
        UserData user = rider(Jobs.newPhone());
        HomeActivity home = home(user);
        AMap map = map(home);
        reserve(home, 0);
        Dialog reserved = dialog("reservation", R.id.dialog_unapp_plate);
        Jobs.until("route", () -> map.getPolylines().size() == 1);
        reserved.findViewById(R.id.dialog_unapp_unappointment).performClick();
        Jobs.toasted("预约已取消");
        // A successful cancel closes the reservation dialog before the map reloads.
        assertFalse(reserved.isShowing());
        // Both conditions are needed: bikes drawn again and the walking route removed.
        Jobs.until("all bikes again", () -> !map.getMapScreenMarkers().isEmpty() && map.getPolylines().isEmpty());

        reserve(home, 0);
        // 断网时取消不成, 有提示; 预约仍在, 再开首页时又显示
        Jobs.offline();
        try {
            dialog("reservation", R.id.dialog_unapp_plate).findViewById(R.id.dialog_unapp_unappointment).performClick();
            Jobs.toasted("连接异常请稍后重试");
        } finally {
            Jobs.online();
        }
        // A fresh HomeActivity for the same user must show the reservation dialog again, because
        // the failed offline cancel left the reservation on Backend.
        HomeActivity again = home(user);
        dialog("reservation", R.id.dialog_unapp_plate).findViewById(R.id.dialog_unapp_arrived).performClick();
        // 到达 starts CaptureActivity for a result, not as a plain start.
        assertEquals(CaptureActivity.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A scanned bike number leads through the unlock dialog and UnLockAcitivity to the riding dialog. */
    @Test
    public void scanUnlocksAndShowsRidingDialog() throws Exception {
        String phone = Jobs.newPhone();
        HomeActivity home = home(rider(phone));
        String number = bikes(map(home)).get(0);
        home.findViewById(R.id.home_text_unlock).performClick();
        // Jobs.next returns the activity that home started, here the scanner.
        CaptureActivity capture = (CaptureActivity) Jobs.next(home);
        Jobs.scan(capture, number);
        Dialog unlock = dialog("unlock dialog", R.id.dialog_unlock_plate);
        assertEquals(number, text(unlock, R.id.dialog_unlock_plate));
        unlock.findViewById(R.id.dialog_unlock_sure).performClick();
        // Confirming in the unlock dialog starts the unlocking activity from the scanner, and the
        // test waits until it finishes by itself.
        Activity unlocking = Jobs.next(capture);
        Jobs.until("unlocked", unlocking::isFinishing);
        // Results are handed back innermost first: the unlocking result makes the scanner finish,
        // and the scanner's result then makes home show the riding dialog.
        answer(capture, unlocking);
        assertTrue(capture.isFinishing());
        answer(home, capture);
        assertEquals("车辆编号：" + number, text(dialog("riding dialog", R.id.dialog_use_plate), R.id.dialog_use_plate));

        // 问题页面用 TYPE 1 扫码: 只把文字带回
        CaptureActivity form = Jobs.open(CaptureActivity.class, new Intent().putExtra("TYPE", 1));
        // Under TYPE 1 the scanned text is not checked as a bike number; the scanner finishes and
        // returns the text under the extra codedContent.
        Jobs.scan(form, "1000000003");
        assertTrue(form.isFinishing());
        assertEquals("1000000003", shadowOf(form).getResultIntent().getStringExtra("codedContent"));
    }

    /** A refused number leaves the scanner reading: the next code shown opens the unlock dialog. */
    @Test
    public void refusedNumberKeepsScanning() throws Exception {
        HomeActivity home = home(rider(Jobs.newPhone()));
        String number = bikes(map(home)).get(0);
        home.findViewById(R.id.home_text_unlock).performClick();
        CaptureActivity capture = (CaptureActivity) Jobs.next(home);
        // The unknown number only gets a toast; the scanner stays open, so a second scan in the
        // same activity still works.
        Jobs.scan(capture, "1234567890");
        Jobs.toasted("车辆编号不存在");
        Jobs.scan(capture, number);
        assertEquals(number, text(dialog("unlock dialog", R.id.dialog_unlock_plate), R.id.dialog_unlock_plate));
    }

    /** Manual entry of ten characters leads through the same unlock; cancel closes. */
    @Test
    public void plateInputUnlocks() throws Exception {
        HomeActivity home = home(rider(Jobs.newPhone()));
        String number = bikes(map(home)).get(0);
        home.findViewById(R.id.home_text_unlock).performClick();
        CaptureActivity capture = (CaptureActivity) Jobs.next(home);
        capture.findViewById(R.id.capture_text_input).performClick();
        Activity plate = Jobs.next(capture);
        // Offline, typing the full number triggers the lookup, which must fail with the connection
        // toast and no dialog.
        Jobs.offline();
        try {
            ((EditText) plate.findViewById(R.id.input_plate_edt)).setText(number);
            Jobs.toasted("连接异常请稍后重试");
        } finally {
            Jobs.online();
        }
        ((EditText) plate.findViewById(R.id.input_plate_edt)).setText(number);
        dialog("unlock dialog", R.id.dialog_unlock_plate).findViewById(R.id.dialog_unlock_cancel).performClick();
        // Cancelling the unlock dialog also finishes the plate input activity.
        assertTrue(plate.isFinishing());

        capture.findViewById(R.id.capture_text_input).performClick();
        plate = Jobs.next(capture);
        // 多打的一位被截掉, 十位时查车
        ((EditText) plate.findViewById(R.id.input_plate_edt)).setText(number + "7");
        // The eleventh character is dropped, so the tenth box shows the number's last character:
        // for "1000000001" plus "7" it shows "1".
        assertEquals(number.substring(9), ((TextView) plate.findViewById(R.id.input_plate_10)).getText().toString());
        Dialog unlock = dialog("unlock dialog", R.id.dialog_unlock_plate);
        assertEquals(number, text(unlock, R.id.dialog_unlock_plate));
        unlock.findViewById(R.id.dialog_unlock_sure).performClick();
        // Three activities are open here, so results pass back in three steps: unlocking to plate,
        // plate to scanner, scanner to home.
        Activity unlocking = Jobs.next(plate);
        Jobs.until("unlocked", unlocking::isFinishing);
        answer(plate, unlocking);
        answer(capture, plate);
        answer(home, capture);
        assertEquals("车辆编号：" + number, text(dialog("riding dialog", R.id.dialog_use_plate), R.id.dialog_use_plate));
    }

    /** The riding dialog shows the ride; 临时锁车 and 立即解锁 switch the bike on the stand-in. */
    @Test
    public void ridingDialogLocksAndUnlocks() throws Exception {
        UserData user = rider(Jobs.newPhone());
        // The bike is unlocked by a direct request before home opens, so home must open straight
        // into the riding dialog.
        CarInfo car = unlock(user);
        HomeActivity home = home(user);
        Dialog riding = dialog("riding dialog", R.id.dialog_use_plate);
        assertEquals("车辆编号：" + car.getCarNumber(), text(riding, R.id.dialog_use_plate));
        assertEquals(car.getElectricity() + "%", text(riding, R.id.dialog_use_electric));
        // A ride that has just begun shows one minute and costs one yuan.
        assertEquals("1分钟", text(riding, R.id.dialog_use_drivetime));
        assertEquals("1元", text(riding, R.id.dialog_use_pay));
        // 没有 usetime 的车也能显示, 不足一分钟按一分钟
        car.setUsetime("");
        // A dialog built directly from the car with an emptied usetime must still render one
        // minute.
        BikeUseDialog bare = new BikeUseDialog(home, R.style.photoDialogStyle, car, home);
        assertEquals("1分钟", text(bare, R.id.dialog_use_drivetime));
        // Cancelled so this extra dialog does not stay open next to the riding dialog.
        bare.cancel();

        TextView lock = riding.findViewById(R.id.dialog_use_beinglock);
        // Clears earlier toasts, so the assertNull below sees only toasts shown after the lock
        // click.
        ShadowToast.reset();
        lock.performClick();
        Jobs.until("locked", () -> lock.getText().toString().equals("立即解锁"));
        // Backend reports cartype "2" while the bike is temporarily locked and "1" once it is
        // unlocked again.
        assertEquals("2", carInUse(user).getString("cartype"));
        assertNull("a temporary lock is no return", Jobs.toast());
        lock.performClick();
        Jobs.toasted("解锁成功");
        assertEquals("临时锁车", lock.getText().toString());
        assertEquals("1", carInUse(user).getString("cartype"));
        // 用车时不能再扫码
        home.findViewById(R.id.home_text_unlock).performClick();
        Jobs.toasted("您正在使用车辆，请先锁车");
    }

    /** 还车 charges the ride and opens its summary, whose links open the fault screen and the track. */
    @Test
    public void returnShowsSummaryAndTrack() throws Exception {
        String phone = Jobs.newPhone();
        UserData user = rider(phone);
        unlock(user);
        HomeActivity home = home(user);
        Dialog riding = dialog("riding dialog", R.id.dialog_use_plate);
        // 骑到北边 400 多米处还车
        double north = Backend.SEED_LAT + 0.004;
        // Moves the device about 440 m north and waits for the map to follow, so the ride's last
        // point is north of its start.
        Jobs.device(north, Backend.SEED_LNG);
        home.findViewById(R.id.home_ibtn_location).performClick();
        Jobs.until("fix at the end", () -> map(home).getCameraPosition().target.latitude == north);
        riding.findViewById(R.id.dialog_use_reback).performClick();
        Jobs.toasted("还车成功");
        assertFalse(riding.isShowing());
        // Returning costs the one yuan charged for the ride, so the balance goes from 10 to 9.
        assertEquals(9, Backend.user(phone).getBlance());
        // The ride summary is the activity that home starts after the return.
        Activity over = Jobs.next(home);
        assertEquals("1元", ((TextView) over.findViewById(R.id.tv_driveover_pay)).getText().toString());
        assertEquals("1分钟", ((TextView) over.findViewById(R.id.tv_driveover_time)).getText().toString());
        over.findViewById(R.id.title_text_righttext).performClick();
        assertEquals(ProblemFaultActivity.class.getName(), shadowOf(over).getNextStartedActivity().getComponent().getClassName());

        over.findViewById(R.id.layout_driveover_trak).performClick();
        Activity track = Jobs.next(over);
        AMap map = ((MapView) track.findViewById(R.id.track_mapview_map)).getMap();
        Jobs.until("track drawn", () -> map.getPolylines().size() == 1);
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // The track must begin at the seed point and end at the return point, with the start and
        // end icons on its first and last points.
        assertEquals(Backend.SEED_LAT, points.get(0).latitude, 1e-9);
        assertEquals(north, last(points).latitude, 1e-9);
        List<Marker> marks = map.getMapScreenMarkers();
        assertEquals(R.mipmap.track_start, marks.get(0).getOptions().getIcon().getResourceId());
        assertEquals(points.get(0).toString(), marks.get(0).getPosition().toString());
        assertEquals(R.mipmap.track_end, marks.get(1).getOptions().getIcon().getResourceId());
        assertEquals(last(points).toString(), marks.get(1).getPosition().toString());
    }

    /** The ride list; the track icon opens a longer ride's track, a ride of two minutes or less has none. */
    @Test
    public void recordsOpenTrackOrToast() throws Exception {
        String phone = Jobs.newPhone();
        UserData user = rider(phone);
        // Two complete rides, each unlocked and then locked by direct requests.
        for (int i = 0; i < 2; i++) {
            CarInfo car = unlock(user);
            assertTrue(Jobs.post(new HttpLocked(user, car, null)::request).getBoolean("status"));
        }
        // The usetime values 600 and 60 show as "10分钟" and "1分钟", so record 0 is the longer ride
        // and record 1 has no track.
        Backend.records(phone).get(0).setUsetime("600");
        Backend.records(phone).get(1).setUsetime("60");
        // RecordActivity is opened directly, without going through home, so the user must be set
        // on the application first.
        MyApplication.getInstance().setUser(user);
        Activity records = Jobs.open(RecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.list_view);
        Jobs.until("rides", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Robolectric creates no list rows until populateItems runs, and getChildAt needs them.
        shadowOf(list).populateItems();
        assertTrue(Jobs.texts(records).containsAll(Arrays.asList("骑行时间：10分钟", "骑行时间：1分钟", "骑行花费：1元")));
        list.getChildAt(1).findViewById(R.id.record_item_track).performClick();
        Jobs.toasted("没有数据");
        list.getChildAt(0).findViewById(R.id.record_item_track).performClick();
        Intent track = shadowOf(records).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
        // The started track must carry, under the extra RECORD, the record whose listid matches
        // Backend's first record, so the row order must follow Backend's order.
        assertEquals(Backend.records(phone).get(0).getListid(), ((DriverRecord) track.getSerializableExtra("RECORD")).getListid());
    }

    // ---- helpers ----

    /** A rider (paid deposit, regStatus 3, 10 yuan) whose holdings @After gives back. */
    private UserData rider(String phone) throws Exception {
        // Storing the rider here is what lets giveBack return whatever this rider still holds.
        rider = Jobs.rider(phone, 10);
        return rider;
    }

    /** Home as the logged-in user sees it once the fix has loaded the bikes. */
    private static HomeActivity home(UserData user) {
        // Sets the seed location before opening home, so the nearby bikes load there.
        Jobs.device(Backend.SEED_LAT, Backend.SEED_LNG);
        HomeActivity home = Jobs.home(user);
        Jobs.until("bikes", () -> !map(home).getMapScreenMarkers().isEmpty());
        return home;
    }

    /**
     * Taps the marker at index, presses 预约 in the bike dialog and requires the success toast.
     */
    private static void reserve(HomeActivity home, int index) {
        map(home).clickMarker(map(home).getMapScreenMarkers().get(index));
        dialog("bike dialog", R.id.dialog_bike_plate).findViewById(R.id.dialog_bike_btnappointment).performClick();
        Jobs.toasted("预约成功");
    }

    /**
     * Reads the AMap from the home map view; it also works for any activity whose layout has that
     * view id.
     */
    private static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.home_mapview_map)).getMap();
    }

    /** The latest dialog, once one that holds the view is showing. */
    private static Dialog dialog(String what, int viewId) {
        // The view check skips an older dialog that is still the latest one while the wanted
        // dialog has not yet appeared.
        Jobs.until(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, or a NullPointerException if the
     * dialog lacks the view.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Unlocks the nearest free bike for the user at the seed point, as UnLockAcitivity asks (XycCar/useTheCar). */
    private static CarInfo unlock(UserData user) throws Exception {
        // The user is placed at the seed point, the same point near() queries for the bike number.
        user.setLat(String.valueOf(Backend.SEED_LAT));
        user.setLng(String.valueOf(Backend.SEED_LNG));
        CarInfo car = new CarInfo();
        // Takes the first bike Backend lists near the seed point.
        car.setCarNumber(near(Backend.SEED_LAT, Backend.SEED_LNG).get(0));
        JSONObject answer = Jobs.post(new HttpUnlock(user, car, null)::request);
        // The whole answer is the failure message, so a refused unlock shows Backend's reply.
        assertTrue(answer.toString(), answer.getBoolean("status"));
        // The data field of the unlock answer is parsed into the CarInfo the tests read.
        return new Gson().fromJson(answer.getString("data"), CarInfo.class);
    }

    /** The user's car as the stand-in sees it (XycCar/isUseCar). */
    private static JSONObject carInUse(UserData user) throws Exception {
        // Returns only the data object of the answer, which holds fields such as cartype.
        return Jobs.post(new HttpUserCarInfo(user)::request).getJSONObject("data");
    }

    /** Hands the finished child's result to the activity that started it, as Android does. */
    private static void answer(Activity parent, Activity child) {
        // Passes the child's starting intent, result code and result intent to the parent's
        // onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The car numbers of the bike markers, in the map's order. */
    private static List<String> bikes(AMap map) {
        // Every map marker is taken to carry a Car as its object; any other object fails with
        // ClassCastException.
        List<String> numbers = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            numbers.add(((Car) marker.getObject()).getCarNumber());
        }
        return numbers;
    }

    /** The stand-in's bikes near a point (XycCar/getCarList), asked directly. */
    private static List<String> near(double lat, double lng) {
        // Builds the query point from strings, the form the Point entity holds.
        Point at = new Point();
        at.setLat(String.valueOf(lat));
        at.setLng(String.valueOf(lng));
        try {
            // Reads CarNumber from each entry of the data array, in Backend's order.
            JSONArray cars = Jobs.post(new HttpNearBike(at)::request).getJSONArray("data");
            List<String> numbers = new ArrayList<>();
            for (int i = 0; i < cars.length(); i++) {
                numbers.add(cars.getJSONObject(i).getString("CarNumber"));
            }
            return numbers;
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError, so callers need no throws clause
            // and a failed query fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
