/*
 * Three states of SDK initialisation, from not started to done.
 */
package com.fennolor.sdk.constant;

/**
 * State of the SDK's initialisation.
 */
public enum InitStatus {
    UNINITED,
    INITING,
    INITED
}
