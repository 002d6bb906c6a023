// Stand-in for the view binding runtime's ViewBinding interface (referenced by the served data binding library).
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
