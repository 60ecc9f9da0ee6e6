/*
 * Gathers count, timestamp, address and body for a MediaItem through chained setters, each storing
 * a value and marking a flag. build passes the builder to the MediaItem constructor. The flags
 * tell an explicit 0 count or timestamp, or a null string, from one never set.
 */
package alnezo;

public class MessageParamsBuilder 
{
    boolean countSet;
    int count;
    boolean timestampSet;
    long timestamp;
    boolean addressSet;
    String address;
    boolean bodySet;
    String body;

    MessageParamsBuilder() 
    {
        this.countSet = false;
        this.timestampSet = false;
        this.addressSet = false;
        this.bodySet = false;
    }
    
    public MessageParamsBuilder setCount(int count)
    {
        this.count = count;
        this.countSet = true;
        return this;
    }
    
    public MessageParamsBuilder setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        this.timestampSet = true;
        return this;
    }
    
    public MessageParamsBuilder setAddress(String o)
    {
        this.address = o;
        this.addressSet = true;
        return this;
    }
    
    public MessageParamsBuilder setBody(String o)
    {
        this.body = o;
        this.bodySet = true;
        return this;
    }
    
    /**
     * Each call builds a new MediaItem from the builder's current values.
     */
    public MediaItem build()
    {
        return new MediaItem(this);
    }
}
