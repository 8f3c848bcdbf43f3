/*
 * Helpers for exports: a display file name built from app and company resource strings with an
 * optional content label and formatted timestamp, and a reader that loads an asset template as
 * UTF-8 text. The one-argument overload returns just the bare "app by company" name.
 */
package com.obvevex.photos.exporter;

import android.content.Context;

import com.obvevex.photos.R;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ExporterHelper
{
    public static String getExportFileName(Context context, String contentExport)
    {
        String bareName = context.getString(R.string.my_app_name) + " by " + context.getString(R.string.company_name);
        // A null label returns the bare name; otherwise the name reads "bare - label - timestamp".
        if(contentExport!=null)
            return bareName + String.format(" - %s - %s", contentExport, DateTimeFormatter.getFormattedDateTimeForExport(DateHelper.getInstance()));
        return bareName;
    }

    public static String getExportFileName(Context context)
    {
        return getExportFileName(context, null);
    }

    public static String readTemplate(Context context, String templateName) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        InputStream inputStream;
        BufferedReader buffReader;
        inputStream = context.getAssets().open(templateName);
        buffReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

        // Each line is rejoined with '\n', so CRLF endings become LF and the result always ends
        // with a newline, even when the asset does not.
        for (String line; (line = buffReader.readLine()) != null;)
        {
            sb.append(line);
            sb.append('\n');
        }
        // The reader is closed only after a successful read.
        buffReader.close();
        return sb.toString();
    }
}
