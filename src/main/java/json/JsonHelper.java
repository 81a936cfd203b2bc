/*
 * Holds one default Gson, built once when the class loads.
 */
package json;

import com.google.gson.Gson;

public class JsonHelper {
    public static final Gson GSON = new Gson();
}
