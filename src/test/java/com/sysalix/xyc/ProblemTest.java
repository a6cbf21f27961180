/*
 * Exercises home's service menu and the four report screens (lock, faulty bike, illegal parking,
 * feedback) as a logged-in rider would use them. Each report test fills its form through taps, a
 * scanner result and the photo dialog, then submits and reads the stored report back from Backend
 * by user id. Photos go through the camera or gallery, then the crop request, and the files are
 * written by hand in place of the camera and crop apps. uploaded then waits on the screen's own
 * URL field and compares the served bytes with the saved file. Native graphics mode lets these
 * JPEGs really be encoded and decoded.
 */
package com.sysalix.xyc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.sysalix.xyc.activity.FeedbackActivity;
import com.sysalix.xyc.activity.HomeActivity;
import com.sysalix.xyc.activity.LoginActivity;
import com.sysalix.xyc.activity.ProblemFaultActivity;
import com.sysalix.xyc.activity.ProblemLockActivity;
import com.sysalix.xyc.activity.RebackLocationActivity;
import com.sysalix.xyc.entity.ProblemSub;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.scan.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

/** The service menu and the four problem reports, driven from Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProblemTest {
    /**
     * Action of the crop request the photo flow starts after a camera shot or gallery pick.
     */
    private static final String CROP = "com.android.camera.action.CROP";

    @After
    public void tearDown() throws Exception {
        // Lets requests still under way finish before the next test starts.
        Jobs.settle();
    }

    @Before
    public void setUp() {
        Jobs.device(Backend.SEED_LAT, Backend.SEED_LNG);
    }

    /** Home (logged in) -> service button -> the menu entry with this id; the screen it opens. */
    private static Activity menu(HomeActivity home, int entry) throws Exception {
        // Opens the service menu dialog and taps one entry; Jobs.next returns the screen that tap
        // started on home.
        home.findViewById(R.id.home_ibtn_service).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return Jobs.next(home);
    }

    @Test
    public void serviceMenuOpensEachReportScreenOnlyWhenLoggedIn() throws Exception {
        HomeActivity out = (HomeActivity) Jobs.launch();
        out.findViewById(R.id.home_ibtn_service).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_problem_faultcar).performClick();
        // Logged out, a menu entry asks for login and starts the login screen.
        Jobs.toasted("请先登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        HomeActivity home = Jobs.home(Jobs.signUp(Jobs.newPhone()));
        // Each call reopens the service dialog, so the four entries are checked one after another
        // on the same home.
        assertTrue(menu(home, R.id.dialog_problem_cantopenlock) instanceof ProblemLockActivity);
        assertTrue(menu(home, R.id.dialog_problem_faultcar) instanceof ProblemFaultActivity);
        assertTrue(menu(home, R.id.dialog_problem_rebacklocation) instanceof RebackLocationActivity);
        assertTrue(menu(home, R.id.dialog_problem_feedback) instanceof FeedbackActivity);
        home.findViewById(R.id.home_ibtn_service).performClick();
        // The dialog's shadow is taken before the tap, so its dismissal can be checked afterwards.
        ShadowDialog menu = shadowOf(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_problem_callservice).performClick();
        // Calling service closes the menu and starts no screen in the app.
        assertTrue(menu.hasBeenDismissed());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cantUnlockListsProblemsScansNumberAndSubmits() throws Exception {
        UserData user = Jobs.signUp(Jobs.newPhone());
        Activity lock = menu(Jobs.home(user), R.id.dialog_problem_cantopenlock);
        ListView list = lock.findViewById(R.id.problem_lock_list);
        // The problem list arrives asynchronously; an adapter appears once it has loaded.
        Jobs.until("lock problems", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Jobs.texts(lock).contains("扫码后无法开锁?"));

        lock.findViewById(R.id.problemlock_img_scan).performClick();
        IntentForResult scan = shadowOf(lock).getNextStartedActivityForResult();
        // The form's scanner is opened with TYPE 1, which formScannerOffersNoManualEntry shows
        // hides manual entry.
        assertEquals(1, scan.intent.getIntExtra("TYPE", 0));
        // The scanner is built from the exact intent the form sent, so it sees the same TYPE.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Jobs.scan(scanner, "0000000042");
        assertTrue(scanner.isFinishing());
        // Hands the finished scanner's own result code and intent back to the form, which fills
        // the number field.
        shadowOf(lock).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        EditText plate = lock.findViewById(R.id.problem_lock_plate);
        assertEquals("0000000042", plate.getText().toString());

        // Submitting with no description is refused with the error toast.
        lock.findViewById(R.id.problem_lock_submit).performClick();
        Jobs.toasted("您的提交有误");
        ((EditText) lock.findViewById(R.id.problemlock_edt_problem)).setText("车锁打不开");
        lock.findViewById(R.id.problem_lock_submit).performClick();
        Jobs.toasted("提交成功");
        ProblemSub sub = report(user);
        // Report type 6 is the lock report; the faulty bike is 5, illegal parking 7 and feedback
        // 8.
        assertEquals("6", sub.getId());
        assertEquals("0000000042", sub.getDevicenum());
        assertEquals("车锁打不开", sub.getContent());
    }

    /** The scanner a report form opens offers no manual entry: the form has its own number field. */
    @Test
    public void formScannerOffersNoManualEntry() throws Exception {
        Activity lock = menu(Jobs.home(Jobs.signUp(Jobs.newPhone())), R.id.dialog_problem_cantopenlock);
        lock.findViewById(R.id.problemlock_img_scan).performClick();
        Intent scan = shadowOf(lock).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        assertEquals(View.GONE, scanner.findViewById(R.id.capture_text_input).getVisibility());
    }

    @Test
    public void faultyBikeTogglesLabelsUploadsPhotoAndSubmits() throws Exception {
        UserData user = Jobs.signUp(Jobs.newPhone());
        ProblemFaultActivity fault = (ProblemFaultActivity) menu(Jobs.home(user), R.id.dialog_problem_faultcar);
        GridView grid = fault.findViewById(R.id.problem_fault_gridview);
        // Waits until the grid has drawn its labels before counting them.
        Jobs.until("fault labels", () -> grid.getChildCount() > 0);
        assertEquals(8, grid.getAdapter().getCount());
        int white = fault.getResources().getColor(R.color.white);
        // Label 0 is selected. Label 2 is tapped twice, white after the first tap and not white
        // after the second, so the final choice is labels 0 and 7.
        tap(grid, 0);
        assertEquals(white, tap(grid, 2).getCurrentTextColor());
        assertTrue(white != tap(grid, 2).getCurrentTextColor());
        // Position 7 is the last of the 8 labels; choosing it requires a written description.
        assertEquals("其他问题", tap(grid, 7).getText().toString());

        ((EditText) fault.findViewById(R.id.problem_fault_plate)).setText("0000000007");
        // The photo is taken and uploaded before submitting, so its URL is known for the stored
        // report.
        String url = camera(fault, R.id.problem_fault_photo);
        fault.findViewById(R.id.problem_fault_submit).performClick();
        // With the last label chosen and no description, submit is refused.
        Jobs.toasted("请补充其它问题的描述");
        ((EditText) fault.findViewById(R.id.problem_fault_problem)).setText("车把歪了");
        fault.findViewById(R.id.problem_fault_submit).performClick();
        Jobs.toasted("提交成功");
        assertTrue(fault.isFinishing());
        ProblemSub sub = report(user);
        assertEquals("5", sub.getId());
        assertEquals("0000000007", sub.getDevicenum());
        // The chosen labels are joined in order, each one followed by a comma, trailing comma
        // included.
        assertEquals("车锁故障,其他问题,", sub.getHitch());
        assertEquals(url, sub.getImgurl());
        assertTrue(url.startsWith(Jobs.API + "/upload/"));
    }

    @Test
    public void illegalParkingListsItemsTakesScanAndGalleryPhotoAndSubmits() throws Exception {
        UserData user = Jobs.signUp(Jobs.newPhone());
        Activity reback = menu(Jobs.home(user), R.id.dialog_problem_rebacklocation);
        ListView list = reback.findViewById(R.id.problem_reback_list);
        Jobs.until("parking items", () -> list.getAdapter() != null);
        assertTrue(Jobs.texts(reback).contains("发现违停车辆怎么办?"));

        reback.findViewById(R.id.problem_reback_imgscan).performClick();
        IntentForResult scan = shadowOf(reback).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The form reads the scanned number from the codedContent extra.
        shadowOf(reback).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "0000000013"));

        reback.findViewById(R.id.problem_reback_imgphoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn_gallery).performClick();
        IntentForResult pick = shadowOf(reback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled gallery pick must not queue a crop request.
        shadowOf(reback).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNotEquals(CROP, shadowOf(reback).peekNextStartedActivityForResult().intent.getAction());
        // The chosen picture is a real JPEG under the app's external files directory, so the crop
        // request can point at a readable file.
        File chosen = new File(reback.getExternalFilesDir(null), "parked.jpg");
        jpeg(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888), Uri.fromFile(chosen));
        shadowOf(reback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        IntentForResult crop = shadowOf(reback).getNextStartedActivityForResult();
        assertEquals(CROP, crop.intent.getAction());
        // Decodes the file the crop request points at, then answers with a 200x200 scaled copy in
        // the data extra, as a crop app returning inline data would.
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(crop.intent.getData().getPath()));
        shadowOf(reback).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createScaledBitmap(picture, 200, 200, true)));
        // Waits for the upload and checks it before the form is submitted.
        String url = uploaded(reback);

        ((EditText) reback.findViewById(R.id.problem_reback_problem)).setText("停在了草坪上");
        reback.findViewById(R.id.problem_reback_submit).performClick();
        Jobs.toasted("提交成功");
        ProblemSub sub = report(user);
        assertEquals("7", sub.getId());
        assertEquals("0000000013", sub.getDevicenum());
        assertEquals(url, sub.getImgurl());
    }

    @Test
    public void feedbackSendsNumberDescriptionAndPhoto() throws Exception {
        UserData user = Jobs.signUp(Jobs.newPhone());
        Activity feedback = menu(Jobs.home(user), R.id.dialog_problem_feedback);
        EditText plate = feedback.findViewById(R.id.problem_fault_plate);
        plate.setText("0000000021");
        feedback.findViewById(R.id.problem_fault_scan).performClick();
        IntentForResult scan = shadowOf(feedback).getNextStartedActivityForResult();
        shadowOf(feedback).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("0000000021", plate.getText().toString());

        String url = camera(feedback, R.id.problem_fault_photo);
        ((EditText) feedback.findViewById(R.id.problem_fault_problem)).setText("希望多投放一些车");
        feedback.findViewById(R.id.problem_fault_submit).performClick();
        Jobs.toasted("提交成功");
        ProblemSub sub = report(user);
        assertEquals("8", sub.getId());
        assertEquals("0000000021", sub.getDevicenum());
        assertEquals("希望多投放一些车", sub.getContent());
        assertEquals(url, sub.getImgurl());
    }

    /** Scrolls the label into view (the grid scrolls on a small screen) and taps it. */
    private static TextView tap(GridView grid, int position) {
        // Selecting a position scrolls it into view. The child index is relative to the first
        // visible position; for example, position 7 with position 4 first visible is child 3.
        grid.setSelection(position);
        Jobs.until("label in view", () -> grid.getLastVisiblePosition() >= position && grid.getFirstVisiblePosition() <= position);
        TextView label = (TextView) grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(label, position, position);
        return label;
    }

    /**
     * The photo dialog's camera: the camera app writes a JPEG where it is told, the crop app
     * writes its 200x200 crop where it is told; waits for the upload and gives the image's URL.
     */
    private static String camera(Activity a, int photo) throws Exception {
        // Opens the photo dialog and takes the camera path; the shot's request names the output
        // file through EXTRA_OUTPUT.
        a.findViewById(photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn_camera).performClick();
        IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        Uri taken = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), taken);
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The crop request points at the shot; the crop is written to the crop request's own
        // output, and an empty intent answers RESULT_OK.
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(crop.intent.getData().getPath()));
        jpeg(Bitmap.createScaledBitmap(picture, 200, 200, true), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        return uploaded(a);
    }

    private static void jpeg(Bitmap bitmap, Uri where) throws Exception {
        // Fills the bitmap with one colour so the JPEG has content.
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        // Creates the target folder, because the requested output path may not exist yet.
        new File(where.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(where.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The URL the screen's upload task got back (its problemImgUrl), once it is there; the stand-in
     * serves there the photo the screen saved (its tempFile).
     */
    private static String uploaded(Activity a) throws Exception {
        // getDeclaredField looks only at the screen's own class, so both fields must be declared
        // there and not in a superclass.
        Field url = a.getClass().getDeclaredField("problemImgUrl");
        Field saved = a.getClass().getDeclaredField("tempFile");
        url.setAccessible(true);
        saved.setAccessible(true);
        // The URL field stays null until the screen's upload task sets it; the wrapped exception
        // cannot occur once setAccessible has succeeded.
        Jobs.until("photo upload", () -> {
            try {
                return url.get(a) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The bytes served at the returned URL must equal the file the screen saved, so the upload
        // sent the saved photo unchanged.
        try (InputStream served = new URL((String) url.get(a)).openStream()) {
            assertArrayEquals(Files.readAllBytes(((File) saved.get(a)).toPath()), served.readAllBytes());
        }
        return (String) url.get(a);
    }

    /** The latest report the stand-in stored for this user. */
    private static ProblemSub report(UserData user) {
        // Keeps the last report for this user in Backend's list order, or null if the user has
        // none.
        ProblemSub last = null;
        for (ProblemSub sub : Backend.reports()) {
            if (user.getUid().equals(sub.getUid())) {
                last = sub;
            }
        }
        return last;
    }
}
