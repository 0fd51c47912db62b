/*
 * Records GetOceTasksResponse as the Gson target for task error bodies.
 */
package app.oce;

import com.google.gson.reflect.TypeToken;

import api.response2.GetOceTasksResponse;

public final class TaskTypeToken extends TypeToken<GetOceTasksResponse> {
}
