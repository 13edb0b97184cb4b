package cn.xiaoneng.utils;

/**
 * 气泡超链接页面（PopHyperActivity）里的 JS 对象 "lorrolor"。
 */
public class HyperJavascript {
}
