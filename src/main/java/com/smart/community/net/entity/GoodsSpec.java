/*
 * Describes one spec dimension as a plain serializable bean: a filedName string, a group display
 * name and the option names offered under it, with a no-argument constructor and hand-written
 * accessors.
 */
package com.smart.community.net.entity;

import java.io.Serializable;
import java.util.List;

public class GoodsSpec implements Serializable {
    private String filedName;
    private String specGroupName;
    private List<String> specNames;

    public GoodsSpec() {
    }

    /**
     * String concatenation prints a null field as null and an empty specNames list as [].
     */
    @Override
    public String toString() {
        return "GoodsSpec{" +
                "filedName='" + filedName + '\'' +
                ", specGroupName='" + specGroupName + '\'' +
                ", specNames=" + specNames +
                '}';
    }

    public String getFiledName() {
        return filedName;
    }

    public void setFiledName(String filedName) {
        this.filedName = filedName;
    }

    public String getSpecGroupName() {
        return specGroupName;
    }

    public void setSpecGroupName(String specGroupName) {
        this.specGroupName = specGroupName;
    }

    public List<String> getSpecNames() {
        return specNames;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show
     * through this object.
     */
    public void setSpecNames(List<String> specNames) {
        this.specNames = specNames;
    }
}
