package markers;

public final class EmptyMarkerThree {
    // Intentionally empty marker
}
