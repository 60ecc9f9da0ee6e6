package alnezo;

interface ClearCallback {
    void onCleared(int code);
}
