/*
 * Scans QR codes from the live camera preview and acts on the first accepted result. The camera
 * opens in onResume and is released in onPause. Preview starts once both the camera and the
 * surface exist, whichever comes second. The result either goes straight back to the caller or is
 * looked up as a vehicle number over HTTP. That reply is handled on OkHttp's thread, with UI work
 * posted back through runOnUiThread. The unlock dialog and the manual input screen end the
 * activity through onActivityResult or cancelCallback.
 */
package com.sysalix.xyc.scan.zxing.android;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.activity.PlateInputActivity;
import com.sysalix.xyc.dialog.DialogUnlock;
import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.http.HttpCarInfo;
import com.sysalix.xyc.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 扫描二维码。带TYPE=1启动时把扫到的文字放在"codedContent"里返回，不提供手动输入；
 * 否则扫到的是车辆编号：获取车辆信息、弹出解锁对话框，解锁成功后把RESULT_OK传回首页。
 * 预览帧在onPreviewFrame中解码，解码成功后不再解码；车辆编号被拒绝时继续解码其他二维码。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, DialogUnlock.CancelCallback {
    private static final int REQUEST_UNLOCK = 2;//DialogUnlock打开解锁界面的请求码
    private static final int REQUEST_PLATE = 3;//手动输入车牌号
    private Camera camera;
    /**
     * These must equal the camera's current preview size, because each frame buffer is read with
     * exactly these dimensions.
     */
    private int previewWidth, previewHeight;
    private SurfaceHolder holder;
    /**
     * Tracks the surface lifecycle so startPreview is never called before the surface exists.
     */
    private boolean hasSurface;
    /**
     * Stays true across pause and resume, so once a code is accepted a reopened camera does not
     * resume decoding.
     */
    private boolean decoded;
    private String refused;//被拒绝的车辆编号
    private final QRCodeReader reader = new QRCodeReader();
    private DialogUnlock dialogUnlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_capture, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContent(view);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle("扫一扫");
        titleBar.setBacVis(View.VISIBLE);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
        View input = findViewById(R.id.capture_text_input);
        input.setOnClickListener(this);
        if (getIntent().getIntExtra("TYPE", 0) == 1) {//问题页面有自己的车牌号输入框
            input.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered for
            // a released camera. Nulling the field lets later checks see the camera as closed.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 没有相机时提示，仍可手动输入
     */
    private void openCamera() {
        try {
            // Camera.open returns null when there is no back-facing camera and throws
            // RuntimeException when the camera is busy or not permitted. Both cases end in the
            // same toast.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtil.toast(this, "无法打开相机");
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setDisplayOrientation(90);
        if (!decoded) {
            camera.setPreviewCallback(this);
        }
        // If the surface already exists, the preview starts here; otherwise surfaceCreated starts
        // it later.
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    /**
     * 预览帧(NV21)的亮度部分交给zxing解码
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (decoded) {
            return;
        }
        // In an NV21 frame the first width times height bytes are the luminance plane, so this
        // full-frame crop reads exactly that plane. A 1280 by 720 frame gives 921600 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;
        } finally {
            // reset runs in finally, so decoder state from one frame never carries into the next,
            // whether or not decoding succeeded.
            reader.reset();
        }
        // Skips the code the server just refused, so holding that code in view does not send the
        // same lookup repeatedly.
        if (text.equals(refused)) {
            return;
        }
        // The flag makes any later call return at once, and removing the callback stops further
        // frames.
        decoded = true;
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        handleResult(text);
    }

    private void handleResult(String text) {
        if (getIntent().getIntExtra("TYPE", 0) == 1) {
            Intent intent = new Intent();
            intent.putExtra("codedContent", text);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            getCarInfo(text);
        }
    }

    //根据车牌号获取车辆信息
    private void getCarInfo(final String carNumber) {
        // The callback runs on OkHttp's worker thread, so pareseCarInfo must not touch views
        // directly.
        new HttpCarInfo(carNumber).Request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    pareseCarInfo(carNumber, new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void pareseCarInfo(final String carNumber, JSONObject jsonObject) throws JSONException {
        if (jsonObject.getBoolean("status")) {
            // A true status whose data entry is null shows no dialog.
            if (!jsonObject.isNull("data")) {
                final CarInfo info = new Gson().fromJson(jsonObject.getString("data"), CarInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUnlockDialog(info);
                    }
                });
            }
        } else if (!jsonObject.isNull("code")) {
            final String code = jsonObject.getString("code");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.isRegisterSuccess(CaptureActivity.this, code);
                    // These fields are set on the UI thread. Preview frames are delivered on that
                    // same thread because the camera was opened there, so onPreviewFrame reads
                    // these values on that thread.
                    refused = carNumber;
                    decoded = false;
                    if (camera != null) {
                        // The callback must be registered again because it was removed when this
                        // refused code was first accepted.
                        camera.setPreviewCallback(CaptureActivity.this);
                    }
                }
            });
        }
    }

    private void showUnlockDialog(CarInfo carInfo) {//显示解锁对话框
        dialogUnlock = new DialogUnlock(this, R.style.photoDialogStyle, carInfo, this);
        Window dialogWindow = dialogUnlock.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        // On a display 1080 pixels wide the dialog becomes 918 pixels wide, and its height keeps
        // the layout value.
        lp.width = (int) (d.getWidth() * 0.85); //宽度设置为屏幕的0.85
        dialogWindow.setAttributes(lp);
        dialogUnlock.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.capture_text_input) {//手动输入车牌号
            startActivityForResult(new Intent(this, PlateInputActivity.class), REQUEST_PLATE);
        }
    }

    /**
     * 解锁界面或手动输入界面返回RESULT_OK时，把结果传回首页并关闭
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is dismissed before finish so its window does not outlive the activity. The
        // result sent back carries no data.
        if ((requestCode == REQUEST_UNLOCK || requestCode == REQUEST_PLATE) && resultCode == RESULT_OK) {
            if (dialogUnlock != null && dialogUnlock.isShowing()) {
                dialogUnlock.dismiss();
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void cancelCallback() {
        // Invoked through DialogUnlock.CancelCallback; it ends the scan and the caller receives
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }
}
