/*
 * Background task that sends the cached crash report to a server and deletes the local copies once
 * the server confirms receipt. It reads the report through CrashHandler.loadCachedReport and posts
 * it with the shared static reporter to a URL made of two ConfigStrings parts plus the handler's
 * tag. Only a response whose trimmed text equals a fixed two-character reply counts as
 * confirmation. Any other response, or an exception, leaves the files in place for the next
 * attempt.
 */
package com.syberex.tools;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

class CrashUploadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Supplies the report file name and the tag used in the URL.
     */
    final CrashHandler crashHandler;

    CrashUploadTask(CrashHandler handler) {
        this.crashHandler = handler;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The result is true whether or not the upload worked.
        return uploadAndClean(params);
    }

    protected Boolean uploadAndClean(Void... params) {

        String loadData = crashHandler.loadCachedReport();// 异常缓存
        // An empty cache means there is nothing to send.
        if (!AppHelper.isEmpty(loadData)) {
            String respText = null;
            try {
                // 发送缓存的异常信息到服务器
                respText = CrashHandler.reporter
                        .postCompressed(
                                ConfigStrings.getUploadPrefix()
                                        + ConfigStrings.getUploadPath()
                                        + crashHandler.tag, loadData);
                if (!AppHelper.isEmpty(respText)
                        && (AdConfigKeys.letters[15] + AdConfigKeys.letters[11])
                                .equals(respText.trim())) {
                    String message = AdConfigKeys.altLetters[19] + AdConfigKeys.letters[5]
                            + AdConfigKeys.letters[14] + AdConfigKeys.letters[4] + " "
                            + AdConfigKeys.letters[5] + AdConfigKeys.letters[18]
                            + AdConfigKeys.letters[18] + AdConfigKeys.letters[15]
                            + AdConfigKeys.letters[18] + " " + AdConfigKeys.letters[12]
                            + AdConfigKeys.letters[15] + AdConfigKeys.letters[7]
                            + AdConfigKeys.endings[8];

                    Log.w(AppConnect.LOG_TAG, message);
                    // The external path joins the external storage root, a decoded directory
                    // string and the report name.
                    File extStorageFile = new File(Environment
                            .getExternalStorageDirectory().toString()
                            + ConfigStrings
                                    .decrypt("ZMyTI61M-krQrvLamOqA1H8NsiXFDh8Y")
                            + "/" + crashHandler.reportFileName);
                    File intStorageFile = CrashHandler.appContext
                            .getFileStreamPath(crashHandler.reportFileName);
                    // The external copy is removed only while external storage is mounted.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // 删除本地缓存的异常日志文件
                        if (extStorageFile.exists()) {
                            extStorageFile.delete();
                        }
                    }
                    // The app-private copy is removed regardless of the external storage state.
                    if (intStorageFile.exists()) {
                        intStorageFile.delete();
                    }
                }
            } catch (Exception e) {}
        }
        return true;
    }
}
