/*
 * Runs a ringtone request off the main thread and reports the outcome on the main thread. The
 * audio must first exist as a MediaStore entry: a request with no Uri has its local file
 * registered directly, or, if that file is missing, the file is downloaded from the URL to a
 * resolved path and then registered. The subclass's setRingtone then applies the Uri. TaskResult
 * carries the success flag, SIM id, callback and any contact data from doInBackground to
 * onPostExecute, and setRingtone fills in the ring type and contacts.
 */
package com.soldaren.core.ringtone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public abstract class RingtoneTask extends AsyncTask<RingtoneRequest, Void, RingtoneTask.TaskResult> {

    /**
     * Returns true at once if the target file already exists, so an earlier download is reused.
     * Data goes into a ".tmp" sibling and is renamed to the final name only after it is fully
     * written, so a partial download never appears under the real path. The finally block removes
     * the temp file whether or not the rename happened. A non-200 response or any exception
     * returns false.
     */
    private boolean downloadFile(String url, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }

        File temp = new File(filePath + ".tmp");
        InputStream is = null;
        FileOutputStream fos = null;
        boolean result;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // The 3-second connect and read timeouts stop a stalled server from holding the worker
            // thread indefinitely.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);

            int code = connection.getResponseCode();
            if (code != 200) {
                return false;
            }

            is = connection.getInputStream();
            fos = new FileOutputStream(temp);

            int len;
            byte[] buffer = new byte[2048];
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            // This is the only assignment of result; every other path returns earlier, so result
            // is set when the final return is reached.
            result = temp.renameTo(file);

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (temp.exists()) {
                temp.delete();
            }
        }
        return result;
    }

    /**
     * Uses the request's own path if it has one. Otherwise it builds ringtone/<title>.<extension>
     * under the external cache directory, for example title "Bell" with extension "mp3" gives
     * <cache>/ringtone/Bell.mp3, or returns null when that directory is unavailable. The parent
     * directory is created if missing.
     */
    private String resolveFilePath(@NonNull RingtoneRequest request) {
        String filePath = request.getPath();
        if (TextUtils.isEmpty(filePath)) {
            File externalDir = request.getContext().getExternalCacheDir();
            if (externalDir != null) {
                String path = externalDir.getAbsolutePath();
                filePath = path + "/ringtone/" + request.getTitle() + "." + RingtoneFileUtils.getFileExtension(request);
            } else {
                filePath = null;
            }
        }
        // A path whose only slash is at index 0 has no parent to create, so this step is skipped.
        if (filePath != null && filePath.lastIndexOf("/") > 0) {
            String dir = filePath.substring(0, filePath.lastIndexOf("/"));
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        return filePath;
    }

    /**
     * Registers the file at the request's path in MediaStore, flagged as ringtone, notification
     * and alarm but not as music. If a row with the same DATA path already exists, its id is
     * appended to the content Uri and the row is updated; otherwise a new row is inserted. Returns
     * null if the context or content Uri is missing, or if the insert fails.
     */
    private Uri insertRingtone(@NonNull RingtoneRequest request) {
        Context context = request.getContext();
        if (context == null) {
            return null;
        }

        // Called before any values are read, so whatever it sets on the request is what gets
        // stored.
        RingtoneFileUtils.fillRingInfoMetadata(request);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, request.getPath());
        values.put(MediaStore.MediaColumns.TITLE, request.getTitle());
        values.put(MediaStore.MediaColumns.SIZE, RingtoneFileUtils.getFileSizeByPath(request.getPath()));
        values.put(MediaStore.Audio.Media.ARTIST, request.getArtist());
        values.put(MediaStore.Audio.Media.DURATION, request.getDuration());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri insertUri = null;
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(request.getPath());
        if (contentUri == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri,
                    null, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{request.getPath()}, null);
            if (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                insertUri = Uri.parse(contentUri.toString() + "/" + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            if (insertUri == null) {
                insertUri = context.getContentResolver().insert(contentUri, values);

            } else {
                context.getContentResolver().update(contentUri, values,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{request.getPath()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertUri;
    }

    /**
     * Worker thread operation.
     */
    @Override
    protected TaskResult doInBackground(RingtoneRequest... requests) {
        TaskResult result = new TaskResult();
        // Only the first request is used.
        if (requests == null || requests.length <= 0 || requests[0] == null) {
            throw new IllegalArgumentException("Ringtone request must not be null !");
        }

        RingtoneRequest request = requests[0];
        result.callback = request.getCallback();
        result.simId = request.getSimId();
        // A request that already has a Uri skips download and registration and goes straight to
        // setRingtone.
        if (request.getUri() == null) {
            if (!RingtoneFileUtils.isFileExists(request.getPath())) {
                if (!TextUtils.isEmpty(request.getUrl())) {
                    String filePath = resolveFilePath(request);
                    if (!TextUtils.isEmpty(filePath)) {
                        if (downloadFile(request.getUrl(), filePath)) {
                            request.setPath(filePath);
                            Uri uri = insertRingtone(request);
                            if (uri == null) {
                                result.success = false;
                            } else {
                                request.setUri(uri);
                            }
                        } else {
                            result.success = false;
                        }
                    } else {
                        result.success = false;
                    }
                } else {
                    result.success = false;
                }
            } else {
                Uri uri = insertRingtone(request);
                if (uri == null) {
                    result.success = false;
                } else {
                    request.setUri(uri);
                }
            }
        }

        // setRingtone runs only if preparation succeeded, and its return value becomes the final
        // success flag.
        if (result.success) {
            result.success = setRingtone(request, result);
        }

        return result;
    }

    /**
     * Main thread operation.
     */
    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null) {
            Callback callback = result.callback;
            if (callback != null) {
                if (result.success) {
                    callback.onComplete(result.simId, result.ringType);
                } else {
                    callback.onError();
                }

                // A ContactsCallback also gets onSuccessContacts after onComplete or onError, even
                // on failure, and its lists may be null.
                if (callback instanceof ContactsCallback) {
                    ((ContactsCallback) callback).onSuccessContacts(result.contactNames,
                            result.contactPhones);
                }
            }
        }
    }

    protected abstract boolean setRingtone(@NonNull RingtoneRequest request,
                                           @NonNull TaskResult result);

    final static class TaskResult {

        /**
         * Starts as true, and each failed preparation step sets it to false.
         */
        private boolean success = true;
        private int simId;
        private int ringType;
        private Callback callback;
        private List<String> contactNames;
        private List<String> contactPhones;

        /**
         * A null array leaves contactNames unchanged. Arrays.asList returns a fixed-size list
         * backed by the array.
         */
        void setContactNames(String... names) {
            if (names == null) {
                return;
            }

            this.contactNames = Arrays.asList(names);
        }

        void setSuccess(boolean success) {
            this.success = success;
        }

        void setContactPhones(List<String> phones) {
            this.contactPhones = phones;
        }

        void setRingType(int type) {
            this.ringType = type;
        }
    }
}
