/*
 * Maps layout resource ids and view tags to binding classes for two layouts, item_area and
 * layout_bottom_sheet_dialog, under Android data binding. A static SparseIntArray turns a resource
 * id into a local constant, and getDataBinder switches on that constant after checking the root
 * view's tag. getLayoutId goes the other way, from tag to resource id, and convertBrIdToString
 * turns BR ids back into names. collectDependencies adds the base adapters mapper so that its
 * bindings are looked up as well.
 */
package com.smart.community;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.smart.community.databinding.ItemAreaBindingImpl;
import com.smart.community.databinding.LayoutBottomSheetDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ITEMAREA = 1;

  private static final int LAYOUT_LAYOUTBOTTOMSHEETDIALOG = 2;

  /**
   * Resource id to local constant; SparseIntArray.get returns 0 for an id it does not hold, which
   * is why both local constants start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.smart.community.R.layout.item_area, LAYOUT_ITEMAREA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.smart.community.R.layout.layout_bottom_sheet_dialog, LAYOUT_LAYOUTBOTTOMSHEETDIALOG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Zero means the layout is not one of the two known here, so the method returns null rather
    // than throwing.
    if(localizedLayoutId > 0) {
      // A known layout with an untagged view is an error, because the tag is the only check that
      // the view really came from that layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMAREA: {
          // The tag must match exactly, including the _0 suffix; a tag from another layout throws
          // instead of returning a binding of the wrong type.
          if ("layout/item_area_0".equals(tag)) {
            return new ItemAreaBindingImpl(mComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_area is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTBOTTOMSHEETDIALOG: {
          if ("layout/layout_bottom_sheet_dialog_0".equals(tag)) {
            return new LayoutBottomSheetDialogBindingImpl(mComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_bottom_sheet_dialog is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read on an
    // empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // No case here builds a binding from several views, so a known id with a tagged first view
    // still ends in null; only a missing tag on views[0] throws.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag also yields 0, the same value the SparseIntArray lookup uses for not found.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 3.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Indexes mirror the constants in BR, so adding a variable there needs the matching name here,
     * or its id converts to null.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "itemEventHandler");
      sKeys.put(2, "model");
      sKeys.put(3, "viewHolder");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      // Keys are the same tag strings that getDataBinder checks, so a renamed tag must change in
      // both places.
      sKeys.put("layout/item_area_0", com.smart.community.R.layout.item_area);
      sKeys.put("layout/layout_bottom_sheet_dialog_0", com.smart.community.R.layout.layout_bottom_sheet_dialog);
    }
  }
}
