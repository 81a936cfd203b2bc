package io.bidmachine.iab.mraid;

import java.util.Arrays;
import java.util.List;

public final class ListFactory {

    /**
     * Packs both arguments, in given order, into a fixed-size list.
     */
    public static List listOf(Object param1, Object param2) {
        return Arrays.asList(param1, param2);
    }
}
