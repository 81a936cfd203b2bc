package io.bidmachine.iab.mraid;

import java.util.Arrays;
import java.util.List;

public final class ListFactory {

    /**
     * Packs both arguments, in given order, into a fixed-size list.
     */
    public static List listOf(Object first, Object second) {
        return Arrays.asList(first, second);
    }
}
