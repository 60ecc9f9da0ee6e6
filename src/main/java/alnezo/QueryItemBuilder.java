package alnezo;

import java.util.Vector;

/**
 * Builder of a QueryItem: a number's record in a cloud request.
 */
class QueryItemBuilder {
    int index;
    String number;
    Message2 numberMessage;
    String name;
    long timestamp;
    int category;
    Message2 message;
    boolean success;
    long duration;
    final Vector<KeyValue> values = new Vector<>();
    final Vector<KeyValue> extraValues = new Vector<>();
    Boolean firstQuery;
    boolean enabled = true;
    long cloudTimestamp;
    long cloudRevision;
    int localState;
    Vector timestamps;
    Vector headers;
    Vector params;
    Vector extras;

    QueryItemBuilder() {
    }

    QueryItemBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    QueryItemBuilder setNumber(String number) {
        this.number = number;
        return this;
    }

    QueryItemBuilder setName(String name) {
        this.name = name;
        return this;
    }

    QueryItemBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    QueryItemBuilder setCategory(int category) {
        this.category = category;
        return this;
    }

    QueryItemBuilder setMessage(Message2 message) {
        this.message = message;
        return this;
    }

    QueryItemBuilder addValue(KeyValue value) {
        values.add(value);
        return this;
    }

    QueryItemBuilder addExtraValue(KeyValue value) {
        extraValues.add(value);
        return this;
    }

    QueryItemBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    QueryItemBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    QueryItem build() {
        return new QueryItem(this);
    }
}
