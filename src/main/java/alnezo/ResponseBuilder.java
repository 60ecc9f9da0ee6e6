/*
 * Collects a status code, an errors vector and a cached flag for RecordListFactory through chained
 * setters. build passes the builder to its constructor. Each setter marks a flag, so an unset
 * value (0 or false) can be told from an explicit one. warnings, retryCount and their flags have
 * no setter here; they start as an empty vector, 0 and false.
 */
package alnezo;

import java.util.Vector;

public class ResponseBuilder 
{
    public boolean codeSet;
    public int code;
    Vector errors;
    private boolean errorsSet;
    Vector warnings;
    boolean warningsSet;
    boolean cachedSet;
    boolean cached;
    boolean retryCountSet;
    int retryCount;

    ResponseBuilder() 
    {
        this.errors = new Vector();
        this.errorsSet = false;
        this.warnings = new Vector();
        this.warningsSet = false;
        this.cachedSet = false;
        this.retryCountSet = false;
    }
    
    public ResponseBuilder setCode(int code)
    {
        this.code = code;
        this.codeSet = true;
        return this;
    }
    
    public ResponseBuilder setErrors(Vector o)
    {
        // errorsSet becomes true on the first call and stays so; null replaces the default empty
        // vector.
        if (!this.errorsSet) {
            this.errorsSet = true;
        }
        this.errors = o;
        return this;
    }
    
    public ResponseBuilder setCached(boolean cached)
    {
        this.cached = cached;
        this.cachedSet = true;
        return this;
    }
    
    public RecordListFactory build()
    {
        return new RecordListFactory(this);
    }
}
