/*
 * Bottom sheet offering camera, gallery or cancel. Each choice launches its intent through the
 * owning activity, so results arrive in that activity's onActivityResult under the two request
 * codes below. Every click, including cancel, ends by dismissing the dialog.
 */
package com.sysalix.xyc.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.util.FileUtils;

import java.io.File;

/**
 * 选择头像/照片：拍照(请求码100，照片写到getImgUri()读取的temp.jpg)、从相册选择(请求码2)、取消
 */
public class PhotoDialog extends Dialog implements View.OnClickListener {
    private static final int RESULT_CAMERA_ONLY = 100;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private BaseActivity context;

    public PhotoDialog(BaseActivity context, int style) {
        super(context, style);
        setContentView(R.layout.dialog_photo);
        this.context = context;
        findViewById(R.id.photo_btn_camera).setOnClickListener(this);
        findViewById(R.id.photo_btn_gallery).setOnClickListener(this);
        findViewById(R.id.photo_btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_btn_camera:
                // The directory is created first so the camera app can write temp.jpg into it. The
                // file name is appended with no separator, so the path from getSDCardPath must
                // already end with one.
                new File(FileUtils.getSDCardPath()).mkdirs();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getSDCardPath() + "temp.jpg")));
                context.startActivityForResult(camera, RESULT_CAMERA_ONLY);
                break;
            case R.id.photo_btn_gallery:
                Intent gallery = new Intent(Intent.ACTION_PICK);
                gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                context.startActivityForResult(gallery, PHOTO_REQUEST_GALLERY);
                break;
        }
        dismiss();
    }
}
