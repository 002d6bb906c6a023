// Stand-in for MagicIndicator's IPagerIndicator: a view told which title view is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    /** title is the selected title view, or null when there is none. */
    void onPageSelected(View title);
}
