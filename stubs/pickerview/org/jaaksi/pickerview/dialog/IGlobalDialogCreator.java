// Stand-in for jaaksi pickerview's global dialog factory: set BasePicker.sDefaultDialogCreator to choose the dialog every picker gets.
package org.jaaksi.pickerview.dialog;

import android.content.Context;

public interface IGlobalDialogCreator {
    IPickerDialog create(Context context);
}
