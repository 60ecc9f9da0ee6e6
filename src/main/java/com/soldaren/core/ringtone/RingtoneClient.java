/*
 * Collects ringtone settings into one RingtoneRequest through chained setters, each returning
 * this, and runs that request on a RingtoneTask. The task is either supplied at construction
 * together with its type, or created by ringType(), which is allowed only while no task exists.
 * start() executes the task with the shared request and returns it to the caller.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public final class RingtoneClient {

    /**
     * Null means no type has been chosen yet; ringType() and start() both rely on this.
     */
    @Nullable
    private RingtoneTask mTask;
    @NonNull
    private final RingtoneRequest request;

    @IntDef(value = {SIM_All, SIM_1, SIM_2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SimId {
    }

    @IntDef(value = {TYPE_RINGTONE, TYPE_MESSAGE, TYPE_ALARM, TYPE_CONTACTS, TYPE_ALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RingType {
    }

    /**
     * Ring types are bit flags that can be combined. TYPE_ALL is 0x1|0x2|0x4 = 0x7, which does not
     * include TYPE_CONTACTS (0x8).
     */
    public static final int TYPE_RINGTONE = 0x1;
    public static final int TYPE_MESSAGE = 0x2;
    public static final int TYPE_ALARM = 0x4;
    public static final int TYPE_CONTACTS = 0x8;
    public static final int TYPE_ALL = TYPE_RINGTONE | TYPE_MESSAGE | TYPE_ALARM;


    public static final int SIM_All = 0;
    public static final int SIM_1 = 1;
    public static final int SIM_2 = 2;

    RingtoneClient(@NonNull Context context) {
        request = new RingtoneRequest(context);
    }

    RingtoneClient(@NonNull Context context, @NonNull RingtoneTask task, @RingType int type) {
        this.request = new RingtoneRequest(context);
        request.setType(type);
        mTask = task;
    }

    public RingtoneClient artist(String artist) {
        request.setArtist(artist);
        return this;
    }

    public RingtoneClient callback(Callback callback) {
        request.setCallback(callback);
        return this;
    }

    public RingtoneClient contacts(String... contacts) {
        request.setArguments(contacts);
        return this;
    }

    public RingtoneClient duration(long duration) {
        request.setDuration(duration);
        return this;
    }

    public RingtoneClient path(String path) {
        request.setPath(path);
        return this;
    }

    /**
     * Throws if a task already exists, which includes clients built by a factory that supplied
     * one, so the type of such a client cannot be changed. Otherwise it pairs the type with a new
     * CommonRingtoneTask.
     */
    public RingtoneClient ringType(@RingType int type) {
        if (mTask != null) {
            throw new IllegalStateException("You have set the type already !");
        }

        request.setType(type);
        mTask = new CommonRingtoneTask();
        return this;
    }

    public RingtoneTask start() {
        if (mTask == null) {
            throw new IllegalStateException("Make sure 'ringType()' is called before start !");
        }

        // AsyncTask allows execute only once per instance, so calling start() twice on the same
        // client throws from AsyncTask.
        mTask.execute(request);
        return mTask;
    }

    public RingtoneClient title(String title) {
        request.setTitle(title);
        return this;
    }

    public RingtoneClient uri(Uri uri) {
        request.setUri(uri);
        return this;
    }

    public RingtoneClient url(String url) {
        request.setUrl(url);
        return this;
    }

    public RingtoneClient whichSim(@SimId int simId) {
        request.setSimId(simId);
        return this;
    }

    /**
     * A null or empty list leaves any earlier arguments unchanged. The varargs overload differs:
     * it passes its array straight through.
     */
    public RingtoneClient contacts(List<String> contacts) {
        if (contacts != null && !contacts.isEmpty()) {
            String[] data = new String[contacts.size()];
            request.setArguments(contacts.toArray(data));
        }
        return this;
    }
}
