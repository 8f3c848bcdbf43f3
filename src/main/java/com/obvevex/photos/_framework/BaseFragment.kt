/*
 * Fragment base that keeps its host as a BaseActivity. Attaching it to any other activity type
 * throws a ClassCastException.
 */
package com.obvevex.photos._framework

import android.content.Context
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    @JvmField
    protected var mActivity: BaseActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseActivity
    }
}
