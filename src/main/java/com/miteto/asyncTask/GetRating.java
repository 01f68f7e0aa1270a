/*
 * Runs one rating request off the main thread and reports to a GetRatingListener: onStart before
 * the request, and onEnd afterwards with success, message and rating.
 */
package com.miteto.asyncTask;

import android.os.AsyncTask;

import com.miteto.interfaces.GetRatingListener;
import com.miteto.utils.JSONParser;

import org.json.JSONObject;

/**
 * Asks the server at params[0] for a rating. A reply that can't be read ends with success "false".
 */
public class GetRating extends AsyncTask<String, String, String> {

    private final GetRatingListener listener;
    private String success = "false";
    private String message = "";
    private float rating = 0;

    public GetRating(GetRatingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        String json = JSONParser.okhttpGET(params[0]);
        try {
            // Only the first element of HD_WALLPAPER is read.
            JSONObject object = new JSONObject(json).getJSONArray("HD_WALLPAPER").getJSONObject(0);
            message = object.getString("msg");
            rating = (float) object.getDouble("rate");
            // success is read last, so it stays "false" unless msg and rate were both read; those
            // two may already be set when a later read fails.
            success = object.getString("success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        listener.onEnd(success, message, rating);
    }
}
