package com.obvevex.photos.utils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.obvevex.photos.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class KryoHelper {
    /**
     * Writes files to a temp file before writing it it's final destination so an aborted write does not mess up the final destination
     */
    public static void safeWrite(File file, String tempFilename, Object o) throws FileNotFoundException {
        Kryo kryo = new Kryo();

        File cacheDir = MyApplication.get().getCacheDir();
        File tempFile = new File(cacheDir, tempFilename);

        try {
            // The temp file lives in the cache directory.
            Output output = new Output(new FileOutputStream(tempFile));

            // If serialization throws, the target file is left untouched.
            try {
                kryo.writeObject(output, o);
            } finally {
                output.close();
            }

            // The old file is removed first so the rename has a free target.
            if(file.exists())
                file.delete();

            //Rename if we finished writing the file successfully
            tempFile.renameTo(file);
        } finally {
            tempFile.delete();
        }
    }
}
