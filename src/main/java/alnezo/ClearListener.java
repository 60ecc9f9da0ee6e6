/*
 * Clears the owning SubmitManager's task reference when clearing finishes, whatever code it
 * reports.
 */
package alnezo;

class ClearListener implements ClearCallback {
    final SubmitManager owner;

    ClearListener(SubmitManager submitManager) {
        this.owner = submitManager;
    }

    @Override // alnezo.ClearCallback
    public void onCleared(int i) {
        this.owner.task = null;
    }
}
