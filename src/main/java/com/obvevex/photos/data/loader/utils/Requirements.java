/*
 * Plain holder for hidden folder names, int-keyed country strings and the external storage path.
 */
package com.obvevex.photos.data.loader.utils;

import android.util.SparseArray;

import java.util.HashSet;

public class Requirements {

    public HashSet<String> hiddenFoldersHM;
    public SparseArray<String> countriesHM;
    public String externalStorageDirectory;

}
