/*
 * Logging facade whose methods all do nothing, so every call through it produces no output.
 */
package com.eltetec.tracking.log;

/**
 * 로그 출력은 비활성화되어 있어 모든 메서드가 아무 동작도 하지 않는다.
 */
public class TrackingLog {

    public static void verbose(String tag, String msg) {
    }

    public static void debug(String tag, String msg) {
    }

    public static void info(String tag, String msg) {
    }

    public static void warn(String tag, String msg) {
    }

    public static void error(String tag, String msg) {
    }
}
