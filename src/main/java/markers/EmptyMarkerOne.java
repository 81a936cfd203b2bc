package markers;

public final class EmptyMarkerOne {
    // Intentionally empty marker
}
