package com.common.common.utils;

public class washUtil {

    /**
     * min 到 max 之间（含两端）的随机整数。
     */
    public static int randomInRange(int min, int max) {
        return DensityUtils.randomInt(min, max);
    }
}
