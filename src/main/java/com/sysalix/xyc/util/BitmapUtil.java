/*
 * Bitmap helpers that turn any Drawable into a Bitmap, cut a centered round image from a bitmap,
 * and launch the system crop screen. The crop result either comes back in the result intent or is
 * written to a given Uri. Both crop entry points share one intent builder that fixes a square 1:1
 * crop box at the requested output size.
 */
package com.sysalix.xyc.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

public class BitmapUtil {

    /**
     * drawable为null时返回null
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable's own bitmap is returned, not a copy, so recycling the result also affects
        // the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as plain color drawables, report -1. Clamping
        // to 1 yields a 1 by 1 bitmap instead of a createBitmap failure.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 取图片中间的正方形裁成圆形
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader draws the source at its own coordinates, so shifting the canvas puts the
        // centered square at the output origin. For a 200 by 100 image, size is 100 and the shift
        // is 50 left, so the circle at (100, 50) lands at (50, 50) with radius 50. Corners outside
        // the circle stay transparent.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        float r = size / 2f;
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, r, paint);
        return output;
    }

    /**
     * 系统裁剪，结果图片在返回Intent的"data"中
     */
    public static void startPhotoZoom(Uri uri, int size, Activity activity, int requestCode) {
        Intent intent = cropIntent(uri, size, size);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 系统裁剪，结果图片写到outUri
     */
    public static void cropImage(Uri uri, int outputX, int outputY, int requestCode, Activity activity, Uri outUri) {
        Intent intent = cropIntent(uri, outputX, outputY);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent cropIntent(Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read a content Uri it would otherwise have no access to.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        return intent;
    }
}
