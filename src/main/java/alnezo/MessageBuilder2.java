/*
 * Builder for Message2 with a level, title and message. Each setter stores its value, sets its
 * has-flag and returns this, and build passes the builder along.
 */
package alnezo;

public class MessageBuilder2 {
    int level;
    String title;
    String message;
    boolean hasLevel = false;
    boolean hasTitle = false;
    boolean hasMessage = false;

    public MessageBuilder2 setMessage(String str) {
        message = str;
        hasMessage = true;
        return this;
    }

    MessageBuilder2() {
    }

    public MessageBuilder2 setLevel(int i) {
        level = i;
        hasLevel = true;
        return this;
    }

    public MessageBuilder2 setTitle(String str) {
        title = str;
        hasTitle = true;
        return this;
    }

    public Message2 build() {
        return new Message2(this);
    }
}
