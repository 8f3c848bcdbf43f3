/*
 * Shows a list of MapTheme entries in a RecyclerView grid. Each cell shows the theme's title and
 * its image, loaded through Glide, and a tap on the image passes that theme to the listener. The
 * constructor reads the item style preference once. That value picks both the inflated layout and
 * the image transform, so a changed style only takes effect in a newly built adapter.
 */
package com.obvevex.photos.dialogs.map_theme_dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MapTheme;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import java.util.ArrayList;

/**
 * Adapter for managing map theme item views
 */
class MapThemeAdapter extends RecyclerView.Adapter<MapThemeAdapter.MapThemeViewHolder> {
    public ArrayList<MapTheme> mMapThemes;
    private IMapThemeSelectedListener mMapThemeSelectedListener;


    private boolean mMapItemStyleIsRounded;
    private boolean mMapItemStyleIsCircle;
    private final int mMapThemeRounding;

    public MapThemeAdapter(ArrayList<MapTheme> mapThemes, IMapThemeSelectedListener mapThemeSelectedListener) {
        mMapThemes = mapThemes;
        mMapThemeSelectedListener = mapThemeSelectedListener;
        // Both flags come from the same preference value, which cannot equal both strings, so at
        // most one is true. When neither matches, the plain layout and a plain center crop are
        // used.
        mMapItemStyleIsRounded = UserPreferencesHandler.readValue(MyApplication.get(), "pref_map_item_style").equals("ROUNDED");
        mMapItemStyleIsCircle = UserPreferencesHandler.readValue(MyApplication.get(), "pref_map_item_style").equals("CIRCLE");

        // getDimension returns pixels as a float, and the cast truncates it; for example, 12.75 px
        // becomes a 12 px corner radius.
        mMapThemeRounding = (int) MyApplication.get().getResources().getDimension(R.dimen.map_theme_item_rounding);
    }

    public static class MapThemeViewHolder extends RecyclerView.ViewHolder {
        public TextView mapThemeTitle;
        public ImageView mapThemePhoto;

        public MapThemeViewHolder(View v) {
            super(v);
            mapThemeTitle = (TextView) v.findViewById(R.id.title);
            mapThemePhoto = (ImageView) v.findViewById(R.id.image);
        }
    }

    // Create new views (invoked by the layout manager)
    public MapThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(mMapItemStyleIsRounded ? R.layout.map_theme_item_rounded : mMapItemStyleIsCircle ? R.layout.map_theme_item_circle : R.layout.map_theme_item, parent, false);
        MapThemeViewHolder vh = new MapThemeViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void onBindViewHolder(MapThemeViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        MapTheme theme = mMapThemes.get(position);
        holder.mapThemeTitle.setText(theme.title);

        // These thumbnails bypass Glide's memory cache, so each bind decodes the image again from
        // disk cache or resources.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true);

        if (mMapItemStyleIsRounded) {
            // CenterCrop runs before RoundedCorners so the corners are cut on the cropped
            // cell-sized image, not on the source bitmap.
            options.transforms(new CenterCrop(), new RoundedCorners(mMapThemeRounding));
        } else if (mMapItemStyleIsCircle) {
            // The circle style uses a fixed 999 px radius rather than the rounding dimension.
            options.transforms(new CenterCrop(), new RoundedCorners(999));
        } else {
            options.centerCrop();
        }

        // Glide is bound to the application context, so these loads are not tied to the lifecycle
        // of the hosting fragment.
        GlideApp.with(MyApplication.get()).setDefaultRequestOptions(options).load(theme.resId).into(holder.mapThemePhoto);

        // A recycled holder gets a new click listener on every bind. That replaces the old one, so
        // a tap reports the theme captured for the latest bound position.
        holder.mapThemePhoto.setOnClickListener((ev) -> {
            mMapThemeSelectedListener.onConfirm(theme);
        });
    }

    public int getItemCount() {
        return mMapThemes.size();
    }
}
