/*
 * Holds seven lists and a waiter, and run passes them, unchanged and in order, to the static
 * refresh method in MapsFragment.MediaItemRenderer. This lets that call be handed to anything that
 * accepts a Runnable. The class keeps no state beyond these final references, so each run on the
 * same instance gets the same list objects.
 */
package com.obvevex.photos.main_view_types.main_view_map;

import com.obvevex.photos.utils.MySimpleWaiter;

import java.util.ArrayList;

public final class RefreshPolylinesRunnable implements Runnable {
    public final ArrayList list0;
    public final ArrayList list1;
    public final ArrayList list2;
    public final ArrayList list3;
    public final ArrayList list4;
    public final ArrayList list5;
    public final ArrayList list6;
    public final MySimpleWaiter waiter;

    /**
     * arrayList to arrayList7 become list0 to list6 in order, and run passes them in that same
     * order. Reordering either side changes which list the refresh method sees in each slot.
     */
    public RefreshPolylinesRunnable(ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3, ArrayList arrayList4, ArrayList arrayList5, ArrayList arrayList6, ArrayList arrayList7, MySimpleWaiter mySimpleWaiter) {
        this.list0 = arrayList;
        this.list1 = arrayList2;
        this.list2 = arrayList3;
        this.list3 = arrayList4;
        this.list4 = arrayList5;
        this.list5 = arrayList6;
        this.list6 = arrayList7;
        this.waiter = mySimpleWaiter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MapsFragment.MediaItemRenderer._lambda$refreshPolylinesIntelligentMode$0(this.list0, this.list1, this.list2, this.list3, this.list4, this.list5, this.list6, this.waiter);
    }
}
