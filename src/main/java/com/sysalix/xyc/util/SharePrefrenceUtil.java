/*
 * Saves a user under the given preference name by passing everything to ObjectSaveUtil.saveObject;
 * it adds no logic of its own.
 */
package com.sysalix.xyc.util;

import android.content.Context;

import com.sysalix.xyc.entity.UserData;

public class SharePrefrenceUtil {

    public static void saveUser(Context context, UserData user, String prefrencenName) {
        ObjectSaveUtil.saveObject(context, user, prefrencenName);
    }
}
