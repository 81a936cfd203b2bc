package app.onlineconfig;

/**
 * Told each time the online config has been loaded.
 */
public interface ConfigSuccessListener {
    void onConfigSuccess();
}
