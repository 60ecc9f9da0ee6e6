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
    
    public SizeParamsBuilder setWidth(float offset)
    {
        this.width = offset;
        this.widthSet = true;
        return this;
    }
    
    public SizeParamsBuilder setHeight(float offset)
    {
        this.height = offset;
        this.heightSet = true;
        return this;
    }
    
    public FloatParams build()
    {
        return new FloatParams(this);
    }
}
