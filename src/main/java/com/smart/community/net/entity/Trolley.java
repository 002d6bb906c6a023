/*
 * Holds one shopping-cart line as a serializable bean: the shop and goods it points to, the chosen
 * spec values, quantity, price parts, a status code from the constants above, timestamps and
 * limited-time sale data. Lombok's @Data supplies the accessors, and every method below reads
 * fields only through them. equals, hashCode and toString are written out over all nineteen
 * instance fields, so two lines match only when every field matches. The spec array in particular
 * is compared, hashed and printed by its contents.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import lombok.Data;

@Data
public class Trolley implements Serializable {

    /** 待编辑 */
    public static final int GOODS_STATUS_DOWN = 0;

    /** 已上架 */
    public static final int GOODS_STATUS_UP = 1;

    /** 已删除 */
    public static final int GOODS_STATUS_DELETE = 2;

    /** 审核中 */
    public static final int GOODS_STATUS_INEXAM = 3;

    /** 审核不通过 */
    public static final int GOODS_STATUS_EXAMFAIL = 4;

    /**
     * 购物车id
     */
    private long trolleyId;

    /*
     * 店铺id
     */
    private long shopId;

    /**
     * 商品id
     */
    private long goodsId;

    /**
     * 商品名称
     */
    private String goodsName;

    /**
     * 商品规格
     */
    private String[] goodsSpecList;

    /**
     * 商品数量
     */
    private int goodsCount;

    /**
     * 商品封面
     */
    private String goodsCover;

    /**
     * 价格
     */
    private int price;

    /**
     * 增值服务费
     */
    private int goodsAddPrice;

    /**
     * 商品状态
     */
    private int goodsStatus;

    /**
     * 创建时间 注意！该时间为购物车加入时间，非下单时间
     */
    private long createAt;

    /**
     * 更新时间 注意！该时间为最后操作更新时间，非下单更新时间
     */
    private long updateAt;

    /**
     * 限时购标识 0：非此类 1：此类
     */
    private Integer specialFlag;

    /**
     * 限时购价格
     */
    private List<String> specialPrice;

    /**
     * 商品占用容量
     */
    private Integer parcelAmount;

    /**
     * 邮费（配送费），单位：分（默认：免邮）
     */
    private Integer postage;

    /**
     * 商品限购数量，默认为0，表示没有限购
     */
    private Integer goodsPurchaseCount;

    /**
     * 物业缴费价格，单位：分
     */
    private Integer propertyMoney;

    /**
     * Takes part in equality, hashing and the string form like every other field, so two lines
     * that differ only in shop name are not equal.
     */
    private String shopName;

    /**
     * A subclass can override this to accept only its own type, which stops a plain Trolley from
     * counting as equal to it.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Trolley;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal without checking any field.
        if (o == this) {
            return true;
        }
        if (!(o instanceof Trolley)) {
            return false;
        }
        Trolley other = (Trolley) o;
        // Asking the other object rather than this one keeps equals symmetric when the other is a
        // subclass with a narrower canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        // The int and long fields are compared with !=, which is exact for primitives and is
        // checked before the slower object comparisons.
        if (getCreateAt() != other.getCreateAt()
                || getGoodsAddPrice() != other.getGoodsAddPrice()
                || getGoodsCount() != other.getGoodsCount()
                || getGoodsId() != other.getGoodsId()
                || getGoodsStatus() != other.getGoodsStatus()
                || getPrice() != other.getPrice()
                || getShopId() != other.getShopId()
                || getTrolleyId() != other.getTrolleyId()
                || getUpdateAt() != other.getUpdateAt()) {
            return false;
        }
        // Each boxed or object field must be null on both sides or equal by equals. For example,
        // postage null on one side and 0 on the other makes the lines unequal.
        if (getSpecialFlag() == null ? other.getSpecialFlag() != null : !getSpecialFlag().equals(other.getSpecialFlag())) {
            return false;
        }
        if (getParcelAmount() == null ? other.getParcelAmount() != null : !getParcelAmount().equals(other.getParcelAmount())) {
            return false;
        }
        if (getPostage() == null ? other.getPostage() != null : !getPostage().equals(other.getPostage())) {
            return false;
        }
        if (getGoodsPurchaseCount() == null ? other.getGoodsPurchaseCount() != null : !getGoodsPurchaseCount().equals(other.getGoodsPurchaseCount())) {
            return false;
        }
        if (getPropertyMoney() == null ? other.getPropertyMoney() != null : !getPropertyMoney().equals(other.getPropertyMoney())) {
            return false;
        }
        if (getGoodsCover() == null ? other.getGoodsCover() != null : !getGoodsCover().equals(other.getGoodsCover())) {
            return false;
        }
        if (getGoodsName() == null ? other.getGoodsName() != null : !getGoodsName().equals(other.getGoodsName())) {
            return false;
        }
        // deepEquals compares the spec arrays element by element and treats two null arrays as
        // equal. == would match only the very same array instance.
        if (!Arrays.deepEquals(getGoodsSpecList(), other.getGoodsSpecList())) {
            return false;
        }
        if (getShopName() == null ? other.getShopName() != null : !getShopName().equals(other.getShopName())) {
            return false;
        }
        // List.equals matches the same prices in the same order, so a reordered list makes the
        // lines unequal.
        if (getSpecialPrice() == null ? other.getSpecialPrice() != null : !getSpecialPrice().equals(other.getSpecialPrice())) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same fields that equals checks, so equal lines always hash alike. Each step
     * multiplies the running value by 59 and adds one field's hash, starting from 1.
     */
    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        // A long is folded to an int by XOR-ing its high half into its low half. For example,
        // 4294967297 (2^32+1) gives 4294967297 ^ 1 = 4294967296, whose low 32 bits are 0.
        result = result * prime + (int) (getCreateAt() ^ getCreateAt() >>> 32);
        result = result * prime + getGoodsAddPrice();
        result = result * prime + getGoodsCount();
        result = result * prime + (int) (getGoodsId() ^ getGoodsId() >>> 32);
        result = result * prime + getGoodsStatus();
        result = result * prime + getPrice();
        result = result * prime + (int) (getShopId() ^ getShopId() >>> 32);
        result = result * prime + (int) (getTrolleyId() ^ getTrolleyId() >>> 32);
        result = result * prime + (int) (getUpdateAt() ^ getUpdateAt() >>> 32);
        // A null boxed or object field adds the fixed value 43 in place of calling hashCode on it,
        // which would throw.
        result = result * prime + (getSpecialFlag() == null ? 43 : getSpecialFlag().hashCode());
        result = result * prime + (getParcelAmount() == null ? 43 : getParcelAmount().hashCode());
        result = result * prime + (getPostage() == null ? 43 : getPostage().hashCode());
        result = result * prime + (getGoodsPurchaseCount() == null ? 43 : getGoodsPurchaseCount().hashCode());
        result = result * prime + (getPropertyMoney() == null ? 43 : getPropertyMoney().hashCode());
        result = result * prime + (getGoodsCover() == null ? 43 : getGoodsCover().hashCode());
        result = result * prime + (getGoodsName() == null ? 43 : getGoodsName().hashCode());
        // deepHashCode hashes the spec array by content, which agrees with deepEquals above. A
        // null array hashes to 0.
        result = result * prime + Arrays.deepHashCode(getGoodsSpecList());
        result = result * prime + (getShopName() == null ? 43 : getShopName().hashCode());
        result = result * prime + (getSpecialPrice() == null ? 43 : getSpecialPrice().hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Spec values go through deepToString, so the text shows the array contents rather than an
        // array identity. Null fields print as null.
        return "Trolley(createAt=" + getCreateAt() + ", goodsAddPrice=" + getGoodsAddPrice() + ", goodsCount="
                + getGoodsCount() + ", goodsCover=" + getGoodsCover() + ", goodsId=" + getGoodsId() + ", goodsName="
                + getGoodsName() + ", goodsSpecList=" + Arrays.deepToString(getGoodsSpecList()) + ", goodsStatus="
                + getGoodsStatus() + ", price=" + getPrice() + ", shopId=" + getShopId() + ", shopName=" + getShopName()
                + ", trolleyId=" + getTrolleyId() + ", updateAt=" + getUpdateAt() + ", specialFlag=" + getSpecialFlag()
                + ", specialPrice=" + getSpecialPrice() + ", parcelAmount=" + getParcelAmount() + ", postage="
                + getPostage() + ", goodsPurchaseCount=" + getGoodsPurchaseCount() + ", propertyMoney="
                + getPropertyMoney() + ")";
    }

}
