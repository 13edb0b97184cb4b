package cn.xiaoneng.Cockroach;

/**
 * A {@link RuntimeException} which signals that you don't want to receive any further crash reports.
 */
final class QuitCockroachException extends RuntimeException {
    /**
     * Unchecked, so it can be thrown from any callback without being declared; it carries only a
     * message.
     */
    public QuitCockroachException(String message) {
        super(message);
    }
}
