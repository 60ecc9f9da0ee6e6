/*
 * Collects start index, page size and maximum results for an IntParams. Each setter stores the
 * int, marks its flag and returns the builder, and build passes the builder to the IntParams
 * constructor. No range is checked, so negative or zero values pass through as given.
 */
package alnezo;

public class PageParamsBuilder 
{
    boolean startIndexSet;
    int startIndex;
    boolean pageSizeSet;
    int pageSize;
    boolean maxResultsSet;
    int maxResults;

    PageParamsBuilder() 
    {
        this.startIndexSet = false;
        this.pageSizeSet = false;
        this.maxResultsSet = false;
    }
    
    public PageParamsBuilder setStartIndex(int startIndex)
    {
        this.startIndex = startIndex;
        this.startIndexSet = true;
        return this;
    }
    
    public PageParamsBuilder setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
        this.pageSizeSet = true;
        return this;
    }
    
    public PageParamsBuilder setMaxResults(int maxResults)
    {
        this.maxResults = maxResults;
        this.maxResultsSet = true;
        return this;
    }
    
    public IntParams build()
    {
        return new IntParams(this);
    }
}
