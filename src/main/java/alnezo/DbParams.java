package alnezo;

import java.util.Vector;

/**
 * A coded entry with title, summary, rank and tags.
 */
class DbParams {
    final int code;
    final String title;
    final String summary;
    final int rank;
    final Vector tags;
    final long timestamp;

    DbParams(CodedParamsBuilder builder) {
        this.code = builder.code;
        this.title = builder.title;
        this.summary = builder.summary;
        this.rank = builder.rank;
        this.tags = builder.tags;
        this.timestamp = builder.timestamp;
    }
}
