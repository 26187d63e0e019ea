package cn.com.jalmebex.request.resp;

/**
 * 最新版本: singleObject = the version the server holds and where its APK lies
 */
public class VersionResp extends CommResp {
    private SingleObject singleObject;

    public SingleObject getSingleObject() {
        return singleObject;
    }

    public static class SingleObject {
        private int versionCode;
        private String url;

        public int getVersionCode() {
            return versionCode;
        }

        public String getUrl() {
            return url;
        }
    }
}
