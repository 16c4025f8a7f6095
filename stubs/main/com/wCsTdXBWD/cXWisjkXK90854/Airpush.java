/*
 * Stand-in for the Airpush ad SDK, an ad service that is not rebuilt here. It lets MainActivity
 * create and start it, and does nothing: no ads, no notifications, no network.
 */
package com.wCsTdXBWD.cXWisjkXK90854;

import android.content.Context;

public class Airpush {

    public Airpush(Context context) {
    }

    public void startPushNotification(boolean test) {
    }
}
