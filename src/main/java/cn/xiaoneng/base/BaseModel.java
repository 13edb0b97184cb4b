package cn.xiaoneng.base;

/**
 * MVP 的数据层
 */
public interface BaseModel {
}
