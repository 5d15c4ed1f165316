/*
 * Lets the user pick one subtitle from a list of SubtitleInfo results for a movie file and passes
 * the chosen download link to an OnSubtitleChooseListener. The constructor fills a spinner with
 * the subtitle file names, shows the file name from filePath and the language of the selected
 * entry, and wires both buttons. show only sets the title and displays the dialog. Spinner
 * positions line up with list indexes because the names are added in list order, and the selection
 * and OK handlers rely on that mapping.
 */
package com.zaltazo.yourflix.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Subtitles.SubtitleInfo;
import com.zaltazo.yourflix.Utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class SubtitleChooseDialog {

    Context context;
    Dialog subtitleChooseDialog;
    Spinner subtitleSpinner;
    /**
     * May be null or empty; each use of it checks for that first.
     */
    List<SubtitleInfo> subtitleInfoList;
    TextView subLanguage;
    OnSubtitleChooseListener onSubtitleChooseListener;
    TextView movieName;

    public void setOnSubtitleChooseListener(OnSubtitleChooseListener onSubtitleChooseListener) {
        this.onSubtitleChooseListener = onSubtitleChooseListener;
    }

    public SubtitleChooseDialog(Context context, String filePath, List<SubtitleInfo> subtitleInfoList) {
        this.context = context;
        this.subtitleInfoList = subtitleInfoList;
        this.subtitleChooseDialog = new Dialog(context, R.style.Dialog);
        subtitleChooseDialog.setContentView(R.layout.subtitle_choose);
        final int resId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        final View titleDividerView = subtitleChooseDialog.findViewById(resId);
        titleDividerView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        subtitleSpinner = subtitleChooseDialog.findViewById(R.id.subtitlesSpinner);
        subLanguage = subtitleChooseDialog.findViewById(R.id.subLanguage);
        movieName = subtitleChooseDialog.findViewById(R.id.movieName);
        Button okButton = subtitleChooseDialog.findViewById(R.id.btnOk);
        Button cancelButton = subtitleChooseDialog.findViewById(R.id.btnCancel);

        List<String> subList = new ArrayList<>();
        // With no results the spinner holds a single placeholder entry that has no matching
        // SubtitleInfo, so the handlers below skip list lookups in that case.
        if (subtitleInfoList != null && subtitleInfoList.size() > 0) {
            for (int i = 0; i < subtitleInfoList.size(); i++) {
                subList.add(subtitleInfoList.get(i).getSubFileName());
            }
            // Shows the first entry's language because the spinner starts at position 0.
            subLanguage.setText(subtitleInfoList.get(0).getLanguageName());
        } else {
            subList.add("No subtitles found!");
        }

        movieName.setText(FileUtils.getFileNameFromPath(filePath));
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, subList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subtitleSpinner.setAdapter(adapter);
        subtitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the language label in step with the chosen entry; for example, choosing
                // position 2 shows the language of the third list item.
                if(subtitleInfoList != null && subtitleInfoList.size()>0)
                subLanguage.setText(subtitleInfoList.get(position).getLanguageName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtitleChooseDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubtitleChooseListener != null) {
                    // Without a listener the OK button does nothing. With one, an empty list just
                    // closes the dialog with no callback.
                    if(subtitleInfoList != null && subtitleInfoList.size()>0) {
                        // A ".gz" extension is removed from the link before it is handed on.
                        String subUrl = subtitleInfoList.get(subtitleSpinner.getSelectedItemPosition()).getSubDownloadLink().replaceAll("\\.gz$", "");
                        // For example, a link ending in "sub.srt.gz" becomes "sub.srt"; a ".gz"
                        // elsewhere in the link is kept because the pattern is anchored to the
                        // end.
                        onSubtitleChooseListener.choose(subUrl);
                        subtitleChooseDialog.dismiss();
                    }else{
                        subtitleChooseDialog.dismiss();
                    }
                }
            }
        });
    }

    public void show() {
        subtitleChooseDialog.setTitle("Choose Subtitles...");
        subtitleChooseDialog.show();
    }

    public interface OnSubtitleChooseListener {
        void choose(String fileName);
    }
}
