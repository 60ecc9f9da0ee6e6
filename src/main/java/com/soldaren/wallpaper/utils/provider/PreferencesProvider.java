/*
 * Exposes preferences, read and written through SPUtils, to other components as a ContentProvider
 * addressed by URIs of the form type/key or type/key/default under a fixed authority. onCreate
 * builds the UriMatcher that every operation relies on. parseUri turns the path into a key and an
 * optional default, and query answers with a one-column, one-row MatrixCursor holding the stored
 * value. Inserts and updates ignore the URI key and write every ContentValues entry by its runtime
 * type, while delete removes the key named in the URI.
 */
package com.soldaren.wallpaper.utils.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.soldaren.common.utils.SPUtils;

import java.util.Set;

public class PreferencesProvider extends ContentProvider {
    /**
     * The match code selects which SPUtils reader query uses; the delete code has no reader, so
     * querying a delete URI yields a single null row.
     */
    public static final int STRING_CONTENT_URI_CODE = 100;
    public static final int INTEGER_CONTENT_URI_CODE = 101;
    public static final int LONG_CONTENT_URI_CODE = 102;
    public static final int FLOAT_CONTENT_URI_CODE = 104;
    public static final int BOOLEAN_CONTENT_URI_CODE = 105;
    public static final int DELETE_CONTENT_URI_CODE = 106;

    /**
     * The sole column of every cursor that query builds, so callers read the value by this name.
     */
    public static String COLUMNNAME = "SPCOLUMNNAME";

    /**
     * Patterns are relative to getAuthorities(); "*" matches one path segment, so the key segment
     * must be present for any match.
     */
    private String stringPattern = "string/*/";
    private String integerPattern = "integer/*/";
    private String longPattern = "long/*/";
    private String floatPattern = "float/*/";
    private String booleanPattern = "boolean/*/";
    private String deletePattern = "delete/*/";

    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        String authority = getAuthorities();
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, stringPattern, STRING_CONTENT_URI_CODE);
        // Each type is registered twice so the URI matches both with and without a trailing
        // default-value segment, e.g. string/theme and string/theme/dark.
        uriMatcher.addURI(authority, stringPattern + "*/", STRING_CONTENT_URI_CODE);

        uriMatcher.addURI(authority, integerPattern, INTEGER_CONTENT_URI_CODE);
        uriMatcher.addURI(authority, integerPattern + "*/", INTEGER_CONTENT_URI_CODE);

        uriMatcher.addURI(authority, longPattern, LONG_CONTENT_URI_CODE);
        uriMatcher.addURI(authority, longPattern + "*/", LONG_CONTENT_URI_CODE);

        uriMatcher.addURI(authority, floatPattern, FLOAT_CONTENT_URI_CODE);
        uriMatcher.addURI(authority, floatPattern + "*/", FLOAT_CONTENT_URI_CODE);

        uriMatcher.addURI(authority, booleanPattern, BOOLEAN_CONTENT_URI_CODE);
        uriMatcher.addURI(authority, booleanPattern + "*/", BOOLEAN_CONTENT_URI_CODE);

        // Delete has only the key form, so a delete URI with a third segment does not match and
        // nothing is removed.
        uriMatcher.addURI(authority, deletePattern, DELETE_CONTENT_URI_CODE);

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // A null result means path parsing threw; that returns no cursor, as does a URI that
        // matches no pattern.
        PrefQueryParams queryParams = parseUri(uri);
        if (queryParams == null) {
            return null;
        }

        int match = uriMatcher.match(uri);

        if (match != UriMatcher.NO_MATCH) {

            // Fixed answers are checked before preferences, so a key handled there never reaches
            // SPUtils.
            Cursor cursor = getLiveServiceCursor(queryParams, match);
            if (cursor != null) {
                return cursor;
            }

            cursor = buildPrefCursor(getContext(), queryParams, match);
            return cursor;
        }
        return null;
    }

    private PrefQueryParams parseUri(Uri uri) {

        try {
            PrefQueryParams params = new PrefQueryParams();
            // Segment 0 is the type name, segment 1 the key and segment 2 the default; a missing
            // segment leaves key or value null. The value is always a decoded String, although it
            // is held as Object.
            if (uri.getPathSegments().size() > 1) {
                String sk = uri.getPathSegments().get(1);
                params.setKey(sk);
            }
            if (uri.getPathSegments().size() > 2) {
                Object sv = uri.getPathSegments().get(2);
                params.setValue(sv);
            }
            return params;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private Cursor getLiveServiceCursor(PrefQueryParams queryParams, int match) {
        String columns[] = new String[1];
        columns[0] = COLUMNNAME;
        Cursor cursor = null;

        Object obj = null;
        if (match == BOOLEAN_CONTENT_URI_CODE) {
            // Only a boolean query for this key, compared case-insensitively, gets a fixed true;
            // every other query returns null here and falls through to buildPrefCursor.
            if (queryParams.key != null && queryParams.key.equalsIgnoreCase("is_support_live_service_image_type")) {
                obj = true;
            }
        }
        if (obj != null) {
            cursor = new MatrixCursor(columns);
            ((MatrixCursor) cursor).addRow(new Object[]{obj});
        }
        return cursor;
    }

    private Cursor buildPrefCursor(Context context, PrefQueryParams queryParams, int match) {
        Object obj = null;
        Object value = queryParams.getValue();
        switch (match) {
            case STRING_CONTENT_URI_CODE: {
                // Without a default segment, the defaults are "" for strings, -1 for ints and
                // longs, -1f for floats and false for booleans.
                if (value == null) {
                    obj = SPUtils.loadPrefString(context, queryParams.getKey(), "");
                } else {
                    obj = SPUtils.loadPrefString(context, queryParams.getKey(), value + "");
                }
                break;
            }
            case INTEGER_CONTENT_URI_CODE: {
                if (value == null) {
                    obj = SPUtils.loadPrefInt(context, queryParams.getKey(), -1);
                } else {

                    // isDigitsOnly rejects a sign, so "abc" and "-5" both fall back to -1, while
                    // "42" is kept. A digit string beyond the int range still reaches
                    // Integer.parseInt, which throws NumberFormatException.
                    if (!TextUtils.isDigitsOnly(value + "")) {
                        value = -1;
                    }

                    obj = SPUtils.loadPrefInt(context, queryParams.getKey(), Integer.parseInt(value + ""));
                }
                break;
            }
            case LONG_CONTENT_URI_CODE: {
                if (value == null) {
                    obj = SPUtils.loadPrefLong(context, queryParams.getKey(), -1);
                } else {

                    // This uses the same digit check as the int branch, with the long range as the
                    // limit for Long.parseLong.
                    if (!TextUtils.isDigitsOnly(value + "")) {
                        value = -1;
                    }
                    obj = SPUtils.loadPrefLong(context, queryParams.getKey(), Long.parseLong(value + ""));
                }
                break;
            }
            case FLOAT_CONTENT_URI_CODE: {
                if (value == null) {
                    obj = SPUtils.loadPrefFloat(context, queryParams.getKey(), -1f);
                } else {

                    float defValue;
                    // Float defaults use a parse attempt instead of the digit check, so "1.5" and
                    // "-2" are kept and anything unparsable becomes -1f.
                    try {
                        defValue = Float.parseFloat(value + "");
                    } catch (NumberFormatException e) {
                        defValue = -1f;
                    }

                    obj = SPUtils.loadPrefFloat(context, queryParams.getKey(), defValue);
                }
                break;
            }
            case BOOLEAN_CONTENT_URI_CODE: {
                if (value == null) {
                    obj = SPUtils.loadPrefBoolean(context, queryParams.getKey(), false);
                } else {
                    // Boolean.valueOf is true only for "true" in any letter case; any other
                    // default text becomes false.
                    obj = SPUtils.loadPrefBoolean(context, queryParams.getKey(), Boolean.valueOf(value + ""));
                }
                break;
            }
        }


        // A match code without a case above leaves obj null, and the single row then holds null.
        String columns[] = new String[1];
        columns[0] = COLUMNNAME;
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[]{obj});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        PrefQueryParams queryParams = parseUri(uri);
        if (queryParams == null) {
            return null;
        }
        // Only whether the URI matches matters here; the parsed key and default are not used. The
        // URI is returned unchanged whether or not anything was written.
        int match = uriMatcher.match(uri);
        if (match != UriMatcher.NO_MATCH) {
            insert(getContext(), values);
        }

        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        PrefQueryParams queryParams = parseUri(uri);
        if (queryParams == null) {
            return -1;
        }
        int match = uriMatcher.match(uri);
        if (match != UriMatcher.NO_MATCH) {
            delete(getContext(), queryParams);
        }
        // 0 is returned whether or not the URI matched; -1 comes back only when parseUri failed.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        PrefQueryParams queryParams = parseUri(uri);
        if (queryParams == null) {
            return -1;
        }
        int match = uriMatcher.match(uri);
        if (match != UriMatcher.NO_MATCH) {
            // Update writes exactly as insert does, taking keys from ContentValues rather than the
            // URI, and reports 0 in every parsed case.
            insert(getContext(), values);
        }
        return 0;
    }

    private void insert(Context context, ContentValues values) {

        // Each entry is routed by its boxed type. Values are turned to text and parsed back, so an
        // Integer 7 is saved as int 7. Null becomes "", and any other type, such as Double or
        // String, is saved as its toString text.
        Set<String> set = values.keySet();

        for (String key : set) {
            Object value = values.get(key);
            if (value instanceof Integer) {
                SPUtils.savePrefInt(context, key, Integer.parseInt(value + ""));
            } else if (value instanceof Long) {
                SPUtils.savePrefLong(context, key, Long.parseLong(value + ""));
            } else if (value instanceof Float) {
                SPUtils.savePrefFloat(context, key, Float.parseFloat(value + ""));
            } else if (value instanceof Boolean) {
                SPUtils.savePrefBoolean(context, key, Boolean.valueOf(value + ""));
            } else {
                SPUtils.savePrefString(context, key, (value == null ? "" : value) + "");
            }
        }
    }

    private void delete(Context context, PrefQueryParams queryParams) {
        SPUtils.deletePrefString(context, queryParams.getKey());
    }

    /**
     * onCreate registers every pattern under this authority, so callers must build their URIs with
     * it.
     */
    public static String getAuthorities() {
        return "com.soldaren.wallpaper.preference.provider";
    }


    /**
     * Holds the key and optional default parsed from one URI; value stays null when the URI has no
     * third segment.
     */
    private static class PrefQueryParams {
        private Object value;
        private String key;

        public Object getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
