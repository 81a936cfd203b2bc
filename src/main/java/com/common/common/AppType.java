package com.common.common;

/**
 * The kind of app that hosts the SDK. Callers compare a type both with another AppType and with
 * its name as a String (UserApp.getAppType() answers the name), so equals accepts either.
 */
public final class AppType {
    public static final AppType C_GAME_APP = new AppType("C_GAME_APP");
    public static final AppType U3D_GAME_APP = new AppType("U3D_GAME_APP");
    public static final AppType SDK = new AppType("SDK");

    public final String name;

    private AppType(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof AppType) {
            return name.equals(((AppType) other).name);
        }
        return name.equals(other);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
