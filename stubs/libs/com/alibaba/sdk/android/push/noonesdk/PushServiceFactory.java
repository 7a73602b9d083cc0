// Stand-in for the Aliyun push SDK: gives the push service. Registration always succeeds, with a
// device id that is a random UUID kept for the life of the process.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            callback.onSuccess(DEVICE_ID);
        }

        @Override
        public String getDeviceId() {
            return DEVICE_ID;
        }
    };

    /** Nothing to set up in-process. */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
