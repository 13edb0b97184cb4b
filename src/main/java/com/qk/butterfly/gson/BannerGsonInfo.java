/*
 * Pairs a picture string with a JumpGsonInfo reference, which stays null until assigned.
 */
package com.qk.butterfly.gson;

/**
 * 首页广告的 信息
 */
public class BannerGsonInfo {
	public String pic;
	public JumpGsonInfo jump;
}
