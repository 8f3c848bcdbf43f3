/*
 * Shows a help intro and at once opens the system folder picker so the user can grant access to a
 * folder tree. onCreate adds the slide and triggers the done action itself. onDonePressed launches
 * the picker, starting at the URI from the "uri" extra where the platform supports it.
 * onActivityResult hands the chosen tree to SAFHelper and then closes the activity.
 */
package com.obvevex.photos.storage_access;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.model.SliderPage;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.operations.SAFHelper;

public class SAFHelpActivity extends AppIntro {
    private static final int REQUEST_CODE_STORAGE_ACCESS_TREE = 2;
    private String mUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUri = bundle.getString("uri");
        }


        // From Android O a titled slide with its own image is shown; older versions get a simpler
        // slide with a brown background color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SliderPage slide = new SliderPage();
            slide.setTitle("Step 1/3 - Open the Menu");
            slide.setDescription("Please open the drawer menu");
            slide.setImageDrawable(R.mipmap.sd_08_help_1);
            addSlide(AppIntroFragment.newInstance(slide));
        }
        else {
            addSlide(AppIntroFragment.newInstance("Menu", "You need to go to the menu...", R.mipmap.sd_help_1, getResources().getColor(R.color.colorAccentBrown)));
        }

        setSkipButtonEnabled(false);

        // Open the folder picker right away
        onDonePressed(null);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // EXTRA_INITIAL_URI exists only from API 26, so older pickers open at their default
            // location.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(mUri));
        }

        try {
            startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS_TREE);
        } catch (ActivityNotFoundException e) {
            MyApplication.toastSomething(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // The result code is not checked here, so SAFHelper receives resultData exactly as
        // delivered; the activity finishes after every result, including results for requests it
        // did not start.
        if (requestCode == REQUEST_CODE_STORAGE_ACCESS_TREE) {
            SAFHelper.storageAccessActivityResult(this, resultData);
        }
        else {
            super.onActivityResult(requestCode, resultCode, resultData);
        }
        finish();
    }
}
