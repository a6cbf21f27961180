package com.sysalix.xyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import cn.jpush.android.api.JPushInterface;

import com.sysalix.xyc.activity.GuideAcitivty;
import com.sysalix.xyc.activity.HomeActivity;
import com.sysalix.xyc.activity.LoginActivity;
import com.sysalix.xyc.activity.RegisterAcitivty;
import com.sysalix.xyc.activity.RegisterCertificationActivity;
import com.sysalix.xyc.activity.RegisterDepositActivity;
import com.sysalix.xyc.activity.RegisterFinishActivity;
import com.sysalix.xyc.activity.SchoolListActivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.dialog.ResonDialog;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.util.FileUtils;
import com.sysalix.xyc.util.ObjectSaveUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Account jobs: login, fast login, register, certification, deposit, registration finished. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @After
    public void tearDown() throws Exception {
        Jobs.settle();
    }

    @Before
    public void setUp() {
        Jobs.device(Backend.SEED_LAT, Backend.SEED_LNG);
    }

    /**
     * Home's message icon while logged out leads to login; a short or unknown number is
     * refused; a code is sent and counts down; a wrong code is refused; the right one saves the
     * user and opens Home with it, which queries its car and sets the push alias.
     */
    @Test
    public void login() throws Exception {
        String phone = Jobs.newPhone();
        UserData user = Jobs.signUp(phone);
        Activity home = Jobs.launch();
        home.findViewById(R.id.title_img_rightmenu).performClick();
        Jobs.toasted("请先登录");
        Activity login = Jobs.next(home);
        assertTrue(login instanceof LoginActivity);
        EditText name = login.findViewById(R.id.login_edt_name);
        EditText pin = login.findViewById(R.id.login_edt_pin);
        Button send = login.findViewById(R.id.login_btn_send);

        name.setText(phone.substring(0, 10));
        send.performClick();
        Jobs.toasted(login.getString(R.string.input_rightnum_hint));
        name.setText(Jobs.newPhone());
        send.performClick();
        Jobs.toasted("用户不存在");

        name.setText(phone);
        send.performClick();
        Jobs.toasted("验证码已发送请注意查收");
        Jobs.until("countdown", () -> send.getText().toString().endsWith("s"));
        assertFalse(send.isEnabled());
        String code = Backend.lastCode(phone);
        assertNotNull(code);

        pin.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login_btn_login).performClick();
        Jobs.toasted("验证码错误");

        pin.setText(code);
        login.findViewById(R.id.login_btn_login).performClick();
        Jobs.until("home opened", () -> login.isFinishing());
        HomeActivity next = (HomeActivity) Jobs.next(login);
        assertEquals(user.getUid(), ((UserData) ObjectSaveUtil.readObject(next, "USER")).getUid());
        loggedIn(next, user.getUid());
    }

    /** Codes sent to two numbers before either answer leave one countdown, which stops with login. */
    @Test
    public void loginCountdown() throws Exception {
        String a = Jobs.newPhone(), b = Jobs.newPhone();
        Jobs.signUp(a);
        Jobs.signUp(b);
        countdownStops(LoginActivity.class, R.id.login_edt_name, R.id.login_btn_send, a, b);
    }

    /**
     * A later start (the user left with double Back: EXIT false) refreshes the saved user
     * through SpeedToken and queries its car; a refused token changes nothing.
     */
    @Test
    public void fastLogin() throws Exception {
        String phone = Jobs.newPhone();
        UserData user = Jobs.signUp(phone);
        Application app = RuntimeEnvironment.getApplication();
        ObjectSaveUtil.saveObject(app, false, "EXIT");
        Backend.user(phone).setSpeed_time("1");
        ObjectSaveUtil.saveObject(app, user, "USER");
        HomeActivity home = (HomeActivity) Jobs.launch();
        settle();
        assertEquals(user.getSpeed_time(), ((UserData) ObjectSaveUtil.readObject(app, "USER")).getSpeed_time());
        assertNull(JPushInterface.getAlias(app));
        assertEquals(user.getNickname(), MyApplication.getInstance().getUserData().getNickname());
        assertNull(home.dialog);

        Backend.user(phone).setSpeed_time(user.getSpeed_time());
        Backend.user(phone).setNickname("新昵称");
        home = (HomeActivity) Jobs.launch();
        Jobs.until("user refreshed", () -> "新昵称".equals(MyApplication.getInstance().getUserData().getNickname()));
        loggedIn(home, user.getUid());
    }

    /**
     * Login's 注册 opens registration; the terms link opens the guide (TYPE 6); number, code
     * and ticked terms enable 下一步; an unknown invite code is refused; registering opens
     * certification with the new user; the number is then refused as registered.
     */
    @Test
    public void register() throws Exception {
        LoginActivity login = Jobs.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_user_title).findViewById(R.id.title_text_righttext).performClick();
        Activity reg = Jobs.next(login);
        reg.findViewById(R.id.register_service_explain).performClick();
        Intent guide = shadowOf(reg).getNextStartedActivity();
        assertEquals(GuideAcitivty.class.getName(), guide.getComponent().getClassName());
        assertEquals(6, guide.getIntExtra("TYPE", -1));

        String phone = Jobs.newPhone();
        Button next = reg.findViewById(R.id.register_btn_next);
        ((EditText) reg.findViewById(R.id.register_edt_phone)).setText(phone);
        reg.findViewById(R.id.register_btn_send).performClick();
        Jobs.toasted("验证码已发送请注意查收");
        ((EditText) reg.findViewById(R.id.register_edt_verify)).setText(Backend.lastCode(phone));
        assertFalse(next.isEnabled());
        reg.findViewById(R.id.register_ck_contract).performClick();
        assertTrue(next.isEnabled());
        EditText invite = reg.findViewById(R.id.register_edt_invite);
        invite.setText("NOSUCH");
        next.performClick();
        Jobs.toasted("邀请码不存在");
        invite.setText("");
        next.performClick();
        Intent cert = started(reg, RegisterCertificationActivity.class);
        assertEquals(Backend.user(phone).getUid(), ((UserData) cert.getSerializableExtra("USER")).getUid());

        Activity again = Jobs.open(RegisterAcitivty.class, new Intent());
        ((EditText) again.findViewById(R.id.register_edt_phone)).setText(phone);
        again.findViewById(R.id.register_btn_send).performClick();
        Jobs.toasted("该用户已经注册");
    }

    /** Codes sent to two numbers before either answer leave one countdown, which stops with the screen. */
    @Test
    public void registerCountdown() throws Exception {
        countdownStops(RegisterAcitivty.class, R.id.register_edt_phone, R.id.register_btn_send, Jobs.newPhone(), Jobs.newPhone());
    }

    /**
     * Name, school from the list, ID number and both photos (camera + crop, gallery + crop,
     * each saved and uploaded) enable 下一步; a refused ID number shows its toast, and later its
     * reason in the review dialog; approval opens the deposit screen.
     */
    @Test
    public void certification() throws Exception {
        String phone = Jobs.newPhone();
        UserData user = Jobs.signUp(phone);
        MyApplication.getInstance().setUser(user);
        Activity cert = Jobs.open(RegisterCertificationActivity.class, new Intent().putExtra("USER", user));
        Button next = cert.findViewById(R.id.certifaction_btn_next);
        ((EditText) cert.findViewById(R.id.certifaction_edt_name)).setText("张三");
        EditText id = cert.findViewById(R.id.certifaction_edt_num);
        id.setText("3301061990");

        cert.findViewById(R.id.certifaction_text_school).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cert).getNextStartedActivityForResult();
        Activity schools = Robolectric.buildActivity(SchoolListActivity.class, pick.intent).setup().get();
        ListView list = schools.findViewById(R.id.list_view);
        Jobs.until("schools", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.performItemClick(null, 1, 1);
        shadowOf(cert).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
        assertEquals("江南理工学院", ((TextView) cert.findViewById(R.id.certifaction_text_school)).getText().toString());
        assertFalse(next.isEnabled());

        // ID photo: camera writes temp.jpg, the crop app writes its output file
        ShadowActivity.IntentForResult camera = photo(cert, R.id.certifaction_layout_identifactionphoto, R.id.photo_btn_camera);
        assertEquals(100, camera.requestCode);
        jpeg(new File(FileUtils.getSDCardPath() + "temp.jpg"), Color.BLUE);
        shadowOf(cert).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(cert).getNextStartedActivityForResult();
        jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        shadowOf(cert).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // student card: picked from the gallery, the crop app returns the bitmap as "data"
        ShadowActivity.IntentForResult gallery = photo(cert, R.id.certifaction_layout_studentphoto, R.id.photo_btn_gallery);
        assertEquals(2, gallery.requestCode);
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "card.jpg");
        jpeg(picked, Color.GREEN);
        shadowOf(cert).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadowOf(cert).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        shadowOf(cert).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeStream(new FileInputStream(picked))));
        Jobs.until("both photos uploaded", next::isEnabled);
        assertTrue(new File(FileUtils.getSDCardPath() + user.getUid() + "ident.jpg").length() > 0);
        assertTrue(new File(FileUtils.getSDCardPath() + user.getUid() + "shool.jpg").length() > 0);

        next.performClick();
        Jobs.toasted("身份证格式不对");
        // coming back later, the latest review (RealAbout) shows in the review dialog
        Jobs.open(RegisterCertificationActivity.class, new Intent());
        Jobs.until("review dialog", () -> ShadowDialog.getLatestDialog() instanceof ResonDialog);
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals("资料审核失败：身份证格式不对", ((TextView) review.findViewById(R.id.dialog_reson_content)).getText().toString());
        review.findViewById(R.id.dialog_reson_sure).performClick();
        assertFalse(review.isShowing());
        id.setText("33010619900101123X");
        next.performClick();
        started(cert, RegisterDepositActivity.class);
        assertEquals("江南理工学院", Backend.user(phone).getSchool());
        assertEquals("2", Backend.user(phone).getRegStatus());
        assertTrue(Backend.user(phone).getStudentidcard().startsWith(Jobs.API + "/upload/"));
        // an answer without a numeric regStatus is a system error, not a crash
        ((RegisterCertificationActivity) cert).pareseResult("{\"status\":true,\"UserData\":{}}");
        Jobs.toasted("系统错误...");
    }

    /**
     * The deposit price shows; no mode: its toast; WeChat: an order, then 微信程序未安装;
     * Alipay: an order, then the payment stand-in answers unpaid (支付失败).
     */
    @Test
    public void deposit() throws Exception {
        String phone = Jobs.newPhone();
        UserData user = Jobs.signUp(phone);
        Backend.user(phone).setRegStatus("2");
        MyApplication.getInstance().setUser(user);
        Activity deposit = Jobs.open(RegisterDepositActivity.class, new Intent().putExtra("USER", user));
        TextView price = deposit.findViewById(R.id.deposit_text_deposit);
        Jobs.until("price", () -> "￥ 199".equals(price.getText().toString()));
        View pay = deposit.findViewById(R.id.deposit_btn_pay);
        pay.performClick();
        Jobs.toasted("请选择支付方式");

        deposit.findViewById(R.id.deposit_item_weixin).performClick();
        pay.performClick();
        Jobs.toasted("微信程序未安装");
        deposit.findViewById(R.id.deposit_item_zfb).performClick();
        pay.performClick();
        Jobs.toasted("支付失败");
        List<String> orders = new ArrayList<>();
        for (Backend.Bill bill : Backend.bills()) {
            if (bill.uid.equals(user.getUid())) {
                orders.add(bill.goodsId + " " + bill.paytype + " " + bill.figure + " " + bill.paid);
            }
        }
        assertEquals(Arrays.asList("13 wx 199 false", "13 zfb 199 false"), orders);
        assertFalse(Backend.user(phone).isDeposit());
    }

    /** 完成 refreshes the user (SpeedToken) and opens Home with it; with no connection it says so. */
    @Test
    public void registrationFinished() throws Exception {
        String phone = Jobs.newPhone();
        UserData user = Jobs.signUp(phone);
        MyApplication.getInstance().setUser(user);
        Backend.user(phone).setRegStatus("3");
        Activity finish = Jobs.open(RegisterFinishActivity.class, new Intent());
        Jobs.offline();
        try {
            finish.findViewById(R.id.title_text_righttext).performClick();
            Jobs.toasted("连接异常请稍后重试");
        } finally {
            Jobs.online();
        }
        finish.findViewById(R.id.title_text_righttext).performClick();
        Intent home = started(finish, HomeActivity.class);
        assertEquals("3", ((UserData) home.getSerializableExtra("USER")).getRegStatus());
        assertEquals("3", ((UserData) ObjectSaveUtil.readObject(finish, "USER")).getRegStatus());
        assertTrue(finish.isFinishing());
    }

    /** Waits until the activity starts the given screen; answers its intent. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        Jobs.until(type.getSimpleName() + " started", () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Asks codes for numbers a and b at once; after the screen is destroyed its button no longer counts. */
    private static void countdownStops(Class<? extends Activity> type, int phone, int send, String a, String b) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
        EditText number = screen.get().findViewById(phone);
        Button button = screen.get().findViewById(send);
        number.setText(a);
        button.performClick();
        number.setText(b);
        button.performClick();
        Jobs.settle();
        Jobs.until("countdown", () -> button.getText().toString().endsWith("s"));
        screen.pause().stop().destroy();
        settle();
        String shown = button.getText().toString();
        Thread.sleep(1500);
        settle();
        assertEquals(shown, button.getText().toString());
    }

    /** Opens the photo dialog from a slot, taps camera or gallery; answers the request it starts. */
    private static ShadowActivity.IntentForResult photo(Activity activity, int slot, int button) {
        activity.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A real JPEG picture, as the camera or the gallery holds it. */
    private static void jpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Home with a logged-in user: its car was queried (progress shown and closed) and the push alias set. */
    private static void loggedIn(HomeActivity home, String uid) {
        Jobs.until("car queried", () -> home.dialog != null && !home.dialog.isShowing());
        Jobs.until("push alias", () -> ("xyc" + uid).equals(JPushInterface.getAlias(home)));
        assertEquals(uid, MyApplication.getInstance().getUserData().getUid());
    }

    /** Lets answers that should change nothing come back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
