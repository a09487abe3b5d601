// Stand-in for React Native's DeviceEventManagerModule: its event emitter is a JavaScript module
// (see ReactApplicationContext.getJSModule).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
