/*
 * Lists comments under data, each with a commenter name, date, text and photo; data stays null
 * when never set.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 报修评论
 */
public class MobileGetBsbxResp extends CommResp {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Has the same four fields as MobileGetLinliResp.DataBean.CvListBean, but the two are separate
     * types and cannot stand in for each other.
     */
    public static class DataBean {
        private String commenterName;
        private String createDate;
        private String content;
        private String photo;

        public String getCommenterName() {
            return commenterName;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getContent() {
            return content;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
