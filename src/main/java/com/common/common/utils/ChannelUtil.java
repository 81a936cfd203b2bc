/*
 * Chooses and remembers which distribution channel and region the app reports. The raw channel
 * list is read from the application's manifest meta-data. getChannel returns the first value it
 * finds among a test channel forced by a marker file, the cached field, the value saved in
 * SharedPreferences, or a fresh pick (uniform, single or weighted) that saveChannel persists
 * together with its index and ad id. getRegion follows the same order: forced region, stored
 * "APPLocal", then a match of the android id suffix against the PublishLocal config. init must run
 * first because most preference reads use the stored context, and the cache layers mean that the
 * first computed answer usually sticks.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.common.common.AppEnvironment;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.ConfigManager;
import com.common.common.InstallInfo;
import com.common.common.UserAppHelper;

import appinfo.PackageInfoLoader;
import codec.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ChannelUtil {
    private static final String publishLocalKey = StringDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String channelNameKey = StringDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String channelGroupKeyEncoded = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String channelDecodedKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Meta-data key read by readChannelGroup. Unlike the keys below, the constructor does not
     * reassign it.
     */
    private static String channelGroupKey = "CHANNEL_GROUP";
    /**
     * These static keys are reassigned by the constructor for SDK builds, so the change applies to
     * every later lookup in the process.
     */
    private static String umengChannelKey = "UMENG_CHANNEL";
    private static String appChannelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static String channelIdKey = "UMENG_CHANNEL_ID";
    private static String channelAdIdKey = "UMENG_CHANNEL_AD_ID";
    /**
     * Raw channel list from meta-data, such as "a|b" or "a:30|b:70". It is re-read while empty.
     */
    @Nullable
    private String channelMeta = "";
    private String appChannelMeta = "";
    private String publishLocal = "";
    private String channelName = "";
    private String channel;
    /**
     * Index of the channel forced by loadTestChannel, or -1 when none was forced.
     * readStoredChannelId returns it ahead of the stored value.
     */
    private int channelId = -1;
    private Context context;
    private static volatile ChannelUtil instance;
    private String channelIdStr;
    /**
     * Both string ids are filled lazily by saveChannelIds or from preferences. Null means they are
     * not computed yet.
     */
    private String adjustedChannelId;
    private String groupCache;
    private String groupMeta;
    /** Channel forced by a test-model marker file. */
    private String testChannel;
    /** Region forced by a test-model marker file. */
    private String region;
    private String regionCache;
    private String channelNameCache;
    private static final Pattern emptyPattern = Pattern.compile("");

    /**
     * In SDK builds the static keys are swapped before any lookup, so channel, ad id and app
     * channel values are stored and read under the SDK-specific names.
     */
    private ChannelUtil() {
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            umengChannelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            appChannelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            channelIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            channelAdIdKey = StringDecoder.decode(new byte[]{},
                    new byte[]{});
        }
    }

    /**
     * Runs only in debug builds. For each entry of a multi-channel list it checks for a marker
     * file named path + "_" + channel name, and the first file that exists forces that channel and
     * its index. For example, with list "a:1|b:3" and path P it tests P_a and then P_b. Regions
     * work the same way over PublishLocal entries of the form "x:region". Both loops run only when
     * the list has more than one entry.
     */
    private void loadTestChannel(Context context) {
        if (!Logger.isDebug()) {
            return;
        }
        String channel = getChannelMetaData();
        String filePath = Logger.testModelPath;

        // Fall back to a marker file path on external storage
        if (TextUtils.isEmpty(filePath)) {
            // The path falls under external storage as APP_TOOLS/<app name>_CommonTestModel.
            String uiAppName = DensityUtils.getAppName(AppEnvironment.appInfo.name, context);
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            filePath = sdPath + File.separator + "APP_TOOLS" + File.separator + uiAppName + "_CommonTestModel";
        }
        if (!TextUtils.isEmpty(channel) && channel.contains("|")) {
            String[] channelStrs = channel.split("\\|");
            for (int i = 0; i < channelStrs.length; i++) {
                String testChannel = channelStrs[i].split(":")[0];
                File testFile = new File(filePath + "_" + testChannel);
                if (testFile.exists()) {
                    this.testChannel = testChannel;
                    channelId = i;
                    break;
                }
            }
        }
        String publishLocal = getPublishLocal();
        if (!TextUtils.isEmpty(publishLocal) && publishLocal.contains(",")) {
            String[] publishLocales = publishLocal.split(",");
            for (int i = 0; i < publishLocales.length; i++) {
                // Takes the part after ':' as the region name, so every entry is expected to
                // contain ':'.
                String testRegion = publishLocales[i].split(":")[1];
                Log.e("COM-ChannelUtil", "init: " + testRegion);
                File testFile = new File(filePath + "_" + testRegion);
                if (testFile.exists()) {
                    this.region = testRegion;
                    break;
                }
            }
        }
    }

    /**
     * Double-checked locking. Because the field is volatile, a thread that sees a non-null
     * instance also sees it fully constructed.
     */
    public static ChannelUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelUtil.class) {
                if (instance == null) {
                    instance = new ChannelUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Derives the two reported ids. An ad id of -1 means no channel has been picked, so getChannel
     * runs first (it may pick and persist one) and both ids are read again. The adjusted id is the
     * stored id unless that is 0 or -1. Otherwise it is 9 when the ad id is 1, and 0 in every
     * other case. Examples: stored 2 gives 2; stored 0 with ad id 1 gives 9; stored -1 with ad id
     * 0 gives 0.
     */
    private void saveChannelIds() {
        int channelIdStored = getInstance().readStoredChannelId();
        int channelIdDirect = getInstance().readChannelId();
        // No channel chosen yet: pick one first
        if (channelIdDirect == -1) {
            getInstance().getChannel();
            channelIdStored = getInstance().readStoredChannelId();
            channelIdDirect = getInstance().readChannelId();
        }
        int adjustedId;
        if (channelIdStored != 0 && channelIdStored != -1) {
            adjustedId = channelIdStored;
        } else if (channelIdDirect == 1) {
            adjustedId = 9;
        } else {
            adjustedId = 0;
        }
        adjustedChannelId = adjustedId + "";
        channelIdStr = channelIdStored + "";
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "", adjustedId);
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "", channelIdStored);
    }

    /**
     * Examples: "abc1" becomes "abc9" and "abc" becomes "abc9". Outside the ads A/B test the name
     * is returned unchanged.
     */
    private String applyAbTestSuffix(String channel) {
        // In an ads A/B test the channel gets a trailing 9
        if (InstallInfo.isAdsABTest()) {
            if (channel.endsWith("1")) {
                String prefix = channel.substring(0, channel.length() - 1);
                channel = prefix + "9";
            } else {
                channel = channel + "9";
            }
        }
        return channel;
    }

    /**
     * -9999 is the sentinel for "not in preferences". On that miss saveChannelIds computes the
     * value and fills the field, so the result is non-null after the first call.
     */
    public String getChannelIdStr() {
        if (adjustedChannelId == null) {
            int channelIdStored = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if (-9999 == channelIdStored) {
                saveChannelIds();
            } else {
                adjustedChannelId = channelIdStored + "";
            }
        }
        return adjustedChannelId;
    }

    /** Ad channel id; only available for install versions. */
    public int readChannelId() {
        // Non-install versions always report -1, and that value makes saveChannelIds call
        // getChannel again.
        if (!InstallInfo.isInstallVersion(context)) {
            return -1;
        }
        int channelId = -1;
        try {
            channelId = SharedPreferencesUtil.getInstance().getInt(context, channelAdIdKey, -1);
        } catch (Exception e) {
            Logger.error("\u83b7\u53d6\u6e20\u9053ID\u51fa\u9519:" + e.getMessage());
            try {
                // The value may have been stored as a string
                String channelIdStr = SharedPreferencesUtil.getInstance().getString(context, channelAdIdKey, "-1");
                channelId = CommonStringUtil.parseInt(channelIdStr, -1);
            } catch (Exception e2) {
                Logger.error("\u83b7\u53d6\u6e20\u9053ID\u51fa\u95192:" + e2.getMessage());
            }
        }
        return channelId;
    }

    /**
     * Three cache layers: field, then preferences, then manifest meta-data. readChannelGroup never
     * returns null, so after the first miss preferences hold at least "" and meta-data is not
     * consulted again.
     */
    public String getChannelGroup() {
        if (groupCache == null) {
            groupCache = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (groupCache == null) {
                groupCache = getInstance().readChannelGroup();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", groupCache);
            }
        }
        return groupCache;
    }

    /**
     * Same field/preferences/compute layering as getChannelGroup, computed by getRegion. Once
     * stored, the value is kept even if getRegion would later give another answer.
     */
    public String getCachedRegion() {
        if (regionCache == null) {
            regionCache = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (regionCache == null) {
                regionCache = getInstance().getRegion();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", regionCache);
            }
        }
        return regionCache;
    }

    /**
     * Must be called before the methods that read preferences through context. The test-channel
     * scan runs here, so forced values exist before the first getChannel or getRegion call.
     */
    public void init(Context context) {
        this.context = context;
        loadTestChannel(context);
    }

    /**
     * Caches the first channel name from meta-data, without weight or region suffix, in both the
     * field and preferences.
     */
    public String getCachedChannelName() {
        if (channelNameCache == null) {
            channelNameCache = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (channelNameCache == null) {
                channelNameCache = getInstance().getPrimaryChannel();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", channelNameCache);
            }
        }
        return channelNameCache;
    }


    /**
     * The stored preference value wins. Otherwise the app-channel meta-data is returned and saved,
     * but only when non-empty; when both are empty the result is "" and meta-data is tried again
     * on the next call.
     */
    public String getAppChannel() {
        String channel = SharedPreferencesUtil.getInstance().getString(context, appChannelKey, "");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String appChannel = null;
        try {
            appChannel = getAppChannelMeta();
            Logger.debug("COM-ChannelUtil", "getAppChannel2---channel2:" + appChannel);
            if (!TextUtils.isEmpty(appChannel)) {
                SharedPreferencesUtil.getInstance().setString(context, appChannelKey, appChannel);
                return appChannel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("COM-ChannelUtil", StringDecoder.decode(new byte[]{}, new byte[]{}));
        return "";
    }

    /**
     * If reading fails the exception is printed and the previous value, initially "", is returned.
     */
    public String getChannelMetaData() {
        if (TextUtils.isEmpty(channelMeta)) {
            try {
                Object channelObj = PackageInfoLoader.getApplicationInfo(UserAppHelper.getApplication()).metaData.get(umengChannelKey);
                channelMeta = CommonStringUtil.asString(channelObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channelMeta;
    }

    /**
     * True when the raw list holds more than one entry, with or without weights.
     */
    public boolean hasMultiChannel() {
        String chanelMeta = getChannelMetaData();
        if (chanelMeta != null) {
            return chanelMeta.contains("|");
        }
        return false;
    }

    /**
     * Looks at the first meta-data entry through getChannelName, not at the channel randomly
     * picked by getChannel.
     */
    public boolean isThirdPartyChannel() {
        String channel = getChannelName();
        if (Channel.GOOGLE.equals(channel)
                || Channel.SAMSUNG.equals(channel)
                || Channel.AMAZON.equals(channel)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first entry without its weight, uncached. Examples: "a:30|b:70" gives "a" and
     * "a|b" gives "a". An empty list gives "".
     */
    public String getPrimaryChannel() {
        String channelStr = "";
        try {
            String channel = ChannelUtil.getInstance().getChannelMetaData();
            if (channel != null && !channel.isEmpty()) {
                String[] channels = channel.split("\\|");
                channelStr = channels[0];
                if (channelStr.contains(":")) {
                    channelStr = channelStr.substring(0, channelStr.indexOf(":"));
                }
                Logger.info("" + channelStr);
            } else {
                Logger.info("\u6e20\u9053\u6807\u8bc6\u4e3a\u7a7a");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelStr;
    }

    /**
     * Does nothing before init sets context. readStoredChannelId still returns a test-forced index
     * ahead of this value.
     */
    public void setChannelIdOverride(int channelId) {
        if (context != null) {
            SharedPreferencesUtil.getInstance().setInt(context, channelIdKey, channelId);
            Logger.info("\u5916\u90e8\u8bbe\u7f6e\u6e20\u9053ID\u4e3a:" + channelId);
        }
    }

    /**
     * Appends "-" + region when the name contains "google" or channelEndWithLocal is set; for
     * example "google" with region "us" becomes "google-us". The channel, its index and its ad id
     * are persisted, and the field is set so later getChannel calls return without picking again.
     */
    public String saveChannel(String channel, int channelId, int adChannelId) {
        boolean isChannelEndWithLocale = ConfigManager.getBoolean("channelEndWithLocal", false);
        // Google channels (or when configured) carry the region as suffix
        if (channel.contains("google") || isChannelEndWithLocale) {
            channel = channel + "-" + getRegion();
        }
        SharedPreferencesUtil.getInstance().setString(context, umengChannelKey, channel);
        SharedPreferencesUtil.getInstance().setInt(context, channelIdKey, channelId);
        SharedPreferencesUtil.getInstance().setInt(context, channelAdIdKey, adChannelId);
        Logger.debug("COM-ChannelUtil", "\u6e20\u9053,channel=" + channel + ", channel id = " + channelId + "" + adChannelId);
        this.channel = channel;
        return channel;
    }

    /**
     * Resolution order: test-forced region, then the stored "APPLocal", then a fresh computation
     * from the android id.
     */
    public String getRegion() {
        if (!TextUtils.isEmpty(region)) {
            return region;
        }
        String region = SharedPreferencesUtil.getInstance().getString(context, "APPLocal", "");
        if (!TextUtils.isEmpty(region)) {
            Logger.debug("COM-ChannelUtil", "" + region);
            return region;
        }
        String androidId = DevicesUtils.getAndroidId(context);
        String country = LocaleUtils.getInstance().getCountry(context);
        String simType = DevicesUtils.getSimType(context);
        String cfgLocal = ConfigManager.getString("PublishLocal", "");

        // A config without ':' cannot hold any "suffix:region" entry, so it is treated as empty
        // and the result becomes "".
        if (cfgLocal == null || cfgLocal.length() == 0 || !cfgLocal.contains(":")) {
            cfgLocal = "";
        }
        Logger.debug("COM-ChannelUtil", "" + country + "" + simType + "" + androidId + "" + cfgLocal);
        String[] localeEntries = cfgLocal.split(",");
        String newLocal = "";
        // Entries are "suffix:region", matched against the end of the android id
        if (localeEntries != null && localeEntries.length > 0) {
            for (int i = 0; i < localeEntries.length; i++) {
                String singleLocale = localeEntries[i];
                String[] single = singleLocale.split(":");
                if (single.length == 2 && androidId.endsWith(single[0])) {
                    newLocal = single[1];
                }
            }
        }
        Logger.debug("COM-ChannelUtil", "\u9996\u6b21\u83b7\u53d6\u5730\u533a:" + newLocal);
        SharedPreferencesUtil.getInstance().setString(context, "APPLocal", newLocal);
        return newLocal;
    }

    /**
     * Returns -1 when nothing is forced or stored.
     */
    public int readStoredChannelId() {
        if (channelId != -1) {
            return channelId;
        }
        int channelId = -1;
        try {
            channelId = SharedPreferencesUtil.getInstance().getInt(context, channelIdKey, -1);
        } catch (Exception e) {
            Logger.error("\u83b7\u53d6\u6e20\u9053ID\u51fa\u9519:" + e.getMessage());
            try {
                String channelIdStr = SharedPreferencesUtil.getInstance().getString(context, channelIdKey, "-1");
                channelId = CommonStringUtil.parseInt(channelIdStr, -1);
            } catch (Exception e2) {
                Logger.error("\u83b7\u53d6\u6e20\u9053ID\u51fa\u95192:" + e2.getMessage());
            }
        }
        return channelId;
    }

    /**
     * Same empty-means-reload caching as getChannelMetaData, using the app-channel key.
     */
    public String getAppChannelMeta() {
        if (TextUtils.isEmpty(appChannelMeta)) {
            try {
                Object channelObj = PackageInfoLoader.getApplicationInfo(UserAppHelper.getApplication()).metaData.get(appChannelKey);
                appChannelMeta = CommonStringUtil.asString(channelObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appChannelMeta;
    }

    /**
     * Reads "PUBLISH_LOCAL" meta-data, a comma-separated list used by loadTestChannel. Like the
     * other readers it re-reads while empty.
     */
    public String getPublishLocal() {
        if (TextUtils.isEmpty(publishLocal)) {
            try {
                Object channelObj = PackageInfoLoader.getApplicationInfo(UserAppHelper.getApplication()).metaData.get("PUBLISH_LOCAL");
                publishLocal = CommonStringUtil.asString(channelObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return publishLocal;
    }

    /**
     * Once the field is set, even to "", no new pick is made during this process. The branch is
     * chosen by the separators: '|' without ':' means an unweighted list, neither means a single
     * channel, and anything with ':' is weighted. Only index 0 gets a random ad id of 0 or 1, and
     * only ad id 1 may receive the A/B suffix; other indices store ad id -1. A single channel
     * stores channel id -1.
     */
    public String getChannel() {
        if (!TextUtils.isEmpty(testChannel)) {
            return testChannel;
        }
        if (channel != null) {
            return channel;
        }
        this.channel = SharedPreferencesUtil.getInstance().getString(context, umengChannelKey, "");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        try {
            String channel = getChannelMetaData();
            if (TextUtils.isEmpty(channel)) {
                Logger.warn("COM-ChannelUtil", "");
                this.channel = "";
                return this.channel;
            }
            String pickedChannel = "";
            // Several channels without weights: pick one uniformly
            if (channel.contains("|")
                    && !channel.contains(":")) {
                Logger.debug("COM-ChannelUtil",
                        "\u591a\u6e20\u9053\u3002\u6ca1\u6709\u6bd4\u4f8b" + channel);
                String[] channels = channel.split("\\|");
                // Index comes from DensityUtils.randomInt over 0 to length-1. For "a|b|c", index 2
                // saves "c" with channel id 2 and ad id -1.
                int randomChannelId = DensityUtils.randomInt(0, channels.length - 1);
                pickedChannel = channels[randomChannelId];
                if (randomChannelId == 0) {
                    int adChannelId = DensityUtils.randomInt(0, 1);
                    if (adChannelId == 0) {
                        return saveChannel(pickedChannel, randomChannelId, adChannelId);
                    }
                    return saveChannel(applyAbTestSuffix(pickedChannel), randomChannelId, adChannelId);
                } else {
                    return saveChannel(pickedChannel, randomChannelId, -1);
                }
            } else if (!channel.contains("|")
                    && !channel.contains(":")) {
                Logger.debug("COM-ChannelUtil", "\u53ea\u6709\u5355\u4e00\u6e20\u9053\uff1a" + channel);
                int adId = DensityUtils.randomInt(0, 1);
                if (adId == 0) {
                    return saveChannel(channel, -1, adId);
                }
                return saveChannel(applyAbTestSuffix(channel), -1, adId);
            } else {
                // Weighted channels "name:weight|name:weight": pick by weight
                Logger.debug("COM-ChannelUtil",
                        "\u591a\u6e20\u9053\u3002\u6709\u6bd4\u4f8b\uff1a" + channel);
                // Each entry must be "name:weight" with an integer weight. A missing ':' or a
                // non-numeric weight throws, and the catch below handles it.
                List<WeightedChannel> channelList = new ArrayList<>();
                int channelTotal = 0;
                String[] channels = channel.split("\\|");
                int channelID = 0;
                for (String channelEntry : channels) {
                    String channelStr = channelEntry.split(":")[0];
                    String channelWeightStr = channelEntry.split(":")[1];
                    int weight = Integer.parseInt(channelWeightStr);
                    channelTotal += weight;
                    channelList.add(new WeightedChannel(channelID, weight, channelStr));
                    channelID++;
                }
                // All weights zero is rejected. The catch shows the message as a toast and the
                // method returns "".
                if (channelTotal == 0) {
                    throw new IllegalArgumentException("\u5f53\u524d\u6e20\u9053\u914d\u7f6e\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5\u6e20\u9053\u6bd4\u4f8b\u914d\u7f6e\u662f\u5426\u90fd\u4e3a0");
                }
                // Math.random lies in [0, 1), and each entry gets the cumulative interval [sum
                // before / total, sum after / total]. Example "a:1|b:3": a covers [0, 0.25] and b
                // covers [0.25, 1.0], so 0.3 picks b with id 1 and ad id -1. The boundary 0.25
                // matches a first. The last interval ends exactly at 1.0, so with a positive total
                // some entry always matches.
                double channelRandom = Math.random();
                Logger.debug("COM-ChannelUtil", "\u6e20\u9053\u968f\u673a\u6570\uff1a" + channelRandom);
                int channelRangeEnd = 0;
                for (int i = 0; i < channelList.size(); i++) {
                    WeightedChannel weightedChannel = channelList.get(i);
                    weightedChannel.setRangeStart(channelRangeEnd * 1.0 / channelTotal);
                    channelRangeEnd += weightedChannel.getWeight();
                    weightedChannel.setRangeEnd(channelRangeEnd * 1.0 / channelTotal);
                    // The channelRangeEnd > 0 test keeps leading zero-weight entries from matching
                    // at random value 0.
                    if (channelRangeEnd > 0 && (channelRandom >= weightedChannel.getRangeStart() && channelRandom <= weightedChannel.getRangeEnd())) {
                        Logger.debug("COM-ChannelUtil", "\u6e20\u9053\u968f\u673a\u6570\u5339\u914d\u5230\u7684\u533a\u95f4\uff1a" + weightedChannel.getRangeStart() + "" + weightedChannel.getRangeEnd());
                        int matchedId = weightedChannel.getId();
                        Logger.debug("COM-ChannelUtil", "" + matchedId);
                        pickedChannel = weightedChannel.getName();
                        Logger.debug("COM-ChannelUtil", "\u6e20\u9053\u968f\u673a\u6570\u5339\u914d\u5230\u7684\u6e20\u9053\uff1a" + pickedChannel);
                        if (matchedId == 0) {
                            int adId = DensityUtils.randomInt(0, 1);
                            if (adId == 0) {
                                return saveChannel(pickedChannel, matchedId, adId);
                            }
                            return saveChannel(applyAbTestSuffix(pickedChannel), matchedId, adId);
                        } else {
                            return saveChannel(pickedChannel, matchedId, -1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("COM-ChannelUtil",
                    "\u6e20\u9053\u8bfb\u53d6\u5f02\u5e38\uff1a" + e.getMessage());
            ToastUtil.getInstance().showToastOnUiThread(context, "\u6e20\u9053\u8bfb\u53d6\u5f02\u5e38:" + e.getMessage(), true);
        }
        // Every failure path ends here with an empty field, so later calls return "" until the
        // process restarts. Nothing is written to preferences, so the next process tries again.
        channel = "";
        return "";
    }

    /**
     * Same sentinel pattern as getChannelIdStr, but for the unadjusted stored channel id.
     */
    public String getChannelCodeStr() {
        if (channelIdStr == null) {
            int channelId = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if (-9999 == channelId) {
                saveChannelIds();
            } else {
                channelIdStr = channelId + "";
            }
        }
        return channelIdStr;
    }

    /**
     * Caches the meta-data value once, substituting "" for null, so the result is never null and
     * meta-data is read only once.
     */
    public String readChannelGroup() {
        if (groupMeta == null) {
            try {
                Object channelObj = PackageInfoLoader.getApplicationInfo(UserAppHelper.getApplication()).metaData.get(channelGroupKey);
                groupMeta = CommonStringUtil.asString(channelObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (groupMeta == null) {
                groupMeta = "";
            }
        }
        return groupMeta;
    }

    /**
     * Takes the first entry's name and applies the same region-suffix rule as saveChannel. The
     * result is cached only when the raw list is non-empty; when meta-data is empty it logs and
     * returns "".
     */
    public String getChannelName() {
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        try {
            String channel = getChannelMetaData();
            if (channel != null && !channel.isEmpty()) {
                String channelStrCode = channel.split("\\|")[0];
                if (channelStrCode.contains(":")) {
                    channelStrCode = channelStrCode.substring(0, channelStrCode.indexOf(":"));
                }
                boolean isChannelEndWithLocale = ConfigManager.getBoolean("channelEndWithLocal", false);
                if (channelStrCode.contains("google") || isChannelEndWithLocale) {
                    channelStrCode = channelStrCode + "-" + getRegion();
                }
                channelName = channelStrCode;
            } else {
                Logger.debug("COM-ChannelUtil", "\u53cb\u76df\u6e20\u9053\u4e3a\u7a7a");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelName;
    }

    /**
     * One parsed weighted entry: id is its position in the list, and the range fields hold the
     * probability interval assigned during getChannel's weighted pick.
     */
    static class WeightedChannel {
        private int id;
        private int weight;
        private String name;
        private double rangeStart;
        private double rangeEnd;

        public WeightedChannel(int id, int weight, String name) {
            this.id = id;
            this.weight = weight;
            this.name = name;
        }

        public void setRangeStart(double rangeStart) {
            this.rangeStart = rangeStart;
        }

        public String getName() {
            return name;
        }

        public void setRangeEnd(double rangeEnd) {
            this.rangeEnd = rangeEnd;
        }

        public double getRangeStart() {
            return rangeStart;
        }

        public double getRangeEnd() {
            return rangeEnd;
        }

        public int getId() {
            return id;
        }

        public int getWeight() {
            return weight;
        }
    }
}
