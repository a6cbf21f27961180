/*
 * Small stateless helpers for screen sizes, hashing, number parsing, bitmaps, the package version
 * and the WeChat check.
 */
package com.sysalix.xyc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.sysalix.xyc.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 7dp at density 1.5 is 10.5,
        // which becomes 11.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 小写十六进制的md5
     */
    public static String md5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking gives the unsigned value 0 to 255, so every byte is exactly two hex
                // digits and the result is 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java runtime must provide MD5 and UTF-8, so this is not expected to happen; it
            // is wrapped as unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * 字符串转int，不是数字时返回0
     */
    public static int pareseStrToInt(String str) {
        try {
            // parseInt also throws NumberFormatException for null and for values outside the int
            // range, such as "3000000000", so these give 0 too.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isWXAppInstalledAndSupported(Context context) {
        // Relies on the WeChat API object held by MyApplication being set up before this call.
        return MyApplication.getInstance().getWxApi().isWXAppInstalled();
    }
}
