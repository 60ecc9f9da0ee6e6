package alnezo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**
 * A parsed harassing-call reply, and the outcome of a query built on it.
 */
class QueryResponse {
    boolean success;
    int resultCode;
    String detail;
    String city;
    String token;
    Map<String, String> extras;
    Vector<CallTypeItem> items;
    Vector<ResponseItem> results;
    ArrayList<NumberInfo> numberInfos;
}
