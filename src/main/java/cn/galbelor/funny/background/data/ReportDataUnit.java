/*
 * A plain holder for a version name, a URL and details text.
 */
package cn.galbelor.funny.background.data;

public class ReportDataUnit {
    public String versionName;
    public String url;
    public String details;
}
