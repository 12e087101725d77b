package com.belvinor.parse;


public class ServerMaintainance {
    public ServerMaintainance() {  }
    public String getMessage() { return null; }
    public boolean isStatus() { return false; }
}
