/*
 * Holds one proxy per known service name and connects it lazily on the first getService call for
 * that name. checkService reuses an already connected proxy; otherwise it polls the hidden
 * android.os.ServiceManager through reflection once per second. When a binder appears, it wraps
 * it, registers a death link and runs a version check before returning. The name-to-proxy map is
 * filled only in the constructor.
 */
package com.lanvilio.sdk.base;

import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.lanvilio.sdk.base.proxy.AbsServiceProxy;
import com.lanvilio.sdk.base.proxy.CallServiceProxy;
import com.lanvilio.sdk.base.proxy.SDKServiceProxy;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager to retrieve access to service
 */
public class SDKServiceManager {

    private static final String TAG = "SDKServiceManager";
    /**
     * Keys are fixed to the two service names added in the constructor; no other code adds or
     * removes entries.
     */
    private final Map<String, AbsServiceProxy> mServiceProxyMap = new HashMap<>();
    private static final int RECONNECT_COUNT = 6;


    /**
     * The JVM initializes this holder class only on the first getInstance call and only once, so a
     * single manager is created even when first calls race.
     */
    private static class InstanceHolder {
        static SDKServiceManager sInstance = new SDKServiceManager();
    }

    public static SDKServiceManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private SDKServiceManager() {
        mServiceProxyMap.put("com.lanvilio.android.SDK_SERVICE", new SDKServiceProxy());
        mServiceProxyMap.put("com.lanvilio.android.CALL_SERVICE", new CallServiceProxy());
    }

    public <T extends IInterface> T getService(String serviceName, Class<T> clazz) {
        if (checkService(serviceName)) {
            // An unknown name never reaches here because checkService throws; a known service that
            // cannot be reached, or whose interface is not of the requested class, yields null
            // instead of a ClassCastException.
            IInterface iInterface = mServiceProxyMap.get(serviceName).getService();
            if (clazz.isInstance(iInterface)) {
                return clazz.cast(iInterface);
            }
        }
        return null;
    }

    private boolean checkService(String serviceName) {
        AbsServiceProxy proxy = mServiceProxyMap.get(serviceName);
        if (proxy == null) {
            // Asking for a name outside the map fails loudly rather than returning null.
            throw new RuntimeException("checkService must be called after service putted");
        }
        if (proxy.getService() != null) {
            return true;
        }
        //wait service
        int i = 0;
        // Each failed lookup sleeps one second while i is at most 6. After 7 sleeps i reaches 7,
        // and the next failed lookup breaks out, so the wait is about 7 seconds before giving up.
        while (getSystemService(serviceName) == null) {
            if (i <= RECONNECT_COUNT) {
                i++;
                Log.d(TAG, serviceName + " is not prepared");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt flag is restored, so any later sleep in this loop throws
                    // immediately and the remaining retries run without waiting.
                    Thread.currentThread().interrupt();
                }
            } else {
                break;
            }
        }
        Log.d(TAG, serviceName + " is prepared");

        // One more lookup after the loop decides the outcome, because the loop can also end by
        // break with no binder.
        IBinder binder = getSystemService(serviceName);
        if (binder != null) {
            proxy.asInterface(binder);
            proxy.linkToDeath();
            checkVersion(proxy);
            return true;
        } else {
            Log.e(TAG, "give up waiting " + serviceName);
        }
        return false;
    }

    /**
     * check the FW version and the SDK, the system will run as normal version
     * when both versions match.The system should print to the user when not.
     */
    private void checkVersion(AbsServiceProxy proxy) {
        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1.8.3");
        int err = proxy.checkVersion(params);
        // A mismatch is only logged; the connection is kept and checkService still returns true.
        if (err != 0) {
            Log.e(TAG, "The SDK and firmware do not match,please update the firmware");
        }
    }

    private IBinder getSystemService(String name) {
        IBinder binder = null;
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManager.getMethod("getService", String.class);
            binder = (IBinder) getServiceMethod.invoke(null, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return binder;
    }
}
