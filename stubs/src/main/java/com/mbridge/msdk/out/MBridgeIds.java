package com.mbridge.msdk.out;

/**
 * A stand-in for Mintegral's MBridgeIds: the unit a banner event belongs to.
 */
public class MBridgeIds {
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
