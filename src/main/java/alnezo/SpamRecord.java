package alnezo;

/**
 * One record of the spam data: the number, its mark and how many users marked it.
 */
class SpamRecord {
    String mobile;
    String mark;
    int spamCount;
    int failCount;
    int totalCount;
}
