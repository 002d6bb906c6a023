// Stand-in for jaaksi pickerview's WheelAdapter: the items of one wheel.
package org.jaaksi.pickerview.adapter;

public interface WheelAdapter<T> {
    int getItemCount();

    T getItem(int position);
}
