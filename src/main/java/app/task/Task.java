/*
 * Contract the scheduler uses to queue, run, inspect and cancel a task.
 */
package app.task;

public interface Task
{
    void          enqueueWithDelay(long delay);

    void          execute();

    boolean       isQueued();

    void          cancel();

    TaskQueue getQueue();

    boolean       isStarted();

    void          start();
}
