/*
 * Exposes the same Gson instance as JsonHelper.GSON under another name.
 */
package json;

import com.google.gson.Gson;

public class GsonProvider {
    public static final Gson gson = JsonHelper.GSON;
}
