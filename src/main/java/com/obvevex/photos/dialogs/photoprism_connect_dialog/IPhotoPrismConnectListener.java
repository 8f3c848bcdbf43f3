/*
 * Callback that receives the server URL and credentials entered in the PhotoPrism connect dialog.
 */
package com.obvevex.photos.dialogs.photoprism_connect_dialog;

public interface IPhotoPrismConnectListener {

    void onInputConfirmed(String url, String login, String password, String bearer);

}
