package com.common.common.utils;

import java.util.Random;

public class washUtil {
    private static final Random random = new Random();

    /**
     * min 到 max 之间（含两端）的随机整数。
     */
    public static int randomInRange(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
