package app.task;

/**
 * cancel() turns any earlier state into Completed. Enqueueing is accepted only from Pending or
 * Completed.
 */
public enum TaskState
{
    /**
     * State at creation or after reset()
     * 标识任务在创建后（into pending）、任务被重置后（after #resetState ） 初始状态
     */
    Pending,

    /**
     * Task has been enqueued and has a delay before it will be Queued.
     */
    Delayed,

    /**
     * Task has been enqueued and is ready to execute.
     * 标识任务被加入队列，并 准备好可执行的状态
     */
    Queued,

    /**
     * Task has been started.
     * 标识任务被确认执行中
     */
    Started,

    /**
     * Task has completed or has been cancelled.
     */
    Completed
}
