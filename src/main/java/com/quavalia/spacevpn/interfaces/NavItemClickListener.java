/*
 * Callback that receives the position of a clicked navigation item.
 */
package com.quavalia.spacevpn.interfaces;

public interface NavItemClickListener {
    void clickedItem(int position);
}
