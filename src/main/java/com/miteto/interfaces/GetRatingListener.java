/*
 * Rating requests report here: onStart before sending, then onEnd with the parsed reply.
 */
package com.miteto.interfaces;

public interface GetRatingListener {
    void onStart();

    void onEnd(String success, String message, float avg_rating);
}
