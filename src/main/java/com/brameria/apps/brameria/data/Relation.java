/*
 * Serializable record linking a user to a baby, with a user type and a custom title.
 */
package com.brameria.apps.brameria.data;

import java.io.Serializable;

public class Relation implements Serializable {
    public long _id;
    public String baby;
    public int user_type;
    public String user_id;
    public String title;
    public int is_delete;
    public long updated;

    @Override
    public Relation clone() {
        Relation baby = new Relation();

        baby._id = this._id;
        baby.baby = this.baby;
        baby.user_type = this.user_type;
        baby.user_id = this.user_id;
        baby.title = this.title;
        baby.is_delete = this.is_delete;
        baby.updated = this.updated;

        return baby;
    }
}
