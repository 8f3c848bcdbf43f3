/*
 * Carries the views that a fullscreen toggle should affect, plus a user-interaction flag. Both
 * constructors end up holding the views in an ArrayList.
 */
package com.obvevex.photos.events;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

//Event to toggle fullscreen
public class FullscreenToggleEvent {
    public ArrayList<View> mViewsToToggle;
    public Boolean mUserInteractive;

    public FullscreenToggleEvent(ArrayList<View> viewsToToggle, Boolean userInteractive) {
        this.mViewsToToggle = viewsToToggle;
        this.mUserInteractive = userInteractive;
    }

    /**
     * A SparseArray is reduced to its values, and its keys are dropped.
     */
    public FullscreenToggleEvent(SparseArray<View> viewsToToggle, Boolean userInteractive) {
        this.mViewsToToggle = asList(viewsToToggle);
        this.mUserInteractive = userInteractive;
    }

    /**
     * SparseArray to ArrayList
     */
    private static <C> ArrayList<C> asList(SparseArray<C> sparseArray) {
        // A null array gives a null list rather than an empty one. Otherwise the values are copied
        // in index order, which SparseArray keeps sorted by ascending key.
        if (sparseArray == null) return null;
        ArrayList<C> arrayList = new ArrayList<C>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++)
            arrayList.add(sparseArray.valueAt(i));
        return arrayList;
    }

}
