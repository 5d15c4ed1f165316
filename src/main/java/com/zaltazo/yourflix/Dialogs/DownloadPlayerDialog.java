/*
 * Builds a styled dialog with two buttons that send the user to download one of two video player
 * apps. Each button passes a package name from Config to IntentUtils.downloadApp. The dialog is
 * created once in the constructor, and show displays it only on its first call.
 */
package com.zaltazo.yourflix.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Utils.Config;
import com.zaltazo.yourflix.Utils.IntentUtils;

public class DownloadPlayerDialog {

    Context context;
    Dialog downloadDialog;
    /**
     * Counts calls to show; only the value 1 leads to the dialog being displayed.
     */
    int numberOfRuns = 0;

    public DownloadPlayerDialog(Context context) {
        this.context = context;
        this.downloadDialog = new Dialog(context, R.style.Dialog);
        downloadDialog.setTitle("Please Download!");
        downloadDialog.setContentView(R.layout.download_video);
        // Looks up the platform's title divider view by name so it can be tinted with the accent
        // color.
        final int resId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        final View titleDividerView = downloadDialog.findViewById(resId);
        titleDividerView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        Button mxPlayerDownloadButton = downloadDialog.findViewById(R.id.mxPlayerDownload);
        Button vlcPlayerDownloadButton = downloadDialog.findViewById(R.id.vlcPlayerDownload);
        mxPlayerDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.downloadApp(context, Config.mxplayerPackage);
            }
        });
        vlcPlayerDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.downloadApp(context, Config.vlcPlayerPackage);
            }
        });
    }

    /**
     * Only the first call displays the dialog; later calls just raise the counter, so repeated
     * requests on the same instance show nothing.
     */
    public void show() {
        numberOfRuns++;
        if (numberOfRuns == 1)
            downloadDialog.show();
    }

}
