package com.obvevex.photos.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Window measures (bars, density, orientation, night mode) and window changes (hidden status bar,
 * full brightness). Bar sizes come from the window's insets; before the window has insets the
 * system's default bar heights are used.
 */
public class WindowHelper {

    /**
     * Shows the snackbar above the navigation bar. The snackbar sets its own margins while it is
     * being shown, so the extra margin is added once it is attached to its window.
     */
    public static void displaySnackbarWithBottomMargin(Context context, Snackbar snackbar) {
        snackbar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    Insets insets = getNavigationBarInsets(view);
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin += insets != null ? insets.bottom : getSystemDimension(context, "navigation_bar_height");
                    view.setLayoutParams(params);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        snackbar.show();
    }

    /**
     * The centre of the view on the screen, as {x, y}.
     */
    public static float[] getPivots(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new float[]{location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    /**
     * The height the theme gives an action bar, or 0 if it gives none.
     */
    public static int getActionBarHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    public static int statusBarHeight(Activity activity) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        if (insets == null) {
            return getSystemDimension(activity, "status_bar_height");
        }
        return insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
    }

    /**
     * Also true when there is no navigation bar (its size is then 0).
     */
    public static boolean isNavigationBarOnBottom(Activity activity) {
        Insets insets = getNavigationBarInsets(activity.getWindow().getDecorView());
        return insets == null || (insets.left == 0 && insets.right == 0);
    }

    public static boolean isNavigationBarOnRightSide(Activity activity) {
        Insets insets = getNavigationBarInsets(activity.getWindow().getDecorView());
        return insets != null && insets.right > 0;
    }

    /**
     * The navigation bar's height when it is at the bottom, its width when it is at a side.
     */
    public static int getNavigationBarSize(Activity activity) {
        Insets insets = getNavigationBarInsets(activity.getWindow().getDecorView());
        if (insets == null) {
            return getSystemDimension(activity, "navigation_bar_height");
        }
        return Math.max(insets.bottom, Math.max(insets.left, insets.right));
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Null when the configuration does not say whether night mode is on.
     */
    @Nullable
    public static Boolean isNightMode(Activity activity) {
        switch (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            default:
                return null;
        }
    }

    /**
     * Hides the status bar for as long as the activity's window lives.
     */
    public static void hideSystemBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Sets the window to full brightness, or back to the user's brightness. Returns true when the
     * brightness changed.
     */
    public static boolean setResetFull(Activity activity, boolean full) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        float brightness = full ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        if (params.screenBrightness == brightness) {
            return false;
        }
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
        return true;
    }

    /**
     * Draws the activity's window as it is now. Maps and videos drawn on their own surfaces stay
     * empty.
     */
    public static Bitmap getAppScreenshot(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Nullable
    private static Insets getNavigationBarInsets(View view) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        return insets != null ? insets.getInsets(WindowInsetsCompat.Type.navigationBars()) : null;
    }

    private static int getSystemDimension(Context context, String name) {
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
