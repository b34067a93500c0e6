// Stand-in for React Native's JavaOnlyArray (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A WritableArray kept in a Java list. */
public class JavaOnlyArray implements WritableArray {
    private final List<Object> values;

    public JavaOnlyArray() {
        values = new ArrayList<>();
    }

    private JavaOnlyArray(List<Object> values) {
        this.values = values;
    }

    /** An array holding the given values (Boolean, Number, String, ReadableMap, ReadableArray or null). */
    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(new ArrayList<>(Arrays.asList(values)));
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableType getType(int index) {
        return ReadableType.of(values.get(index));
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
