// Stand-in for React Native's headless JS task configuration: the task's
// name, its data, its timeout and whether it may run while the app is in the foreground.
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

public class HeadlessJsTaskConfig {
    public final String taskKey;
    public final WritableMap data;
    public final long timeout;
    public final boolean allowedInForeground;

    public HeadlessJsTaskConfig(String taskKey, WritableMap data, long timeout, boolean allowedInForeground) {
        this.taskKey = taskKey;
        this.data = data;
        this.timeout = timeout;
        this.allowedInForeground = allowedInForeground;
    }
}
