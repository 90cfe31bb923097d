/*
 * Empty final class with no members; it holds no state or behavior.
 */
package com.fennolor.ZLUtility;

public final class ZLUtilityStub {
}
