package com.dorvatro.bbq2.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Tools {

    private static final String TAG = Tools.class.getSimpleName();

    /**
     * The manifest's versionName, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Fahrenheit to Celsius, rounded to the nearest degree. Example: 572 gives 300, -2 gives -19.
     */
    public static int FtoC(int f) {
        return Math.round((f - 32) * 5f / 9f);
    }

    /**
     * Celsius to Fahrenheit, rounded to the nearest degree. Example: 300 gives 572, -19 gives -2.
     */
    public static int CtoF(int c) {
        return Math.round(c * 9f / 5f + 32);
    }

    /**
     * Each hex digit becomes four bits, zero-padded. Example: "20" gives "00100000".
     */
    public static String hexString2binaryString(String hexString) {
        StringBuffer result = new StringBuffer("");
        for (int i = 0; i < hexString.length(); i++) {
            String bits = Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            result.append("0000".substring(bits.length())).append(bits);
        }
        return result.toString();
    }

    public static void printHexString(byte[] b) {
        Log.i(TAG, toHexString(b));
    }

    /**
     * Two-digit upper-case hex bytes separated by spaces. Example: 0x17 0x01 gives "17 01".
     */
    public static String toHexString(byte[] b) {
        StringBuffer hex = new StringBuffer("");
        for (int i = 0; i < b.length; i++) {
            hex.append(String.format("%02X ", b[i]));
        }
        return hex.toString().trim();
    }
}
