/*
 * Collects the fields of an EntityParams through chained setters, then passes itself to the
 * EntityParams constructor in build. Each setter stores its argument by reference, sets the
 * matching flag and returns the builder. Calls can come in any order, and a later call to the same
 * setter overwrites the earlier value. The flags separate supplied values from defaults: unset
 * ints stay 0 and unset objects stay null. Only items starts non-null, as an empty vector.
 */
package alnezo;

import java.util.Vector;

public class MessageBuilder 
{
    private boolean prioritySet;
    int priority;
    boolean numberSet;
    String number;
    boolean statusSet;
    int status;
    Vector items;
    private boolean itemsSet;
    boolean headerSet;
    HeaderParams header;
    boolean bodySet;
    FooterParams body;
    boolean metaSet;
    MetaParams meta;
    boolean addressSet;
    String address;
    boolean subjectSet;
    String subject;
    boolean textSet;
    String text;

    MessageBuilder() 
    {
        this.prioritySet = false;
        this.items = new Vector();
        this.itemsSet = false;
        this.numberSet = false;
        this.statusSet = false;
        this.headerSet = false;
        this.bodySet = false;
        this.metaSet = false;
        this.addressSet = false;
        this.subjectSet = false;
        this.textSet = false;
    }
    
    public MessageBuilder setNumber(String o)
    {
        this.number = o;
        this.numberSet = true;
        return this;
    }
    
    public MessageBuilder setPriority(int priority)
    {
        this.priority = priority;
        this.prioritySet = true;
        return this;
    }
    
    public MessageBuilder setStatus(int status)
    {
        this.status = status;
        this.statusSet = true;
        return this;
    }
    
    public MessageBuilder setItems(Vector o)
    {
        // null is accepted and replaces the default empty vector; itemsSet stays true after the
        // first call.
        if (!this.itemsSet) {
            this.itemsSet = true;
        }
        this.items = o;
        return this;
    }
    
    /**
     * Stores the caller's HeaderParams object itself, not a copy.
     */
    public MessageBuilder setHeader(HeaderParams o)
    {
        this.header = o;
        this.headerSet = true;
        return this;
    }
    
    public MessageBuilder setBody(FooterParams o)
    {
        this.body = o;
        this.bodySet = true;
        return this;
    }
    
    public MessageBuilder setMeta(MetaParams o)
    {
        this.meta = o;
        this.metaSet = true;
        return this;
    }
    
    public MessageBuilder setAddress(String o)
    {
        this.address = o;
        this.addressSet = true;
        return this;
    }
    
    public MessageBuilder setSubject(String o)
    {
        this.subject = o;
        this.subjectSet = true;
        return this;
    }
    
    public MessageBuilder setText(String o)
    {
        this.text = o;
        this.textSet = true;
        return this;
    }
    
    /**
     * Each call creates a new EntityParams from the current field values.
     */
    public EntityParams build()
    {
        return new EntityParams(this);
    }
}
