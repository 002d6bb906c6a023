/*
 * Getter-only contract for shop settings: an id, two integer flags, a card discount with its card
 * prefix, a parcel amount and postage.
 */
package com.smart.community.net.itf;

import java.math.BigDecimal;

public interface ShopInfoItf {
    Long getShopId();

    Integer getRebateFlag();

    Integer getBalanceFlag();

    BigDecimal getCardDiscount();

    String getCardDiscountCardBinPrefix();

    Integer getParcelAmount();

    Integer getPostage();
}
