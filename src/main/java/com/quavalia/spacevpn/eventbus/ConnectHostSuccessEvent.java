/*
 * Marker event with no fields; its type alone carries meaning.
 */
package com.quavalia.spacevpn.eventbus;

public class ConnectHostSuccessEvent {
}
