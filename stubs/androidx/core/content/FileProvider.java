// Stand-in for androidx.core's FileProvider, for the app's one use of it: AddCustomerActivity asks getUriForFile for a content
// URI of the camera photo, and the camera app and the screen open that URI through the ContentResolver, which calls openFile.
// Each cache-path and files-path of the provider's android.support.FILE_PROVIDER_PATHS meta-data (res/xml/file_paths.xml) shares
// a folder under its name: content://<authority>/<name>/<the file's path inside that folder>.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {
    /** The shared folders of the provider with this authority, by name. */
    private static Map<String, Path> sharedFolders(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        Map<String, Path> folders = new LinkedHashMap<>();
        try (XmlResourceParser xml = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() != XmlPullParser.START_TAG) continue;
                // Only cache-path and files-path are read; androidx also maps root-path and the
                // external kinds, which this stub skips.
                File base = xml.getName().equals("cache-path") ? context.getCacheDir()
                        : xml.getName().equals("files-path") ? context.getFilesDir() : null;
                if (base != null) {
                    folders.put(xml.getAttributeValue(null, "name"),
                            new File(base, xml.getAttributeValue(null, "path")).toPath().normalize());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't read the shared folders of " + authority, e);
        }
        return folders;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        // The path is normalised, not made canonical as in androidx, so symbolic links are not
        // resolved before it is matched to a folder.
        Path path = file.toPath().toAbsolutePath().normalize();
        for (Map.Entry<String, Path> folder : sharedFolders(context, authority).entrySet()) {
            if (!path.startsWith(folder.getValue())) continue;
            Uri.Builder uri = new Uri.Builder().scheme("content").authority(authority).appendPath(folder.getKey());
            for (Path part : folder.getValue().relativize(path)) uri.appendPath(part.toString());
            return uri.build();
        }
        throw new IllegalArgumentException(file + " is in no folder that " + authority + " shares");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> parts = uri.getPathSegments();
        Path folder = sharedFolders(getContext(), uri.getAuthority()).get(parts.get(0));
        if (folder == null) throw new FileNotFoundException(uri + " names no shared folder");
        File file = new File(folder.toFile(), String.join("/", parts.subList(1, parts.size())));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // androidx answers with the file's display name and size, and getType guesses a type from
        // the extension; here both give null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
