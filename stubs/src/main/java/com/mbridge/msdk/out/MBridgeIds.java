package com.mbridge.msdk.out;

/**
 * A stand-in for Mintegral's MBridgeIds: the placement and unit a banner event belongs to.
 */
public class MBridgeIds {
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUnitId() {
        return unitId;
    }
}
