/*
 * Serializable balance result; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.smart.community.net.res;

import java.io.Serializable;

import lombok.Data;

/**
 * Query balance response.
 */
@Data
public class BalanceResponse implements Serializable {
  private Long allAmount;
  private Long freezenAmount;
}
