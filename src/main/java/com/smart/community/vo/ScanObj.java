/*
 * Holds one scan menu entry; Lombok supplies accessors, while equals and hashCode are written out
 * so all four fields take part.
 */
package com.smart.community.vo;

import lombok.Data;

/**
 * 二维码扫码资源
 */
@Data
public class ScanObj {

    // 菜单名称
    private String scanTitle;

    // 扫一扫类型
    private Integer scanType;

    // 地址url
    private String scanUrl;

    // 额外信息
    private String scanExtra;

    /**
     * Lets a subclass refuse equality with a plain ScanObj; equals asks the other object, so the
     * check stays symmetric.
     */
    protected boolean canEqual(Object o) {
        return o instanceof ScanObj;
    }

    // scanType is compared and hashed first
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ScanObj)) {
            return false;
        }
        ScanObj other = (ScanObj) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Fields are compared null-safely: two nulls count as equal, while null against a value
        // does not.
        if (scanType == null ? other.getScanType() != null : !scanType.equals(other.getScanType())) {
            return false;
        }
        if (scanTitle == null ? other.getScanTitle() != null : !scanTitle.equals(other.getScanTitle())) {
            return false;
        }
        if (scanUrl == null ? other.getScanUrl() != null : !scanUrl.equals(other.getScanUrl())) {
            return false;
        }
        if (scanExtra == null ? other.getScanExtra() != null : !scanExtra.equals(other.getScanExtra())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in by multiplying by 59 and adding its hash, or 43 when null; an
        // all-null object hashes to ((102*59+43)*59+43)*59+43 = 21100921.
        int result = 59 + (scanType == null ? 43 : scanType.hashCode());
        result = result * 59 + (scanTitle == null ? 43 : scanTitle.hashCode());
        result = result * 59 + (scanUrl == null ? 43 : scanUrl.hashCode());
        return result * 59 + (scanExtra == null ? 43 : scanExtra.hashCode());
    }

}
