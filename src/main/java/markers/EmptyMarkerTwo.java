package markers;

public final class EmptyMarkerTwo {
    // Intentionally empty marker
}
