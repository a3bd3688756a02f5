/*
 * Serializable record of a nanny's contact, device, location, experience and system fields.
 */
package com.brameria.apps.brameria.data;

import java.io.Serializable;

public class Nanny implements Serializable{
    public String _id;
    public String name;
    public String user;
    public String phone;
    public String tel;
    public String wechat;
    public String whatsapp;
    public String line;
    public String email;
    public int sex;
    public String birthday;
    public String photo;
    public int exp_year;
    public String exp;
    public String licence;
    public String training;
    public int city_id;
    public int town_id;
    public String address;
    public String arn;
    public int device_type;
    public String device_token;
    /**
     * Starts at -1 rather than the default 0, so an object whose system_id was never set can be
     * told apart from one set to 0.
     */
    public long system_id = -1;
    public String system_name;
    public int system;
    public int system_city_id;
    public long updated;
    public int is_delete;
}
