/*
 * Receives the tapped item's position and type once Methods.showInter has handled the ad.
 */
package com.miteto.interfaces;

public interface InterAdListener {
    void onClick(int position, String type);
}
