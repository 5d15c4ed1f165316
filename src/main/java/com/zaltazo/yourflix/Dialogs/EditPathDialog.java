/*
 * Collects a piece of editable text in a platform AlertDialog and reports the outcome to an
 * EditPathDialogListener. Callers set the title and initial text first, then call showDialog. Each
 * call builds a new dialog and EditText from the current values, so setters used afterwards affect
 * only later dialogs. The listener is read when a button is pressed, so it may be attached after
 * showDialog or left null.
 */
package com.zaltazo.yourflix.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.zaltazo.yourflix.R;

public class EditPathDialog {
    private final Context context;
    private EditPathDialogListener editPathDialogListener;
    private String initialText = "";
    private String titleText = "";

    public EditPathDialog(final Context context) {
        this.context = context;
    }

    public void setInitialText(String initialText){
        this.initialText = initialText;
    }

    public void setTitle(String title){this.titleText = title;}

    /**
     * If the resource cannot be read, the title falls back to an empty string instead of the
     * exception reaching the caller.
     */
    public void setTitle(int resId){
        try {
            this.titleText = context.getResources().getString(resId);
        } catch (Exception e) {
            this.titleText = "";
        }
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleText);
        final EditText input = new EditText(context);
        // The multi-line flag lets the entered text span several lines.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.setView(input);
        input.setText(initialText);
        builder.setPositiveButton(context.getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();
                if (editPathDialogListener != null)
                    editPathDialogListener.onOKDialog(m_Text);
            }
        });
        builder.setNegativeButton(context.getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (editPathDialogListener != null)
                    editPathDialogListener.onCancelDialog();
                // The listener is told first, then the dialog is cancelled.
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void setEditPathDialogListener(EditPathDialogListener editPathDialogListener) {
        this.editPathDialogListener = editPathDialogListener;
    }
}
