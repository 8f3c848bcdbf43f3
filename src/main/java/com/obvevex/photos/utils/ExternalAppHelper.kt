/*
 * Builds view URLs for media items from provider-specific templates and opens them with whatever
 * app handles the URI. getKey turns an item into the identifier the current provider expects,
 * chosen by DataProviderSelectionDialogActivity.currentProviderMemoryCache. The URL builders then
 * fill one or two %s placeholders in ProviderUtils templates, with the folder first when there are
 * two. Several selected items, or a two-placeholder template with no folder, are joined with the
 * provider's OR operator and sent to the search URL instead. Every public entry point catches
 * exceptions and shows them through MyApplication.toastSomething.
 */
package com.obvevex.photos.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.obvevex.photos.MyApplication
import com.obvevex.photos.data.loader.provider.ProviderUtils
import com.obvevex.photos.data.model.MediaItem
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity

object ExternalAppHelper {
    @JvmStatic
    private fun getKey(mediaItem: MediaItem, forSearch: Boolean): String {
        // For a search the title is always used. Otherwise Google Drive and OneDrive use the key,
        // while Dropbox, PhotoPrism and Google Photos use the title.
        var key = if (forSearch) {
            mediaItem.title!!
        } else {
            when (DataProviderSelectionDialogActivity.currentProviderMemoryCache) {
                "Google Drive" -> {
                    mediaItem.key
                }
                "Dropbox" -> {
                    mediaItem.title!!
                }
                "PhotoPrism" -> {
                    mediaItem.title!!
                }
                "Google Photos" -> {
                    mediaItem.title!!
                }
                "OneDrive" -> {
                    mediaItem.key
                }
                else -> {
                    // An unlisted provider throws only when forSearch is false. With forSearch
                    // true it reaches the else of the second when and returns the bare title.
                    throw UnsupportedOperationException(
                        DataProviderSelectionDialogActivity.currentProviderMemoryCache + " not supported"
                    )
                }
            }
        }

        // Dropbox, OneDrive, PhotoPrism and unlisted providers return here. Only Google Drive and
        // Google Photos go on to extension stripping and quoting.
        when (DataProviderSelectionDialogActivity.currentProviderMemoryCache) {

            "Dropbox" -> {
                return key
            }

            "Google Drive" -> {
                // Takes the text after the last dot and removes it together with the dot, e.g.
                // "IMG 1.jpg" becomes "IMG 1".
                if (key.contains(".")) {
                    // remove extensions
                    val lastIndexOf = key.lastIndexOf(".")
                    val ext = key.substring(lastIndexOf + 1)
                    key = key.replace(".${ext}", "")
                }
            }

            "Google Photos" -> {
                if (key.contains(".")) {
                    // remove extensions
                    val ext = key.substring(key.lastIndexOf(".") + 1)
                    key = key.replace(".${ext}", "")
                }
            }

            "OneDrive" -> {
                return key
            }

            "PhotoPrism" -> {
                // Prefixes the folder with no stripping or quoting: folder "trip" and title
                // "a.jpg" give "trip/a.jpg".
                key = "${mediaItem.folderName}/$key"
                return key
            }
            else -> {
                return key
            }
        }

        // A key containing a space is wrapped in double quotes, e.g. "IMG 1" becomes "\"IMG 1\"".
        if (key.contains(" ")) {
            //TODO: Set only at the end of the filename!?
            key = "\"$key\""
        }
        return key
    }

    @JvmStatic
    fun getExternalAppURL(mediaItem: MediaItem): String? {
        try {
            val key = getKey(mediaItem, false)
            val urlExternalApp = ProviderUtils.getExternalAppURLItems()
            // Counts the %s occurrences: each two-character %s becomes one space, so the length
            // drop equals the count. For example, "x/%s/%s" drops from 7 to 5, giving 2.
            var numberOfPlaceholders = urlExternalApp.length - urlExternalApp.replace("%s", " ").length
            // Two placeholders take folderName and then the key; any other count formats with the
            // key alone.
            return if (numberOfPlaceholders == 2) {
                String.format(
                    urlExternalApp,
                    mediaItem.folderName,
                    key
                )
            } else {
                String.format(
                    urlExternalApp,
                    key
                )
            }
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }
        // Reached only after an exception has already been toasted.
        return null
    }

    @JvmStatic
    fun openExternalApp(activity: Activity, mediaItem: MediaItem) {
        try {
            val externalAppURL = getExternalAppURL(mediaItem)
            // A null URL means getExternalAppURL has already toasted the failure, so nothing is
            // opened.
            if (externalAppURL != null)
                _openExternalApp(activity, externalAppURL)
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }
    }

    @JvmStatic
    fun openExternalApp(activity: Activity, folder: String? = null, selectedItems: ArrayList<MediaItem>) {
        try {
            // With several items, each key comes from the title, for use in the search URL. A
            // single item uses its provider key.
            var keys = selectedItems.map {
                getKey(it, selectedItems.size > 1)
            }
            var orOperator = ProviderUtils.getExternalAppOrOperator()
            var opSeparatedKeys = keys.joinToString(orOperator) { it }
            val urlExternalApp = ProviderUtils.getExternalAppURLItems()
            val numberOfPlaceholders =
                urlExternalApp.length - urlExternalApp.replace("%s", " ").length
            // Search is used for more than one item, or when the template needs a folder and none
            // was given. Otherwise the item URL is filled directly. An empty selection gives an
            // empty key string, which still takes one of these paths.
            if (selectedItems.size > 1 || (folder == null && numberOfPlaceholders == 2)) {
                // search for all items if more than one is selected
                ExternalAppHelper.openExternalAppForSearch(activity, opSeparatedKeys)
            } else {
                val externalAppURL =
                    if (numberOfPlaceholders == 2) {
                        String.format(
                            urlExternalApp,
                            folder,
                            opSeparatedKeys
                        )
                    } else
                        String.format(
                            urlExternalApp,
                            opSeparatedKeys
                        )
                _openExternalApp(activity, externalAppURL)
            }
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }
    }

    @JvmStatic
    fun openExternalAppForSearch(activity: Activity, searchText: String) {
        try {
            // searchText fills the search template's placeholder.
            val urlExternalAppSearch = ProviderUtils.getExternalAllURLForSearch()
            val externalAppURLSearch = String.format(
                urlExternalAppSearch,
                searchText
            )
            _openExternalApp(activity, externalAppURLSearch)
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }
    }

    @JvmStatic
    private fun _openExternalApp(activity: Activity, externalAppURL: String) {
        val myIntent = Intent(Intent.ACTION_VIEW)
        // The NEW_TASK flag starts the target in its own task. startActivity throws
        // ActivityNotFoundException when nothing handles the URI, and the public callers catch it.
        myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val uri = Uri.parse(externalAppURL)
        myIntent.data = uri
        activity.startActivity(myIntent)
    }


}
