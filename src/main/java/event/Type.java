/*
 * Five fixed kinds: Java crash, OOM, Java exception, U3D error and big image.
 */
package event;

/** 监控上报的事件类型，也用作日志文件名的前缀。 */
public enum Type {
    CRASH_JAVA,
    OOM,
    EXCEPTION_JAVA,
    ERROR_U3D,
    BIG_IMAGE
}
