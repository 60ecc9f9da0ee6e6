package alnezo;

/**
 * A keyword lookup: whether the text hit a list entry, the entry's codes and key, and details.
 */
class LookupResult {
    boolean found;
    int code;
    int subCode;
    String keyword;
    KeywordResult details;
}
