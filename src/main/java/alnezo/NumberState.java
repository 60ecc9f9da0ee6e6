package alnezo;

/**
 * What a reply changed for one number: whether anything came back (empty clears the stored
 * entry), whether the entry must be saved, and whether its stored media is out of date.
 */
class NumberState extends ResponseItem {
    boolean empty;
    boolean needsSave;
    boolean hasResult;
    boolean stale;
}
