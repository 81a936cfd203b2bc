/*
 * Concrete StringRequestParams built on a BaseDataStore of String; it adds no members.
 */
package io.bidmachine.unified;

import io.bidmachine.utils.data.BaseDataStore;

public class UnifiedAdParams extends BaseDataStore<String>
        implements StringRequestParams {
}
