package alnezo;

interface DataChangeListener {
    void onDataUpdated(String fileName, boolean updated);
}
