/*
 * Gson model of an OCE task lookup. The task comes as a nested object, and only its task_id is
 * read, through Task.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

/**
 * One OCE task, looked up by id.
 */
public final class GetOceTasksResponse extends BaseResponse {

    @SerializedName("task")
    private Task task;

    /**
     * Null when the reply has no task object, so check it before calling getTaskId.
     */
    public final Task getTask() {
        return this.task;
    }

    @Override
    public String toString() {
        return "GetOceTasksResponse(task=" + this.task + ')';
    }

    public static final class Task {

        @SerializedName("task_id")
        private String taskId;

        public final String getTaskId() {
            return this.taskId;
        }

        @Override
        public String toString() {
            return "Task(taskId=" + this.taskId + ')';
        }
    }
}
