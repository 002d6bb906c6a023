/*
 * Implemented by Estate, which has no household id and returns null for it.
 */
package com.smart.community.entity;

/**
 * A household the user belongs to. RoomsData stores it with Java serialisation, so implementations
 * must be Serializable.
 */
public interface HouseHolderInfo {
    Integer getHouseHolderId();

    String getEstateName();

    Integer getEstateID();
}
