package alnezo;

import java.util.Vector;

/**
 * A result set: items, entries, keys and values, with level, priority, count, size, timeout and
 * retries.
 */
class ResultParams {
    final Vector items;
    final Vector entries;
    final int level;
    final int priority;
    final int count;
    final int size;
    final long timeout;
    final Vector keys;
    final Vector values;
    final int retries;
    final Vector extras;

    ResultParams(ResultParamsBuilder builder) {
        this.items = builder.items;
        this.entries = builder.entries;
        this.level = builder.level;
        this.priority = builder.priority;
        this.count = builder.count;
        this.size = builder.size;
        this.timeout = builder.timeout;
        this.keys = builder.keys;
        this.values = builder.values;
        this.retries = builder.retries;
        this.extras = builder.extras;
    }
}
