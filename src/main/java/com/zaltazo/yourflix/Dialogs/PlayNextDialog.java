/*
 * Shows a prompt without a title bar that counts down and then triggers "play next" automatically
 * unless the user cancels. show starts a CountDownTimer whose length in milliseconds is the
 * progress bar's maximum and fills the bar as time passes. When the timer finishes it clicks the
 * OK button programmatically, so the automatic and manual paths share one handler. Closing the
 * dialog cancels the timer through the dismiss listener.
 */
package com.zaltazo.yourflix.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.zaltazo.yourflix.R;

public class PlayNextDialog {

    Context context;
    Dialog playNextDialog;
    Button btnOk;
    Button btnCancel;
    OnPlayNextListener onPlayNextListener;
    CountDownTimer countDownTimer;
    ProgressBar okTimerProgress;

    public void setOnPlayNextListener(OnPlayNextListener onPlayNextListener) {
        this.onPlayNextListener = onPlayNextListener;
    }

    public PlayNextDialog(Context context) {
        this.context = context;
        this.playNextDialog = new Dialog(context, R.style.Dialog);
        playNextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        playNextDialog.setContentView(R.layout.play_next);
        btnOk = playNextDialog.findViewById(R.id.btnOk);
        btnCancel = playNextDialog.findViewById(R.id.btnCancel);
        okTimerProgress = playNextDialog.findViewById(R.id.okTimerProgress);
        okTimerProgress.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    public void show() {
        // The bar's maximum doubles as the countdown length in milliseconds; with a max of 5000
        // the prompt waits five seconds, ticking every 100 ms.
        final int max = okTimerProgress.getMax();
        okTimerProgress.setProgress(max);
        countDownTimer = new CountDownTimer(max, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress counts up as time runs down: with max 5000 and 3000 ms left, the bar
                // shows 2000.
                okTimerProgress.setProgress((int) (max - millisUntilFinished));
            }

            @Override
            public void onFinish() {
                okTimerProgress.setProgress(max);
                // Reuses the OK handler, so without a listener nothing happens and the dialog
                // stays open.
                btnOk.performClick();
            }
        };
        countDownTimer.start();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                playNextDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlayNextListener != null) {
                    countDownTimer.cancel();
                    playNextDialog.dismiss();
                    onPlayNextListener.playNext();
                }
            }
        });
        // Also covers closing by back press or outside touch, so a dismissed dialog no longer
        // advances on its own.
        playNextDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countDownTimer.cancel();
            }
        });
        playNextDialog.show();
    }

    public interface OnPlayNextListener {
        void playNext();
    }
}
