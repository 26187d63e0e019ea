/*
 * Holds one page of article summaries in data, together with maxPage and CommResp's state and
 * message.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 新闻文章(分页)
 */
public class ArticlesResp extends CommResp {
    /**
     * data stays null, not empty, when never set, so check it before iterating.
     */
    private List<DataBean> data;
    /**
     * maxPage is a primitive int and reads 0 when never set.
     */
    private int maxPage;

    public List<DataBean> getData() {
        return data;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public static class DataBean {
        private String title;
        private String createBy;
        private String createDate;
        private String image;
        private String url;
        private String descriptions;

        public String getTitle() {
            return title;
        }

        public String getCreateBy() {
            return createBy;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public String getDescriptions() {
            return descriptions;
        }
    }
}
