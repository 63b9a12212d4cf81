/*
 * Declares two mode values as implicitly public static final ints: basic is 1 and advanced is 2.
 */
package com.melnovio.libra.hrmo;

public interface ModeConstants {

    int MODE_BASIC = 1;
    int MODE_ADVANCED = 2;
}
