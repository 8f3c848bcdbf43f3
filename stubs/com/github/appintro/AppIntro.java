// Stand-in for AppIntro (com.github.appintro), written for this app's callers:
// an activity that shows its slides one at a time with Skip, Next and Done buttons (laid out in
// code). Skip calls onSkipPressed and Done (on the last slide) calls onDonePressed with the slide
// on screen; both do nothing here, subclasses act on them.
package com.github.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub slides change only through Next, which swaps one fragment at a time into the
 * container. AppIntro itself holds its slides in a swipeable pager with indicator dots.
 */
public abstract class AppIntro extends AppCompatActivity {

    /**
     * A fixed id, so the slide the fragment manager restores after a re-creation finds its
     * container again.
     */
    private static final int SLIDE_CONTAINER_ID = 0x00A1A001;

    private final List<Fragment> mSlides = new ArrayList<>();
    private int mCurrentSlide;
    private boolean mSkipButtonEnabled = true;

    private Button mSkipButton;
    private Button mNextButton;
    private Button mDoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = new FrameLayout(this);
        container.setId(SLIDE_CONTAINER_ID);

        mSkipButton = new Button(this);
        mSkipButton.setText("Skip");
        mSkipButton.setOnClickListener(v -> onSkipPressed(getCurrentSlide()));
        mNextButton = new Button(this);
        mNextButton.setText("Next");
        mNextButton.setOnClickListener(v -> showSlide(mCurrentSlide + 1));
        mDoneButton = new Button(this);
        mDoneButton.setText("Done");
        mDoneButton.setOnClickListener(v -> onDonePressed(getCurrentSlide()));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(mSkipButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(mNextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(mDoneButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        updateButtons();
    }

    protected void addSlide(Fragment fragment) {
        mSlides.add(fragment);
        if (mSlides.size() == 1) {
            showSlide(0);
        } else {
            updateButtons();
        }
    }

    protected void setSkipButtonEnabled(boolean skipButtonEnabled) {
        mSkipButtonEnabled = skipButtonEnabled;
        updateButtons();
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    private Fragment getCurrentSlide() {
        return mSlides.isEmpty() ? null : mSlides.get(mCurrentSlide);
    }

    private void showSlide(int index) {
        if (index < 0 || index >= mSlides.size()) {
            return;
        }
        mCurrentSlide = index;
        getSupportFragmentManager().beginTransaction()
                .replace(SLIDE_CONTAINER_ID, mSlides.get(index))
                .commit();
        updateButtons();
    }

    private void updateButtons() {
        if (mSkipButton == null) {
            return;
        }
        boolean last = mCurrentSlide >= mSlides.size() - 1;
        mSkipButton.setVisibility(mSkipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        mNextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        mDoneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }
}
