/*
 * Shows a styled login form and hands the typed username and password to an OnLoginListener. The
 * constructor inflates the layout, tints the title divider and fills both text fields from the
 * username and password fields, which are still empty at that point. show sets the title from
 * serverName and wires the buttons. Call setServerName before show, because the title is chosen
 * there.
 */
package com.zaltazo.yourflix.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltazo.yourflix.R;

public class LoginDialog {

    Context context;
    Dialog login;
    Button btnLogin;
    OnLoginListener onLoginListener;
    /**
     * A null or empty value gives the generic title "Login!" instead of "Login to " plus the name.
     */
    String serverName = "";
    String username = "";
    String password = "";

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    public LoginDialog(Context context) {
        this.context = context;
        this.login = new Dialog(context, R.style.Dialog);
        login.setContentView(R.layout.login);
        final int resId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        final View titleDividerView = login.findViewById(resId);
        titleDividerView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        TextView usernameText = login.findViewById(R.id.txtUsername);
        TextView passwordText = login.findViewById(R.id.txtPassword);
        usernameText.setText(username);
        passwordText.setText(password);
        btnLogin = login.findViewById(R.id.btnOk);
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void show() {
        if (serverName != null && !serverName.isEmpty()) {
            login.setTitle("Login to " + serverName);
        } else {
            login.setTitle("Login!");
        }
        // The close button is looked up by the id vlcPlayerDownload in this layout; pressing it
        // only dismisses the dialog.
        Button closeButton = login.findViewById(R.id.vlcPlayerDownload);
        final TextView txtUsername = login.findViewById(R.id.txtUsername);
        final TextView txtPassword = login.findViewById(R.id.txtPassword);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.dismiss();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Without a listener the login button does nothing and the dialog stays open.
                 // With one, the url argument is always passed empty and the dialog closes after
                 // the callback.
                 if(onLoginListener != null) {
                     onLoginListener.onLogin("", txtUsername.getText().toString(), txtPassword.getText().toString());
                     login.dismiss();
                 }
            }
        });
        login.show();
    }

    public interface OnLoginListener {
        void onLogin(String url, String username, String password);
    }
}
