package com.obvevex.photos.data.model;

/**
 * A Google Photos album as listed by the albums API. Cached with Kryo, hence the no-arg
 * constructor.
 */
public class Album {
    private String id;
    private String title;
    private String productUrl;
    private String mediaItemsCount;
    private String coverPhotoBaseUrl;
    private String coverPhotoMediaItemId;

    public Album() {

    }

    public Album(String id, String title, String productUrl, String mediaItemsCount, String coverPhotoBaseUrl, String coverPhotoMediaItemId) {
        this.id = id;
        this.title = title;
        this.productUrl = productUrl;
        this.mediaItemsCount = mediaItemsCount;
        this.coverPhotoBaseUrl = coverPhotoBaseUrl;
        this.coverPhotoMediaItemId = coverPhotoMediaItemId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The count as the API sends it (a string), ready for a TextView.
     */
    public String getMediaItemsCount() {
        return mediaItemsCount;
    }

    public String getCoverPhotoBaseUrl() {
        return coverPhotoBaseUrl;
    }
}
