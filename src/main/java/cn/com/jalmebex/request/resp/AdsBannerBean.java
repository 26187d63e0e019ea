/*
 * Gson target for the home-page banner reply: a list of entries that each carry a title, image,
 * gotoUrl and url as strings.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 首页横幅列表
 */
public class AdsBannerBean extends CommResp {
    /**
     * Stays null when the reply has no data key, so callers must check before iterating.
     */
    private List<data> data;

    public List<data> getData() {
        return data;
    }

    public static class data {
        private String title;
        private String image;
        private String gotoUrl;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getGotoUrl() {
            return gotoUrl;
        }

        public String getUrl() {
            return url;
        }
    }
}
