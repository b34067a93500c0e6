// Stand-in for React Native's JavaOnlyMap (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** A WritableMap kept in a Java map, in insertion order. */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public ReadableType getType(String name) {
        return ReadableType.of(require(name));
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) require(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) require(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) require(name)).doubleValue();
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    /**
     * A missing key throws NoSuchElementException here, but the library's JavaOnlyMap reads null,
     * so its getBoolean, getInt and getDouble fail with NullPointerException and its getType
     * returns ReadableType.Null.
     */
    private Object require(String name) {
        if (!values.containsKey(name)) {
            throw new NoSuchElementException("No key " + name);
        }
        return values.get(name);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
