package com.sysalix.xyc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sysalix.xyc.activity.HomeActivity;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpRegister;
import com.sysalix.xyc.http.HttpUtil;
import com.sysalix.xyc.http.HttpVerifyCode;
import com.sysalix.xyc.http.OkHttpUtil;
import com.sysalix.xyc.scan.zxing.android.CaptureActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The tests' one shared helper: starts the backend stand-in (stubs/server) and points the app at
 * it, gives the device a location and mounted storage, starts the launcher that the manifest
 * names, and idles the main looper until a result shows.
 */
public final class Jobs {
    /** The stand-in's address; the app's HttpUtil reads it from xyc.api when first used. */
    public static final String API = startBackend();

    private static int nextPhone = 0;

    private Jobs() {
    }

    private static String startBackend() {
        String url = Backend.start();
        System.setProperty("xyc.api", url);
        return url;
    }

    /** The device's location (GPS fix) and external storage, as a phone would have them. */
    public static void device(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The app's next requests go to a closed port on this machine, and fail as with no network. */
    public static void offline() {
        HttpUtil.NEW_TEST_URL = "http://127.0.0.1:1";
    }

    /** The app's next requests go to the stand-in again. */
    public static void online() {
        HttpUtil.NEW_TEST_URL = API;
    }

    /** Starts the activity that the manifest names MAIN/LAUNCHER, as Android would. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main).setup().get();
    }

    /** Home as LoginActivity opens it: with the logged-in user in the "USER" extra. */
    public static HomeActivity home(UserData user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra("USER", user);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Starts an activity of the app with an intent, as startActivity would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that the given one started, created and shown. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper until the condition holds, while the app's network calls come back. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + toast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles until every request the app has sent is answered, so none lands in the next test. */
    public static void settle() throws Exception {
        Method client = OkHttpUtil.class.getDeclaredMethod("getClient");
        client.setAccessible(true);
        Dispatcher requests = ((OkHttpClient) client.invoke(null)).dispatcher();
        until("requests answered", () -> requests.runningCallsCount() == 0);
    }

    /** The scanner's camera shows a QR code of the text: one NV21 preview frame. */
    public static void scan(CaptureActivity capture, String text) throws Exception {
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                frame[(y + (h - 300) / 2) * w + x + (w - 300) / 2] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Waits for a toast with exactly this text. */
    public static void toasted(String text) {
        until("toast " + text, () -> text.equals(toast()));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A phone number no other test has used. */
    public static String newPhone() {
        return String.format("139%08d", ++nextPhone + (int) (System.nanoTime() % 1000) * 10000);
    }

    /**
     * A new account on the stand-in, registered through the app's own requests (code, then
     * Register), as RegisterAcitivty sends them.
     */
    public static UserData signUp(String phone) throws Exception {
        post(new HttpVerifyCode("1", phone)::request);
        JSONObject answer = post(new HttpRegister(phone, Backend.lastCode(phone), "")::request);
        return new Gson().fromJson(answer.getString("UserData"), UserData.class);
    }

    /** A signed-up user with a paid deposit, regStatus 3 and a balance, set in the stand-in's state. */
    public static UserData rider(String phone, int balance) throws Exception {
        UserData user = signUp(phone);
        UserData stored = Backend.user(phone);
        stored.setDeposit(true);
        stored.setRegStatus("3");
        stored.setBlance(balance);
        stored.setDepositnum("199");
        user.setDeposit(true);
        user.setRegStatus("3");
        user.setBlance(balance);
        user.setDepositnum("199");
        return user;
    }

    interface Request {
        void request(Callback callback);
    }

    /** Sends one of the app's requests and waits for its JSON answer. */
    public static JSONObject post(Request request) throws Exception {
        CompletableFuture<String> body = new CompletableFuture<>();
        request.request(new Callback() {
            @Override
            public void onFailure(Call call, java.io.IOException e) {
                body.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                body.complete(response.body().string());
            }
        });
        return new JSONObject(body.get(10, TimeUnit.SECONDS));
    }

    /** Every visible text on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
