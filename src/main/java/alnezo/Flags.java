package alnezo;

/**
 * The parts a query asked for, matched against the keys of the timestamps it sent (InfoType).
 */
class Flags {
    static final int BASIC_INFO = InfoType.TYPE_BASIC;
    static final int CLOUD_INFO = InfoType.TYPE_CLOUD;
    static final int MARK_INFO = InfoType.TYPE_MARK;
    static final int MARK_DETAIL = 7;
    static final int MARK_EXTRA = 8;

    private Flags() {
    }
}
