package com.miteto.asyncTask;

import com.miteto.interfaces.RatingListener;

/**
 * Sends a rating with the request in params[0]; the reply is read like a fetched rating.
 */
public class LoadRating extends GetRating {

    public LoadRating(RatingListener listener) {
        super(listener);
    }
}
