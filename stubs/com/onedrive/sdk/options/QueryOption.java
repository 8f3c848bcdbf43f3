// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// an option sent as a query parameter (name=value), e.g. ("orderby", "createdDateTime desc").
package com.onedrive.sdk.options;

public class QueryOption extends Option {

    public QueryOption(final String name, final String value) {
        super(name, value);
    }
}
