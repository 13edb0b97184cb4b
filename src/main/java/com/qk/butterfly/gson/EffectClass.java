/*
 * Plain field holder with no logic; numeric fields default to 0 and strings to null.
 */
package com.qk.butterfly.gson;

public class EffectClass {
    public long effect_id;
    public String name;
    public long gold;
    public String active_time;
    public String svga;
    public String background;
    public int is_new;

}
