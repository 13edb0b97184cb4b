/*
 * Plain field holder; isChecked starts false and is its only camel-case field.
 */
package com.qk.butterfly.gson;

public class OrnamentsClass {
    public long ornaments_id;
    public String name;
    public long gold;
    public String active_time;
    public String background;
    public boolean isChecked;
    public int is_new;


}
