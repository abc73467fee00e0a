// Stand-in for the Kochava Tracker SDK (not served by Maven Central):
// com.kochava.core.task.action.internal.TaskFailedException, the checked failure of a task action.
package com.kochava.core.task.action.internal;

public final class TaskFailedException extends Exception {
}
