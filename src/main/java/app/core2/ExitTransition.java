/*
 * Two exit transitions that round-trip through JSON as {"type":"instant"} or {"type":"fade"}. FADE
 * is the fallback for any input that cannot be read.
 */
package app.core2;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public enum ExitTransition
{
	INSTANT,
	FADE;

	private static final String TAG = "ExitTransition";

	public static ExitTransition fromJSON(String string)
	{
		try
		{
			return fromJSON(new JSONObject(string));
		}
		catch (JSONException e)
		{
			Logger2.exception(TAG, "fromJSON: JSONException", e);
		}

		// Text that does not parse as a JSON object is logged and falls back to FADE.
		return FADE;
	}

	public static ExitTransition fromJSON(JSONObject jsonObject)
	{
		if (!jsonObject.has("type"))
		{
			Logger2.w(TAG, "fromJSON: !type");

			return FADE;
		}

		String type = null;

		try
		{
			type = jsonObject.getString("type");

			// An unrecognised type string leaves the switch without returning, reaches the warning
			// below and then yields FADE.
			switch (type)
			{
				case "instant":
				{
					return INSTANT;
				}
				case "fade":
				{
					return FADE;
				}
			}
		}
		catch (JSONException e)
		{
			Logger2.exception(TAG, "fromJSON: JSONException", e);
		}

		Logger2.w(TAG, "fromJSON: invalid type: " + type);

		return FADE;
	}

	public JSONObject toJSON()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			switch (this)
			{
				case INSTANT:
				{
					jsonObject.put("type", "instant");

					break;
				}

				case FADE:
				{
					jsonObject.put("type", "fade");

					break;
				}
			}
		}
		catch (JSONException e)
		{
			Logger2.exception(TAG, "toJSON: JSONException", e);
		}

		return jsonObject;
	}
}
