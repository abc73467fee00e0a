/*
 * Runs one TaskAction through the states Pending, Delayed, Queued, Started and Completed, while a
 * TaskScheduler decides when to call execute. enqueueWithDelay resets the action and either marks
 * the task Queued and tells the scheduler on the primary thread, or marks it Delayed and posts
 * QueueAction to do that later. execute marks it Started and sends ExecuteAction to the UI
 * handler, the primary handler or the executor, depending on the TaskQueue. ExecuteAction runs the
 * action and posts CompleteAction, which marks the task Completed, calls the callback and notifies
 * the scheduler. cancel and resetState remove posted work and cancel the future, and each runnable
 * checks the state again so that a stale run is dropped.
 */
package app.task;

import android.os.Handler;

import com.kochava.core.task.action.internal.TaskFailedException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import action.TaskAction;

/**
 * 队列中的任务
 */
public final
class QueuedTask implements Task
{
    /**
     * Guards state and future. The is* helpers take it again from inside synchronized blocks,
     * which works because Java monitors are reentrant.
     */
    private final Object          lock = new Object();
    private final Handler         primaryHandler;
    private final Handler         uiHandler;
    private final ExecutorService executor;
    private final TaskQueue       queue;
    private final TaskScheduler   scheduler;
    private final TaskAction action;
    private final TaskCallback    callback;

    /**
     * Each runnable is wrapped once and kept, so removeCallbacks in resetState can match the exact
     * instances that were posted.
     */
    private final Runnable execute;
    private final Runnable enqueue;
    private final Runnable complete;

    /**
     * 执行任务动作时持有的锁
     */
    private final Object  ioLock    = new Object();
    private volatile TaskState state = TaskState.Pending;
    private volatile boolean   succeeded = false;
    /**
     * Set only when the task runs on the executor, that is for Worker and IO queues; null
     * otherwise and after resetState.
     */
    private Future future = null;

    private QueuedTask(final Handler primaryHandler,
                       final Handler uiHandler,
                       final ExecutorService executor,
                       final TaskQueue queue,
                       final TaskScheduler scheduler,
                       final TaskAction action,
                       final TaskCallback callback)
    {
        this.primaryHandler = primaryHandler;
        this.uiHandler      = uiHandler;
        this.executor       = executor;
        this.queue          = queue;
        this.scheduler      = scheduler;
        this.action         = action;
        this.callback       = callback;

        execute  = scheduler.wrap(new ExecuteAction());
        enqueue  = scheduler.wrap(new QueueAction());
        complete = scheduler.wrap(new CompleteAction());
    }

    private
    void notifyFinished() { scheduler.onTaskFinished(this); }

    private
    void notifyQueued() { scheduler.onTaskQueued(this); }

    /**
     * Creates a new Task instance.
     *
     * @return A new task instance.
     */
    public static
    Task create(final Handler primaryHandler,
                final Handler uiHandler,
                final ExecutorService executor,
                final TaskQueue queue,
                final TaskScheduler scheduler,
                final TaskAction action)
    {
        return new QueuedTask(primaryHandler, uiHandler, executor, queue, scheduler, action, null);
    }

    /**
     * Creates a new Task instance with callback.
     *
     * @param callback A callback to execute with the result after a non-#resetState completion.
     * @return A new task instance.
     */
    public static
    Task createWithCallback(final Handler primaryHandler,
                            final Handler uiHandler,
                            final ExecutorService executor,
                            final TaskQueue queue,
                            final TaskScheduler scheduler,
                            final TaskAction action,
                            final TaskCallback callback)
    {
        return new QueuedTask(primaryHandler, uiHandler, executor, queue, scheduler, action, callback);
    }

    /**
     * Posts a {@link TaskScheduler#onTaskFinished} notification to primary thread.
     */
    private void postNotifyFinished()
    {
        // A fresh wrapper is created on each call, so resetState can't remove this post.
        primaryHandler.post(scheduler.wrap(QueuedTask.this::notifyFinished));
    }

    /**
     * Posts a {@link TaskScheduler#onTaskQueued} notification to primary thread.
     */
    private void postNotifyQueued()
    {
        primaryHandler.post(scheduler.wrap(QueuedTask.this::notifyQueued));
    }

    @Override
    public
    void enqueueWithDelay(final long delay)
    {
        synchronized (lock) {
            // Only a Pending or Completed task can be enqueued, which lets a finished task run
            // again; calls while it is Delayed, Queued or Started are ignored.
            if (this.isPending() || this.isCompleted()) {
                action.reset();
                // A delay of zero or less queues the task at once and tells the scheduler through
                // a post to the primary thread.
                if (delay <= 0L) {
                    state = TaskState.Queued;

                    postNotifyQueued();
                } else {
                    state = TaskState.Delayed;

                    // enqueue moves the task from Delayed to Queued after delay ms, unless
                    // resetState removed it first.
                    primaryHandler.postDelayed(enqueue, delay);
                }
            }
        }
    }

    @Override
    public
    void execute()
    {
        synchronized (lock) {
            // Does nothing unless the task is Queued, so a second execute call, or one after
            // cancel, doesn't run the action twice.
            if (this.isQueued()) {

                state = TaskState.Started;

                // UI and Primary run on their handlers' threads; any other queue, Worker or IO, is
                // submitted to the executor.
                if (queue == TaskQueue.UI) {
                    uiHandler.post(execute);
                } else if (queue == TaskQueue.Primary) {
                    primaryHandler.post(execute);
                } else {
                    future = executor.submit(execute);
                }
            }
        }
    }

    @Override
    public
    boolean isQueued()
    {
        synchronized (lock) {
            return state == TaskState.Queued;
        }
    }

    @Override
    public
    void cancel()
    {
        synchronized (lock) {
            // Any state except Completed can be cancelled. resetState moves the task to Pending
            // and clears succeeded, and the line after it overrides Pending with Completed, so no
            // callback fires and isSucceeded returns false. An already Completed task returns
            // early without notifying the scheduler.
            if (this.isPending()
                    || this.isDelayed()
                    || this.isQueued()
                    || this.isStarted()) {
                resetState();
                state = TaskState.Completed;
            } else {
                return;
            }
        }

        // The scheduler is notified through a post after the lock has been released.
        postNotifyFinished();
    }

    @Override
    public
    TaskQueue getQueue() { return queue; }

    @Override
    public
    boolean isStarted()
    {
        synchronized (lock) {
            return state == TaskState.Started;
        }
    }

    /**
     * Returns the task to a fresh state.
     * No callback is executed on a reset.
     */
    public
    void resetState()
    {
        // Not part of the Task interface. The removals stop any posted enqueue, execute or
        // complete from running.
        synchronized (lock) {
            state     = TaskState.Pending;
            succeeded = false;

            action.reset();

            primaryHandler.removeCallbacks(enqueue);
            primaryHandler.removeCallbacks(complete);
            primaryHandler.removeCallbacks(execute);
            uiHandler.removeCallbacks(execute);

            if (future != null) {
                // cancel(false) does not interrupt an action that is already running;
                // ExecuteAction sees the state change once perform returns and posts nothing.
                future.cancel(false);
                future = null;
            }
        }
    }

    @Override
    public
    void start() { enqueueWithDelay(0L); }

    public
    boolean isCompleted()
    {
        synchronized (lock) {
            return state == TaskState.Completed;
        }
    }

    public
    boolean isDelayed()
    {
        synchronized (lock) {
            return state == TaskState.Delayed;
        }
    }

    public
    boolean isPending()
    {
        synchronized (lock) {
            return state == TaskState.Pending;
        }
    }

    public
    boolean isSucceeded()
    {
        synchronized (lock) {
            // succeeded only counts once the task is Completed; before that the answer is false.
            if (!this.isCompleted()) {
                return false;
            }

            return succeeded;
        }
    }

    private final
    class CompleteAction implements Runnable
    {
        @Override
        public
        void run()
        {
            final boolean passed;

            synchronized (lock) {
                // The task may have been cancelled or reset after ExecuteAction posted this run;
                // in that case nothing is reported.
                if (!QueuedTask.this.isStarted()) {return;}

                state  = TaskState.Completed;
                // state is set to Completed first, so isSucceeded here returns the recorded
                // succeeded value.
                passed = QueuedTask.this.isSucceeded();
            }

            // The callback and the scheduler notice run outside the lock. This runnable is posted
            // to the primary handler, so onTaskFinished is called directly rather than posted.
            if (callback != null) {
                callback.onComplete(passed, QueuedTask.this);
            }

            scheduler.onTaskFinished(QueuedTask.this);
        }
    }

    private final
    class ExecuteAction implements Runnable
    {
        @Override
        public
        void run()
        {
            // Drops a run that was already posted when the task was reset or cancelled.
            if (!QueuedTask.this.isStarted()) { return; }

            try {
                // ioLock serialises perform for this task, so it never runs twice at once even if
                // the task is re-enqueued while a run is still in progress.
                synchronized (ioLock) {
                    action.perform();

                    // If the task stopped being Started during perform, the result is dropped and
                    // complete is not posted.
                    if (!QueuedTask.this.isStarted()) { return; }

                    succeeded = true;
                }
            } catch (final TaskFailedException ignore) {
                succeeded = false;
            } catch (final Throwable t) {

                succeeded = false;
                scheduler.handleError(Thread.currentThread(), t);
            }

            // Posted after both success and failure; CompleteAction reads succeeded to tell them
            // apart.
            primaryHandler.post(complete);
        }
    }

    /**
     * 延迟结束后将任务标记为已入队
     */
    private final
    class QueueAction implements Runnable
    {
        @Override
        public
        void run()
        {
            // Only a task that is still Delayed becomes Queued, and only then is the scheduler told.
            // This runs on the primary thread, so onTaskQueued is called directly.
            synchronized (lock) {
                // Ignores a delayed run when cancel or resetState has already moved the task out
                // of Delayed.
                if (!QueuedTask.this.isDelayed()) { return; }
                state = TaskState.Queued;
            }

            scheduler.onTaskQueued(QueuedTask.this);
        }
    }
}
