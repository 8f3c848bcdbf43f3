/*
 * Bottom sheet that lists map themes in a grid. The themes come from MapHelper.loadMapThemes and
 * are wrapped in a MapThemeAdapter. Its callback saves the chosen theme's key under pref_map_type
 * and posts a MapTypeChangedEvent on the default EventBus. If loading fails, the error is printed
 * and shown as a toast, and the sheet still opens with no adapter attached.
 */
package com.obvevex.photos.dialogs.map_theme_dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseBottomSheetDialogFragment;
import com.obvevex.photos.data.model.MapTheme;
import com.obvevex.photos.events.MapTypeChangedEvent;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.GridAutofitLayoutManager;
import com.obvevex.photos.utils.MapHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MapThemeBSFragment extends BaseBottomSheetDialogFragment {
    private MapThemeAdapter mMapThemeAdapter = null;

    public static MapThemeBSFragment newInstance() {
        return new MapThemeBSFragment();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.bs_dialog_map_theme, container, false);

        RecyclerView mapThemeRecyclerView = (RecyclerView) rootView.findViewById(R.id.mapThemeRecyclerView);

        // The adapter's item count never changes here, so RecyclerView can skip full relayouts
        // when its contents change.
        mapThemeRecyclerView.setHasFixedSize(true);
        mapThemeRecyclerView.setLayoutManager(new GridAutofitLayoutManager(MyApplication.get(), -1, mActivity.getResources().getDimension(R.dimen.map_theme_item_size)));



        try {
            ArrayList<MapTheme> mapThemes = MapHelper.loadMapThemes();

            mMapThemeAdapter = new MapThemeAdapter(mapThemes, (MapTheme mapTheme) -> {
                // The event carries no data, so the preference must be written first; only then
                // does a subscriber that reads pref_map_type find the new key. Picking a theme
                // does not dismiss the sheet in this code.
                UserPreferencesHandler.writeValue(mActivity, "pref_map_type", mapTheme.key);
                EventBus.getDefault().post(new MapTypeChangedEvent());
            });



            mapThemeRecyclerView.setAdapter(mMapThemeAdapter);

        } catch (Exception e) {
            MyApplication.printStackTrace(e);
            MyApplication.toastSomething("Error while loading the map themes: " + e.toString(), "error");
        }


        return rootView;
    }
}
