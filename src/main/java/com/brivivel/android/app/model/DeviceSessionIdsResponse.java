package com.brivivel.android.app.model;

/**
 * The reply of device.registerWithSession: the new device id and its first session id.
 */
public class DeviceSessionIdsResponse {
    public String device;
    public String session;
}
