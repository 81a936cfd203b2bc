/*
 * Reads device facts for reports: the Android id, IMEI, SIM operator, model, OS version, first
 * IPv4 address, wifi MAC and a root check. Each method queries the system on every call and keeps
 * no state. Most answer "" instead of null when a value is unavailable, so callers can use the
 * result without a null check.
 */
package com.common.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the device tells of itself: ids, model, system and network.
 */
public class DevicesUtils {
    private static final String TAG = "COM-DevicesUtils";

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString can answer null; it is turned into "".
        return id != null ? id : "";
    }

    /**
     * The device id is the Android id; the two methods answer the same value.
     */
    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /** The IMEI where the app may read it; empty otherwise. */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Calls getImei from Android O onward and getDeviceId before that. A missing
            // TelephonyManager or a null result gives "". Only a SecurityException is caught;
            // other exceptions reach the caller.
            String imei = tm == null ? null : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            Logger.warn(TAG, "no permission to read imei");
            return "";
        }
    }

    /** The SIM's operator code (MCC+MNC); empty without a SIM. */
    public static String getSimType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator is MCC followed by MNC, for example "310260". A missing TelephonyManager
        // or a null result gives "".
        String operator = tm != null ? tm.getSimOperator() : null;
        return operator != null ? operator : "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceStatus(boolean charging) {
        return charging ? "charging" : "discharging";
    }

    /** The first IPv4 address of a network interface that is up, not the loopback. */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down and loopback interfaces are skipped, so an address is
                // taken only from an active network.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first IPv4 address in enumeration order wins. A device with only IPv6
                    // addresses gets "".
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "read ip failed: " + e.getMessage());
        }
        return "";
    }

    /** The wifi interface's hardware address; empty where the system hides it. */
    public static String getMacAddress() {
        try {
            // Only the interface named "wlan0" is read. When there is no such interface, or it
            // reports no hardware address, the result is "".
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni != null ? ni.getHardwareAddress() : null;
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // A colon goes before every byte but the first.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02x prints a negative byte as its unsigned value, so {0x0a, -1} becomes
                // "0a:ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.warn(TAG, "read mac failed: " + e.getMessage());
            return "";
        }
    }

    /** True when an su binary is found in one of the usual places. */
    public static boolean isRooted() {
        // Only checks whether these fixed paths exist; nothing is executed, so an su placed
        // elsewhere is not detected.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
