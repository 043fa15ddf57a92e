/*
 * One Userlist document read back as an object: signed-in user id, device id and connection state,
 * such as Looking, Connected or Disconnected; there is no field for connectedwith or chat_id.
 */
package com.jalbemex.randomchatfree.Model;

public class UserData {
    String user_id, deviceid, state;

    public UserData() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
