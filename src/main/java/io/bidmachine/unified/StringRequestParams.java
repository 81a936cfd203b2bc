/*
 * A DataStore of String, used as the mediation config type passed to loadAd.
 */
package io.bidmachine.unified;

import io.bidmachine.utils.data.DataStore;

public interface StringRequestParams extends DataStore<String> {
}
