/*
 * Holds one article's details in data, alongside the state and message inherited from CommResp;
 * every detail field is a String.
 */
package cn.com.jalmebex.request.resp;

/**
 * 文章详情
 */
public class ArticlesDetailsResp extends CommResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String url;
        private String description;
        /**
         * hits is kept as text, so any counting or comparison needs a parse first.
         */
        private String hits;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }

        public String getHits() {
            return hits;
        }

        public String getContent() {
            return content;
        }
    }
}
