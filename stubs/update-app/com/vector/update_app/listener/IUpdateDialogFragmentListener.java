// Stand-in for UpdateAppUtils' IUpdateDialogFragmentListener: told when the user declines the update.
package com.vector.update_app.listener;

import com.vector.update_app.UpdateAppBean;

public interface IUpdateDialogFragmentListener {
    void onUpdateNotifyDialogCancel(UpdateAppBean updateApp);
}
