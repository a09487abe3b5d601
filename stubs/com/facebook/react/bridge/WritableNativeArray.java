// Stand-in for React Native's WritableNativeArray: a Java list in place of the JNI-backed one;
// toString() gives its JSON.
package com.facebook.react.bridge;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        // Ints come back as Integer here; React Native's native array hands every number back as
        // Double.
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(Arguments.toJava(value));
        }
        return list;
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    public void pushInt(int value) {
        values.add(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    @Override
    public String toString() {
        return new Gson().toJson(toArrayList());
    }
}
