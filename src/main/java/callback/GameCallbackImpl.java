package callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameengine.GameEngine;

/**
 * Results for a C_GAME_APP: the native engine takes the event code and the packed map or list as
 * JSON text apart; a null map or list is sent empty.
 */
public class GameCallbackImpl extends DefaultCallbackImpl {

    @Override
    protected void sendResult(String eventCode, HashMap<String, Object> map) {
        GameEngine.nativeCallback(eventCode, gson.toJson(map == null ? new HashMap<String, Object>() : map));
    }

    @Override
    protected void sendListResult(String eventCode, List<Map<String, String>> list) {
        GameEngine.nativeCallback(eventCode, gson.toJson(list == null ? new ArrayList<Map<String, String>>() : list));
    }
}
