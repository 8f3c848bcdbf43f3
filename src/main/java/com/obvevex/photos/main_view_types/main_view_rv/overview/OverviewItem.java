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
        // Equality rests only on hashCode, so two sections match when their title hash plus
        // item-count hash give the same sum.
        if (obj instanceof OverviewItem && obj.hashCode() == hashCode()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return text.hashCode() + String.valueOf(mediaItemArrayList.size()).hashCode();
    }
}
