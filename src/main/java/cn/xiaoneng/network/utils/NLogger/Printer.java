package cn.xiaoneng.network.utils.NLogger;

/**
 * 带标签的日志输出，由 NLogger.t(tag) 取得；msg 按 String.format 的规则套入 args。
 */
public interface Printer {

    void d(String msg, Object... args);

    void i(String msg, Object... args);

    void e(String msg, Object... args);
}
