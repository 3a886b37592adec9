/*
 * Installs a process-wide handler for uncaught exceptions that writes the stack trace to a local
 * report file and starts a background upload of that file. getInstance builds one shared instance,
 * and its constructor stores the context and uploader in static fields that CrashUploadTask reads.
 * init must then be called to register the handler, and it also uploads any report left by an
 * earlier run. On a crash, saveReport captures the trace, the upload starts, and uncaughtException
 * waits three seconds and ends the process.
 */
package com.syberex.tools;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常捕获器，在全局范围内捕获未处理的异常，这些异常将被保存在本地文件中
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Appended to the upload path by CrashUploadTask; set once in the constructor.
     */
    String tag = "";

    /** 异常报告文件名 */
    String reportFileName = "";

    /**
     * The handler that was registered before init replaced it, kept so a crash can be handed back
     * to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Created by the first getInstance call; later calls return it unchanged and ignore their
     * arguments.
     */
    private static CrashHandler instance;

    /** 全局Context */
    static Context appContext;

    /** 发送异常给服务器的请求者 */
    static HttpClient reporter = null;

    private CrashUploadTask uploadTask;

    /**
     * The last captured trace, already cut to 5000 characters and stamped with the time.
     */
    private String stackTrace = "";

    /**
     * The static fields are written here, so they hold the values given to the first getInstance
     * call.
     */
    private CrashHandler(Context context, HttpClient postTool, String label) {
        CrashHandler.appContext = context;
        CrashHandler.reporter = postTool;
        this.tag = label;
        // The name is built from single-character lookup entries followed by the package name and
        // a suffix, so each app gets its own report file.
        reportFileName = AdConfigKeys.letters[5] + AdConfigKeys.letters[18] + AdConfigKeys.letters[18]
                + AdConfigKeys.letters[15] + AdConfigKeys.letters[18] //
                + AdConfigKeys.altLetters[12] + AdConfigKeys.letters[15] + AdConfigKeys.letters[7]
                + AdConfigKeys.endings[1] //
                + CrashHandler.appContext.getPackageName() + AdConfigKeys.fileSuffix;
    }

    public static CrashHandler getInstance(Context context, HttpClient postTool, String label) {
        if (null == instance) {
            instance = new CrashHandler(context, postTool, label);
        }
        return instance;
    }

    /**
     * Call once after getInstance; the previous default handler is saved before this one replaces
     * it for all threads.
     */
    public void init() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // 发现上次错误报告则马上上传
        if (null != reporter) {
            // Sends a report cached by a previous crash; the upload task does nothing when the
            // cache is empty.
            startUpload(appContext);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true on every path, so this branch runs; the three-second sleep
        // gives the upload task time to work before the process is killed.
        if (handleException(ex) || defaultHandler == null) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {}
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } else {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Saves the trace first, so the upload started next reads the report just written.
     */
    private boolean handleException(Throwable ex) {
        if (null != ex) {
            // 保存
            saveReport(ex);
            // 发送出去
            if (null != reporter) {
                startUpload(appContext);
            }
        }
        return true;
    }

    /**
     * The context argument is not used; the task reads CrashHandler's static fields instead.
     */
    protected void startUpload(Context context) {
        uploadTask = new CrashUploadTask(this);
        uploadTask.execute();
    }

    /**
     * Reads with the same key saveReport writes with; returns an empty string when reading fails.
     */
    final String loadCachedReport() {
        String loadData = "";
        String saveKey = ConfigStrings
                .decrypt("ZMyTI61M-krQrvLamOqA1H8NsiXFDh8Y");

        try {
            // 读取本地缓存的异常信息
            loadData = new SDKUtils(appContext).loadStringFromLocal(
                    reportFileName, saveKey);
        } catch (Exception e) {}
        return loadData;
    }

    private void saveReport(Throwable ex) {

        // 格式化当前时间
        String issueTimeStr = new SimpleDateFormat(
                ConfigStrings
                        .decrypt("MckWOYZB6oUMcAtSkSyzfqPU1tggY_O3"))
                .format(new Date(System.currentTimeMillis()));
        // 获取调用堆栈
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        // Walks the cause chain, appending each cause's trace in turn until getCause returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        stackTrace = stringWriter.toString();
        Log.v("Exception", stackTrace);
        printWriter.close();
        // 保存调用堆栈到本地
        String saveKey = ConfigStrings
                .decrypt("ZMyTI61M-krQrvLamOqA1H8NsiXFDh8Y");
        try {

            // 截断过长的堆栈并在末尾拼接时间
            if (stackTrace.length() > 5000) {
                stackTrace = stackTrace.substring(0, 5000);
            }
            stackTrace = stackTrace + "[" + issueTimeStr
                    + "]";

            // Any exception here is dropped, so a failed save cannot stop the crash from being
            // handled.
            new SDKUtils(appContext).saveDataToLocal(stackTrace,
                    reportFileName, saveKey, true);

        } catch (Exception e) {}
    }

}
