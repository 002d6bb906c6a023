/*
 * A marker object with no fields; Lombok @Data adds only equals, hashCode and toString.
 */
package com.smart.community.ui.event;

import lombok.Data;

@Data
public class BindBankCardEvent {
}
