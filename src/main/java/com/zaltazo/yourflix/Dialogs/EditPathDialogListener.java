/*
 * Callbacks for EditPathDialog: OK carries the entered text, Cancel carries nothing.
 */
package com.zaltazo.yourflix.Dialogs;

public interface EditPathDialogListener {
    public void onOKDialog(String text);
    public void onCancelDialog();
}
