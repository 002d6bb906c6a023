/*
 * Carries a household id; Lombok's @Data supplies accessors, equals and toString.
 */
package com.smart.community.entity;

import lombok.Data;

@Data
public class ExtraMessage {
    private Long houseHoldId;
}
