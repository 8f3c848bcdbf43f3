/*
 * Callback interface with one no-argument method, done(), signalling completion.
 */
package com.obvevex.photos.utils

interface IDoneListener {
    fun done()
}
