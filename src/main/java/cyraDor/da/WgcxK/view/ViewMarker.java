package cyraDor.da.WgcxK.view;

/**
 * View 标记接口
 */
public interface ViewMarker {
    // Marker interface.
}
