/*
 * Collects the fields of a GroupParams through chained setters and passes itself to the
 * GroupParams constructor on build. Scalar setters store the value and set a flag, so an unset
 * size or deadline (0) or enabled (false) can be told from an explicit one. The three Vector
 * fields start as fresh empty vectors. Their setters replace the reference with the caller's
 * vector, null included, and mark a private flag.
 */
package alnezo;

import java.util.Vector;

public class LabelParamsBuilder 
{
    boolean nameSet;
    String name;
    private boolean labelsSet;
    Vector labels;
    private boolean tagsSet;
    Vector tags;
    boolean sizeSet;
    int size;
    boolean enabledSet;
    boolean enabled;
    boolean deadlineSet;
    long deadline;
    private boolean rulesSet;
    Vector rules;

    LabelParamsBuilder() 
    {
        this.nameSet = false;
        this.labels = new Vector();
        this.labelsSet = false;
        this.tags = new Vector();
        this.tagsSet = false;
        this.sizeSet = false;
        this.enabledSet = false;
        this.deadlineSet = false;
        this.rules = new Vector();
        this.rulesSet = false;
    }
    
    public LabelParamsBuilder setName(String o)
    {
        this.name = o;
        this.nameSet = true;
        return this;
    }
    
    public LabelParamsBuilder setLabels(Vector o)
    {
        // The flag is set on the first call and stays true; later calls only swap the vector.
        if (!this.labelsSet) {
            this.labelsSet = true;
        }
        this.labels = o;
        return this;
    }
    
    public LabelParamsBuilder setTags(Vector o)
    {
        if (!this.tagsSet) {
            this.tagsSet = true;
        }
        this.tags = o;
        return this;
    }
    
    public LabelParamsBuilder setSize(int size)
    {
        this.size = size;
        this.sizeSet = true;
        return this;
    }
    
    public LabelParamsBuilder setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        this.enabledSet = true;
        return this;
    }
    
    public LabelParamsBuilder setDeadline(long deadline)
    {
        this.deadline = deadline;
        this.deadlineSet = true;
        return this;
    }
    
    public LabelParamsBuilder setRules(Vector o)
    {
        if (!this.rulesSet) {
            this.rulesSet = true;
        }
        this.rules = o;
        return this;
    }
    
    public GroupParams build()
    {
        return new GroupParams(this);
    }
}
