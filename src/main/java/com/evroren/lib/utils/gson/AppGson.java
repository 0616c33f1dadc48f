/*
 * One Gson instance is shared through a lazy holder, so callers serialize to JSON or reuse the
 * same Gson elsewhere.
 */
package com.evroren.lib.utils.gson;

import com.google.gson.Gson;

public class AppGson {
    private Gson mGson = new Gson();

    private static class Loader{
        static volatile AppGson INSTANCE = new AppGson();
    }

    public static AppGson getInstance(){
        return Loader.INSTANCE;
    }

    public String objectToJson(Object object){
        return mGson.toJson(object);
    }

    public Gson getGson(){
        return mGson;
    }
}
