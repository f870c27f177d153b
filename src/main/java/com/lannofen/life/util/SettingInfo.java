/*
 * Mutable holder for the values SettingsStore persists: the notification flag, the user profile,
 * area and address fields, and the first-launch flag.
 */
package com.lannofen.life.util;

import com.lannofen.life.me.model.Profile;

/**
 * SettingInfo
 */
public class SettingInfo {
    
    public boolean autoNotify = true;
    
    private Profile user;
    
    /**
     * areaId and areaName start as "", while province, city, district and address stay null until
     * loaded.
     */
    public String areaId = "";
    
    public String areaName = "";
    
    public String province;
    
    public String city;
    
    public String district;
    
    public String address;

    public boolean firstLaunch;
    
    /**
     * @return the user
     */
    public Profile getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(Profile user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // The user's toString output is appended right after autoNotify. firstLaunch is not
        // included in this text.
        return "SettingInfo [auto_ntf=" + autoNotify + user
                + ", areaId=" + areaId + ", areaName=" + areaName 
                + ", province=" + province + ", city=" + city + ", district=" + district + ", address=" + address + "]";
    }
    
}
