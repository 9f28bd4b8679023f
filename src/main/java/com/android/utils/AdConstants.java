/*
 * Holds shared preference keys, activity request codes and an ad interval as static fields;
 * adIntervalMillis of 72000000 ms is 20 hours. externalStoragePath is read once, when the class
 * first loads. requestCodeCrop and requestCodeGallery hold the same value, 292.
 */
package com.android.utils;

import android.os.Environment;

public class AdConstants {
    public static String disableAdKey = "disable_ad";
    public static String disableAccountKey = "disable_account";
    public static int adIntervalMillis = 72000000;
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static int requestCodeAccount = 131;
    public static int requestCodeCrop = 292;
    public static int requestCodeLogin = 666;
    public static int requestCodePurchase = 777;
    public static int requestCodeGallery = 292;
    public static int requestCodeShare = 191;
    public static int requestCodeSave = 393;
    public static int requestCodeAdLoad = 121;
}
