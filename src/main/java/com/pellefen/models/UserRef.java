/*
 * Holds one user reference, made of a caption, a value, a numeric order and a unique id. It is
 * filled from a JSON object and printed for logs; UserModel stores each value under its unique_id.
 */
package com.pellefen.models;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRef {

    public String caption;

    public String value;

    public int order;

    public String unique_id;


    public UserRef(){

    }

    public UserRef(JSONObject jsonObject){

        this.fillFromJson(jsonObject);

    }

    /**
     * Reads the four keys in order. A missing key throws JSONException, which is caught and
     * printed, leaving that field and the ones after it at their previous values; order must hold
     * decimal integer text for parseInt.
     */
    public void fillFromJson(JSONObject jsonObject){

        try {
            caption = jsonObject.getString("caption");
            value = jsonObject.getString("value");
            order = Integer.parseInt(jsonObject.getString("order"));
            unique_id = jsonObject.getString("unique_id");
        }catch(JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public String toString(){

        // The text starts with the caption, so a null caption prints as "null".
        String userRefInfos =  caption + " : { ";

        userRefInfos += " caption : " + caption + " , ";
        userRefInfos += " value : " + value + " , ";
        userRefInfos += " order : " + order + " , ";
        userRefInfos += " unique_id : " + unique_id + "  ";

        userRefInfos += " } ";

        return userRefInfos;
    }
}
