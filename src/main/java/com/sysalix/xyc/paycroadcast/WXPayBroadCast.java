/*
 * Defines a broadcast receiver whose onReceive does nothing with any intent it is given.
 */
package com.sysalix.xyc.paycroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WXPayBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }


}
