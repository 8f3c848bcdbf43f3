/*
 * Callbacks for BuyMoreReloadDialog's two buttons: buy more, or reload everything.
 */
package com.obvevex.photos.dialogs.buy_more_reload_dialog;

public interface IBuyMoreReloadConfirmedListener
{

    void onBuyMore();

    void onClearCacheAndReload();
}
