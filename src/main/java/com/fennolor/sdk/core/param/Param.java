/*
 * Holds one parameter's name, value and required flag as public final fields, set only by the
 * constructor.
 */
package com.fennolor.sdk.core.param;

/**
 * One channel configuration parameter.
 */
public class Param {
    public final String name;
    public final String value;
    public final boolean required;

    public Param(String name, String value, boolean required) {
        this.name = name;
        this.value = value;
        this.required = required;
    }
}
