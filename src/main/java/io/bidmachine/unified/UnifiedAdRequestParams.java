package io.bidmachine.unified;

/**
 * Base of the parameters an ad request passes to an adapter.
 */
public interface UnifiedAdRequestParams {
}
