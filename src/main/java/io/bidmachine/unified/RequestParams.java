/*
 * Request parameter type used by fullscreen ads; it adds no members.
 */
package io.bidmachine.unified;

public interface RequestParams extends UnifiedAdRequestParams {
}
