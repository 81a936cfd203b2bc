/*
 * Attaches a name to an object and builds its toString text once, as the name, a space, "@" and
 * the hex hash code (for example "ad @1f2e3d"), then reuses that text.
 */
package io.bidmachine.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NamedObject {
    
    @NonNull
    private final String name;
    
    @Nullable
    private String cachedString;
    
    public NamedObject(@NonNull String name) {
        this.name = name;
    }
    
    @Override
    @NonNull
    public String toString() {
        // The text is built on first use, so a later change in hashCode does not show up.
        if (cachedString == null) {
            cachedString = name + " @" + Integer.toHexString(hashCode());
        }
        return cachedString;
    }
}
