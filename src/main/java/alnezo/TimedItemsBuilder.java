/*
 * Builder whose build returns CompanyRawData, from a timestamp in milliseconds and a Vector of
 * items. The items start as an empty Vector, and the caller's Vector replaces it by reference.
 */
package alnezo;

import java.util.Vector;

public class TimedItemsBuilder {
    long timeMillis;
    Vector items = new Vector();
    private boolean hasItems = false;
    boolean hasTimeMillis = false;

    public TimedItemsBuilder setItems(Vector newItems) {
        if (!hasItems) {
            hasItems = true;
        }
        items = newItems;
        return this;
    }

    TimedItemsBuilder() {
    }

    public TimedItemsBuilder setTimeMillis(long millis) {
        timeMillis = millis;
        hasTimeMillis = true;
        return this;
    }

    public CompanyRawData build() {
        return new CompanyRawData(this);
    }
}
