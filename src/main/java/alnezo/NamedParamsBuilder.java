/*
 * Holds a name and an int value for MetaParams, with flags marking which were set. Setters chain,
 * and build passes the builder to the MetaParams constructor.
 */
package alnezo;

public class NamedParamsBuilder 
{
    boolean nameSet;
    String name;
    boolean valueSet;
    int value;

    NamedParamsBuilder() 
    {
        this.nameSet = false;
        this.valueSet = false;
    }
    
    public NamedParamsBuilder setName(String o)
    {
        this.name = o;
        this.nameSet = true;
        return this;
    }
    
    public NamedParamsBuilder setValue(int value)
    {
        this.value = value;
        this.valueSet = true;
        return this;
    }
    
    public MetaParams build()
    {
        return new MetaParams(this);
    }
}
