// Stand-in for UpdateMe's listener for the update dialog's positive button.
package io.salyangoz.updateme.listener;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public interface OnPositiveButtonClickListener {
    void onClick(LovelyStandardDialog dialog);
}
