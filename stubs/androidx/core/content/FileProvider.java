// Stand-in for AndroidX's FileProvider: shares files under a few fixed roots as content:// URIs.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** A URI is content://authority/root-name/path-below-the-root; the roots are fixed, not read from the paths xml. */
public class FileProvider extends ContentProvider {

    private static Map<String, File> roots(Context context) {
        Map<String, File> roots = new LinkedHashMap<>();
        roots.put("downloads", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        roots.put("external", Environment.getExternalStorageDirectory());
        roots.put("files", context.getFilesDir());
        roots.put("cache", context.getCacheDir());
        return roots;
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        String bestName = null;
        String bestRoot = null;
        // The deepest root that holds the file names it.
        for (Map.Entry<String, File> root : roots(context).entrySet()) {
            String rootPath = canonical(root.getValue());
            if ((path.equals(rootPath) || path.startsWith(rootPath + "/"))
                    && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                bestName = root.getKey();
                bestRoot = rootPath;
            }
        }
        if (bestName == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String relative = path.substring(bestRoot.length()).replaceFirst("^/", "");
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + Uri.encode(bestName) + "/" + Uri.encode(relative, "/")).build();
    }

    private File fileFor(Uri uri) {
        String path = uri.getPath();
        int split = path == null ? -1 : path.indexOf('/', 1);
        File root = split < 0 ? null : roots(getContext()).get(path.substring(1, split));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = new File(root, path.substring(split + 1));
        if (!canonical(file).startsWith(canonical(root) + "/")) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        String[] columns = projection != null ? projection
                : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }
}
