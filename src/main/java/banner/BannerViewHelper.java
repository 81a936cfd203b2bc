/*
 * Declines every banner view: canHandle returns false and handle does nothing.
 */
package banner;

import com.zmaticoo.sdk.flow.components.banner.h_2;

public final class BannerViewHelper {

    public static boolean canHandle(h_2 view) {
        return false;
    }

    public static void handle(h_2 view) {
    }

}
