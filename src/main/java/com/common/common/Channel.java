package com.common.common;

/**
 * Names of the stores the app is published through, as they appear in the channel meta-data.
 */
public class Channel {
    public static final String GOOGLE = "google";
    public static final String SAMSUNG = "samsung";
    public static final String AMAZON = "amazon";
}
