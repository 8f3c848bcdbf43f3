/*
 * Holds the name of each selectable data provider as a compile-time string constant.
 */
package com.obvevex.photos.data_provider_selection

object Providers {
    const val ONEDRIVE = "OneDrive"
    const val PHOTOPRISM = "PhotoPrism"
    const val LOCAL_STORAGE = "Local Storage"
    const val GOOGLE_DRIVE = "Google Drive"
    const val DROPBOX = "Dropbox"
    const val GOOGLE_PHOTOS = "Google Photos"
}
