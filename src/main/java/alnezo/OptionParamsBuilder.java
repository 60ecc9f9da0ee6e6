/*
 * Collects a name, an int kind and three vectors for a HeaderParams. Setters chain, and build
 * hands the builder to the HeaderParams constructor. name and kind have package-visible flags
 * recording whether they were set. Each vector setter swaps in the caller's vector, null included,
 * and marks a private flag that is set once and stays true.
 */
package alnezo;

import java.util.Vector;

public class OptionParamsBuilder 
{
    boolean nameSet;
    String name;
    boolean kindSet;
    int kind;
    Vector ids;
    private boolean idsSet;
    Vector options;
    private boolean optionsSet;
    Vector labels;
    private boolean labelsSet;

    OptionParamsBuilder() 
    {
        // Each builder creates its own empty vectors, so two builders never share a default
        // instance.
        this.ids = new Vector();
        this.idsSet = false;
        this.options = new Vector();
        this.optionsSet = false;
        this.labels = new Vector();
        this.labelsSet = false;
        this.nameSet = false;
        this.kindSet = false;
    }
    
    public OptionParamsBuilder setName(String o)
    {
        this.name = o;
        this.nameSet = true;
        return this;
    }
    
    public OptionParamsBuilder setKind(int kind)
    {
        this.kind = kind;
        this.kindSet = true;
        return this;
    }
    
    public OptionParamsBuilder setIds(Vector o)
    {
        if (!this.idsSet) {
            this.idsSet = true;
        }
        this.ids = o;
        return this;
    }
    
    public OptionParamsBuilder setOptions(Vector o)
    {
        if (!this.optionsSet) {
            this.optionsSet = true;
        }
        this.options = o;
        return this;
    }
    
    public OptionParamsBuilder setLabels(Vector o)
    {
        if (!this.labelsSet) {
            this.labelsSet = true;
        }
        this.labels = o;
        return this;
    }
    
    public HeaderParams build()
    {
        return new HeaderParams(this);
    }
}
