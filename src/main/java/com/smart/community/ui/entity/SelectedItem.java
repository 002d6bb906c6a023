/*
 * Wraps a value with a selection flag and optional children so that lists can track which entries
 * are chosen. The static helpers convert raw lists. toList wraps each element,
 * toListWithDefaultSelected also marks the first wrapper selected, and toListWithChildren asks an
 * adapter for each element's children and wraps them one level deep with toList.
 */
package com.smart.community.ui.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectedItem<T> implements Serializable{
    private T data;
    private boolean selectedFlag;
    /**
     * This raw-typed list stays null unless it is set directly or filled by toListWithChildren.
     */
    private List<SelectedItem> children;

    public interface ChildrenAdapter{
        public List getChildrenList(Object item);
    }

    /**
     * For null or empty input, the result is an empty list with nothing selected; for input [a,
     * b], only the wrapper of a is flagged.
     */
    public static List toListWithDefaultSelected(List data) {
        List list = toList(data);
        if (null != list && list.size() > 0) {
            SelectedItem selectedItem = (SelectedItem) list.get(0);
            selectedItem.selectedFlag = true;
        }
        return list;
    }

    public static List toList(List data) {
        List list = new ArrayList();
        if (null != data) {
            for (int i = 0; i < data.size(); i++) {
                SelectedItem item = new SelectedItem();
                item.data = data.get(i);
                list.add(item);
            }
        }
        return list;
    }

    public static List toListWithChildren(List data, ChildrenAdapter adapter) {
        List list = new ArrayList();
        if (null != data) {
            for (int i = 0; i < data.size(); i++) {
                Object source = data.get(i);
                SelectedItem item = new SelectedItem();
                item.data = source;
                if (null != adapter) {
                    List chidren = adapter.getChildrenList(source);
                    if (null != chidren) {
                        // Children are wrapped by toList, so grandchildren are never fetched and
                        // all children start unselected.
                        item.children = toList(chidren);
                    }
                }
                list.add(item);
            }
        }
        return list;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSelectedFlag() {
        return selectedFlag;
    }

    public void setSelectedFlag(boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    public List<SelectedItem> getChildren() {
        return children;
    }

    public void setChildren(List<SelectedItem> children) {
        this.children = children;
    }
}
