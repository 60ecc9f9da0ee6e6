/*
 * Collects name, limit, offset and tag for a MarkEntry through chained setters that store a value,
 * mark its flag and return the builder. build passes the builder to the MarkEntry constructor. The
 * flags show what was supplied, since an unset limit or offset stays 0 and an unset string stays
 * null.
 */
package alnezo;

public class ExtendedParamsBuilder 
{
    boolean nameSet;
    String name;
    boolean limitSet;
    int limit;
    boolean offsetSet;
    int offset;
    boolean tagSet;
    String tag;

    ExtendedParamsBuilder() 
    {
        this.nameSet = false;
        this.limitSet = false;
        this.offsetSet = false;
        this.tagSet = false;
    }
    
    public ExtendedParamsBuilder setName(String o)
    {
        this.name = o;
        this.nameSet = true;
        return this;
    }
    
    public ExtendedParamsBuilder setLimit(int limit)
    {
        this.limit = limit;
        this.limitSet = true;
        return this;
    }
    
    public ExtendedParamsBuilder setOffset(int offset)
    {
        this.offset = offset;
        this.offsetSet = true;
        return this;
    }
    
    public ExtendedParamsBuilder setTag(String o)
    {
        this.tag = o;
        this.tagSet = true;
        return this;
    }
    
    public MarkEntry build()
    {
        return new MarkEntry(this);
    }
}
