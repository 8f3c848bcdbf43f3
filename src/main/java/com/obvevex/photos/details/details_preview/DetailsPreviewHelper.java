/*
 * Builds the intent that opens the preview activity, carrying the holder id, start index and flags
 * under the extra keys the activity reads. The shorter overload passes no position and size.
 */
package com.obvevex.photos.details.details_preview;

import android.app.Activity;
import android.content.Intent;

public class DetailsPreviewHelper {
    public static void startActivity(Activity activity, int dataHolderId, int initPosition, boolean allowCompactViewMode, boolean skipSort){
        startActivity(activity, dataHolderId, initPosition, allowCompactViewMode, skipSort, null);
    }

    public static void startActivity(Activity activity, int dataHolderId, int initPosition, boolean allowCompactViewMode, boolean skipSort, float[] positionAndSize){
        Intent intent = new Intent(activity, DetailsPreviewAppActivity.class);
        intent.putExtra("dataHolderId", dataHolderId);
        intent.putExtra("initPosition", initPosition);
        intent.putExtra("allowCompactViewMode", allowCompactViewMode);
        intent.putExtra("skipSort", skipSort);
        // Only the first two values are read, as pivot X and Y, so a non-null array needs at least
        // two elements.
        if (positionAndSize != null){
            intent.putExtra("pivotX", positionAndSize[0]);
            intent.putExtra("pivotY", positionAndSize[1]);
        }
        activity.startActivity(intent);
    }
}
