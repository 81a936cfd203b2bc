/*
 * Static helpers over zMaticoo end-card types. getEndCardView returns null for any argument, and
 * the other two return without reading or changing what they are given.
 */
package endcard;

import com.zmaticoo.sdk.base.common.view.a_2;
import com.zmaticoo.sdk.base.network.AdResponse;
import com.zmaticoo.sdk.flow.components.endcard.e_2;
import com.zmaticoo.sdk.flow.components.endcard.g_2;

public final class EndCardHelper {

    /**
     * Callers get null even for a non-null endCardView, so they cannot rely on a view from here.
     */
    public static a_2 getEndCardView(g_2 endCardView) {
        // Intentionally a no-op
        return null;
    }

    public static void applyAdResponse(g_2 endCardView, AdResponse adResponse) {
        // Intentionally a no-op
    }

    public static void bindEndCard(g_2 endCardView, a_2 adView, e_2 callback) {
        // Intentionally a no-op
    }

}
