package alnezo;

/**
 * The builder Message2.newBuilder gives.
 */
class Message2Builder extends MessageBuilder2 {
}
