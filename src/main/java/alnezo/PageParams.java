package alnezo;

import java.util.Vector;

/**
 * Records with the time they were taken.
 */
class PageParams {
    final long timestamp;
    final Vector records;

    PageParams(RecordsBuilder builder) {
        this.timestamp = builder.timestamp;
        this.records = builder.records;
    }
}
