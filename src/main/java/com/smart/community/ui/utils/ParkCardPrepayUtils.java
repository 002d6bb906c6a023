/*
 * Builds the quote for prepaying a monthly parking card. getDiscount picks the discount percentage
 * for the month count from EstateParam, prices the months at the unit price, and fills a
 * ParkCardPerpayDiscount with the amounts, formatted strings and dialog label.
 */
package com.smart.community.ui.utils;

import com.smart.community.net.entity.EstateParam;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 描述：停车月卡预存优惠, computed like PropertyFeePrepayUtils from the monthly card price.
 */
public class ParkCardPrepayUtils {
    /**
     * Amounts are always printed with two decimals; the "0.#" pattern prints discounts with at
     * most one decimal.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private static DecimalFormat discountDecimalFormat = new DecimalFormat("0.#");

    /**
     * Quote for 1, 4, 8 or 12 months (any other count uses the 12-month discount). Discounts are
     * percentages of the full price, 100 meaning none.
     */
    public static ParkCardPerpayDiscount getDiscount(EstateParam estateParam, int months) {
        BigDecimal discount;
        switch (months) {
            case 1:
                discount = estateParam.getParkCardDiscountM1();
                break;
            case 4:
                discount = estateParam.getParkCardDiscountM4();
                break;
            case 8:
                discount = estateParam.getParkCardDiscountM8();
                break;
            default:
                discount = estateParam.getParkCardDiscountM12();
                break;
        }
        // Worked example with unit price 150, 4 months and a discount of 95: price 600, amt
        // 600.00, realAmt 570.00, economize 30.00, discountStr "9.5折". A discount of 90 gives
        // "9折".
        BigDecimal price = estateParam.getParkCardUnitPrice().multiply(new BigDecimal(months));
        BigDecimal amt = price.setScale(2, RoundingMode.HALF_UP);
        BigDecimal realAmt = price.multiply(discount).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        // A discount above 100 would raise the price, so the payable amount is capped at the full
        // amount and economize never goes below zero.
        if (realAmt.compareTo(amt) > 0) {
            realAmt = amt;
        }
        BigDecimal economize = amt.subtract(realAmt);
        String economizeStr = decimalFormat.format(economize);
        // The first 6 characters are drawn larger by the dialog, so "预付1个月 " is padded to 6.
        String content = "预付" + months + "个月" + (months < 10 ? " " : "") + "\n";
        // The saving line appears only when the rate is under 100 and the rounded saving is
        // positive; otherwise the second line is three spaces.
        boolean showDiscount = discount.compareTo(new BigDecimal(100)) < 0 && economize.compareTo(BigDecimal.ZERO) > 0;
        content += showDiscount ? "省" + economizeStr + "元" : "   ";

        ParkCardPerpayDiscount result = new ParkCardPerpayDiscount();
        result.setAmt(amt);
        result.setEconomize(economize);
        result.setRealAmt(realAmt);
        result.setRealAmtStr(decimalFormat.format(realAmt));
        result.setEconomizeStr(economizeStr);
        result.setMonths(months);
        result.setDiscountStr(showDiscount
                ? discountDecimalFormat.format(discount.divide(BigDecimal.TEN, 1, RoundingMode.HALF_UP)) + "折" : "无折扣");
        result.setContent(content);
        result.setShowDiscount(showDiscount);
        return result;
    }

    /**
     * 停车月卡预存折扣明细, same fields as the property-fee one.
     */
    public static class ParkCardPerpayDiscount extends PropertyFeePrepayUtils.PropertyFeePerpayDiscount {
    }
}
