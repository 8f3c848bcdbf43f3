package com.obvevex.photos.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvevex.photos.R;

import java.util.ArrayList;

public class ShareViaProviderHelper {

    private static Intent getShareIntent(final ArrayList<Uri> fileUris) {
        final Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.putExtra(Intent.EXTRA_STREAM, fileUris);
        // The read grant lets the receiving app open content URIs, such as those from
        // FileProviderHelper, without holding its own permission.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("image/*");
        return share;
    }

    public static void onShareAction(final Activity activity, final Uri fileUris) {
        final ArrayList<Uri> uris = new ArrayList<Uri>() {{
            add(fileUris);
        }};
        onShareAction(activity, uris);
    }
    public static void onShareAction(final Activity activity, final Uri fileUris1, final Uri fileUris2) {
        final ArrayList<Uri> uris = new ArrayList<Uri>() {{
            add(fileUris1);
            add(fileUris2);
        }};
        onShareAction(activity, uris);
    }

    public static void onShareAction(final Activity activity, final ArrayList<Uri> fileUris) {
        // Request code 1 is the same code ShareHelper uses for multiple shares.
        activity.startActivityForResult(Intent.createChooser(getShareIntent(fileUris), activity.getString(R.string.action_share)), 1);
    }
}
