package alnezo;

import java.util.Vector;

/**
 * Builder of a QueryItem for a harassing-call query, where the number goes as a Message2 with
 * the cached parts' timestamps.
 */
class RecordBuilder extends QueryItemBuilder {

    RecordBuilder setNumber(Message2 number) {
        this.numberMessage = number;
        this.number = number == null ? null : number.title;
        return this;
    }

    RecordBuilder setFirstQuery(boolean firstQuery) {
        this.firstQuery = firstQuery;
        return this;
    }

    RecordBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    RecordBuilder setCloudTimestamp(long cloudTimestamp) {
        this.cloudTimestamp = cloudTimestamp;
        return this;
    }

    RecordBuilder setCloudRevision(long cloudRevision) {
        this.cloudRevision = cloudRevision;
        return this;
    }

    RecordBuilder setLocalState(int localState) {
        this.localState = localState;
        return this;
    }

    RecordBuilder setTimestamps(Vector timestamps) {
        this.timestamps = timestamps;
        return this;
    }

    RecordBuilder setHeaders(Vector headers) {
        this.headers = headers;
        return this;
    }

    RecordBuilder setParams(Vector params) {
        this.params = params;
        return this;
    }

    RecordBuilder setExtras(Vector extras) {
        this.extras = extras;
        return this;
    }
}
