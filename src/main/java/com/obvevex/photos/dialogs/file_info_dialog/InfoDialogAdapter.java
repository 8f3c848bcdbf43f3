/*
 * Supplies the rows of the media item info dialog: nine rows, each pairing a translated header
 * with one value read from the MediaItem. The constructor fills the header array and stores the
 * item. getCount and getItem follow that array, and getView picks the value by row position in a
 * switch. Missing values and failed reads fall back to the "unknown" string, and a long press on a
 * row copies its value to the clipboard.
 */
package com.obvevex.photos.dialogs.file_info_dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.utils.UriHelper;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;
import com.obvevex.photos.utils.parser_formatter.LocationHelper;
import com.obvevex.photos.utils.parser_formatter.SizeFormatter;

import java.io.File;

/**
 * Adapter listing the information fields of a media item,
 * one header and its content per row.
 */
class InfoDialogAdapter extends BaseAdapter
{

    /**
     * Static, so every adapter shares it, and each constructor replaces it with headers from its
     * own context. Its order fixes the row positions that getView's switch relies on.
     */
    private static String[] listItemsHeaders = null;
    private Context mContext;
    private MediaItem mMediaItem;


    public InfoDialogAdapter(Context context, MediaItem mediaItem)
    {
        mContext = context;
        // Nine entries match cases 0 to 8. A new header needs a bigger array and its own case, or
        // its row only ever shows "unknown".
        listItemsHeaders = new String[9];
        listItemsHeaders[0] = mContext.getString(R.string.info_title);
        listItemsHeaders[1] = mContext.getString(R.string.info_path);
        listItemsHeaders[2] = mContext.getString(R.string.info_description);
        listItemsHeaders[3] = mContext.getString(R.string.info_mime_type);
        listItemsHeaders[4] = mContext.getString(R.string.info_filesize);
        listItemsHeaders[5] = mContext.getString(R.string.info_datetaken);
        listItemsHeaders[6] = mContext.getString(R.string.info_longitude_latitude);
        listItemsHeaders[7] = mContext.getString(R.string.info_altitude);
        listItemsHeaders[8] = mContext.getString(R.string.rating);
        mMediaItem = mediaItem;
    }

    @Override
    public int getCount()
    {
        return listItemsHeaders.length;
    }

    @Override
    public Object getItem(int i)
    {
        // Returns the header label, not the shown value.
        return listItemsHeaders[i];
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Returns the UI View.
     * Every field is mapped to the view dialog_info_item:
     * - header field taken from listItemsHeaders
     * - contents field read from the media item
     *
     * @param position    Index of item
     * @param convertView The existing view to reuse
     * @param parent      The parent view group (i.e. list view)
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A recycled row view is reused as is. Both texts and the long-click listener are set
        // again below, so nothing from the row it last showed remains.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.dialog_info_item, null);
        }

        //read the field
        String content = mContext.getString(R.string.unknown);
        try
        {
            if (mMediaItem != null)
            {
                switch (position)
                {
                    case 0:
                        content = mMediaItem.getName();
                        break;
                    // The URI string, followed on a second line by the file's absolute path when
                    // the URI resolves to a local file.
                    case 1:
                        content = mMediaItem.getUri().toString();
                        File file = UriHelper.getFileForUri(mContext, mMediaItem.getUri());
                        if (file != null)
                        {
                            content += String.format("\n%s", file.getAbsolutePath());
                        }
                        break;
                    case 2:
                        content = mMediaItem.getDescription();
                        break;
                    case 3:
                        content = mMediaItem.getMimeType(mContext);
                        break;
                    case 4:
                        Long length = mMediaItem.getSize();
                        // A null size keeps "unknown"; otherwise the byte count goes through
                        // SizeFormatter.
                        if (length != null)
                        {
                            content = SizeFormatter.humanReadableByteCount(length, false);
                        }
                        break;
                    case 5:
                        if (mMediaItem.getDateTaken() != null)
                        {
                            content = DateTimeFormatter.getFormattedDateTime(mMediaItem.getDateTaken(), true);
                        }

                        break;
                    case 6:


                        if (mMediaItem.getPosition() != null)
                        {
                            content = LocationHelper.formatGPSLocationString(mMediaItem.getPosition());
                        }
                        break;
                    case 7:
                        // Altitude is fetched through ExifHelper only while the local content
                        // provider is selected. With any other provider, this row stays "unknown".
                        if (DataProviderSelectionDialogActivity.isLocalContentProvider)
                        {
                            Double altitude = ExifHelper.getAltitude(mContext, mMediaItem);
                            if (altitude != null)
                            {
                                content = LocationHelper.formatAltitude(altitude);
                            }
                        }
                        break;
                    case 8:
                        if (mMediaItem.getRating() != null)
                        {
                            // Negative ratings count as unset: -1 leaves "unknown", while 0 shows
                            // "0" and 4 shows "4".
                            if (mMediaItem.getRating() >= 0)
                            {
                                content = String.valueOf(mMediaItem.getRating());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception e)
        {
            // A read that fails partway keeps what was assigned before it. For example, if
            // resolving the file in row 1 throws, the row still shows the URI string.
            MyApplication.toastSomething(e);
        }


        ((TextView) convertView.findViewById(R.id.text1)).setText(listItemsHeaders[position]);
        ((TextView) convertView.findViewById(R.id.text2)).setText(content);

        //finally create behavior of copying item to clipboard on long click
        final String finalContents = content;
        // The value is copied to a final local because the lambda captures it, and the clip is
        // labelled with the row header. Returning true consumes the long press so it does not also
        // count as a click.
        convertView.setOnLongClickListener(view ->
        {
            try
            {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText(listItemsHeaders[position], finalContents);
                clipboard.setPrimaryClip(clip);

                MyApplication.toastSomething("Copied to clipboard", "success");
            }
            catch (Exception e)
            {
                MyApplication.toastSomething(e);
            }
            return true;
        });
        return convertView;
    }

}
