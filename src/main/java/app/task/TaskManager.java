package app.task;

public final class TaskManager {
}
