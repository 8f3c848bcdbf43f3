/*
 * Builds a standalone HTML page that shows the selected media items as markers on an
 * OpenStreetMap-based map. _doIt starts a progress task whose execute step fills the template's
 * placeholders with map settings and builds one JavaScript object literal per item that has a
 * position. It then writes the page to mExportFile. Images are either embedded as base64 strings
 * or written as files listed in mExportAssetFileList and referenced under "assets/".
 * postExecuteUIThread calls processResult only when execute left task.result null.
 */
package com.obvevex.photos.exporter;

import android.app.Activity;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.FilesHelper;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.ExternalAppHelper;
import com.obvevex.photos.utils.MapHelper;
import com.obvevex.photos.utils.OSMUrlRetValue;
import com.obvevex.photos.utils.generic_progress_dialog.GenericProgressDialogAsyncTask;
import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;
import com.obvevex.photos.utils.play_store.MarketHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Main entry point to generate the HTML file that will represent our selected photos on the map
 */
public class OpenStreetMapHTMLExporter extends BaseHTMLExporter
{

  public OpenStreetMapHTMLExporter(Activity activity, int bestImageWidth,
      int customClusterFrameSize, int customIconSize, String title)
  {
    super(activity, bestImageWidth, customClusterFrameSize, customIconSize, title);
  }

  /**
   * Generate the HTML file content
   * @param mediaItems the list of selected photos
   */
  @Override
  void _doIt(final Activity activity, final ArrayList<MediaItem> mediaItems,
      final CameraPosition cameraPosition, String mapType, final int heatmapRadius,
      final String polylineColor)
  {
    // The task's total is mediaItems.size(), and every item, including ones skipped for lacking a
    // position, increments the counter once, so a completed loop reaches exactly that total.
    new GenericProgressDialogAsyncTask(activity, R.string.loading, null, mediaItems.size(), true,
        new ProgressExecutor()
        {
          @Override
          public void execute(GenericProgressDialogAsyncTask task) {
            // These are declared outside the try so the catch and the code after it can see them;
            // written records whether any non-empty content reached the file.
            Exception exception = null;
            String strBuff = "";
            boolean written = false;
            try
            {
              // The writer is opened before the template is read, so the file is created or
              // truncated even if a later step fails; the outer finally closes it.
              Writer exportFileWriter = new FileWriter(mExportFile);

              // The try/finally means whatever is already in strBuff is still written when filling
              // placeholders or the item loop throws.
              try
              // We output the content in html using the specific template for openstreetmap
              {
                strBuff = ExporterHelper.readTemplate(activity, "OpenStreetMapTemplate.html");
                String mapTypeId = mapType.toLowerCase();

                OSMUrlRetValue pair= MapHelper.getOSMUrl(activity,"EXPORTER");
                strBuff = strBuff.replace("{osmUrl}",pair.url);
                // A non-positive maxZoom falls back to 20f, so the page gets "20.0". The comma
                // replacement here and below keeps a dot as the decimal separator, which
                // JavaScript numeric literals require.
                strBuff = strBuff.replace("{maxZoom}",String.valueOf((pair.maxZoom>0)?pair.maxZoom:20f).replace(",","."));
                strBuff = strBuff.replace("{title}", mTitle);
                strBuff = strBuff.replace("{appUrl}", MarketHelper.getMarketUrl(MyApplication.get()));
                strBuff = strBuff.replace("{appName}", MyApplication.get().getString(R.string.my_app_name));
                strBuff = strBuff.replace("{companyUrl}", MyApplication.get().getString(R.string.web_url));
                strBuff = strBuff.replace("{companyName}", MyApplication.get().getString(R.string.company_name));
                strBuff = strBuff.replace("{companyLogo}", MyApplication.get().getString(R.string.company_logo_url));
                strBuff = strBuff.replace("{center.lat}", String.valueOf(cameraPosition.target.latitude).replace(",", "."));
                strBuff = strBuff.replace("{center.lng}", String.valueOf(cameraPosition.target.longitude).replace(",", "."));
                strBuff = strBuff.replace("{zoom}", String.valueOf(cameraPosition.zoom).replace(",", "."));
                strBuff = strBuff.replace("{mapTypeId}",  mapTypeId);
                strBuff = strBuff.replace("{size}", String.valueOf(mCustomClusterFrameSize).replace(",", "."));
                strBuff = strBuff.replace("{heatmapRadius}", String.valueOf(heatmapRadius).replace(",", "."));
                strBuff = strBuff.replace("{polylineColor}", String.valueOf(polylineColor));
                // These use integer division before multiplying: for a frame size of 50, halfSize
                // is 25, fourthSize is 12 and tqSize is 12*3 = 36.
                strBuff = strBuff.replace("{halfSize}",String.valueOf(mCustomClusterFrameSize/2).replace(",", "."));
                strBuff = strBuff.replace("{fourthSize}", String.valueOf(mCustomClusterFrameSize / 4).replace(",", "."));
                strBuff = strBuff.replace("{tqSize}", String.valueOf(mCustomClusterFrameSize / 4 * 3).replace(",", "."));
                strBuff = strBuff.replace("{generationDate}",DateTimeFormatter.getFormattedDateMedium(DateHelper.getInstance()));
                strBuff = strBuff.replace("{copyright}", pair.copyright!= null ? pair.copyright : "");
                // String.format uses the default locale and may print a comma, which the replace
                // turns into a dot: 46/23d gives "2.00" either way.
                strBuff = strBuff.replace("{spiderfyDistanceMultiplier}", String.format("%.2f",mCustomClusterFrameSize/23d).replace(",", "."));


                // Collects the location entries; the finally below inserts whatever was gathered
                // into {locations}.
                StringBuilder currentSb = new StringBuilder();
                try
                {
                  for (MediaItem mediaItem : mediaItems) // For each photo
                  {
                    // Cancellation is checked before each item; the thrown exception still lets
                    // the finally blocks insert the entries built so far and write the page.
                    if (task.canceled)
                      throw new Exception("Aborted");

                    LatLng latLng = mediaItem.getPosition();
                    // Items without a position get no marker but are still counted, so progress
                    // stays in step with the list size.
                    if (latLng == null)
                    {
                      task.increaseCounter();
                      continue;
                    }

                    String imageUri = mediaItem.getUri().toString();
                    // For a non-local data provider, the link prefers the external app URL when
                    // one exists; otherwise it keeps the content URI.
                    if (!DataProviderSelectionDialogActivity.isLocalContentProvider)
                    {
                      String externalAppUrl = ExternalAppHelper.getExternalAppURL(mediaItem);
                      if (externalAppUrl != null)
                        imageUri = externalAppUrl;
                    }

                    String imageThumbUri = "";
                    String imageUrl = "";
                    String imageFullUri = "";

                    String title = mediaItem.getTitle();
                    if (title == null)
                      title = "";

                    String description = mediaItem.getDescription();
                    if (description == null)
                      description = "";

                    String strInfoWindow = "";
                    // The header has the bold capture date and a link titled with the item title.
                    // Single quotes are stripped and double quotes become &quot; because the URL
                    // sits inside a double-quoted href.
                    strInfoWindow += String.format("<b>%s</b>\n",
                        DateTimeFormatter.getFormattedDateTime(mediaItem.getDateTaken(),false));
                    strInfoWindow += String.format(
                        "<b><a style=\"color:black\" href=\"%s\" target=\"_blank\">%s</a></b>\n",
                        imageUri.replace("'", "").replace("\"", "&quot;"),
                        title.replace("'", "").replace("\"", "&quot;"));

                    // "\r\n" is replaced first so a Windows line ending yields one <br> rather
                    // than two.
                    strInfoWindow = strInfoWindow.replace("\r\n", "<br>");
                    strInfoWindow = strInfoWindow.replace("\n", "<br>");
                    strInfoWindow = strInfoWindow.replace("\r", "<br>");
                    // Entries place the header inside single-quoted JavaScript strings, so any
                    // remaining single quote must be escaped.
                    strInfoWindow = strInfoWindow.replace("'", "\\'");

                    StringBuilder bodyBuffer = new StringBuilder();
                    // Drops lines starting with "GPS:" and empty lines: "Camera: X\nGPS:
                    // 1,2\n\nISO: 100" becomes "Camera: X\nISO: 100\n".
                    for (String eachLine : description.split("\n"))
                      if (!eachLine.startsWith("GPS:") && !eachLine.equals("\n") && !eachLine.isEmpty())
                        bodyBuffer.append(eachLine).append("\n");
                    description = bodyBuffer.toString();
                    if (description.endsWith("\n"))
                      description = description.substring(0, description.length() - 1);
                    // Collapsing ": " to ":" and then expanding every ":" gives one space after
                    // each colon, so "ISO:100" and "ISO: 100" both become "ISO: 100".
                    description = description.replace(": ",":").replace(":",": ");
                    // Backslashes are doubled first, so the backslashes added later for quotes are
                    // not doubled again. & is escaped before < and >, so the entities produced
                    // here are not escaped a second time.
                    description = description.replace("\\", "\\\\").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    description = description.replace("\r\n", "<br>");
                    description = description.replace("\n", "<br>");
                    description = description.replace("\r", "<br>");
                    description = description.replace("'", "\\'");

                    // In embedded mode imageFullUri stays empty. When the item-size preference is
                    // "DISABLED", the icon and thumbnail also stay empty.
                    if (mImageMode.equals("EMBEDDED"))  // Images as base64 encoded strings.
                    {
                      if (!UserPreferencesHandler.readValue(MyApplication.get(),"pref_map_item_size").equals("DISABLED") && mBestImageWidth != 0)
                      {
                        imageUrl = getImageAsBase64String(mediaItem, mBestImageWidth, true, -1);
                      }
                      if (!UserPreferencesHandler.readValue(MyApplication.get(),"pref_map_item_size").equals("DISABLED"))
                      {
                        // The thumbnail is requested at four times mBestImageWidth: 64 becomes
                        // 256.
                        imageThumbUri = getImageAsBase64String(mediaItem, mBestImageWidth * 4, false, 70);
                      }
                    }
                    else // Images as files in the "assets" directory
                    {
                      {
                        // Each item gets three files in the app's "external" files directory,
                        // named from its cache key plus a suffix. Each file is added to
                        // mExportAssetFileList, and the page refers to it by the relative path
                        // "assets/<name>".
                        String imageFileNameOnDisk = mediaItem.getCacheKey(false) + ".icon.png";
                        byte[] imageBytes = getImageBytes(mediaItem, mBestImageWidth, true,
                            -1, false, true);
                        File imageFile = new File(MyApplication.get().getExternalFilesDir("external"),
                            imageFileNameOnDisk);
                        FilesHelper.writeBytes(imageFile, imageBytes, true);
                        mExportAssetFileList.add(imageFile);
                        imageUrl = "assets/" + imageFileNameOnDisk;
                      }

                      {
                        String imageFileNameOnDisk = mediaItem.getCacheKey(false) + ".thumb.jpg";
                        // The thumbnail uses a fixed 300 instead of mBestImageWidth.
                        byte[] imageBytes = getImageBytes(mediaItem, 300, false,
                            75, true, true);
                        File imageFile = new File(MyApplication.get().getExternalFilesDir("external"),
                            imageFileNameOnDisk);
                        FilesHelper.writeBytes(imageFile, imageBytes, true);
                        mExportAssetFileList.add(imageFile);
                        imageThumbUri = "assets/" + imageFileNameOnDisk;
                      }

                      {
                        String imageFileNameOnDisk = mediaItem.getCacheKey(true) + ".img.full.jpg";
                        byte[] imageBytes = getImageBytes(mediaItem, 1500, false,
                            75, true, false);
                        File imageFile = new File(MyApplication.get().getExternalFilesDir("external"),
                            imageFileNameOnDisk);
                        FilesHelper.writeBytes(imageFile, imageBytes, true);
                        mExportAssetFileList.add(imageFile);
                        imageFullUri = "assets/" + imageFileNameOnDisk;
                      }
                    }

                    // Latitude and longitude go through %s, which uses Double.toString and so
                    // never yields a comma. The text fields are single-quoted, which is why the
                    // escaping above is needed.
                    currentSb.append(
                        String.format("            {lat: %s, lng: %s, 'head': '%s', 'body': '%s', 'icon': '%s', 'thumb': '%s', 'img': '%s'},\n",
                            latLng.latitude,
                            latLng.longitude,
                            strInfoWindow,
                            description,
                            imageUrl,
                            imageThumbUri,
                            imageFullUri));
                    task.increaseCounter();
                  }
                }
                finally
                {
                  // Write whatever locations were collected, also when aborted
                  strBuff = strBuff.replace("{locations}", currentSb.toString());
                }
              }
              finally
              {
                try
                {
                  // strBuff is still empty only when the template could not be read, so nothing is
                  // written and written stays false.
                  if (!strBuff.isEmpty())
                    exportFileWriter.write(strBuff);
                  exportFileWriter.flush();
                  written = !strBuff.isEmpty();
                }
                finally
                {
                  // Closing happens in its own finally, so the file is released even if write or
                  // flush throws.
                  exportFileWriter.close();
                }
              }
              // A successful run returns here, skipping the toast and leaving task.result null.
              return;
            }
            catch (Exception e)
            {
              exception = e;
            }

            // The task only fails when no content could be produced
            MyApplication.toastSomething(exception);
            // After a failure, the exception is toasted, but if a partial page was already written
            // (for example after cancellation), task.result stays null and that page is still
            // processed.
            if (!written)
              task.result = exception;
          }

          @Override
          public void postExecuteUIThread(GenericProgressDialogAsyncTask task) {
            // processResult runs only when execute recorded no failure; any exception it throws is
            // shown as a toast rather than propagated.
            if (task.result == null)
              try
              {
                processResult(activity);
              }
              catch (Exception e)
              {
                MyApplication.toastSomething(e);
              }
          }
        }).start();
  }
}
