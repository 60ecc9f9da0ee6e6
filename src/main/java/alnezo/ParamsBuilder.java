/*
 * Collects name, limit and offset for Params through chained setters that also mark a flag per
 * field. build passes the builder to the Params constructor. Values are stored without any check.
 */
package alnezo;

public class ParamsBuilder 
{
    boolean nameSet;
    String name;
    boolean limitSet;
    int limit;
    boolean offsetSet;
    int offset;

    ParamsBuilder() 
    {
        this.nameSet = false;
        this.limitSet = false;
        this.offsetSet = false;
    }
    
    public ParamsBuilder setName(String o)
    {
        this.name = o;
        this.nameSet = true;
        return this;
    }
    
    public ParamsBuilder setLimit(int limit)
    {
        this.limit = limit;
        this.limitSet = true;
        return this;
    }
    
    public ParamsBuilder setOffset(int offset)
    {
        this.offset = offset;
        this.offsetSet = true;
        return this;
    }
    
    public Params build()
    {
        return new Params(this);
    }
}
