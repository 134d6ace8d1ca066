/*
 * Holds one app-wide constant: an Integer timeout of 5000.
 */
package com.talnovan.nexttometro;

public class AppConstants {
    public static final Integer TIMEOUT = 5000;
}
