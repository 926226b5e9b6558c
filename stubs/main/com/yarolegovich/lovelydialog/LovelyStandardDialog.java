// Stand-in for the LovelyDialog library's standard dialog, only handed to UpdateMe's listeners
// (which never fire here, as no update is ever found).
package com.yarolegovich.lovelydialog;

public class LovelyStandardDialog {

    // Nothing is ever shown, so there is nothing to close.
    public void dismiss() {
    }
}
