/*
 * Score setter that takes an action string, or a JSON play plus an integer delay.
 */
package com.allatra.gameengine;

import org.json.JSONObject;

public interface ScoreHandInterface {
    public void setScore(String action);
    public void setScore(JSONObject play, int delay);
}
