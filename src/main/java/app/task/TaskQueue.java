/*
 * Names where a task runs, each carrying an ordered flag.
 */
package app.task;

public enum TaskQueue
{
    UI(true),
    Worker(true),
    IO(false),
    Primary(true);

    public final boolean ordered;

    TaskQueue(boolean ordered)
    {
        this.ordered = ordered;
    }
}
