package com.obvevex.photos.main_view_types.main_view_rv;

import com.obvevex.photos.data.model.MediaItem;

import java.util.ArrayList;

/**
 * Single-element list seeded with the enclosing item's mediaItem at construction.
 */
class LineItem$1 extends ArrayList<MediaItem> {
   final LineItem outer;

   LineItem$1(LineItem outer) {
      this.outer = outer;
      this.add(this.outer.mediaItem);
   }
}
