/*
 * Binds a list of Album objects to a RecyclerView grid for the Google Photos filter sheet. The
 * item layout and the Glide cover transform both come from the "pref_map_item_style" preference,
 * which the constructor reads once. onCreateViewHolder and onBindViewHolder branch on the same two
 * flags in the same order, so the layout and the image shape always agree. Tapping a cover hands
 * its album to the caller's IAlbumSelectedListener.
 */
package com.obvevex.photos.dialogs.filter_dialog_google_photos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.Album;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import java.util.ArrayList;

class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumViewHolder> {

    /**
     * Held by reference, not copied. The fragment clears and refills this same list on reload and
     * then calls notifyDataSetChanged, so getItemCount and binding follow its current contents.
     */
    public ArrayList<Album> mAlbums;
    private IAlbumSelectedListener mAlbumSelectedListener;
    private boolean mMapItemStyleIsRounded = false;
    private boolean mMapItemStyleIsCircle = false;
    /**
     * Corner radius in pixels for the ROUNDED style, read from resources once; getDimension
     * returns a float and the cast truncates it.
     */
    private final int mAlbumRounding = (int) MyApplication.get().getResources().getDimension(R.dimen.album_cluster_rounding);

    public AlbumsAdapter(ArrayList<Album> albums, IAlbumSelectedListener albumSelectedListener) {
        mAlbums = albums;
        this.mAlbumSelectedListener = albumSelectedListener;
        // Both flags test the same preference string, so at most one is true. For any value other
        // than ROUNDED or CIRCLE both stay false and the plain square style is used.
        mMapItemStyleIsRounded = UserPreferencesHandler.readValue(MyApplication.get(), "pref_map_item_style")
                .equals("ROUNDED");
        mMapItemStyleIsCircle = UserPreferencesHandler.readValue(MyApplication.get(), "pref_map_item_style")
                .equals("CIRCLE");
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(mMapItemStyleIsRounded)
            v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_rounded, parent, false);
        else if(mMapItemStyleIsCircle)
            v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_circle, parent, false);
        else v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Album album = mAlbums.get(position);
        holder.albumTitle.setText(album.getTitle());

        holder.albumCount.setText(album.getMediaItemsCount());

        // Memory caching is skipped, so each bind decodes the cover again instead of reusing an
        // in-memory bitmap.
        RequestOptions options = new RequestOptions().skipMemoryCache(true);
        // CenterCrop is listed before RoundedCorners, so the corners are cut from the already
        // cropped square rather than from the original aspect ratio.
        if(mMapItemStyleIsRounded)
            options.transforms(new CenterCrop(), new RoundedCorners(mAlbumRounding));
        else if(mMapItemStyleIsCircle)
            options.transforms(new CenterCrop(), new RoundedCorners(999));//a very large radius gives a circle
        else
            options.centerCrop();

        RequestManager manager = GlideApp
                .with(MyApplication.get())
                .setDefaultRequestOptions(options);
        String coverPhotoBaseUrl = album.getCoverPhotoBaseUrl();
        // Albums with a null or empty cover URL get no image request at all.
        if (coverPhotoBaseUrl != null && !coverPhotoBaseUrl.isEmpty()) {
            manager.load(coverPhotoBaseUrl)
                    .into(holder.albumCoverPhoto);
        }

        // Only the cover image is clickable, not the whole item; the lambda captures the album
        // bound at this position.
        holder.albumCoverPhoto.setOnClickListener(view -> mAlbumSelectedListener.onConfirm(album));
    }

    @Override
    public int getItemCount() {
        return mAlbums.size();
    }

    /**
     * Caches the three child views by id, so every item layout variant must provide the title,
     * image and count ids.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView albumTitle;
        public ImageView albumCoverPhoto;
        public TextView albumCount;

        public AlbumViewHolder(View v) {
            super(v);
            albumTitle = (TextView) v.findViewById(R.id.title);
            albumCoverPhoto = (ImageView) v.findViewById(R.id.image);
            albumCount = (TextView) v.findViewById(R.id.count);
        }
    }

}
