// Stand-in for the Aliyun push SDK: the push service. No push channel exists here.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    /** Registers this device; the callback gets the device id. */
    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
