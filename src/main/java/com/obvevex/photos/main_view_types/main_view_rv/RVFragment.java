/*
 * Abstract fragment type that adds no members to BaseFragment, so subclasses supply all behaviour.
 */
package com.obvevex.photos.main_view_types.main_view_rv;

import com.obvevex.photos._framework.BaseFragment;

abstract public class RVFragment extends BaseFragment {
}
