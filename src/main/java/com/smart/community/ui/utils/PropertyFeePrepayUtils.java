/*
 * Works out the property fee prepayment offers for 1, 4, 8 and 12 months from an EstateParam. In
 * each getMxDiscount method, room size times months times unit price gives the full amount, and
 * the term's discount, read as a percentage, gives the amount to pay. The saving is the difference
 * between the two. The four methods repeat the same steps and differ only in the month count and
 * the discount field they read. Each packs its numbers, its formatted strings and a two-line label
 * into a PropertyFeePerpayDiscount, using the two static formatters shared by all calls.
 */
package com.smart.community.ui.utils;

import com.smart.community.net.entity.EstateParam;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import lombok.Data;

/**
 * 描述：物业费预存优惠
 */
public class PropertyFeePrepayUtils {
    /**
     * Money format with exactly two decimals: 1234.5 prints as "1234.50".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Discount format with at most one decimal and no trailing zero: 9.0 prints as "9" and 8.5
     * prints as "8.5".
     */
    private static DecimalFormat discountDecimalFormat = new DecimalFormat("0.#");

    /**
     * One-month offer. The discount and unit price must be non-null, or BigDecimal.multiply
     * throws. Example: roomSize 100, unitPrice 2.5 and discount 95 give amt1 250.00, realAmt
     * 237.50, economize 12.50, discountStr "9.5折" and content "预付1个月 \n省12.50元".
     */
    public static PropertyFeePerpayDiscount getM1Discount(EstateParam estateParam) {
        BigDecimal roomSize = new BigDecimal(estateParam.getRoomSize());
        BigDecimal discount = estateParam.getPropertyFeeDiscountM1();
        BigDecimal months = new BigDecimal(1);
        BigDecimal unitPrice = estateParam.getPropertyFeeUnitPrice();

        // The full price before any discount, rounded half-up to cents.
        BigDecimal amt1 = roomSize.multiply(months).multiply(unitPrice).setScale(2, RoundingMode.HALF_UP);
        // The discount is a percentage where 100 means no discount, so the product is divided by
        // 100 and rounded half-up to two decimals in one step.
        BigDecimal realAmt = roomSize.multiply(discount).multiply(months).multiply(unitPrice).divide(new BigDecimal(100),
                2, BigDecimal.ROUND_HALF_UP);
        // Caps the price at the full amount, so a discount above 100 (say 110) makes economize 0
        // rather than negative.
        if (realAmt.compareTo(amt1) > 0) {
            realAmt = amt1;
        }
        BigDecimal economize = amt1.subtract(realAmt);

        String realAmtStr = decimalFormat.format(realAmt);
        String economizeStr = decimalFormat.format(economize);
        String discountStr = getDiscountStr(discount);
        String content = "预付" + months.intValue() + "个月 \n";
        boolean showDiscount = true;
        // The saving line is added only when the discount is below 100 and a saving remains after
        // rounding to cents. Otherwise three spaces keep the second line non-empty and
        // showDiscount is false.
        if (discount.compareTo(new BigDecimal(100)) < 0 && economize.compareTo(BigDecimal.ZERO) > 0) {
            content += "省" + economizeStr + "元";
        } else {
            showDiscount = false;
            content += "   ";
        }

        PropertyFeePerpayDiscount result = new PropertyFeePerpayDiscount();
        result.setAmt(amt1);
        result.setEconomize(economize);
        result.setRealAmt(realAmt);
        result.setRealAmtStr(realAmtStr);
        result.setEconomizeStr(economizeStr);
        result.setMonths(months.intValue());
        result.setDiscountStr(discountStr);
        result.setContent(content);
        result.setShowDiscount(showDiscount);

        return result;
    }

    /**
     * Four-month offer with the same steps as getM1Discount, using the M4 discount. showDiscount
     * starts false and is set only in the saving branch, which gives the same result.
     */
    public static PropertyFeePerpayDiscount getM4Discount(EstateParam estateParam) {
        BigDecimal roomSize = new BigDecimal(estateParam.getRoomSize());
        BigDecimal discount = estateParam.getPropertyFeeDiscountM4();
        BigDecimal months = new BigDecimal(4);
        BigDecimal unitPrice = estateParam.getPropertyFeeUnitPrice();

        BigDecimal amt1 = roomSize.multiply(months).multiply(unitPrice).setScale(2, RoundingMode.HALF_UP);
        BigDecimal realAmt = roomSize.multiply(discount).multiply(months).multiply(unitPrice).divide(new BigDecimal(100),
                2, BigDecimal.ROUND_HALF_UP);
        if (realAmt.compareTo(amt1) > 0) {
            realAmt = amt1;
        }
        BigDecimal economize = amt1.subtract(realAmt);

        String realAmtStr = decimalFormat.format(realAmt);
        String economizeStr = decimalFormat.format(economize);
        String discountStr = getDiscountStr(discount);
        String content = "预付" + months.intValue() + "个月 \n";
        boolean showDiscount = false;
        if (discount.compareTo(new BigDecimal(100)) < 0 && economize.compareTo(BigDecimal.ZERO) > 0) {
            content += "省" + economizeStr + "元";
            showDiscount = true;
        } else {
            content += "   ";
        }

        PropertyFeePerpayDiscount result = new PropertyFeePerpayDiscount();
        result.setAmt(amt1);
        result.setEconomize(economize);
        result.setRealAmt(realAmt);
        result.setRealAmtStr(realAmtStr);
        result.setEconomizeStr(economizeStr);
        result.setMonths(months.intValue());
        result.setDiscountStr(discountStr);
        result.setContent(content);
        result.setShowDiscount(showDiscount);

        return result;
    }

    /**
     * Eight-month offer with the same steps, using the M8 discount field.
     */
    public static PropertyFeePerpayDiscount getM8Discount(EstateParam estateParam) {
        BigDecimal roomSize = new BigDecimal(estateParam.getRoomSize());
        BigDecimal discount = estateParam.getPropertyFeeDiscountM8();
        BigDecimal months = new BigDecimal(8);
        BigDecimal unitPrice = estateParam.getPropertyFeeUnitPrice();

        BigDecimal amt1 = roomSize.multiply(months).multiply(unitPrice).setScale(2, RoundingMode.HALF_UP);
        BigDecimal realAmt = roomSize.multiply(discount).multiply(months).multiply(unitPrice).divide(new BigDecimal(100),
                2, BigDecimal.ROUND_HALF_UP);
        if (realAmt.compareTo(amt1) > 0) {
            realAmt = amt1;
        }
        BigDecimal economize = amt1.subtract(realAmt);

        String realAmtStr = decimalFormat.format(realAmt);
        String economizeStr = decimalFormat.format(economize);
        String discountStr = getDiscountStr(discount);
        String content = "预付" + months.intValue() + "个月 \n";
        boolean showDiscount = false;
        if (discount.compareTo(new BigDecimal(100)) < 0 && economize.compareTo(BigDecimal.ZERO) > 0) {
            content += "省" + economizeStr + "元";
            showDiscount = true;
        } else {
            content += "   ";
        }

        PropertyFeePerpayDiscount result = new PropertyFeePerpayDiscount();
        result.setAmt(amt1);
        result.setEconomize(economize);
        result.setRealAmt(realAmt);
        result.setRealAmtStr(realAmtStr);
        result.setEconomizeStr(economizeStr);
        result.setMonths(months.intValue());
        result.setDiscountStr(discountStr);
        result.setContent(content);
        result.setShowDiscount(showDiscount);

        return result;
    }

    /**
     * Twelve-month offer with the same steps, using the M12 discount field.
     */
    public static PropertyFeePerpayDiscount getM12Discount(EstateParam estateParam) {
        BigDecimal roomSize = new BigDecimal(estateParam.getRoomSize());
        BigDecimal discount = estateParam.getPropertyFeeDiscountM12();
        BigDecimal months = new BigDecimal(12);
        BigDecimal unitPrice = estateParam.getPropertyFeeUnitPrice();

        BigDecimal amt1 = roomSize.multiply(months).multiply(unitPrice).setScale(2, RoundingMode.HALF_UP);
        BigDecimal realAmt = roomSize.multiply(discount).multiply(months).multiply(unitPrice).divide(new BigDecimal(100),
                2, BigDecimal.ROUND_HALF_UP);
        if (realAmt.compareTo(amt1) > 0) {
            realAmt = amt1;
        }
        BigDecimal economize = amt1.subtract(realAmt);

        String realAmtStr = decimalFormat.format(realAmt);
        String economizeStr = decimalFormat.format(economize);
        String discountStr = getDiscountStr(discount);
        // Unlike the other three terms, this header has no space before the newline.
        String content = "预付" + months.intValue() + "个月\n";
        boolean showDiscount = false;
        if (discount.compareTo(new BigDecimal(100)) < 0 && economize.compareTo(BigDecimal.ZERO) > 0) {
            content += "省" + economizeStr + "元";
            showDiscount = true;
        } else {
            content += "   ";
        }

        PropertyFeePerpayDiscount result = new PropertyFeePerpayDiscount();
        result.setAmt(amt1);
        result.setEconomize(economize);
        result.setRealAmt(realAmt);
        result.setRealAmtStr(realAmtStr);
        result.setEconomizeStr(economizeStr);
        result.setMonths(months.intValue());
        result.setDiscountStr(discountStr);
        result.setContent(content);
        result.setShowDiscount(showDiscount);

        return result;
    }

    /**
     * Turns a percentage into a "折" rating by dividing by ten and rounding half-up to one decimal:
     * 85 gives "8.5折", 90 gives "9折" and 87.5 gives "8.8折". A null discount, or one of 100 or
     * above, gives "无折扣".
     */
    private static String getDiscountStr(BigDecimal discount) {
        if (discount != null && discount.compareTo(new BigDecimal(100)) < 0) {
            discount = discount.divide(BigDecimal.TEN, 1, RoundingMode.HALF_UP);
            return discountDecimalFormat.format(discount) + "折";
        }
        return "无折扣";
    }

    /**
     * 物业费预存折扣明细
     */
    @Data
    public static class PropertyFeePerpayDiscount {
        /**
         * The amount to pay after the discount, never above amt.
         */
        private BigDecimal realAmt;
        private String realAmtStr;
        /**
         * The full price for the term, rounded to cents.
         */
        private BigDecimal amt;
        /**
         * amt minus realAmt, which is zero or more because realAmt is capped.
         */
        private BigDecimal economize;
        private String economizeStr;
        private int months;
        /**
         * True only when content carries the "省…元" saving text.
         */
        private boolean showDiscount;
        private String discountStr;
        /**
         * Two-line label: the "预付N个月" header, then either the saving or three spaces.
         */
        private String content;
    }
}
