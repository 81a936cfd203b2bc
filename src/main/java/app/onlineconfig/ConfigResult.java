package app.onlineconfig;

/**
 * Outcome of one config request: whether it gave a usable config, and whether that config
 * differs from the one cached before.
 */
class ConfigResult {
    boolean success;
    boolean changed;
}
