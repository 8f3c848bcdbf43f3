/*
 * Bottom sheet that shows whether GPS is enabled, with a button that opens the system location
 * settings. The views are looked up in onCreateView and the status is applied again in onResume.
 * This keeps the icon current each time the sheet resumes, for example after the user returns from
 * the settings screen. A static check runs the same GPS test without any views.
 */
package com.obvevex.photos.dialogs.status_dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseBottomSheetDialogFragment;
import com.obvevex.photos.utils.GPSHelper;
import com.obvevex.photos.utils.SystemSettingsHelper;

public class StatusBSFragment extends BaseBottomSheetDialogFragment {

    /**
     * These view references are filled in onCreateView, and refreshStatus relies on them being
     * set.
     */
    View mGpsEnabledView;
    ImageView mGpsEnabledImageView;
    View mGpsEnabledFixButton;

    //factory
    public static StatusBSFragment newInstance() {
        StatusBSFragment f = new StatusBSFragment();
        return f;
    }


    //section onCreate
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //create view
        View v = inflater.inflate(R.layout.bs_dialog_status, container, false);
        //assign views to variables
        mGpsEnabledView = v.findViewById(R.id.gpsEnabledView);
        mGpsEnabledImageView = v.findViewById(R.id.gpsEnabledImageView);
        mGpsEnabledFixButton = v.findViewById(R.id.gpsEnabledFixButton);

        mGpsEnabledFixButton.setOnClickListener(v1 -> SystemSettingsHelper.openLocationServicesSettings(mActivity));

        return v;
    }
    //endregion

    //section update status
    private void refreshStatus() {
        try {
            //get state
            Boolean switched_on = GPSHelper.isGPSEnabled(mActivity);
            if (switched_on != null && switched_on) {
                mGpsEnabledImageView.setImageResource(R.drawable.ic_check_24dp);
                // INVISIBLE hides the button but keeps its space in the layout.
                mGpsEnabledFixButton.setVisibility(View.INVISIBLE);
            } else {
                mGpsEnabledImageView.setImageResource(R.drawable.ic_clear_24dp);
                mGpsEnabledFixButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            MyApplication.toastSomething(ex);
        }


    }
    //endregion

    //section status calculator
    public static boolean isEverythingOk(Activity activity) {
        //get state
        Boolean switched_on = GPSHelper.isGPSEnabled(activity);
        // Unlike refreshStatus, this treats a null GPS state as OK.
        return switched_on == null || switched_on;
    }
    //endregion

    //region override: onResume
    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }
    //endregion
}
