/*
 * Background follow-up check that QueryCallable2 submits on status 2, reusing its context, request
 * and subId with both flags false.
 */
package alnezo;

class RefreshRunnable implements Runnable {

    final QueryCallable2 owner;

    @Override
    public void run() {

        SpamMessageChecker.checkSpam(owner.context, owner.request, false,
                        false, owner.config.subId);

    }

    RefreshRunnable(QueryCallable2 owner) {
        this.owner = owner;
    }
}
