/*
 * Sends each result map or list to the game engine as one JSON message and keeps the play state in
 * memory. sendResult and sendListResult both turn their data into a JSON tree with the shared
 * Gson, and send wraps that tree with the event code before GameEngine.sendMessage. Every
 * SDK-specific method throws UnsupportedOperationException, so callers must not use those methods
 * with this class.
 */
package callback;

import com.common.common.UserAppHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameengine.GameEngine;
import json.JsonHelper;

/**
 * Results for a game of any type but C_GAME_APP: each one goes to the engine as one JSON message,
 * {"code": event code, "data": the packed map or list}; a null map or list is sent empty.
 */
public class DefaultCallbackImpl extends GameCallbackHelper {
    private static final String UNSUPPORTED = "no game SDK behind this callback";
    protected final Gson gson = JsonHelper.GSON;
    /**
     * Volatile so that a state set on one thread is read by getPlayState on another; it starts at
     * 0.
     */
    private volatile int playState;

    @Override
    protected void sendResult(String eventCode, HashMap<String, Object> map) {
        // For example, the code pay with the map {id=1} becomes {"code":"pay","data":{"id":1}}.
        send(eventCode, gson.toJsonTree(map == null ? new HashMap<String, Object>() : map));
    }

    @Override
    protected void sendListResult(String eventCode, List<Map<String, String>> list) {
        send(eventCode, gson.toJsonTree(list == null ? new ArrayList<Map<String, String>>() : list));
    }

    private void send(String eventCode, JsonElement data) {
        JsonObject message = new JsonObject();
        message.addProperty("code", eventCode);
        // The data is added as a nested JSON value and not as an escaped string, so the engine
        // parses the whole message once.
        message.add("data", data);
        GameEngine.sendMessage(message.toString());
    }

    @Override
    public void setPlayState(int state) {
        playState = state;
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    @Override
    public boolean isSdkReady() {
        // Readiness is read from UserAppHelper, not from a game SDK.
        return UserAppHelper.getInstance().isReady();
    }

    @Override
    public void setSdkMessage(String message) {
        // This method and each SDK method below fail at once with the same message.
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public int checkSdkResult(int code, String data) {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public void onSdkNotice(String missions, String data) {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public void refreshSdk() {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public void handleSdkEvent(String permissionDeniedView, int missions, String data) {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public int getSdkCode(int code) {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public int getSdkStatus() {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }
}
