/*
 * Holds one concrete spec combination of a goods item: up to five spec values, a cover image,
 * market and sale prices, and stock. getSpec maps a key such as "goodsSpec2" to the matching
 * field. getUsageSpecArray walks the keys in Constants.GOODS_SPEC through getSpec and gathers the
 * filled-in values. The keys in that array and their order therefore decide which values the
 * result holds and in what order.
 */
package com.smart.community.net.entity;

import com.blankj.utilcode.util.StringUtils;
import com.smart.community.app.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsSpecGroup implements Serializable {
    private long goodsId;
    private String goodsSpec1;
    private String goodsSpec2;
    private String goodsSpec3;
    private String goodsSpec4;
    private String goodsSpec5;
    private String specCover;
    private int specMarketPrice;
    private int specPrice;
    private int specStock;

    public GoodsSpecGroup() {
    }

    /**
     * Only the five exact keys match, from "goodsSpec1" to "goodsSpec5"; any other key, such as
     * "goodsSpec6", falls through and returns null. A null specName throws NullPointerException,
     * because a switch on a String dereferences it.
     */
    public String getSpec(String specName) {
        String result = null;
        switch (specName) {
            case "goodsSpec1":
                result = goodsSpec1;
                break;
            case "goodsSpec2":
                result = goodsSpec2;
                break;
            case "goodsSpec3":
                result = goodsSpec3;
                break;
            case "goodsSpec4":
                result = goodsSpec4;
                break;
            case "goodsSpec5":
                result = goodsSpec5;
                break;
        }
        return result;
    }

    /**
     * Returns an empty array when Constants.GOODS_SPEC is null or no listed key has a value. For
     * example, keys goodsSpec1, goodsSpec2 and goodsSpec3 with values "Red", " " and "XL" give
     * ["Red", "XL"].
     */
    public String[] getUsageSpecArray() {
        List<String> list = new ArrayList<>();
        if (Constants.GOODS_SPEC != null) {
            for (int i = 0; i < Constants.GOODS_SPEC.length; i++) {
                // The null test runs before isTrimEmpty, and isTrimEmpty also drops
                // whitespace-only values. Unknown keys yield null from getSpec and are skipped
                // rather than added.
                if (getSpec(Constants.GOODS_SPEC[i]) == null || StringUtils.isTrimEmpty(getSpec(Constants.GOODS_SPEC[i])))
                    continue;
                list.add(getSpec(Constants.GOODS_SPEC[i]));
            }
        }
        // Passing a zero-length array lets toArray allocate a String[] of exactly the list's size.
        return list.toArray(new String[0]);
    }

    /**
     * Covers every field, including all five spec slots even when they are null.
     */
    @Override
    public String toString() {
        return "GoodsSpecGroup{" +
                "goodsId=" + goodsId +
                ", goodsSpec1='" + goodsSpec1 + '\'' +
                ", goodsSpec2='" + goodsSpec2 + '\'' +
                ", goodsSpec3='" + goodsSpec3 + '\'' +
                ", goodsSpec4='" + goodsSpec4 + '\'' +
                ", goodsSpec5='" + goodsSpec5 + '\'' +
                ", specCover='" + specCover + '\'' +
                ", specMarketPrice=" + specMarketPrice +
                ", specPrice=" + specPrice +
                ", specStock=" + specStock +
                '}';
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsSpec1() {
        return goodsSpec1;
    }

    public void setGoodsSpec1(String goodsSpec1) {
        this.goodsSpec1 = goodsSpec1;
    }

    public String getGoodsSpec2() {
        return goodsSpec2;
    }

    public void setGoodsSpec2(String goodsSpec2) {
        this.goodsSpec2 = goodsSpec2;
    }

    public String getGoodsSpec3() {
        return goodsSpec3;
    }

    public void setGoodsSpec3(String goodsSpec3) {
        this.goodsSpec3 = goodsSpec3;
    }

    public String getGoodsSpec4() {
        return goodsSpec4;
    }

    public void setGoodsSpec4(String goodsSpec4) {
        this.goodsSpec4 = goodsSpec4;
    }

    public String getGoodsSpec5() {
        return goodsSpec5;
    }

    public void setGoodsSpec5(String goodsSpec5) {
        this.goodsSpec5 = goodsSpec5;
    }

    public String getSpecCover() {
        return specCover;
    }

    public void setSpecCover(String specCover) {
        this.specCover = specCover;
    }

    public int getSpecMarketPrice() {
        return specMarketPrice;
    }

    public void setSpecMarketPrice(int specMarketPrice) {
        this.specMarketPrice = specMarketPrice;
    }

    public int getSpecPrice() {
        return specPrice;
    }

    public void setSpecPrice(int specPrice) {
        this.specPrice = specPrice;
    }

    public int getSpecStock() {
        return specStock;
    }

    public void setSpecStock(int specStock) {
        this.specStock = specStock;
    }
}
