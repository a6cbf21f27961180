/*
 * Drives the rider's account screens end to end: info center, profile and avatar, wallet,
 * recharge, wallet detail, refund, credit, messages, invite, guides, settings, the WeChat pay
 * result and the back key on home. Each test builds its user through Jobs and Backend, opens
 * screens by tapping the same views a rider would, then checks texts, toasts, started intents and
 * the records Backend stored. Several tests change Backend state, such as the balance, between two
 * screens to prove the screen reloads from the server instead of keeping its first answer. Shared
 * static state, meaning the WeChat pay result and Glide, is reset after every test so one test
 * cannot leak into the next.
 */
package com.sysalix.xyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.Backend;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.sysalix.xyc.activity.CreditActivity;
import com.sysalix.xyc.activity.GuideAcitivty;
import com.sysalix.xyc.activity.HomeActivity;
import com.sysalix.xyc.activity.InfoCenterActivity;
import com.sysalix.xyc.activity.LoginActivity;
import com.sysalix.xyc.activity.RechargeActivity;
import com.sysalix.xyc.activity.RecordActivity;
import com.sysalix.xyc.activity.RegisterCertificationActivity;
import com.sysalix.xyc.activity.SettingAcitivity;
import com.sysalix.xyc.activity.SharedActivity;
import com.sysalix.xyc.activity.UserInfoDetailActivity;
import com.sysalix.xyc.activity.WalletActivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.entity.CertificationReson;
import com.sysalix.xyc.entity.Order;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpAppointment;
import com.sysalix.xyc.http.HttpCertification;
import com.sysalix.xyc.http.HttpLocked;
import com.sysalix.xyc.http.HttpOrder;
import com.sysalix.xyc.http.HttpUnAppointment;
import com.sysalix.xyc.http.HttpUnlock;
import com.sysalix.xyc.util.DateUtil;
import com.sysalix.xyc.view.ItemView;
import com.sysalix.xyc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIStandIn;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The "Me" jobs (info center, profile, wallet, recharge, refund, credit, messages, invite,
 * guides, settings, WeChat-pay result, exit), driven through the app's screens against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Every test puts the device at Backend's seed coordinates, the same point
     * reserveCancelRideAndReturn copies into the user before its bike requests.
     */
    @Before
    public void setUp() {
        Jobs.device(Backend.SEED_LAT, Backend.SEED_LNG);
    }

    @After
    public void tearDown() throws Exception {
        // Answers still on their way (e.g. a fast login) would land in the next test's application.
        Jobs.settle();
        // The pay-result test switches this to ERR_OK; restoring ERR_COMM here means later tests
        // see the unpaid answer when they open WXPayEntryActivity.
        WXAPIStandIn.payResultForTests = BaseResp.ErrCode.ERR_COMM;
        // Drops Glide and its memory cache, so the cached-avatar check in userInfoTakesANewAvatar
        // cannot pass on an image another test loaded.
        Glide.tearDown();
    }

    /** Home for the logged-in user, then its left menu: the info center. */
    private static InfoCenterActivity center(UserData user) throws Exception {
        // Opens home as the logged-in user, then taps the left menu; the cast throws if that tap
        // started any other screen.
        HomeActivity home = Jobs.home(user);
        home.findViewById(R.id.title_img_leftmenu).performClick();
        return (InfoCenterActivity) Jobs.next(home);
    }

    /** Taps the view and answers the class name of the screen it started (null: none). */
    private static String tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Reading the next started activity also removes it from the queue, so each call sees only
        // what its own tap started; the loop over info center rows depends on this.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Activity tapInto(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return Jobs.next(activity);
    }

    private static List<String> rows(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.list_view);
        // Waits until the list shows exactly count rows and then returns every text on the screen,
        // titles included. For example, in wallet detail the two title texts come first, then four
        // texts per row.
        Jobs.until(count + " rows", () -> list.getChildCount() == count);
        return Jobs.texts(activity);
    }

    @Test
    public void infoCenterShowsTheUserAndOpensEachScreen() throws Exception {
        String phone = Jobs.newPhone();
        UserData user = Jobs.rider(phone, 25);
        // The rider is created with 25, so seeing 32 proves the info center reads the balance from
        // Backend and does not reuse the login data.
        Backend.user(phone).setBlance(32);
        InfoCenterActivity center = center(user);
        Jobs.until("balance", () -> Jobs.texts(center).contains("32元"));
        assertTrue(Jobs.texts(center).containsAll(Arrays.asList(user.getNickname(), "信用分：100分")));
        // A user who is certified and has a balance does not see the registration steps.
        assertEquals(View.GONE, center.findViewById(R.id.center_layout_regstaus).getVisibility());
        int[] rows = {R.id.center_img_head, R.id.center_text_reliability, R.id.center_item_wallet,
                R.id.center_item_record, R.id.center_item_shared, R.id.center_item_guide, R.id.center_item_setting};
        Class<?>[] screens = {UserInfoDetailActivity.class, CreditActivity.class, WalletActivity.class,
                RecordActivity.class, SharedActivity.class, GuideAcitivty.class, SettingAcitivity.class};
        // The rows and screens arrays are paired by index: the head opens user info, the credit
        // text opens credit, and so on down to settings.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), tap(center, rows[i]));
        }

        // Not yet certified and nothing left on the balance: the steps show and lead to certification.
        Backend.user(phone).setBlance(0);
        // This changes only the app's cached user, not Backend; the info center is reopened with a
        // plain intent so it reads this cached status.
        MyApplication.getInstance().getUserData().setRegStatus("0");
        InfoCenterActivity again = Jobs.open(InfoCenterActivity.class, new Intent());
        // Waits for the old balance text to disappear, meaning the reload with balance 0 has been
        // applied.
        Jobs.until("balance 0", () -> !Jobs.texts(again).contains("32元"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.center_layout_regstaus).getVisibility());
        assertEquals(RegisterCertificationActivity.class.getName(), tap(again, R.id.center_text_finishregister));
        // The same tap both starts certification and shows this toast.
        assertEquals("请先实名认证", Jobs.toast());
    }

    @Test
    public void loggedOutScreensAskForLogin() throws Exception {
        Activity home = Jobs.launch();
        Activity center = tapInto(home, R.id.title_img_leftmenu);
        assertTrue(Jobs.texts(center).containsAll(Arrays.asList("登录/注册", "登录后即可骑行")));
        Activity wallet = tapInto(center, R.id.center_item_wallet);
        assertTrue(Jobs.texts(wallet).containsAll(Arrays.asList("--元", "押金：--元")));
        // Both wallet actions must start nothing and ask for login; the toasts are reset first so
        // each check sees only the toast from its own tap.
        for (int id : new int[]{R.id.wallet_btn_recharge, R.id.wallet_text_depositreback}) {
            ShadowToast.reset();
            assertNull(tap(wallet, id));
            assertEquals("请先登录", Jobs.toast());
        }
        ShadowToast.reset();
        // Copying the invite code also needs login, even though the invite screen itself opens.
        tapInto(center, R.id.center_item_shared).findViewById(R.id.shared_btn_copy).performClick();
        assertEquals("请先登录", Jobs.toast());
        // When logged out, the head leads to login instead of user info.
        assertEquals(LoginActivity.class.getName(), tap(center, R.id.center_img_head));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userInfoTakesANewAvatar() throws Exception {
        String phone = Jobs.newPhone();
        UserData user = Jobs.rider(phone, 0);
        InfoCenterActivity center = center(user);
        center.findViewById(R.id.center_img_head).performClick();
        // Keeps the for-result intent that opened user info, so it can be answered later to make
        // the info center reload its head.
        Intent toInfo = forResult(center);
        Activity info = Jobs.next(center);
        assertEquals(Arrays.asList("个人信息", "头像", "昵称", user.getNickname(), "手机号", phone,
                "实名认证", "未认证", "学生认证", "未认证"), Jobs.texts(info));

        // The gallery is left without a pick: nothing happens; then a picked and cropped picture.
        Intent gallery = pickFromGallery(info);
        // A cancelled gallery pick must not start a crop; the null from forResult shows that.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(forResult(info));
        gallery = pickFromGallery(info);
        // A picked content URI must lead to a crop request, which is checked by its action.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = forResult(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A solid 200x200 colour, the one isPicture looks for after upload and JPEG round trips.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0x33, 0x66, 0xCC));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // Waits until Backend has stored a header URL for this user, meaning the upload and the
        // profile update finished.
        Jobs.until("header sent", () -> !Backend.user(phone).getHeader().isEmpty());
        assertTrue(Backend.user(phone).getHeader().startsWith(Jobs.API + "/upload/"));
        assertTrue(isPicture(((ItemView) info.findViewById(R.id.user_item_head)).getMark().getDrawable()));

        // Finishing user info and answering the kept intent with RESULT_OK makes the info center
        // load the head again.
        info.finish();
        shadowOf(center).receiveResult(toInfo, Activity.RESULT_OK, null);
        ImageView head = center.findViewById(R.id.center_img_head);
        Jobs.until("head reloaded", () -> isPicture(head.getDrawable()));
        // A fresh user info screen must load the new head from the stored URL, not only from the
        // crop result.
        Activity next = Jobs.open(UserInfoDetailActivity.class, new Intent());
        ImageView mark = ((ItemView) next.findViewById(R.id.user_item_head)).getMark();
        Jobs.until("head loaded", () -> isPicture(mark.getDrawable()));
        // Opened again, the head comes from Glide's memory cache at once and must stay.
        Activity cached = Jobs.open(UserInfoDetailActivity.class, new Intent());
        assertTrue(isPicture(((ItemView) cached.findViewById(R.id.user_item_head)).getMark().getDrawable()));
    }

    /** Info center and user info rows: ItemView's itemSize is a dimension, applied as pixels and not scaled again as sp. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void itemViewTextSizeIsScaledOnce() {
        // At xhdpi, density is 2, so 20sp becomes 40 px. If the pixel size were treated as sp and
        // scaled again, it would be 80.
        ItemView item = new ItemView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.itemSize, "20sp").build());
        assertEquals(40f, ((TextView) item.findViewById(R.id.xyc_item_name)).getTextSize(), 0.5f);
        // Without the attribute, the default size must be 28 px, which is 14 at density 2.
        assertEquals(28f, ((TextView) new ItemView(RuntimeEnvironment.getApplication()).findViewById(R.id.xyc_item_name)).getTextSize(), 0.5f);
    }

    private static Intent pickFromGallery(Activity info) {
        info.findViewById(R.id.user_item_head).performClick();
        // The photo dialog's gallery button starts the pick; forResult returns that request.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn_gallery).performClick();
        return forResult(info);
    }

    /** The latest intent started for a result, or null; the older ones (kept app-wide) are dropped. */
    private static Intent forResult(Activity activity) {
        // Takes one pending for-result intent, then empties the queue, so the next call only sees
        // requests started after this one.
        ShadowActivity.IntentForResult latest = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // dropped
        }
        return latest == null ? null : latest.intent;
    }

    /** The middle of the picture is the test picture's blue (JPEG keeps it near). */
    private static boolean isPicture(Drawable drawable) {
        // A placeholder or missing drawable is not a BitmapDrawable, so it counts as no picture.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Samples the centre pixel, for example (100, 100) on the 200x200 test picture.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel may differ by less than 12. For example, red 0x33 (51) passes from 40 to
        // 62, which absorbs JPEG rounding.
        return Math.abs(Color.red(c) - 0x33) < 12 && Math.abs(Color.green(c) - 0x66) < 12 && Math.abs(Color.blue(c) - 0xCC) < 12;
    }

    @Test
    public void walletShowsBalanceAndDepositAndRefreshesOnReturn() throws Exception {
        String phone = Jobs.newPhone();
        // rider's second argument is the starting balance: 25 here is shown as 25 on the wallet,
        // next to the deposit.
        Activity wallet = tapInto(center(Jobs.rider(phone, 25)), R.id.center_item_wallet);
        assertTrue(Jobs.texts(wallet).containsAll(Arrays.asList("25元", "押金：199元")));
        wallet.findViewById(R.id.wallet_btn_recharge).performClick();
        Intent toRecharge = forResult(wallet);
        assertEquals(RechargeActivity.class.getName(), toRecharge.getComponent().getClassName());
        // Lets the answers already under way land before the balance changes, so the 40 can only
        // come from the reload the recharge result triggers.
        Jobs.settle();
        Backend.user(phone).setBlance(40);
        shadowOf(wallet).receiveResult(toRecharge, Activity.RESULT_OK, null);
        Jobs.until("new balance", () -> Jobs.texts(wallet).contains("40元"));
    }

    @Test
    public void rechargeOrdersTheChosenAmountAndTheStandInAnswersUnpaid() throws Exception {
        UserData user = Jobs.rider(Jobs.newPhone(), 0);
        Activity recharge = tapInto(tapInto(center(user), R.id.center_item_wallet), R.id.wallet_btn_recharge);
        // Waits for the recharge screen's own answers so the amount tiles are present.
        Jobs.settle();
        assertTrue(Jobs.texts(recharge).containsAll(Arrays.asList("10", "30", "50", "100")));
        // With nothing chosen, the pay method is checked first; only after choosing one does the
        // missing amount produce its toast.
        recharge.findViewById(R.id.recharge_btn_recharge).performClick();
        assertEquals("请选择支付方式", Jobs.toast());
        recharge.findViewById(R.id.recharge_item_zfb).performClick();
        recharge.findViewById(R.id.recharge_btn_recharge).performClick();
        assertEquals("请选择充值金额", Jobs.toast());
        TextView thirty = recharge.findViewById(R.id.recharge_text_thirty);
        // The first tap selects the tile and turns its text white; a second tap clears it back to
        // black.
        thirty.performClick();
        assertEquals(Color.WHITE, thirty.getCurrentTextColor());
        thirty.performClick();
        assertEquals(Color.BLACK, thirty.getCurrentTextColor());

        // Bills are counted before submitting, so get(bills) is the first bill this submission
        // adds.
        int bills = Backend.bills().size();
        recharge.findViewById(R.id.recharge_text_fif).performClick();
        recharge.findViewById(R.id.recharge_item_zfb).performClick();
        recharge.findViewById(R.id.recharge_btn_recharge).performClick();
        // The order is still stored; the unpaid answer ends in the failure toast, and the bill
        // stays unpaid.
        Jobs.toasted("支付失败");
        Backend.Bill bill = Backend.bills().get(bills);
        // Goods 14 is the recharge, the amount 50 comes from the fifty tile, and the pay type is
        // the one tapped.
        assertEquals(Arrays.asList(user.getUid(), "14", "zfb", "50", false),
                Arrays.asList(bill.uid, bill.goodsId, bill.paytype, bill.figure, bill.paid));
        // Switching to WeChat instead ends in the not-installed toast.
        recharge.findViewById(R.id.recharge_item_weixin).performClick();
        recharge.findViewById(R.id.recharge_btn_recharge).performClick();
        Jobs.toasted("微信程序未安装");
    }

    @Test
    public void walletDetailListsPaidRecordsAndOpensTheRefundGuide() throws Exception {
        String phone = Jobs.newPhone();
        UserData user = Jobs.signUp(phone);
        // Sets the certification status on Backend only; the wallet detail reads it from there.
        Backend.user(phone).setRegStatus("2");
        // A deposit order (goods 13) paid by WeChat, then a recharge order (goods 14, attr "1:2")
        // paid by Alipay, both marked paid directly.
        Backend.Bill deposit = paidOrder(user, "13", "", "wx");
        Backend.Bill recharge = paidOrder(user, "14", "1:2", "zfb");
        Activity detail = tapInto(tapInto(center(user), R.id.center_item_wallet), R.id.title_text_righttext);
        // Title, right text, then per row type, time, amount and pay method. The later recharge
        // comes first, shown as 30 for attr "1:2", then the deposit at 199.
        assertEquals(Arrays.asList("钱包明细", "退款说明",
                "充值", DateUtil.timedate(recharge.time), "30元", "支付宝",
                "押金", DateUtil.timedate(deposit.time), "199元", "微信"), rows(detail, 2));
        detail.findViewById(R.id.title_text_righttext).performClick();
        // TYPE 4 is the fifth title in guidesLoadTheirPagesWithTheirTitles, the refund guide.
        assertEquals(4, shadowOf(detail).getNextStartedActivity().getIntExtra("TYPE", -1));
    }

    /** An order made with the app's own request, then marked paid as the payment service would. */
    private static Backend.Bill paidOrder(UserData user, String goods, String attr, String paytype) throws Exception {
        Order order = new Order();
        order.setUid(user.getUid());
        order.setGoods_id(goods);
        order.setAttr(attr);
        order.setPaytype(paytype);
        // Sends the order through the app's own HttpOrder request, so Backend records it exactly
        // as the recharge screen would.
        assertTrue(Jobs.post(new HttpOrder(order)::request).getBoolean("status"));
        // The order just posted is taken as the last bill in Backend's list; marking it paid
        // stands for the payment callback.
        Backend.Bill bill = Backend.bills().get(Backend.bills().size() - 1);
        bill.paid = true;
        return bill;
    }

    @Test
    public void refundIsAskedOnceThenPending() throws Exception {
        Activity wallet = tapInto(center(Jobs.rider(Jobs.newPhone(), 0)), R.id.center_item_wallet);
        // The first confirmed refund is accepted; the second gets the pending answer because a
        // request is already open.
        for (String answer : new String[]{"退款请求提交成功", "申请处理中请等待"}) {
            wallet.findViewById(R.id.wallet_text_depositreback).performClick();
            // The refund only goes out after the dialog's confirm button is tapped.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_sure).performClick();
            Jobs.toasted(answer);
        }
    }

    @Test
    public void creditShowsTheTotalAndSplitsTheRecords() throws Exception {
        UserData user = Jobs.rider(Jobs.newPhone(), 5);
        reserveCancelRideAndReturn(user);
        Activity credit = tapInto(center(user), R.id.center_text_reliability);
        // The reservation cancellation (-1) and the finished ride (+1) cancel out, so the total
        // stays at the 100 shown for a new user.
        assertEquals("100", ((TextView) credit.findViewById(R.id.credit_text_totalscore)).getText().toString());
        // The more screen lists one row, the finished ride with its plus-one label; get(1) is the
        // first text after the title.
        List<String> all = rows(tapInto(credit, R.id.credit_text_more), 1);
        assertEquals("完成骑行", all.get(1));
        assertTrue(all.containsAll(Arrays.asList("1", "信用加分")));
        // The negative list holds the one cancellation; its third text is a minute-precision time,
        // such as 2024-01-31 08:05.
        List<String> negative = rows(tapInto(credit, R.id.credit_btn_negative), 1);
        assertEquals("取消预约", negative.get(1));
        assertTrue(negative.contains("信用扣分"));
        assertTrue(negative.get(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        credit.findViewById(R.id.credit_btn_rule).performClick();
        // TYPE 3 is the credit rules title in the guides test.
        assertEquals(3, shadowOf(credit).getNextStartedActivity().getIntExtra("TYPE", -1));
    }

    /** A cancelled reservation (-1) and a finished ride (+1) on a free bike, by the app's requests. */
    private static void reserveCancelRideAndReturn(UserData user) throws Exception {
        // Requests carry the position as strings, set to the seed point the device also uses.
        user.setLat(String.valueOf(Backend.SEED_LAT));
        user.setLng(String.valueOf(Backend.SEED_LNG));
        CarInfo bike = new CarInfo();
        // Tries bike numbers 1000000001 to 1000000008 and stops at the first reservation Backend
        // accepts. If none is accepted, the last number stays and the next assertion fails.
        for (int i = 1; i <= 8; i++) {
            bike.setCarNumber(String.format("10000000%02d", i));
            if (Jobs.post(new HttpAppointment(user, bike, null)::request).getBoolean("status")) {
                break;
            }
        }
        // The order matters: cancel the reservation, then unlock and lock the same bike to finish
        // a ride.
        assertTrue(Jobs.post(new HttpUnAppointment(user, bike)::request).getBoolean("status"));
        assertTrue(Jobs.post(new HttpUnlock(user, bike, null)::request).getBoolean("status"));
        assertTrue(Jobs.post(new HttpLocked(user, bike, null)::request).getBoolean("status"));
    }

    @Test
    public void messagesListReviewsAndTheLatestFailureLeadsToCertification() throws Exception {
        UserData user = Jobs.signUp(Jobs.newPhone());
        // Complete certification data, so the first review succeeds.
        user.setSurename("张三");
        user.setSchool("1");
        user.setIdnumber("330102199001011234");
        user.setAuthentication(Jobs.API + "/upload/id.jpg");
        user.setStudentidcard(Jobs.API + "/upload/card.jpg");
        Jobs.post(new HttpCertification(user)::request);
        // An empty real name makes the second review fail with the name-required reason.
        user.setSurename("");
        Jobs.post(new HttpCertification(user)::request);

        // The message list opens from home's right menu.
        Activity msg = tapInto(Jobs.home(user), R.id.title_img_rightmenu);
        List<String> texts = rows(msg, 2);
        // Each row has three texts, after the title at index 0. The newest review, the failure, is
        // row one (texts 1 to 3), and the success is row two (texts 4 to 6).
        assertEquals(Arrays.asList("认证失败", "资料审核失败：真实姓名不能为空", "认证成功", "实名认证通过"),
                Arrays.asList(texts.get(1), texts.get(3), texts.get(4), texts.get(6)));
        ListView list = msg.findViewById(R.id.list_view);
        // Tapping the success row starts nothing; tapping the failure row opens certification with
        // its reason passed as the RESON extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(msg).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(msg).getNextStartedActivity();
        assertEquals(RegisterCertificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("资料审核失败：真实姓名不能为空", ((CertificationReson) next.getSerializableExtra("RESON")).getLog());
    }

    @Test
    public void inviteShowsAndCopiesTheCodeAndSharesThroughTheStandIns() throws Exception {
        UserData user = Jobs.rider(Jobs.newPhone(), 0);
        Activity shared = tapInto(center(user), R.id.center_item_shared);
        assertTrue(Jobs.texts(shared).contains(user.getInvitecode()));
        shared.findViewById(R.id.shared_btn_copy).performClick();
        assertEquals("邀请码已复制到剪切板", Jobs.toast());
        // The copy button must place exactly the shown invite code on the clipboard.
        assertEquals(user.getInvitecode(), ((ClipboardManager) shared.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Both WeChat targets, friend and moments, end in the not-installed toast.
        for (int id : new int[]{R.id.shared_img_weixin, R.id.shared_img_pyq}) {
            ShadowToast.reset();
            shared.findViewById(id).performClick();
            assertEquals("微信程序未安装", Jobs.toast());
        }
        // Clears the log so that only the two QQ taps' entries under the "share" tag are compared.
        ShadowLog.clear();
        shared.findViewById(R.id.shared_img_qq).performClick();
        shared.findViewById(R.id.shared_img_qqzone).performClick();
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("share")) {
            logs.add(item.msg);
        }
        assertEquals(Arrays.asList("error:QQ未安装", "error:QQ未安装"), logs);
    }

    @Test
    public void guidesLoadTheirPagesWithTheirTitles() {
        List<String> titles = new ArrayList<>();
        Set<String> pages = new HashSet<>();
        // Guide types 0 to 6 each open a screen; the title and the loaded URL are collected per
        // type.
        for (int type = 0; type <= 6; type++) {
            Activity guide = Jobs.open(GuideAcitivty.class, new Intent().putExtra("TYPE", type));
            titles.add(Jobs.texts(guide).get(0));
            pages.add(shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        assertEquals(Arrays.asList("用户指南", "充值说明", "押金充值说明", "信用规则", "退款说明", "关于我们", "用车服务条款"), titles);
        // Seven distinct URLs mean each type loads a page of its own, and none of them is empty.
        assertEquals(7, pages.size());
        assertFalse(pages.contains(""));
    }

    @Test
    public void settingsTogglePushShowAboutAndVersionAndExitClosesEveryScreen() throws Exception {
        UserData user = Jobs.rider(Jobs.newPhone(), 0);
        HomeActivity home = Jobs.home(user);
        Activity center = tapInto(home, R.id.title_img_leftmenu);
        Activity setting = tapInto(center, R.id.center_item_setting);
        // The settings screen shows the app version.
        assertTrue(Jobs.texts(setting).contains("1.0"));
        // Logging in sets the push alias to "xyc" plus the user id. Turning push off sets it to
        // "close", and turning it on restores it; both changes arrive later, so the test waits.
        assertEquals("xyc" + user.getUid(), JPushInterface.getAlias(setting));
        ToggleButton push = setting.findViewById(R.id.set_alert_warming);
        push.performClick();
        Jobs.until("alias cleared", () -> "close".equals(JPushInterface.getAlias(setting)));
        push.performClick();
        Jobs.until("alias set", () -> ("xyc" + user.getUid()).equals(JPushInterface.getAlias(setting)));
        setting.findViewById(R.id.set_item_about).performClick();
        // TYPE 5 is the about title in the guides test.
        assertEquals(5, shadowOf(setting).getNextStartedActivity().getIntExtra("TYPE", -1));
        setting.findViewById(R.id.set_btn_exit).performClick();
        // Exit finishes every open screen, not only settings.
        assertTrue(home.isFinishing() && center.isFinishing() && setting.isFinishing());
    }

    @Test
    public void weChatPayResultToastsAndPaidRefreshesWalletAndInfoCenter() throws Exception {
        String phone = Jobs.newPhone();
        InfoCenterActivity center = center(Jobs.rider(phone, 25));
        Activity wallet = tapInto(center, R.id.center_item_wallet);
        // Waits for the wallet's first answers before the balance changes, so 60 can only come
        // from the refresh.
        Jobs.settle();
        // With the result left at ERR_COMM, the entry screen toasts failure and closes itself.
        Activity unpaid = Jobs.open(WXPayEntryActivity.class, new Intent());
        assertEquals("支付失败", Jobs.toast());
        assertTrue(unpaid.isFinishing());

        // The balance is raised before the paid result, so the refresh the paid result triggers
        // must show 60 on both screens.
        Backend.user(phone).setBlance(60);
        WXAPIStandIn.payResultForTests = BaseResp.ErrCode.ERR_OK;
        Activity paid = Jobs.open(WXPayEntryActivity.class, new Intent());
        assertEquals("支付成功", Jobs.toast());
        assertTrue(paid.isFinishing());
        Jobs.until("refreshed", () -> Jobs.texts(wallet).contains("60元") && Jobs.texts(center).contains("60元"));
    }

    @Test
    public void oneBackOnHomeAsksForASecond() throws Exception {
        Activity home = Jobs.launch();
        // A single key-down is enough to get the exit prompt toast, and home must not finish.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出小爷车", Jobs.toast());
        assertFalse(home.isFinishing());
    }
}
