package com.zalladex.parentconnect.model;

import java.util.List;

/**
 * The server's information for a parent: the stored child profiles (deleted ones marked) and the
 * children whose apps are connected.
 */
public class ServerInfoPC {
    private List<Child> childs;
    private List<ConnectedChild> connectedChilds;

    public List<Child> getChilds() {
        return childs;
    }

    public List<ConnectedChild> getConnectedChilds() {
        return connectedChilds;
    }
}
