package app.task;

/**
 * 任务执行结束时的回调。
 *
 * succeeded ：
 *
 * true → 任务成功结束
 *
 * false→ 任务失败 / 出错
 */

public
interface TaskCallback{
    // 只定义方法，不写任何逻辑。
    void onComplete(boolean succeeded,
    Task task);

}
