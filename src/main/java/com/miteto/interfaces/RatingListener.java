package com.miteto.interfaces;

/**
 * A rating sent reports back like a rating fetched.
 */
public interface RatingListener extends GetRatingListener {
}
