/*
 * Lets the user edit the file name part of a path and reports the old and new full paths to an
 * OnRenameListener. The constructor uses TextUtils to split url into a parent string, kept in
 * path, and a name shown in the text field. show wires the buttons and, when OK is pressed,
 * appends the edited name to path.
 */
package com.zaltazo.yourflix.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Utils.TextUtils;

public class RenameDialog {

    Context context;
    Dialog renameDialog;
    String url;
    EditText editTextfileName;
    OnRenameListener onRenameListener;
    String path;

    public void setOnRenameListener(OnRenameListener onRenameListener) {
        this.onRenameListener = onRenameListener;
    }

    public RenameDialog(Context context, String url) {
        this.context = context;
        this.renameDialog = new Dialog(context, R.style.Dialog);
        renameDialog.setContentView(R.layout.rename_dialog);
        final int resId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        final View titleDividerView = renameDialog.findViewById(resId);
        titleDividerView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        editTextfileName = renameDialog.findViewById(R.id.fileName);
        this.url = url;

        path = TextUtils.getParentString(url);

        editTextfileName.setText(TextUtils.getFileNameString(url));
    }

    public void show() {
        renameDialog.setTitle(R.string.rename);
        Button cancelButton = renameDialog.findViewById(R.id.btnCancel);
        Button okButton = renameDialog.findViewById(R.id.btnOk);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRenameListener != null) {
                    // The parent and the edited name are joined with no separator added here. If
                    // path were "/movies/" and the user typed "b.mkv", the new name would be
                    // "/movies/b.mkv". Without a listener the OK button does nothing and the
                    // dialog stays open.
                    onRenameListener.rename(url, path + editTextfileName.getText().toString());
                    renameDialog.dismiss();
                }
            }
        });
        renameDialog.show();
    }

    public interface OnRenameListener {
        void rename(String oldFileName, String newFileName);
    }

}
