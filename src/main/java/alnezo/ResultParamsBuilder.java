/*
 * Collects the fields of a ResultParams: five vectors and six numeric fields. Every setter stores
 * its argument, marks the matching flag and returns the builder. build passes the builder itself
 * to the ResultParams constructor. The vectors start as separate empty instances, and their
 * setters replace the reference with the caller's vector, null included. Unset numbers keep 0, so
 * the flags are what distinguish an unset value from an explicit 0.
 */
package alnezo;

import java.util.Vector;

public class ResultParamsBuilder 
{
    Vector items;
    private boolean itemsSet;
    Vector entries;
    private boolean entriesSet;
    int level;
    boolean levelSet;
    int priority;
    boolean prioritySet;
    int count;
    boolean countSet;
    int size;
    boolean sizeSet;
    long timeout;
    boolean timeoutSet;
    Vector keys;
    private boolean keysSet;
    Vector values;
    private boolean valuesSet;
    int retries;
    boolean retriesSet;
    Vector extras;
    boolean extrasSet;

    ResultParamsBuilder() 
    {
        this.items = new Vector();
        this.itemsSet = false;
        this.entries = new Vector();
        this.entriesSet = false;
        this.levelSet = false;
        this.prioritySet = false;
        this.countSet = false;
        this.sizeSet = false;
        this.timeoutSet = false;
        this.keys = new Vector();
        this.keysSet = false;
        this.values = new Vector();
        this.valuesSet = false;
        // This explicit 0 matches the Java default, so retries reads 0 until setRetries is called.
        this.retries = 0;
        this.retriesSet = false;
        this.extras = new Vector();
        this.extrasSet = false;
    }
    
    public ResultParamsBuilder setItems(Vector o)
    {
        // The guard only matters on the first call; itemsSet stays true afterwards.
        if (!this.itemsSet) {
            this.itemsSet = true;
        }
        this.items = o;
        return this;
    }
    
    public ResultParamsBuilder setEntries(Vector o)
    {
        if (!this.entriesSet) {
            this.entriesSet = true;
        }
        this.entries = o;
        return this;
    }
    
    public ResultParamsBuilder setLevel(int level)
    {
        this.level = level;
        this.levelSet = true;
        return this;
    }
    
    public ResultParamsBuilder setPriority(int priority)
    {
        this.priority = priority;
        this.prioritySet = true;
        return this;
    }
    
    public ResultParamsBuilder setCount(int count)
    {
        this.count = count;
        this.countSet = true;
        return this;
    }
    
    public ResultParamsBuilder setSize(int size)
    {
        this.size = size;
        this.sizeSet = true;
        return this;
    }
    
    /**
     * timeout is a long stored as given, with no unit conversion or range check.
     */
    public ResultParamsBuilder setTimeout(long timeout)
    {
        this.timeout = timeout;
        this.timeoutSet = true;
        return this;
    }
    
    public ResultParamsBuilder setKeys(Vector o)
    {
        if (!this.keysSet) {
            this.keysSet = true;
        }
        this.keys = o;
        return this;
    }
    
    public ResultParamsBuilder setValues(Vector o)
    {
        if (!this.valuesSet) {
            this.valuesSet = true;
        }
        this.values = o;
        return this;
    }
    
    public ResultParamsBuilder setRetries(int retries)
    {
        this.retries = retries;
        this.retriesSet = true;
        return this;
    }
    
    public ResultParamsBuilder setExtras(Vector o)
    {
        if (!this.extrasSet) {
            this.extrasSet = true;
        }
        this.extras = o;
        return this;
    }
    
    /**
     * Each call creates a new ResultParams from the current fields, so calling it again after more
     * setter calls yields another object.
     */
    public ResultParams build()
    {
        return new ResultParams(this);
    }
}
