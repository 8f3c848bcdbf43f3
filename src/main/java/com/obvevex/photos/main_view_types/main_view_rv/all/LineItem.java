/*
 * One row of the all-media list: a section header (main or sub), a single media item, or a
 * show-more row that gathers media items in moreList. Equality and hash follow the media item when
 * there is one, otherwise the header text from toString. This lets list lookups such as indexOf
 * match rows by content rather than by identity.
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

import com.obvevex.photos.data.model.MediaItem;

import java.util.ArrayList;

class LineItem
{
    public boolean isHeader;
    public boolean isShowMoreItems;
    public ArrayList<MediaItem> moreList;
    public String mainHeader;
    public String header;
    public MediaItem mediaItem;

    public LineItem(String mainHeader, String header, MediaItem mediaItem, boolean isShowMoreItems) {
        // A row is a header when either title is given; mediaItem is stored either way.
        this.isHeader = mainHeader != null || header != null;
        this.isShowMoreItems = isShowMoreItems;
        this.mainHeader = mainHeader;
        this.header = header;
        this.mediaItem = mediaItem;
    }

    /**
     * Seeds moreList with this row's own item and drops both titles; isHeader keeps its earlier
     * value. Repeat calls change nothing.
     */
    public void transformIntoShowMoreItemsItem(){
        if(!this.isShowMoreItems){
            this.moreList = new ArrayList<MediaItem>(){{
                add(mediaItem);
            }};
            this.mainHeader = null;
            this.header = null;
            this.isShowMoreItems = true;
        }
    }

    /**
     * The main header wins when both titles are set.
     */
    public String getMainHeaderOrHeader(){
        return mainHeader == null ? header : mainHeader;
    }


    @Override
    public boolean equals(Object obj) {
        // Rows are equal when they hold equal media items, or, without a media item, the same
        // toString text.
        if(!(obj instanceof LineItem)){
            return false;
        }
        LineItem other = (LineItem) obj;
        if(this.mediaItem != null){
            return this.mediaItem.equals(other.mediaItem);
        }
        return other.mediaItem == null && this.toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        if(this.mediaItem != null){
            return this.mediaItem.hashCode();
        }else{
            return this.toString().hashCode();
        }
    }

    @Override
    public String toString() {
        // A missing title prints as "/", e.g. main "A" with no sub header gives "<Header> A;/".
        // Non-header rows need a non-null mediaItem here.
        if(this.isHeader)
            return "<Header> " + (this.mainHeader == null ? "/" : this.mainHeader) + ";" + (this.header == null ? "/" : this.header);
        else
            return this.mediaItem.toString();
    }
}
