/*
 * Data holder implementing IndexableItem; its only method returns the name field.
 */
package com.qk.butterfly.gson;

import unnamed.IndexableItem;

public class FollowNewInfo implements IndexableItem {

    public long uid;
    public String name;
    public int gender;
    public String head;
    public int is_flw;

    public long suid;
    public int wealth_level;
    public int charm_level;

    public int in_room_id;

    /**
     * Returns name unchanged, so the result is null when name was never set.
     */
    @Override
    public String getIndexField() {
        return name;
    }
}
