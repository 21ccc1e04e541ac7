/*
 * Deletes files under a directory tree in the background when their last-modified time is older
 * than a cutoff. The cutoff is fixed in the constructor as now minus the cache time, so a task
 * built early and run later still uses that earlier instant.
 */
package cn.cydevex.util.file;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.cydevex.util.LogEx;
import cn.cydevex.util.StringUtil;

import java.io.File;

public class ClearFileTask extends AsyncTask<Void, Void, Void> {

    private final String m_path;
    private final long m_time_threshold;

    public ClearFileTask(String path, long cache_time_ms) {
        m_path = path;
        m_time_threshold = System.currentTimeMillis() - cache_time_ms;
        LogEx.i("path: " + path + ", cache_time_ms: " + cache_time_ms + ", threshold: "
                + StringUtil.getDateTimeStr(m_time_threshold));
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (m_path != null) {
            clearFile(new File(m_path));
        }
        return null;
    }

    /**
     * Recurses into subdirectories but deletes only files, so directories stay even when emptied;
     * a directory whose listing comes back null is skipped.
     */
    private void clearFile(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearFile(file);
                }
                else {
                    long lastModified = file.lastModified();
                    if (lastModified < m_time_threshold) {
                        LogEx.i("delete expire file: " + file.getPath());
                        file.delete();
                    }
                }
            }
        }
    }
    
    @SuppressLint("NewApi")
	public void execute() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			super.execute();
		} else {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
    }
}
