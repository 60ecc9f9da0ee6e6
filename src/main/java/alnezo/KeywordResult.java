package alnezo;

import java.util.ArrayList;

/**
 * The details of a keyword hit: its type and related items.
 */
class KeywordResult {
    int type;
    final ArrayList<String> items = new ArrayList<>();
    String keyword;
    String extra;
}
