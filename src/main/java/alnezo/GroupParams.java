package alnezo;

import java.util.Vector;

/**
 * A named group of labels, tags and rules, with its size, switch and deadline.
 */
class GroupParams {
    final String name;
    final Vector labels;
    final Vector tags;
    final int size;
    final boolean enabled;
    final long deadline;
    final Vector rules;

    GroupParams(LabelParamsBuilder builder) {
        this.name = builder.name;
        this.labels = builder.labels;
        this.tags = builder.tags;
        this.size = builder.size;
        this.enabled = builder.enabled;
        this.deadline = builder.deadline;
        this.rules = builder.rules;
    }
}
