/*
 * Base for loader tasks that adds a cancel flag and a status text for callers to read, plus static
 * checks that pace partial UI refreshes and stop loading at item limits.
 */
package com.obvevex.photos.data.loader.provider;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelper;
import com.obvevex.photos.in_app_purchase.LimitHelper;
import com.obvevex.photos.utils.FreeTask;

public abstract class BaseLoader extends FreeTask {
    public boolean mCancelRequest = false;
    public String mStatus = "Not started";

    /**
     * True at batch 100 and at every multiple of 500, including 0. So 100, 500 and 1000 refresh,
     * while 200 does not.
     */
    public static boolean isToRefresh(int batch) {
        // pre-feed the UI with a first bunch of items before moving the batch ahead in numbers
        return batch == FIRST_PARTIAL_REFRESH_THRESHOLD || batch % PARTIAL_REFRESH_THRESHOLD == 0;
    }

    public static final int FIRST_PARTIAL_REFRESH_THRESHOLD = 100;
    public static final int PARTIAL_REFRESH_THRESHOLD = 500;

    /**
     * Without the pro purchase, loading stops at 500 items. Otherwise a positive limit from
     * LimitHelper caps it, and zero or less means no cap. Every true result also shows a toast.
     */
    public static boolean isAtLimit(int itemsAdded){
        if(!InAppPurchaseHelper.purchasedStatePro && itemsAdded >= PARTIAL_REFRESH_THRESHOLD ) {
            MyApplication.toastSomething(String.format(MyApplication.get().getString(R.string.trial_version_item_limit_s), PARTIAL_REFRESH_THRESHOLD), "info");
            return true;
        }
        int limit = LimitHelper.getCurrentLimit();
        if(limit > 0 && itemsAdded >= limit) {
            MyApplication.toastSomething(String.format("Max items reached (%s)", limit), "warning");
            return true;
        }
        return false;
    }
}
