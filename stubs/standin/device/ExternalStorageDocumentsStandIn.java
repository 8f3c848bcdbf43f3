/*
 * Stand-in for the device's external storage documents provider (authority
 * com.android.externalstorage.documents: the storage roots of the system folder picker, through
 * which an app writes to an SD card it was granted), which Robolectric doesn't have. Written for
 * this app's callers (data/operations/SAFHelper and MediaItemOperations through DocumentFile: tree
 * documents, find, create, delete, output streams). It answers the DocumentsContract uris and calls
 * as a documents provider does (a plain ContentProvider: Robolectric's resolver calls the query form
 * that DocumentsProvider refuses). Document ids read "<volume id>:<path below the volume root>" as on
 * a device; the volumes are the folders given to addVolume. Registered by the tests with
 * Robolectric.buildContentProvider(...).create(providerInfo()).
 */
package standin.device;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalStorageDocumentsStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    // DocumentsContract's calls (its METHOD_* names) and their uri extra
    private static final String METHOD_CREATE_DOCUMENT = "android:createDocument";
    private static final String METHOD_DELETE_DOCUMENT = "android:deleteDocument";
    private static final String EXTRA_URI = "uri";
    private static final String[] ROOT_COLUMNS = {Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS};
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    private final Map<String, File> volumes = new ConcurrentHashMap<>();

    /** The provider's registration as the platform declares it. */
    public static ProviderInfo providerInfo() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        return info;
    }

    /** Mounts a storage volume: its id (e.g. "primary" or an SD card's "1A2B-3C4D") and its root folder. */
    public void addVolume(String volumeId, File root) {
        volumes.put(volumeId, root);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Roots (…/root), a document (…/document/ID, …/tree/T/document/ID) or its children (…/children). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 1 && path.get(0).equals("root")) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT_COLUMNS);
            // Each root's title is its volume id, and its flags give only create and is-child,
            // whereas a device shows a readable storage name and sets more root flags.
            for (String volumeId : volumes.keySet())
                cursor.newRow().add(Root.COLUMN_ROOT_ID, volumeId).add(Root.COLUMN_DOCUMENT_ID, volumeId + ":")
                        .add(Root.COLUMN_TITLE, volumeId).add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        try {
            String documentId = documentId(uri);
            if (path.get(path.size() - 1).equals("children")) {
                File[] children = file(documentId).listFiles();
                if (children != null)
                    for (File child : children)
                        addRow(cursor, childId(documentId, child.getName()), child);
            } else {
                addRow(cursor, documentId, file(documentId));
            }
        } catch (FileNotFoundException e) {
            return null;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try {
            File file = file(documentId(uri));
            return file.isDirectory() ? Document.MIME_TYPE_DIR : mimeType(file.getName());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /** DocumentsContract.createDocument and deleteDocument. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try {
            Uri uri = extras.getParcelable(EXTRA_URI);
            String documentId = documentId(uri);
            Bundle out = new Bundle();
            if (METHOD_CREATE_DOCUMENT.equals(method)) {
                String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
                // Unlike the platform provider, which picks a unique name such as "a (1).jpg" when
                // the name is taken and adds an extension matching the MIME type, this creates
                // exactly the given name and fails with IllegalStateException when it already
                // exists.
                File file = new File(file(documentId), name);
                boolean created = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? file.mkdir() : file.createNewFile();
                if (!created)
                    throw new IllegalStateException("Could not create " + file);
                String childId = childId(documentId, name);
                out.putParcelable(EXTRA_URI, DocumentsContract.isTreeUri(uri)
                        ? DocumentsContract.buildDocumentUriUsingTree(uri, childId) : DocumentsContract.buildDocumentUri(AUTHORITY, childId));
            } else if (METHOD_DELETE_DOCUMENT.equals(method)) {
                if (!file(documentId).delete())
                    throw new IllegalStateException("Could not delete " + documentId);
            } else {
                // Only create and delete are answered here; other DocumentsContract calls such as
                // renameDocument, copyDocument or isChildDocument throw, though the platform
                // provider handles them.
                throw new UnsupportedOperationException("Method not supported " + method);
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }

    /** The document a uri names; below a granted tree only (as the platform enforces). */
    private static String documentId(Uri uri) {
        String documentId = DocumentsContract.getDocumentId(uri);
        if (DocumentsContract.isTreeUri(uri)) {
            String treeId = DocumentsContract.getTreeDocumentId(uri);
            if (!documentId.equals(treeId) && !documentId.startsWith(treeId.endsWith(":") ? treeId : treeId + "/"))
                throw new SecurityException("Document " + documentId + " is not a descendant of " + treeId);
        }
        return documentId;
    }

    private File file(String documentId) throws FileNotFoundException {
        int colon = documentId.indexOf(':');
        File root = colon < 0 ? null : volumes.get(documentId.substring(0, colon));
        if (root == null)
            throw new FileNotFoundException("No volume for " + documentId);
        File file = new File(root, documentId.substring(colon + 1));
        if (!file.exists())
            throw new FileNotFoundException("Missing " + documentId);
        return file;
    }

    private static String childId(String parentDocumentId, String name) {
        return parentDocumentId.endsWith(":") ? parentDocumentId + name : parentDocumentId + "/" + name;
    }

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        boolean directory = file.isDirectory();
        // Files get only delete and write, folders only delete and create; the platform provider
        // also marks documents as renamable and movable.
        int flags = Document.FLAG_SUPPORTS_DELETE | (directory ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, directory ? Document.MIME_TYPE_DIR : mimeType(file.getName()))
                .add(Document.COLUMN_FLAGS, flags).add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    private static String mimeType(String name) {
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "application/octet-stream";
    }
}
