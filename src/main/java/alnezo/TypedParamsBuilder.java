/*
 * Collects a name, an address and an int type for StringParams. Each chained setter stores the
 * value and sets a private flag, and build passes the builder to the StringParams constructor.
 * Values are stored as given, null strings included.
 */
package alnezo;

public class TypedParamsBuilder 
{
    private boolean nameSet;
    String name;
    private boolean addressSet;
    String address;
    private boolean typeSet;
    int type;

    TypedParamsBuilder() 
    {
        this.nameSet = false;
        this.addressSet = false;
        this.typeSet = false;
    }
    
    public TypedParamsBuilder setName(String o)
    {
        this.name = o;
        this.nameSet = true;
        return this;
    }
    
    public TypedParamsBuilder setAddress(String o)
    {
        this.address = o;
        this.addressSet = true;
        return this;
    }
    
    public TypedParamsBuilder setType(int type)
    {
        this.type = type;
        this.typeSet = true;
        return this;
    }
    
    public StringParams build()
    {
        return new StringParams(this);
    }
}
