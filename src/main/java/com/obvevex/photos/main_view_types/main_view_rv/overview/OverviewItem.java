/*
 * Holds one overview section: its title and the media items grouped under it, which the adapter
 * adds to the list after construction. Two sections count as equal when their title and item count
 * match, and the adapter's list diffing relies on that.
 */
package com.obvevex.photos.main_view_types.main_view_rv.overview;

import com.obvevex.photos.data.model.MediaItem;

import java.util.ArrayList;

class OverviewItem {
    public ArrayList<MediaItem> mediaItemArrayList;
    public String text;

    public OverviewItem(String text) {
        this.mediaItemArrayList = new ArrayList<>();
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the title and the item count, the same fields that hashCode uses.
        if (obj instanceof OverviewItem && text.equals(((OverviewItem) obj).text)
                && mediaItemArrayList.size() == ((OverviewItem) obj).mediaItemArrayList.size()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return text.hashCode() + String.valueOf(mediaItemArrayList.size()).hashCode();
    }
}
