package app.task;

public interface TaskScheduler
{
    /**
     * QueuedTask calls this for throwables from a task action other than TaskFailedException.
     */
    void handleError(Thread thread, Throwable error);

    /**
     * 包装要提交的任务。
     * @param r The {@link Runnable} to wrap.
     * @return {@link Runnable}
     */
    Runnable wrap(Runnable r);

    /**
     * 任务完成时调用
     */
    void onTaskFinished(Task task);

    /**
     * 任务入队时调用
     */
    void onTaskQueued(Task task);
}
