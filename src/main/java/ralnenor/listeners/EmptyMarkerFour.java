package ralnenor.listeners;

public final class EmptyMarkerFour {
    // Intentionally empty marker
}
