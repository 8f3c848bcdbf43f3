/*
 * Zooms a sub-activity's content in on creation and out on finish. If the launching intent has
 * non-negative "pivotX" and "pivotY" float extras, the content view scales between 20% and full
 * size around that point over 200 ms. Without them, the zoom_and_fade resource animations run as
 * the window transition. Subclasses call doCreate in place of super.onCreate and doFinish in place
 * of finish, and both methods read the same extras.
 */
package com.obvevex.photos._framework;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.obvevex.photos.R;

/***
 *  Base template for all activities that will be presented over another activity
 */
public abstract class BaseSubActivity extends BaseActivity {

    // Zooms in from the pivot point passed in the intent, if any
    protected void doCreate(Bundle savedInstanceState, int contentViewToSet) {
        // A missing extra reads as -1, so the custom zoom needs both coordinates; pivotX 120 with
        // no pivotY falls back to the resource transition.
        final float pivotX = getIntent().getFloatExtra("pivotX", -1f);
        final float pivotY = getIntent().getFloatExtra("pivotY", -1f);
        if (pivotX >= 0 && pivotY >= 0) {
            // Zero resource ids switch off the system window transition, so only the scale below
            // is seen.
            overridePendingTransition(0, 0); // don't care, we'll do the animation ourselves
            super.onCreate(savedInstanceState);
            setContentView(contentViewToSet);
            AnimationSet as = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.fade_in);
            // The pivot values are absolute pixels within the content view.
            ScaleAnimation scale = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, pivotX, pivotY);
            scale.setDuration(200);
            as.getAnimations().add(scale);
            // The content view only exists once setContentView has run, so the animation starts
            // after it.
            View view = getWindow().getDecorView().findViewById(android.R.id.content);
            view.startAnimation(scale);
        } else {
            overridePendingTransition(R.anim.zoom_and_fade_in, R.anim.fade_out);
            super.onCreate(savedInstanceState);
            setContentView(contentViewToSet);
        }
    }

    protected void doFinish() {
        final float pivotX = getIntent().getFloatExtra("pivotX", -1f);
        final float pivotY = getIntent().getFloatExtra("pivotY", -1f);
        if (pivotX >= 0 && pivotY >= 0) {
            overridePendingTransition(0,0); // don't care, we'll do the animation ourselves
            AnimationSet as = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Mirrors the opening zoom, shrinking from full size to 20% around the same pivot.
            ScaleAnimation scale = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, pivotX, pivotY);
            scale.setDuration(200);
            as.getAnimations().add(scale);
            View view = getWindow().getDecorView().findViewById(android.R.id.content);
            view.startAnimation(scale);
            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                // The decor is hidden before finishing so the shrunk view doesn't flash back to
                // full size. BaseSubActivity.super.finish skips any finish override in this class
                // or its subclasses.
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Avoid flash
                    getWindow().getDecorView().setAlpha(0f);
                    BaseSubActivity.super.finish();
                    overridePendingTransition(0,0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // The exit transition is set right after finish so it replaces the default one.
            super.finish();
            overridePendingTransition(0, R.anim.zoom_and_fade_out);
        }
    }
}
