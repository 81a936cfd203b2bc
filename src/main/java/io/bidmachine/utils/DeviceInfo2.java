/*
 * Reads device and environment facts: connection type and cellular generation, VPN and proxy
 * status, display density, OS and maker strings, do-not-disturb, airplane mode, battery and
 * brightness levels, device name, theme, power saving, keyboard languages and signing-certificate
 * hashes. Every method is static and the class keeps no state, so calls can come in any order.
 * Several readers catch every exception and return null, an empty set or an UNDEFINED value, so
 * callers must treat those results as unknown rather than false. Both battery readers use
 * getStickyIntent, and getConnectionType hands mobile networks to getCellularType.
 */
package io.bidmachine.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.explorestack.protobuf.adcom.ConnectionStatus;
import com.explorestack.protobuf.adcom.ConnectionType;

import io.bidmachine.core.DeviceUtils;
import io.bidmachine.core.ErrorLogger;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("SpellCheckingInspection")
public class DeviceInfo2 {
    
    /**
     * Classifies the active network by its legacy NetworkInfo type. No active network gives
     * INVALID, mobile is refined by subtype, Wi-Fi and Ethernet map directly, and any other type,
     * such as Bluetooth or VPN, also gives INVALID.
     */
    @NonNull
    public static ConnectionType getConnectionType(@NonNull Context context) {
        NetworkInfo networkInfo = DeviceUtils.getActiveNetworkInfo(context);
        if (networkInfo == null) {
            return ConnectionType.CONNECTION_TYPE_INVALID;
        }
        
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return getCellularType(networkInfo);
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.CONNECTION_TYPE_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.CONNECTION_TYPE_ETHERNET;
            default:
                return ConnectionType.CONNECTION_TYPE_INVALID;
        }
    }
    
    /**
     * Returns the metrics of the given context's resources; getDensityDpi reads its value from
     * here.
     */
    @NonNull
    public static DisplayMetrics getDisplayMetrics3(@NonNull Context context) {
        return context.getResources().getDisplayMetrics();
    }
    
    /**
     * Density in dots per inch, for example 480 on an xxhdpi screen or 160 on a baseline mdpi
     * screen.
     */
    public static int getDensityDpi(@NonNull Context context) {
        return getDisplayMetrics3(context).densityDpi;
    }
    
    /**
     * User-visible release string, such as "14", not the numeric API level.
     */
    @NonNull
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * Manufacturer string exactly as the build reports it, with no change of case.
     */
    @NonNull
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
    
    /**
     * Reads the global zen_mode setting, where 0 means off and any other mode counts as
     * do-not-disturb on. A missing setting throws SettingNotFoundException, which is caught here,
     * so null means the state could not be read.
     */
    @Nullable
    public static Boolean isDoNotDisturb(@NonNull Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), "zen_mode") != 0;
        } catch (Exception ignored) {
        }
        return null;
    }
    
    /**
     * Same pattern as isDoNotDisturb, applied to the airplane-mode flag: 1 gives true, 0 gives
     * false, and an unreadable setting gives null.
     */
    @Nullable
    public static Boolean isAirplaneMode(@NonNull Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON) != 0;
        } catch (Exception ignored) {
        }
        return null;
    }
    
    /**
     * True only when the device is plugged into AC, USB or wireless power, and unplugged (0) gives
     * false. A missing battery broadcast or any exception gives null.
     */
    @Nullable
    public static Boolean isCharging(@NonNull Context context) {
        try {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = getStickyIntent(context, iFilter);
            if (batteryStatus != null) {
                // The -1 default for a missing extra matches no power source, so it yields false
                // rather than null.
                int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                return plugged == BatteryManager.BATTERY_PLUGGED_AC
                        || plugged == BatteryManager.BATTERY_PLUGGED_USB
                        || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
    
    /**
     * Charge as a fraction taken from the sticky battery broadcast and rounded to two decimals.
     * Level 57 of scale 100 gives 0.57; level 1 of scale 3 gives 0.333…, times 100 is 33.33, which
     * rounds to 33, giving 0.33.
     */
    @Nullable
    public static Double getBatteryLevel(@NonNull Context context) {
        try {
            Intent batteryIntent = getStickyIntent(context,
                                                   new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                
                // Both extras default to -1. Requiring a non-negative level and a positive scale
                // skips missing data and avoids dividing by zero; null is returned instead.
                if (level >= 0 && scale > 0) {
                    return Math.round((level / (double) (scale)) * 100.0) / 100.0;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
    
    /**
     * Turns the 0–255 system brightness into a two-decimal fraction. For example, 128 / 255 =
     * 0.50196, times 100 rounds to 50, giving 0.5. Null comes back when the raw value is
     * unreadable.
     */
    @Nullable
    public static Double getBrightnessLevel(@NonNull Context context) {
        Integer screenBrightness = getScreenBrightness(context);
        if (screenBrightness == null) {
            return null;
        }
        return Math.round((screenBrightness / 255.0) * 100.0) / 100.0;
    }
    
    /**
     * Raw SCREEN_BRIGHTNESS setting; null when the setting is missing or the read throws.
     */
    @Nullable
    public static Integer getScreenBrightness(@NonNull Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception ignored) {
        }
        return null;
    }
    
    /**
     * Tries three sources in order and returns the first non-empty one: the global device name,
     * then the secure bluetooth_name setting, then the Bluetooth adapter's name. Null and empty
     * strings both fall through to the next source, and any exception ends the search with null.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public static String getDeviceName(@NonNull Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String deviceName;
            deviceName = Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME);
            if (!TextUtils.isEmpty(deviceName)) {
                return deviceName;
            }
            deviceName = Settings.Secure.getString(contentResolver, "bluetooth_name");
            if (!TextUtils.isEmpty(deviceName)) {
                return deviceName;
            }
            // getDefaultAdapter returns null on devices without Bluetooth. The adapter is asked
            // for its name only after DeviceUtils.isPermissionGranted accepts BLUETOOTH_CONNECT.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (DeviceUtils.isPermissionGranted(context, "android.permission.BLUETOOTH_CONNECT")
                    && bluetoothAdapter != null) {
                return bluetoothAdapter.getName();
            }
        } catch (Exception ignored) {

        }
        return null;
    }
    
    /**
     * Masks uiMode down to its night bits, so only UI_MODE_NIGHT_YES gives true; NO and UNDEFINED
     * both give false.
     */
    public static boolean isDarkTheme(@NonNull Context context) {
        int nightModeFlags = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }
    
    /**
     * Null when the power service is unavailable; otherwise the current battery-saver flag.
     */
    @Nullable
    public static Boolean isPowerSaveMode(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null ? powerManager.isPowerSaveMode() : null;
    }
    
    /**
     * Reports ENABLED when the connectivity manager has a default proxy and DISABLED when it has
     * none.
     */
    @NonNull
    public static ConnectionStatus getProxyStatus(@NonNull Context context) {
        // Below Android 7.0 (API 24) no lookup is made and the status is UNDEFINED, the same as
        // when no ConnectivityManager is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return ConnectionStatus.CONNECTION_STATUS_UNDEFINED;
        }
        ConnectivityManager connectivityManager = DeviceUtils.getConnectivityManager(context);
        if (connectivityManager == null) {
            return ConnectionStatus.CONNECTION_STATUS_UNDEFINED;
        }
        return connectivityManager.getDefaultProxy() != null ?
                ConnectionStatus.CONNECTION_STATUS_ENABLED :
                ConnectionStatus.CONNECTION_STATUS_DISABLED;
    }
    
    /**
     * Collects base language codes from the enabled keyboard subtypes of every enabled input
     * method, then adds the default locale's language. The HashSet drops duplicates. The set is
     * returned after the catch, so an exception midway yields whatever was gathered so far, which
     * may be nothing.
     */
    @NonNull
    public static Set<String> getInputLanguages(@NonNull Context context) {
        Set<String> languages = new HashSet<>();
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            
            // This early return also skips the default-locale step, so the set comes back empty.
            if (inputMethodManager == null) {
                return languages;
            }
            List<InputMethodInfo> enabledInputMethods = inputMethodManager.getEnabledInputMethodList();
            for (InputMethodInfo inputMethod : enabledInputMethods) {
                List<InputMethodSubtype> subtypes = inputMethodManager.getEnabledInputMethodSubtypeList(inputMethod, true);
                for (InputMethodSubtype subtype : subtypes) {
                    // Only keyboard subtypes count; subtypes in any other mode are skipped.
                    if (subtype.getMode().equals("keyboard")) {
                        String localeString = null;
                        // The BCP 47 language tag exists from API 24. Below that, or when the tag
                        // is empty, the legacy locale string is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            localeString = subtype.getLanguageTag();
                        }
                        if (TextUtils.isEmpty(localeString)) {
                            localeString = subtype.getLocale();
                        }
                        if (!TextUtils.isEmpty(localeString)) {
                            // Keeps only the part before the first underscore, so "en_US" becomes
                            // "en". A string with no underscore, or one that starts with an
                            // underscore, is kept whole.
                            final int underscoreIndex = localeString.indexOf("_");
                            if (underscoreIndex > 0) {
                                localeString = localeString.substring(0, underscoreIndex);
                            }
                            languages.add(localeString);
                        }
                    }
                }
            }
            // Added even when no keyboard reported a language, so a run that reaches this point
            // returns at least one entry if the default language is non-empty.
            String defaultLanguage = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(defaultLanguage)) {
                languages.add(defaultLanguage);
            }
        } catch (Exception ignored) {
        }
        return languages;
    }
    
    /**
     * SHA-1 digest of the app's first signing certificate, formatted by DeviceUtils.bytesToString;
     * null on any failure.
     */
    @Nullable
    public static String getSha1Signature(@NonNull Context context) {
        return getSignatureHash(context, "SHA-1");
    }
    
    /**
     * Same as getSha1Signature, but with the SHA-256 algorithm.
     */
    @Nullable
    public static String getSha256Signature(@NonNull Context context) {
        return getSignatureHash(context, "SHA-256");
    }
    
    /**
     * Digests the first certificate from GET_SIGNATURES with the named MessageDigest algorithm.
     * Any Throwable, such as an unknown package, an unsupported algorithm or a null signatures
     * array, is logged and turned into null. An empty array returns null without logging.
     */
    @Nullable
    @SuppressLint("PackageManagerGetSignatures")
    private static String getSignatureHash(@NonNull Context context, @NonNull String algorithm) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures.length == 0) {
                return null;
            }
            // Only index 0 is hashed; any further signers are ignored.
            byte[] signature = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(signature);
            return DeviceUtils.bytesToString(digest);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return null;
    }
    
    /**
     * Returns the current sticky intent matching the filter without registering a receiver.
     */
    @Nullable
    private static Intent getStickyIntent(@NonNull Context context, @NonNull IntentFilter filter) {
        // From Android 14 (API 34) the three-argument overload is called with
        // RECEIVER_NOT_EXPORTED; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return context.registerReceiver(null, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            return context.registerReceiver(null, filter);
        }
    }
    
    /**
     * Maps the mobile subtype to a generation. UNKNOWN stays unknown, EDGE gives 2G, HSPAP gives
     * 3G and NR gives 5G; LTE, and any subtype not listed, falls through to 4G by default.
     */
    @NonNull
    private static ConnectionType getCellularType(@NonNull NetworkInfo networkInfo) {
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return ConnectionType.CONNECTION_TYPE_CELLULAR_NETWORK_UNKNOWN;
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return ConnectionType.CONNECTION_TYPE_CELLULAR_NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return ConnectionType.CONNECTION_TYPE_CELLULAR_NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return ConnectionType.CONNECTION_TYPE_CELLULAR_NETWORK_5G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            default:
                return ConnectionType.CONNECTION_TYPE_CELLULAR_NETWORK_4G;
        }
    }
    
    /**
     * Returns ENABLED when the current network's capabilities include VPN transport, DISABLED when
     * they do not, and UNDEFINED when no capabilities are available.
     */
    @NonNull
    public static ConnectionStatus getNetworkConnectionStatus(@NonNull Context context) {
        NetworkCapabilities capabilities = DeviceUtils.getNetworkCapabilities(context);
        
        if (capabilities == null) {
            return ConnectionStatus.CONNECTION_STATUS_UNDEFINED;
        }
        
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?
                ConnectionStatus.CONNECTION_STATUS_ENABLED :
                ConnectionStatus.CONNECTION_STATUS_DISABLED;
    }
}
