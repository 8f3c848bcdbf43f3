// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// reads the API's ISO 8601 date-times, e.g. "2020-05-01T10:15:30Z" or
// "2020-05-01T10:15:30.123+02:00" (no offset means UTC), as a Calendar in the default time zone.
package com.onedrive.sdk.serializer;

import org.json.JSONException;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Calendar;

public final class CalendarSerializer {

    private CalendarSerializer() {
    }

    public static Calendar deserialize(final String text) throws JSONException {
        OffsetDateTime dateTime;
        try {
            dateTime = OffsetDateTime.parse(text);
        } catch (DateTimeParseException e) {
            try {
                dateTime = LocalDateTime.parse(text).atOffset(ZoneOffset.UTC);
            } catch (DateTimeParseException e2) {
                throw new JSONException("Not an ISO 8601 date-time: " + text);
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime.toInstant().toEpochMilli());
        return calendar;
    }
}
