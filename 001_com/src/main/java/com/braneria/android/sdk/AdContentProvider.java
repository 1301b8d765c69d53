/*
 * Stores files in the app's internal files directory and maps each content URI path to the file's
 * absolute name and mime type in a SQLite "resource" table. attachInfo must run first: it sets the
 * authority and base URI and creates the table, and its call to super triggers onCreate, which
 * publishes the static instance. insertFile writes the bytes to disk and then calls insert, which
 * records the row. readFile, openInputStream, openFile and getType all look the row up through
 * query, and the three file readers serve only paths whose canonical form lies inside the files
 * directory. If database setup fails, dbHelper stays null, so query and insert return null and
 * delete and update return 0.
 */
package com.braneria.android.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * ContentProvider serving files kept in internal storage, indexed by their
 * uri path in the "resource" table.
 */
public class AdContentProvider extends ContentProvider {
    public static final Logger log = new Logger(AdContentProvider.class, Log.ERROR);
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the provider.
     */
    private static AdContentProvider instance;

    /**
     * Null when database setup in attachInfo failed, and every database method checks this before
     * use.
     */
    private DbHelper dbHelper;

    private String authority;
    private Uri baseUri;


    static AdContentProvider getInstance() {
        return instance;
    }

    /**
     * The URI path is added last because buildSelection puts "uri=?" last, so the two stay paired;
     * for example, {"text/html"} with "/a.js" gives {"text/html", "/a.js"}.
     */
    private static String[] appendString(String[] orig,
            String toAppend) {
        if ( (orig == null) || (orig.length == 0) )
            return new String[] {toAppend};

        String[] result = new String[orig.length + 1];
        System.arraycopy(orig, 0, result, 0, orig.length);
        result[orig.length] = toAppend;
        return result;
    }

    /**
     * For example, " mime_type=? " gives "mime_type=? AND uri=?", while null or blank input gives
     * just "uri=?".
     */
    private static String buildSelection(String orig) {
        String uriClause = "uri=?";
        if (orig != null) {
            String selection = orig.trim();
            int len = selection.length();
            if (len > 0)
                return selection + " AND " + uriClause;
        }
        return uriClause;
    }

    final Uri buildUri(String path) {
        return Uri.withAppendedPath(baseUri, path);
    }

    /**
     * Canonical paths resolve ".." and links, so a stored name cannot reach outside the directory.
     * Adding the separator stops a sibling such as "files2" from matching the "files" prefix, and
     * it also excludes the directory itself. An IOException counts as outside.
     */
    private boolean isInFilesDir(File f) {
        try {
            String base = getFilesDir().getCanonicalPath();
            String target = f.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves file data to internal storage, and replaces it if it already exists.
     * @param data data of the file, either a byte[] or an InputStream
     * @param mimeType mime type
     * @return uri of added file, or null if writing failed
     */
    final Uri insertFile(final String filename, final Object data,
            final String mimeType) {
        log.debug("insert(%s, %s, %s)", filename, data, mimeType);

        File outFile = new File(getFilesDir(), filename);
        // Parent directories are created first so that a nested name such as "img/a.png" can be
        // opened for writing.
        outFile.getParentFile().mkdirs();

        // write data to file
        FileOutputStream fos = null;
        try {
            // separator char in filename is a path so save file to path
            if (filename.indexOf("/") > 0) {
                fos = new FileOutputStream(outFile);
            } else { // native filename
                fos = getContext().openFileOutput(filename, Context.MODE_PRIVATE);
            }

            // Data of any other type writes nothing, but the empty file is still registered below.
            if (data instanceof byte[] )
                fos.write((byte[])data);
            else if (data instanceof InputStream )
                Util.copyStream((InputStream)data, fos);
        } catch(IOException e) {
            AdContentProvider.log.logError(e, "insert failed (file=%s)", filename);
            // Returning before the insert means a failed write never gets a database row.
            return null;
        } finally {
            Util.closeQuietly(fos);
        }

        // insert into content provider
        ContentValues values = new ContentValues();
        // The absolute path is stored so that isInFilesDir can check it again before any later
        // read.
        values.put("filename", outFile.getAbsolutePath());
        values.put("mime_type", mimeType);
        // Returns the URI, or null if the database is unavailable or replace fails.
        return insert(buildUri(filename), values);
    }

    /**
     * Reads the whole file as text through FileReader, so it uses the platform default charset and
     * copies in 1024-character chunks. It throws FileNotFoundException when there is no row, when
     * the database is unavailable and query returns null, or when the stored path lies outside the
     * files directory.
     */
    final String readFile(Uri uri) throws IOException {
        log.debug("readFile(%s)", uri);
        Cursor c = null;
        try {
            c = query(uri, new String[] { "filename" }, null, null, null);
            if ( (c != null) && c.moveToFirst() ) {
                String filename = c.getString(0);
                if (!isInFilesDir(new File(filename))) {
                    log.error("file not found");
                    throw new FileNotFoundException(uri.getPath());
                }
                StringBuffer sb = new StringBuffer(1024);
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(filename));
                    char[] tmp = new char[1024];
                    int l;
                    while ( (l = reader.read(tmp)) != -1 )
                        sb.append(tmp, 0, l);
                } finally {
                    Util.closeQuietly(reader);
                }
                return sb.toString();
            } else {
                log.error("file not found");
                throw new FileNotFoundException(uri.getPath());
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        log.verbose("attachInfo(auth=%s)", info.authority);

        // The authority comes from the provider's manifest entry.
        this.authority = info.authority;
        baseUri = Uri.parse("content://" + authority);
        try {
            dbHelper = new DbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The unique constraint on uri is what lets insert's replace overwrite an earlier row
            // for the same path.
            db.execSQL("create table if not exists resource(filename TEXT,uri TEXT unique,mime_type TEXT)");
        } catch (SQLiteException e) {
            AdContentProvider.log.error("Error initializing DB due to: " + e.toString());
            // After a failure, the helper is closed and set to null, which puts every database
            // method into its fallback path.
            dbHelper.close();
            dbHelper = null;
        }
        // The superclass call invokes onCreate, so the table already exists by the time the
        // instance is published.
        super.attachInfo(context, info);
    }

    final Uri getBaseUri() {
        return baseUri;
    }

    /**
     * Uses the same lookup and checks as readFile but returns the open stream, which the caller
     * must close.
     */
    final FileInputStream openInputStream(Uri uri) throws FileNotFoundException {
        log.debug("getInputStream(%s)", uri);
        Cursor c = null;
        try {
            c = query(uri, new String[] { "filename" }, null, null, null);
            if ( (c != null) && c.moveToFirst() ) {
                String filename = c.getString(0);
                if (!isInFilesDir(new File(filename))) {
                    log.error("file not found");
                    throw new FileNotFoundException(uri.getPath());
                }
                return new FileInputStream(filename);
            } else {
                log.error("file not found");
                throw new FileNotFoundException(uri.getPath());
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Checks only the disk, not the resource table.
     */
    final boolean fileExists(String filename) {
        File f = new File(getFilesDir(), filename);
        return f.exists();
    }

    final File getFilesDir() {
        // Creates the directory if it is missing, so callers can build files under it directly.
        File dir = new File(getContext().getFilesDir().getAbsolutePath());
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * Also returns true when the directory already existed and is writable, and false when the
     * path is an existing file.
     */
    final boolean createDir(String path) {
        log.debug("createDir(%s)", path);
        File dir = new File(getFilesDir(), path);
        dir.mkdirs();
        if ( dir.exists() && dir.isDirectory() && dir.canWrite() )
            return true;
        else
            return false;
    }

    /**
     * Child directories are emptied by a recursive call on a path relative to the files directory,
     * then deleted. Database rows are left in place.
     */
    final void removeDir(String path) {
        log.debug("removeDir(%s)", path);

        File dir = new File(getFilesDir(), path);
        if (!dir.exists())
            return;

        if (dir.isDirectory()) {
            // delete any files in "directory"
            File[] children = dir.listFiles();
            for (File child : children) {
                if (child.isDirectory()) {
                    removeDir(path + File.separator + child.getName());
                }
                //noinspection ResultOfMethodCallIgnored
                child.delete();
            }
        }
        //noinspection ResultOfMethodCallIgnored
        dir.delete();
    }

    /**
     * Delete a row in the database. Do not delete the file.
     * {@link #removeDir(String)} or {@link java.io.File#delete()} for that.
     *
     * @param uri its path is added to the WHERE clause
     * @param selection WHERE clause
     * @param args where parameters
     * @return number of rows deleted
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        log.debug("delete(%s)", uri);

        // Returns zero when the database is unavailable. Observers are notified only when at least
        // one row was removed.
        if (dbHelper == null)
            return 0;

        // The caller's selection is combined with AND and the URI path, so only that URI's row can
        // be deleted.
        selection = buildSelection(selection);
        args = appendString(args, uri.getPath());

        int deleted = 0;
        try {
            deleted = dbHelper.getWritableDatabase().delete("resource",
                    selection, args);
        } catch(SQLiteException e) {
            log.error("Error deleting content due to: " + e.toString());
        }
        if (deleted > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        log.debug("getType(%s)", uri);
        // Returns null when the database is unavailable or no row matches the path.
        Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
        if (c == null) return null;
        String result = null;
        if (c.moveToFirst() )
            result = c.getString(0);
        c.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        log.debug("insert(%s)", uri);
        // The uri column is always overwritten with the path, replacing any value from the caller.
        values.put("uri", uri.getPath());
        try {
            // replace removes any row that has the same unique uri and then inserts. It returns
            // the new row id, and -1 on failure, so only a positive id counts as success.
            if ( (dbHelper != null) && (dbHelper.getWritableDatabase().
                        replace("resource", "uri", values) > 0) ) {
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
        } catch(SQLiteException e) {
            log.error("Error inserting content due to: " + e.toString());
        }
        log.error("insert failed: %s", uri);
        return null;
    }

    @Override
    public boolean onCreate() {
        log.verbose("onCreate");
        instance = this;
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        log.debug("openFile(%s, %s)", uri, mode);

        Cursor c = null;
        try {
            c = query(uri, new String[] { "filename" }, null, null, null);
            if ( (c != null) && c.moveToFirst() ) {
                File f = new File(c.getString(0));
                if (!isInFilesDir(f)) {
                    log.error("file not found");
                    throw new FileNotFoundException(uri.getPath());
                }
                // The mode maps as follows: "r" is read-only, anything containing "w" is
                // read-write, and a "t" adds truncation, so "rwt" gives READ_WRITE|TRUNCATE.
                int flags = ParcelFileDescriptor.MODE_READ_ONLY;
                if (mode.contains("w"))
                    flags = ParcelFileDescriptor.MODE_READ_WRITE;
                if (mode.contains("t"))
                    flags |= ParcelFileDescriptor.MODE_TRUNCATE;
                return ParcelFileDescriptor.open(f, flags);
            } else {
                log.error("file not found");
                throw new FileNotFoundException(uri.getPath());
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] cols, String selection, String[] args,
            String sortOrder) {
        log.debug("query(%s)", uri);

        // The decoded path is cut at its first '?', so "/a.js?v=2" looks up "/a.js". Delete,
        // update and insert use the full path instead.
        String[] toks = uri.getPath().split("\\?");
        String path = toks[0];

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("resource");
        selection = buildSelection(selection);
        args = appendString(args, path);
        try {
            // The cursor is null when the database is unavailable or the query throws, so every
            // caller checks for null.
            if (dbHelper != null)
                return builder.query(dbHelper.getReadableDatabase(), cols, selection, args, null, null, sortOrder);
            else
                return null;
        } catch(SQLiteException e) {
            log.error("Error executing query due to: " + e.toString());
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        log.debug("update(%s)", uri);

        // Follows the same rules as delete: zero without a database, the URI path is always
        // combined with AND, and observers are notified only when rows change.
        if (dbHelper == null)
            return 0;

        selection = buildSelection(selection);
        args = appendString(args, uri.getPath());

        int updated = 0;
        try {
            updated = dbHelper.getWritableDatabase().update(
                    "resource", values, selection, args);
        } catch(SQLiteException e) {
            log.error("Error updating content due to: " + e.toString());
        }
        if (updated > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }
}
