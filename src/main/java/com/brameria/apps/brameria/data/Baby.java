/*
 * Holds one baby's profile fields plus two relation fields, and can be serialized or copied; sex
 * and blood are stored as int codes.
 */
package com.brameria.apps.brameria.data;

import java.io.Serializable;

public class Baby implements Serializable{
    public String _id;
    public String name;
    public String name_ec;
    public int sex;
    public String birthday;
    public int blood;
    public String allergen;
    public String milk;
    public String diaper;
    public String photo;
    public String bg;
    public String remark;
    public int is_delete;
    public long updated;
    /**
     * 当前登录用户与所选宝宝的关系ID
     */
    public long relation_id;
    /**
     * 关系表中的自定义关系title
     */
    public String relation_title;

    @Override
    public Baby clone() {
        Baby baby = new Baby();
        baby._id = this._id;
        baby.name = this.name;
        baby.name_ec = this.name_ec;
        baby.sex = this.sex;
        baby.birthday = this.birthday;
        baby.blood = this.blood;
        baby.allergen = this.allergen;
        baby.milk = this.milk;
        baby.diaper = this.diaper;
        baby.photo = this.photo;
        baby.bg = this.bg;
        baby.remark = this.remark;
        baby.is_delete = this.is_delete;
        baby.updated = this.updated;
        baby.relation_id = this.relation_id;
        baby.relation_title = this.relation_title;

        return baby;
    }

}
