/*
 * Builds and shows a Material alert dialog that asks for a PhotoPrism server URL, username,
 * password and app password. The URL and username fields are pre-filled from saved preferences. On
 * OK, all inputs are trimmed and the URL is normalized. The URL and username are then saved back,
 * and all four values go to the listener. The two password fields are not written to preferences
 * here.
 */
package com.obvevex.photos.dialogs.photoprism_connect_dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

public class PhotoPrismConnectDialog {

    public PhotoPrismConnectDialog(Context context, IPhotoPrismConnectListener photoPrismConnectListener){
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_photoprism_connect, null);
        // The cast requires that the value stored under this key is a String.
        String lastUrl = (String) UserPreferencesHandler.readValue(context, "pref_key_photoprism_url");
        EditText urlEditText = v.findViewById(R.id.urlEditView);
        urlEditText.setText(lastUrl);
        String lastUsername = (String) UserPreferencesHandler.readValue(context, "pref_key_photoprism_user");
        EditText userEditText = v.findViewById(R.id.userEditView);
        userEditText.setText(lastUsername);



        EditText passwordEditText = v.findViewById(R.id.passwordEditView);
        EditText appPasswordEditText = v.findViewById(R.id.appPasswordEditView);

        builder.setTitle(R.string.connected_to_photoPrism)
                .setView(v)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String url = urlEditText.getText().toString().trim();
                    String username = userEditText.getText().toString().trim();

                    String password = passwordEditText.getText().toString().trim();
                    String bearer = appPasswordEditText.getText().toString().trim();
                    if(url.endsWith("/")){
                        url = url.substring(0, url.length()-1);
                    }
                    if(url.endsWith("/photos")){
                        url = url.substring(0, url.length()-7);
                    }
                    // The normalized URL is stored, so the next dialog opens pre-filled with the
                    // cleaned value rather than what was typed.
                    UserPreferencesHandler.writeValue(context, "pref_key_photoprism_url", url);
                    UserPreferencesHandler.writeValue(context, "pref_key_photoprism_user", username);

                    photoPrismConnectListener.onInputConfirmed(
                            url
                            ,username
                            ,password
                            ,bearer
                    );

                })

                .setNegativeButton(android.R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        // The soft-input mode is set on the created window before show so the keyboard appears
        // together with the dialog.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alertDialog.show();

    }

}
