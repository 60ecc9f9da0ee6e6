package alnezo;

class NumberUtil {

    private NumberUtil() {
    }

    static String normalizeNumber(String number) {
        return NumberNormalizer.normalize(number);
    }

    /** The number as it would be quoted in a message body, e.g. "+86 138-0013-8000" → "13800138000". */
    static String trimNumber(String number) {
        String normalized = NumberNormalizer.normalize(number);
        return normalized == null ? "" : normalized;
    }
}
