// Stand-in for UpdateMe's listener for the update dialog's negative button.
package io.salyangoz.updateme.listener;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public interface OnNegativeButtonClickListener {
    void onClick(LovelyStandardDialog dialog);
}
