// Stand-in for React Native's headless JS task service: a start asks the
// subclass for its task and starts that task on the JS side, creating the React context first
// when the app has none yet.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {
    private static PowerManager.WakeLock wakeLock;

    protected abstract HeadlessJsTaskConfig getTaskConfig(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig task = getTaskConfig(intent);
        if (task == null) {
            return START_NOT_STICKY;
        }
        ReactInstanceManager manager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        ReactApplicationContext.sendToJS("startHeadlessTask " + task.taskKey, task.data);
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Takes a partial wake lock so the task can start before the service runs. */
    public static void acquireWakeLockNow(Context context) {
        synchronized (HeadlessJsTaskService.class) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getCanonicalName());
                wakeLock.setReferenceCounted(false);
            }
        }
        wakeLock.acquire(3 * 60 * 1000L);
    }
}
