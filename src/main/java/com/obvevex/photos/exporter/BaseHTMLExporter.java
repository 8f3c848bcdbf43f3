/*
 * Base for HTML exporters. It turns media items into image bytes or Base64 data URIs, using
 * map-marker styling where asked, and shares the resulting HTML file. The constructor checks
 * storage permission, sets up a cluster-marker view sized to the requested dimensions, and picks
 * the export file. Subclasses implement _doIt, which callers reach through doIt. Subclasses use
 * the image helpers, which block on Glide loads for up to one second each. processResult then
 * shares the HTML file, adding a zip when mExportAssetFileList holds any files.
 */
package com.obvevex.photos.exporter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.ui.IconGenerator;
import com.obvevex.photos.GlideApp;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.FilesHelper;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.share.FileProviderHelper;
import com.obvevex.photos.share.ShareViaProviderHelper;
import com.obvevex.photos.utils.GlideUrlNoToken;
import com.obvevex.photos.utils.MySimpleWaiter;
import com.obvevex.photos.utils.SystemSettingsHelper;
import com.obvevex.photos.utils.bitmap.BitmapHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

public abstract class BaseHTMLExporter
{
    /**
     * Frame size after the constructor divides clusterFrameSize by three.
     */
    protected int mCustomClusterFrameSize;
    /**
     * Image view inside the inflated marker layout; each icon render swaps its bitmap, so the
     * exporter's icon generation is stateful.
     */
    protected View mClusterItemImageView;
    /**
     * Renders the marker layout holding mClusterItemImageView into a bitmap.
     */
    protected IconGenerator mClusterItemIconGenerator;
    /**
     * "EMBEDDED" picks a timestamped file name; any other value uses a fixed name.
     */
    protected String mImageMode;
    protected int mBestImageWidth;
    protected boolean mMapItemStyleIsRounded;
    protected boolean mMapItemStyleIsCircle;
    protected File mExportFile;
    /**
     * Starts empty; processResult zips whatever files it holds when sharing.
     */
    protected ArrayList<File> mExportAssetFileList;
    protected RequestManager mGlideRequestManager;
    protected String mTitle;

    public BaseHTMLExporter(Activity activity, int clusterImageSize, int clusterFrameSize, int bestImageWidth, String imgMode)
    {
        int imageSize;
        int frameSize;

        //FOR ANDROID 13+ WE DON'T NEED ANY SPECIAL PERMISSION
        if(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU))
        {
            //CHECK PERMISSION NEEDED FOR ANDROID 12-
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission, the constructor returns here with every field still
                // unset.
                MyApplication.toastSomething(activity.getString(R.string.permission_needed_external_storage), "error");
                SystemSettingsHelper.openAppSettings(activity);
                return;
            }
        }

        // Both sizes are divided by three with integer division, for example 300 becomes 100 and
        // 100 becomes 33.
        imageSize = clusterImageSize / 3;
        frameSize = clusterFrameSize / 3;

        mGlideRequestManager = GlideApp.with(activity);
        mClusterItemIconGenerator = new IconGenerator(activity);
        mCustomClusterFrameSize = frameSize;
        mBestImageWidth = bestImageWidth;

        // Only the exact values "ROUNDED" and "CIRCLE" switch the style; anything else gives the
        // square layout.
        mMapItemStyleIsRounded = UserPreferencesHandler.readValue(MyApplication.get(), "pref_map_item_style").equals("ROUNDED");
        mMapItemStyleIsCircle = UserPreferencesHandler.readValue(MyApplication.get(), "pref_map_item_style").equals("CIRCLE");

        mImageMode = imgMode;

        //Load the custom cluster item from which we'll extract the image
        View multiClusterView = activity.getLayoutInflater().inflate(mMapItemStyleIsRounded ? R.layout.map_cluster_item_rounded : mMapItemStyleIsCircle ? R.layout.map_cluster_item_circle : R.layout.map_cluster_item, null);
        mClusterItemImageView = multiClusterView.findViewById(R.id.image);

        //RESIZE THE IMAGE
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mClusterItemImageView.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;

        //ALSO RESIZE THE FRAME
        layoutParams = (ConstraintLayout.LayoutParams) multiClusterView.findViewById(R.id.image_frame).getLayoutParams();
        layoutParams.width = frameSize;
        layoutParams.height = frameSize;

        mClusterItemIconGenerator.setContentView(multiClusterView);
        // A null background makes the icon the marker view alone, without the generator's default
        // bubble.
        mClusterItemIconGenerator.setBackground(null);

        String exportName;

        if (mImageMode.equals("EMBEDDED"))
        {
            exportName  = ExporterHelper.getExportFileName(activity, "HTML Export");
        }//LINKED
        else
        {
            exportName = "photomap.html";
        }

        mTitle = exportName;
        // The HTML file is created under a name that FileProviderHelper can later expose through
        // providerFile.
        mExportFile = FileProviderHelper.getProvidableFile(activity, exportName, "html");
        mExportAssetFileList = new ArrayList<>();
    }

    abstract void _doIt(
            Activity activity,
            ArrayList<MediaItem> mediaItemArrayList,
            CameraPosition cameraPosition,
            String username,
            int itemStyle,
            String imgMode);

    /**
     * Public entry point that only forwards every argument to the subclass's _doIt.
     */
    public void doIt(
            Activity activity,
            ArrayList<MediaItem> mediaItemArrayList,
            CameraPosition cameraPosition,
            String username,
            int itemStyle,
            String imgMode
    )
    {
        _doIt(activity, mediaItemArrayList, cameraPosition, username, itemStyle, imgMode);
    }

    /**
     * Uses the thumbnail Uri. For remote providers it is wrapped in GlideUrlNoToken with the
     * non-best-quality cache key, so a cached copy can still be found.
     */
    protected String getImageAsBase64String(MediaItem mediaItem, int clusterWidth, boolean asClusterItem, int returnAsJpegQuality)
    {
        Object mediaItemUri = mediaItem.getThumbUri();

        if(!DataProviderSelectionDialogActivity.isLocalContentProvider)
        {
            // When requests are not allowed, a fixed dummy Uri replaces the real one and the cache
            // key still identifies the item.
            mediaItemUri = new GlideUrlNoToken(mediaItem, null, (canFireRequests() ? (Uri) mediaItemUri : Uri.parse("xxx")), mediaItem.getCacheKey(false));
        }

        return getImageAsBase64String(mediaItemUri, clusterWidth, asClusterItem, returnAsJpegQuality);
    }

    protected String getImageAsBase64String(Object media, int clusterWidth, boolean asClusterItem, int returnAsJpegQuality)
    {
        byte[] imageBytes;
        String base64ImageString;

        //Load bytes
        imageBytes = getImageBytes(media, clusterWidth, asClusterItem, returnAsJpegQuality, true);

        //Encode
        base64ImageString = new String(Base64.encode(imageBytes, Base64.NO_WRAP));

        //Loading failed, use a placeholder instead
        if(base64ImageString.isEmpty())
        {
            //Load a placeholder markerImg
            Bitmap placeholderImage = BitmapHelper.drawableToBitmap(ContextCompat.getDrawable(MyApplication.get(), R.mipmap.placeholder_empty));

            //Generate map markerImg from bitmap
            if(asClusterItem)
            {
                // The placeholder goes through the same marker view, so a failed item still gets
                // the frame shape.
                ImageView mImageView = (ImageView) mClusterItemImageView;
                mImageView.setImageBitmap(placeholderImage);
                placeholderImage = mClusterItemIconGenerator.makeIcon();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            placeholderImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byte_arr = stream.toByteArray();

            base64ImageString = new String(Base64.encode(byte_arr, Base64.NO_WRAP));
        }

        // Every result carries the PNG data URI prefix, ready for an HTML src attribute.
        base64ImageString = "data:image/png;base64," + base64ImageString;

        return base64ImageString;
    }

    //Remote images are only requested for PhotoPrism or a specific signed-in account
    private boolean canFireRequests()
    {
        // The provider check comes first, so PhotoPrism needs no signed-in account.
        if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("PhotoPrism"))
            return true;
        try
        {
            // Any exception, such as having no signed-in account, falls through to false.
            if(GoogleSignIn.getLastSignedInAccount(MyApplication.get()).getEmail().contains("example.user"))
                return true;
        }
        catch (Exception ignored)
        {
        }
        return false;
    }

    /**
     * Chooses the full or thumbnail Uri and wraps it for remote providers as the Base64 method
     * does. The cache key uses bestQuality so both sizes are cached apart.
     */
    protected byte[] getImageBytes(MediaItem mediaItem, int clusterWidth, boolean asClusterItem, int returnAsJpegQuality, boolean bestQuality, boolean transformClusterItem)
    {
        //BEST QUALITY USES THE FULL MEDIA URI, OTHERWISE THE THUMBNAIL
        Uri uri = bestQuality ? mediaItem.getUri() : mediaItem.getThumbUri();
        Object media;

        if(!DataProviderSelectionDialogActivity.isLocalContentProvider)
        {
            uri = canFireRequests() ? uri : Uri.parse("xxx");
            media = new GlideUrlNoToken(mediaItem, null, uri, mediaItem.getCacheKey(bestQuality));
        }
        else
        {
            media = uri;
        }

        return getImageBytes(media, clusterWidth, asClusterItem, returnAsJpegQuality, transformClusterItem);
    }

    protected byte[] getImageBytes(Object media, int clusterWidth, boolean asClusterItem, int returnAsJpegQuality, boolean transformClusterItem)
    {
        // Stays empty if the load fails, throws during encoding, or does not finish within the
        // wait.
        byte[] imageBytes = new byte[0];
        // Skipping the memory cache makes Glide decode again rather than reuse an in-memory
        // bitmap.
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true);

        //Downscale and shape the image before processing it
        if(transformClusterItem)
        {
            // A width of zero or less leaves Glide's default size in place.
            if(clusterWidth > 0)
                requestOptions.override(clusterWidth, clusterWidth);

            if(mMapItemStyleIsRounded)
                requestOptions.transforms(new CenterCrop(), new RoundedCorners((int) MyApplication.get().getResources().getDimension(R.dimen.map_custom_cluster_rounding)));
            else if (mMapItemStyleIsCircle)
                requestOptions.transforms(new CenterCrop(), new RoundedCorners(999));
            else
                requestOptions.centerCrop();
        }

        RequestBuilder<Drawable> builder = mGlideRequestManager.load(media).apply(requestOptions);

        // Blocks the calling thread until a Glide callback signals or the wait expires.
        MySimpleWaiter mySimpleWaiter = new MySimpleWaiter();

        // One-element holder so the anonymous target can pass the bytes back through a final
        // local.
        byte[][] imageBytesArray = new byte[][]{imageBytes};

        builder.into(new CustomTarget()
        {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Object object, Transition transition)
            {
                try
                {
                    // Every failure inside this block is only logged, and finally still releases
                    // the waiter, so the caller never waits past its timeout.
                    Bitmap bitmap = BitmapHelper.drawableToBitmap((Drawable) object);

                    if(asClusterItem)
                    {
                        ImageView mImageView = (ImageView) mClusterItemImageView;
                        mImageView.setImageBitmap(bitmap);
                        bitmap = mClusterItemIconGenerator.makeIcon();
                    }

                    ByteArrayOutputStream markerImgStream = new ByteArrayOutputStream();

                    // A positive quality gives JPEG bytes; zero or below gives lossless PNG.
                    if(returnAsJpegQuality > 0)
                        convertBitmap2Jpg(bitmap, markerImgStream , returnAsJpegQuality);
                    else
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, markerImgStream);

                    imageBytesArray[0] = markerImgStream.toByteArray();
                }
                catch (Exception e)
                {
                    MyApplication.printStackTrace(e);
                }
                finally
                {
                    mySimpleWaiter.signal();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable)
            {
                if(DataProviderSelectionDialogActivity.isLocalContentProvider)
                    MyApplication.toastSomething(String.format("Error, file not found? (%s)", errorDrawable), "warning");
                else
                    MyApplication.toastSomething("Error, no cache entry found", "warning");
                mySimpleWaiter.signal();
            }
        });

        // After 1000 ms the holder is read as is, so a slow load returns an empty array. A late
        // callback can still write to the holder after that.
        mySimpleWaiter.waitForSignal(1_000L);

        imageBytes = imageBytesArray[0];

        return imageBytes;
    }

    protected void processResult(Activity activity)
    {
        // The HTML file's content Uri is built before any zipping, so it is shared in both
        // branches.
        Uri pathToFile = FileProviderHelper.providerFile(activity, this.mExportFile);

        //IF EXPORT USED ASSETS THEN SHARE THEM ZIPPED WITH THE HTML FILE, ELSE SHARE ONLY THE HTML FILE
        if(mExportAssetFileList.size()>0)
        {
            File outputZipFile = FileProviderHelper.getProvidableFile(activity, "assets", "zip");

            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(outputZipFile)))
            {
                for (File file: mExportAssetFileList )
                {
                    try{
                        // A file that fails to add is logged and skipped, and the rest still go
                        // into the zip.
                        FilesHelper.addToZipFile(file, zipOutputStream);
                    }
                    catch(Exception e)
                    {
                        MyApplication.printStackTrace(e);
                    }
                }
            }
            catch(Exception e)
            {
                // If opening or closing the zip fails, the user sees a toast, but the zip Uri is
                // still shared afterwards.
                MyApplication.toastSomething(e);
            }

            Uri outputZipFileProvider = FileProviderHelper.providerFile(activity, outputZipFile);

            ShareViaProviderHelper.onShareAction(activity, pathToFile, outputZipFileProvider);
        }
        else
        {
            ShareViaProviderHelper.onShareAction(activity, pathToFile);
        }
    }

    /**
     * Converts to JPEG by first painting a white background, because JPEG has no alpha. For
     * example, transparent marker corners end up white rather than black.
     */
    public static void convertBitmap2Jpg(Bitmap bitmap, ByteArrayOutputStream stream, int quality)
    {
        // The mutable ARGB_8888 copy is the canvas target, so the caller's bitmap is left
        // untouched.
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
