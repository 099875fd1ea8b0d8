/*
 * Holds one user action for a record line, with plain getters and setters over its fields. Only
 * getContent builds anything: it turns the event name, event time and params into JSON text, and
 * the other fields stay out of that text.
 */
package com.tencent.hlyyb.common.report;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One user action as it goes into a record line.
 */
final class ActionRecord
{
    private String eventName;
    private long eventTime;
    private String systemInfo;
    private String paramA19;
    /**
     * The class has no setter for this field, so getExtra returns this empty string.
     */
    private String extra = "";
    private Map<String, String> params;

    public void setEventName(String eventName)
    {
        this.eventName = eventName;
    }

    public String getEventName()
    {
        return this.eventName;
    }

    public void setEventTime(long eventTime)
    {
        this.eventTime = eventTime;
    }

    public long getEventTime()
    {
        return this.eventTime;
    }

    public void setSystemInfo(String systemInfo)
    {
        this.systemInfo = systemInfo;
    }

    public String getSystemInfo()
    {
        return this.systemInfo;
    }

    public void setParamA19(String paramA19)
    {
        this.paramA19 = paramA19;
    }

    public String getParamA19()
    {
        return this.paramA19;
    }

    public String getExtra()
    {
        return this.extra;
    }

    public void setParams(Map<String, String> params)
    {
        this.params = params;
    }

    public Map<String, String> getParams()
    {
        return this.params;
    }

    /**
     * The action as a JSON object: event name, event time and params.
     */
    public String getContent()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("eventName", this.eventName);
            json.put("eventTime", this.eventTime);
            // Params are wrapped in a nested JSONObject, so they appear in the output as a JSON
            // object keyed like the map, not as one string.
            json.put("params", new JSONObject(this.params));
        }
        catch (JSONException e)
        {
            // The exception is only printed, so the text still returned holds whatever fields were
            // put before the failure, because toString runs after the catch.
            e.printStackTrace();
        }
        return json.toString();
    }
}
