package alnezo;

enum TaskStatus {
    PENDING, RUNNING, FINISHED
}
