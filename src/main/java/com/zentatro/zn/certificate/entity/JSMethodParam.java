/*
 * Pairs a flag key with a payload of any type; both fields are set once in the constructor and
 * only read afterwards.
 */
package com.zentatro.zn.certificate.entity;

/**
 * description 传给页面callJsByApp的参数，转成json后为 {"key":…,"value":…}
 */

public class JSMethodParam<T> {

    private String key;
    private T value;

    public JSMethodParam(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
