// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// a name/value option of a request.
package com.onedrive.sdk.options;

public class Option {

    private final String mName;
    private final String mValue;

    protected Option(final String name, final String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
