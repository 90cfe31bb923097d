// Stand-in for the CrashSight Android SDK's log upload class
// (com.uqm.crashsight.crashreport.CrashSightLog). Each line is logged and recorded through
// CrashReport's record, as "log LEVEL tag: message".
package com.uqm.crashsight.crashreport;

public class CrashSightLog {
    public static void v(String tag, String msg) { CrashReport.record("log V " + tag + ": " + msg); }
    public static void d(String tag, String msg) { CrashReport.record("log D " + tag + ": " + msg); }
    public static void i(String tag, String msg) { CrashReport.record("log I " + tag + ": " + msg); }
    public static void w(String tag, String msg) { CrashReport.record("log W " + tag + ": " + msg); }
    public static void e(String tag, String msg) { CrashReport.record("log E " + tag + ": " + msg); }
}
