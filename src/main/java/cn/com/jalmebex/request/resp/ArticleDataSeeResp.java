/*
 * Gson target whose data is a single object holding the article content string.
 */
package cn.com.jalmebex.request.resp;

/**
 * 文章内容
 */
public class ArticleDataSeeResp extends CommResp {
    /**
     * Null when the reply has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
