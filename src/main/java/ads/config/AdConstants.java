/*
 * Holds public static mode numbers, which callers can reassign, and a shared empty string array.
 */
package ads.config;

/** 广告相关的常量。 */
public class AdConstants {
    public static int modeDefault = 4;
    public static int modeSecond = 7;
    public static int modeThird = 6;

    /** 空字符串数组 */
    public static String[] emptyList = {};
}
