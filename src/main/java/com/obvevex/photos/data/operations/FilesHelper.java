package com.obvevex.photos.data.operations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plain byte copies between streams and files. Every method closes the streams it is given or
 * opens, so callers can pass freshly opened streams inline; only the ZipOutputStream of
 * addToZipFile stays open, as it collects several entries.
 */
public class FilesHelper {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Writes the whole stream into dst (created or truncated), then closes the stream.
     */
    public static void copy(InputStream inputStream, File dst) throws IOException {
        if (inputStream == null) {
            throw new FileNotFoundException(String.format("Nothing to copy into '%s'", dst));
        }
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(dst)) {
            transfer(in, out);
        }
    }

    /**
     * Writes the whole file into the stream, then flushes and closes the stream.
     */
    public static void copy(File src, OutputStream outputStream) throws IOException {
        try (OutputStream out = outputStream; InputStream in = new FileInputStream(src)) {
            transfer(in, out);
            out.flush();
        }
    }

    /**
     * Overwrites dst with the content of src.
     */
    public static void copy(File src, File dst) throws IOException {
        copy(new FileInputStream(src), dst);
    }

    /**
     * Adds the file as one entry named after the file, at the top level of the archive.
     */
    public static void addToZipFile(File file, ZipOutputStream zipOutputStream) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
            transfer(in, zipOutputStream);
            zipOutputStream.closeEntry();
        }
    }

    /**
     * Stores the bytes as the file's whole content. With overwrite false an existing file is kept
     * as it is. Missing parent folders are created.
     */
    public static void writeBytes(File file, byte[] bytes, boolean overwrite) throws IOException {
        if (bytes == null) {
            throw new IOException(String.format("No data to write into '%s'", file));
        }
        if (file.exists() && !overwrite) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException(String.format("Unable to create folder '%s'", parent));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static void transfer(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
