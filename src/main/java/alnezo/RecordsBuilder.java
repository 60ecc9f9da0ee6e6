/*
 * Collects a timestamp and a records vector for PageParams. setTimestamp marks its flag.
 * setRecords swaps the default empty vector for the caller's, null included. build passes the
 * builder to the PageParams constructor.
 */
package alnezo;

import java.util.Vector;

public class RecordsBuilder 
{
    boolean timestampSet;
    long timestamp;
    Vector records;
    private boolean recordsSet;

    RecordsBuilder() 
    {
        this.timestampSet = false;
        this.records = new Vector();
        this.recordsSet = false;
    }
    
    public RecordsBuilder setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        this.timestampSet = true;
        return this;
    }
    
    public RecordsBuilder setRecords(Vector o)
    {
        if (!this.recordsSet) {
            this.recordsSet = true;
        }
        this.records = o;
        return this;
    }
    
    public PageParams build()
    {
        return new PageParams(this);
    }
}
