package alnezo;

/**
 * The parts of a number's cached info, as keys of the part timestamps sent to the cloud.
 */
class InfoType {
    static final int TYPE_BASIC = 1;
    static final int TYPE_STAT = 2;
    static final int TYPE_CLOUD = 3;
    static final int TYPE_MARK = 4;
    static final int TYPE_PHONE = 5;
    static final int TYPE_COMPANY = 6;

    private InfoType() {
    }
}
