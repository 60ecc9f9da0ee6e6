package alnezo;

/**
 * A message: its sender's number and its text.
 */
class MessageData {
    String number;
    String content;
}
