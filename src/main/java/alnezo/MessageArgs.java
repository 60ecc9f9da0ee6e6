/*
 * Pairs a BackgroundTask with the values that TaskHandler hands to it.
 */
package alnezo;

class MessageArgs<Data> {

    final Data[] args;
    final BackgroundTask target;

    MessageArgs(BackgroundTask task, Data... data) {
        this.target = task;
        this.args = data;
    }
}
