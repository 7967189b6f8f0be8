// Stand-in for the maker's BLE lock SDK (the lock is a host device): one command: text, the reply pattern, the AES key, whether it authenticates.
package com.didi.common.ble.model;

public class BleCommand {
    public String cmd;
    public String regex;
    public String key;
    public boolean isAuth;
    public String response;

    public BleCommand(String cmd, String regex, String key, boolean isAuth) {
        this.cmd = cmd;
        this.regex = regex;
        this.key = key;
        this.isAuth = isAuth;
    }
}
