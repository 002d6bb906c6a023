/*
 * Carries a household id for a parking card addition, with Lombok-generated accessors.
 */
package com.smart.community.ui.event;

import lombok.Data;

@Data
public class AddParkCardSuccessEvent {
    private Long houseHoldId;

    public AddParkCardSuccessEvent(Long houseHoldId) {
        this.houseHoldId = houseHoldId;
    }
}
