/*
 * Collects a float width and height for FloatParams. Each setter marks a flag, so an unset 0.0
 * differs from an explicit one. build passes the builder to the FloatParams constructor.
 */
package alnezo;

public class SizeParamsBuilder 
{
    boolean widthSet;
    float width;
    boolean heightSet;
    float height;

    SizeParamsBuilder() 
    {
        this.widthSet = false;
        this.heightSet = false;
    }
    
    public SizeParamsBuilder setWidth(float width)
    {
        this.width = width;
        this.widthSet = true;
        return this;
    }
    
    public SizeParamsBuilder setHeight(float height)
    {
        this.height = height;
        this.heightSet = true;
        return this;
    }
    
    public FloatParams build()
    {
        return new FloatParams(this);
    }
}
