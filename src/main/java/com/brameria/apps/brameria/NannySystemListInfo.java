/*
 * Plain data holder for one nanny-system row, filled in provider column order.
 */
package com.brameria.apps.brameria;

public class NannySystemListInfo {
    public long _id;
    public int city_id;
    public String name;
    public String organizer;
    public String service_area;
    public String address;
    public String tel;

    public NannySystemListInfo() {
    }
}
