package alnezo;

/**
 * Takes the key-value extensions of a message-check reply one by one.
 */
interface ExtHandler {
    void handle(String key, String value);
}
