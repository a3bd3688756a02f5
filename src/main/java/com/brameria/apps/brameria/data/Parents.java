/*
 * Serializable record of a parent's contact, location and device fields; it has Nanny's fields
 * without the experience, training and system ones.
 */
package com.brameria.apps.brameria.data;

import java.io.Serializable;

public class Parents implements Serializable{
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
    public int city_id;
    public int town_id;
    public String address;
    public String arn;
    public int device_type;
    public String device_token;

    public int is_delete;
    public long updated;
}
