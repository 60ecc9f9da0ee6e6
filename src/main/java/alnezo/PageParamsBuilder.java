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
    
    public PageParamsBuilder setStartIndex(int offset)
    {
        this.startIndex = offset;
        this.startIndexSet = true;
        return this;
    }
    
    public PageParamsBuilder setPageSize(int offset)
    {
        this.pageSize = offset;
        this.pageSizeSet = true;
        return this;
    }
    
    public PageParamsBuilder setMaxResults(int offset)
    {
        this.maxResults = offset;
        this.maxResultsSet = true;
        return this;
    }
    
    public IntParams build()
    {
        return new IntParams(this);
    }
}
