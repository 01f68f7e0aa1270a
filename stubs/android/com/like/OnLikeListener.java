// Stand-in for the LikeButton library's listener (not served by any registry here): the two
// callbacks that the app implements.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
