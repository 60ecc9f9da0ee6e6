/*
 * Collects the fields for a DbParams through chained setters; each stores its value, marks a
 * matching flag and returns the builder. build hands the builder itself to the DbParams
 * constructor. The flags record which values were supplied, so an unset int or long, which stays
 * 0, can be told apart from an explicit 0. The tags vector starts empty, and setTags replaces the
 * reference rather than copying the contents.
 */
package alnezo;

import java.util.Vector;

public class CodedParamsBuilder 
{
    boolean codeSet;
    int code;
    boolean titleSet;
    String title;
    boolean summarySet;
    String summary;
    boolean rankSet;
    int rank;
    Vector tags;
    private boolean tagsSet;
    boolean timestampSet;
    long timestamp;

    CodedParamsBuilder() 
    {
        this.codeSet = false;
        this.titleSet = false;
        this.summarySet = false;
        this.rankSet = false;
        this.tags = new Vector();
        this.tagsSet = false;
        this.timestampSet = false;
    }
    
    public CodedParamsBuilder setCode(int code)
    {
        this.code = code;
        this.codeSet = true;
        return this;
    }
    
    public CodedParamsBuilder setTitle(String o)
    {
        this.title = o;
        this.titleSet = true;
        return this;
    }
    
    public CodedParamsBuilder setSummary(String o)
    {
        this.summary = o;
        this.summarySet = true;
        return this;
    }
    
    public CodedParamsBuilder setRank(int rank)
    {
        this.rank = rank;
        this.rankSet = true;
        return this;
    }
    
    public CodedParamsBuilder setTags(Vector o)
    {
        // The if only matters on the first call; tagsSet then stays true. Passing null replaces
        // the default empty vector with null.
        if (!this.tagsSet) {
            this.tagsSet = true;
        }
        this.tags = o;
        return this;
    }
    
    public CodedParamsBuilder setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        this.timestampSet = true;
        return this;
    }
    
    public DbParams build()
    {
        return new DbParams(this);
    }
}
