/*
 * Turns an Android Uri into a filesystem path string. A file URI gives its path, and a Google
 * Photos content URI is unwrapped to the content URI nested in its path. Document URIs are
 * resolved by authority, either by probing storage roots or by querying a content provider, and
 * other content URIs are queried directly. Queries go through getDataColumn, which reads the _data
 * column. When that fails or is null, it copies the content into the app's cache directory and
 * returns the copy's path. Null is returned when nothing resolves.
 */
package com.app.free.studio.libs;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public final class UriPathResolver
{
    @SuppressLint("NewApi")
    public static String getPath(final Context context, Uri uri)
    {
        // This is the result for the branches that do not query. It stays null unless a file URI
        // or an existing storage file sets it.
        String filePath = null;
        // Unwrap content URIs nested in Google Photos URIs until a document URI is reached
        while (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !DocumentsContract.isDocumentUri(context, uri)) {
            // Any scheme other than content ends the search: a file URI gives its path, and every
            // other scheme gives null.
            if (!"content".equalsIgnoreCase(uri.getScheme())) {
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    filePath = uri.getPath();
                }
                return filePath;
            }
            // Content URIs from other providers are queried as they are.
            if (!"com.google.android.apps.photos.content".equals(uri.getAuthority()) && !"com.google.android.apps.photos.contentprovider".equals(uri.getAuthority())) {
                return getDataColumn(context, uri, null, null);
            }
            final String contentUri = findContentUri(uri.getPathSegments());
            if (contentUri == "") {
                return filePath;
            }
            uri = Uri.parse(contentUri);
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // The document ID is split as "root:relative path". An ID with no relative path, such
            // as a storage root, has no file path.
            final String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length < 2) {
                return filePath;
            }
            final String root = split[0];
            // For example, the ID primary:DCIM/a.jpg gives root primary and relativePath
            // /DCIM/a.jpg, which is tried under the external storage directory first.
            final String relativePath = "/" + split[1];
            String absolutePath;
            // Primary storage first, then the secondary and external storage roots
            if (!"primary".equalsIgnoreCase(root) || !fileExists(absolutePath = Environment.getExternalStorageDirectory() + relativePath)) {
                // Non-primary roots skip straight here. The relative path is joined to the
                // SECONDARY_STORAGE value, then to the EXTERNAL_STORAGE value.
                absolutePath = System.getenv("SECONDARY_STORAGE") + relativePath;
                if (!fileExists(absolutePath)) {
                    absolutePath = System.getenv("EXTERNAL_STORAGE") + relativePath;
                    // No file on any root: "" leaves the result null.
                    if (!fileExists(absolutePath)) {
                        absolutePath = "";
                    }
                }
            }
            if (absolutePath != "") {
                filePath = absolutePath;
            }
        }
        else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
            // Newer systems give IDs such as "raw:/path" or "msf:12", which are not download
            // numbers; the document itself is queried then.
            try {
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri))), null, null);
            } catch (NumberFormatException e) {
                return getDataColumn(context, uri, null, null);
            }
        }
        else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // For example, the ID image:17 queries the images table with _id = 17. The types video
            // and audio pick their own tables.
            final String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            final String type = typeAndId[0];
            return getDataColumn(context, "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : ("video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : ("audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null)), "_id=?", new String[] { typeAndId[1] });
        }
        else if ("com.google.android.apps.docs.storage".equals(uri.getAuthority())) {
            // Drive documents go through the query, which falls back to copying when _data is
            // absent.
            return getDataColumn(context, uri, null, null);
        }
        // Other document authorities, and storage files that were not found, give null.
        return filePath;
    }
    
    /**
     * Returns an empty string when no segment holds a content URI, and getPath treats that as no
     * result.
     */
    private static String findContentUri(final List<String> list) {
        for (final String s : list) {
            if (s.startsWith("content://")) {
                return s;
            }
        }
        return "";
    }
    
    private static boolean fileExists(final String name) {
        return new File(name).exists();
    }
    
    private static String getDataColumn(final Context context, final Uri uri, final String selection, final String[] selectionArgs) {
        // _display_name is fetched to name the cache copy.
        final String[] projection = { "_data", "_display_name" };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // A null cursor or an empty result skips the copy and returns null.
            if (cursor != null && cursor.moveToFirst()) {
                final String dataPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                if (dataPath == null) {
                    // Throwing here sends a row without _data into the copy path below.
                    throw new Exception("Looks like a GDrive file...");
                }
                return dataPath;
            }
        }
        catch (Exception ex2) {
            Log.e("ImageU", ex2.toString());
            // No usable _data column: copy the content into the cache directory
            InputStream inputStream = null;
            try {
                // If the query itself failed, cursor may be null here. The resulting exception is
                // caught below and logged as file not found.
                final String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                Log.d("ImageU", "displayName: " + displayName);
                inputStream = context.getContentResolver().openInputStream(uri);
                try {
                    final File cacheDir = context.getCacheDir();
                    // getName drops any directory parts. The canonical-path check then rejects any
                    // name that does not resolve to a child of the cache directory.
                    final File file = new File(cacheDir, new File(displayName).getName());
                    if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("invalid display name: " + displayName);
                    }
                    // An existing cache file with the same name is overwritten.
                    final OutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        try {
                            final byte[] buffer = new byte[4096];
                            // Copies in 4096-byte chunks until read returns -1 at the end of the
                            // stream.
                            while (true) {
                                final int read = inputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, read);
                            }
                            fileOutputStream.flush();
                            final String absolutePath = file.getAbsolutePath();
                            Log.d("ImageU", "output success in " + absolutePath);
                            return absolutePath;
                        }
                        finally {
                            fileOutputStream.close();
                        }
                    }
                    catch (Exception ex3) {
                        // A copy failure is only printed, and the method then returns null.
                        ex3.printStackTrace();
                    }
                }
                finally {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e3) {
                        Log.e("ImageU", "could not close stream", e3);
                    }
                }
            }
            catch (Exception ex) {
                // Any failure in the fallback, including a missing cursor, is logged and gives
                // null.
                Log.e("ImageU", "file not found: " + uri, ex);
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e) {
                        Log.e("ImageU", "could not close stream", e);
                    }
                }
            }
        }
        finally {
            // The cursor is closed on every path, including successful returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
