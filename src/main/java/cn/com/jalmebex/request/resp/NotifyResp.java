/*
 * Holds one page of notices in data with maxPage; each notice has an id, title, content, creation
 * date and read flag.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 物业公告(分页)
 */
public class NotifyResp extends CommResp {
    private List<DataBean> data;
    private int maxPage;

    public List<DataBean> getData() {
        return data;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String content;
        private String create_date;
        /**
         * read_flag is an int that reads 0 when never set; the snake_case names here differ from
         * the camelCase used elsewhere.
         */
        private int read_flag;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_date() {
            return create_date;
        }

        public int getRead_flag() {
            return read_flag;
        }
    }
}
