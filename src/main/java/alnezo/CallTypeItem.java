package alnezo;

/**
 * One number's answer in a cloud reply: the index of the request record it answers, and the
 * data found.
 */
class CallTypeItem {
    final int index;
    final CacheData data;

    CallTypeItem(int index, CacheData data) {
        this.index = index;
        this.data = data;
    }
}
