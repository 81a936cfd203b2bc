package gameengine;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the game engine that hosts the SDK. A native (C++) game takes each result as an
 * event code and a JSON text through nativeCallback; other games take one JSON message through
 * sendMessage. The stand-in keeps what it receives, in order.
 */
public class GameEngine {

    /** One delivery: eventCode is null for a sendMessage, whose code is inside the message. */
    public static final class Received {
        public final String eventCode;
        public final String json;

        Received(String eventCode, String json) {
            this.eventCode = eventCode;
            this.json = json;
        }
    }

    private static final List<Received> received = new ArrayList<>();

    public static synchronized void nativeCallback(String eventCode, String json) {
        received.add(new Received(eventCode, json));
    }

    public static synchronized void sendMessage(String message) {
        received.add(new Received(null, message));
    }

    public static synchronized List<Received> getReceived() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }
}
