package alnezo;

/**
 * For the info-level extensions, which the checker keeps whole as the rule extensions, so each
 * pair needs nothing more.
 */
class InfoExtHandler implements ExtHandler {
    @Override
    public void handle(String key, String value) {
    }
}
