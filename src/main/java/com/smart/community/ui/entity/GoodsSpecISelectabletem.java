/*
 * Holds one selectable spec value for a goods item through plain getters and setters: the source
 * spec, a field name and value, a group, and two flags for whether the value may be selected and
 * whether it is selected.
 */
package com.smart.community.ui.entity;

import com.smart.community.net.entity.GoodsSpec;

public class GoodsSpecISelectabletem{

    private GoodsSpec goodsSpec;
    private String fieldValue;
    private String fieldName;
    private String group;
    /**
     * This flag only records availability; setSelected does not consult it, so a caller must check
     * both flags itself.
     */
    private boolean canSelected;
    private boolean selected;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isCanSelected() {
        return canSelected;
    }

    public void setCanSelected(boolean canSelected) {
        this.canSelected = canSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public GoodsSpec getGoodsSpec() {
        return goodsSpec;
    }

    public void setGoodsSpec(GoodsSpec goodsSpec) {
        this.goodsSpec = goodsSpec;
    }
}
