/*
 * Builds a two-level selectable tree in which each parent wraps a value of type T in a
 * SelectedItem, and each child wraps a value of type C. toList walks the source list. When an
 * adapter is given, it asks the adapter for each source element's children and converts them with
 * toChildrenList.
 */
package com.smart.community.ui.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultiplyTypeSelectedItem<T, C> implements Serializable {
    public SelectedItem<T> data;
    public boolean selectedFlag;
    public List<SelectedItem<C>> children;

    public interface ChildrenAdapter {
        public List getChildrenList(Object item);
    }

    /**
     * The receiver's own fields are not used; new items start unselected, and children stay null
     * when there is no adapter or no child list.
     */
    public List<MultiplyTypeSelectedItem<T, C>> toList(List data, ChildrenAdapter adapter) {
        List<MultiplyTypeSelectedItem<T, C>> list = new ArrayList<>();
        if (null != data) {
            for (int i = 0; i < data.size(); i++) {
                Object source = data.get(i);
                MultiplyTypeSelectedItem<T, C> item = new MultiplyTypeSelectedItem<>();
                SelectedItem<T> selectedItem = new SelectedItem<>();
                // This is an unchecked cast, so a wrong element type fails only later, where the
                // data is read as T.
                selectedItem.setData((T) source);
                item.data = selectedItem;
                if (null != adapter) {
                    List childrenSource = adapter.getChildrenList(source);
                    if (null != childrenSource) {
                        item.children = toChildrenList(childrenSource);
                    }
                }
                list.add(item);
            }
        }
        return list;
    }

    private List<SelectedItem<C>> toChildrenList(List data) {
        List<SelectedItem<C>> list = new ArrayList<>();
        if (null != data) {
            for (int i = 0; i < data.size(); i++) {
                Object source = data.get(i);
                SelectedItem<C> item = new SelectedItem<>();
                item.setData((C) source);
                list.add(item);
            }
        }
        return list;
    }
}
