/*
 * Abstract PointF whose coordinates serialize to a JSON object under x and y keys.
 */
package app.util.geometry;

import android.graphics.PointF;

import app.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPoint extends PointF implements JsonSerializable {
    public JsonPoint(float x, float y) {
        super(x, y);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // A new object per call, so later changes to x or y do not reach earlier results.
        JSONObject json = new JSONObject();
        json.put("x", Float.valueOf(x));
        json.put("y", Float.valueOf(y));
        return json;
    }
}
