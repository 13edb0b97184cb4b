/*
 * Holds a tag name, a checked flag and an isAdd int, set through one of two constructors.
 */
package com.qk.butterfly.gson;

public class TopicTagBean {
  public String name;
  public boolean isCheck;
  public int isAdd;

  /**
   * This constructor leaves isAdd at its default of 0.
   */
  public TopicTagBean(String name, boolean isCheck) {
    this.isCheck = isCheck;
    this.name = name;
  }

  public TopicTagBean(String name, boolean isCheck, int isAdd) {
    this.isCheck = isCheck;
    this.name = name;
    this.isAdd=isAdd;
  }
}
