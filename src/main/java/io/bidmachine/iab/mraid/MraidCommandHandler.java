/*
 * Contract for rewriting a URL, deciding whether a URL may be used, and handling a named MRAID
 * action with string parameters.
 */
package io.bidmachine.iab.mraid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface MraidCommandHandler {

    @NonNull
    String resolveUrl(@NonNull String url);

    boolean handleCommand(@NonNull String action, @NonNull Map<String, String> params);

    boolean isAllowedUrl(@Nullable String url);
}
