/*
 * Single-method callback that tells a listener it should refresh.
 */
package com.obvevex.photos.details_menu;

public interface IOnShouldRefreshListener {
    void shouldRefresh();
}
