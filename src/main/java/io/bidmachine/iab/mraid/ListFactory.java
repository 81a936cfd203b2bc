package io.bidmachine.iab.mraid;

import java.util.List;

public final class ListFactory {

    /**
     * Packs both arguments, in given order, into one array for the helper.
     */
    public static List listOf(Object param1, Object param2) {
        return androidx.core.graphics.lYaIf_2.GcO(new Object[]{param1, param2});
    }
}
