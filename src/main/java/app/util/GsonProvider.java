/*
 * Lazily creates a single lenient Gson on the first call and returns that same instance on every
 * later call.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class GsonProvider {

    private static Gson gson;

    public static Gson getGson(){
        if (gson == null){
            gson = new GsonBuilder()
                    .setLenient()
                    .create();
        }
        return gson;
    }

}
