/*
 * Base for JSON-backed models: subclasses must implement parser and may override toJson. toString
 * prints that JSON, or falls back to Object.toString when toJson returns null.
 */
package com.melnovio.libra.hrmo;

import org.json.JSONObject;

public abstract class BaseModel<T> {

    public JSONObject toJson(){
        return null;
    }

    public abstract T parser(String json);

    public String toString(){
        JSONObject json = toJson();
        if(json != null){
            return json.toString();
        }
        return super.toString();
    }
}
