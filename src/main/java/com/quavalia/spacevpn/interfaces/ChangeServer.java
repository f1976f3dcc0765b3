/*
 * Callback contract through which a Server is handed over, with an int flag or alone.
 */
package com.quavalia.spacevpn.interfaces;

import com.quavalia.spacevpn.model.Server;

public interface ChangeServer {
     void changeServerAndFlag(Server server,int flag);
     void newServer(Server server);
}
