/*
 * Declares perform, which may throw TaskFailedException, and reset.
 */
package action;

import com.kochava.core.task.action.internal.TaskFailedException;

/**
 * The work a queued task runs.
 */
public interface TaskAction {
    void perform() throws TaskFailedException;

    void reset();
}
