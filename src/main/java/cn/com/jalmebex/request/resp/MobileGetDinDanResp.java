/*
 * Holds one page of evaluations in data with maxPage; each entry is a comment with an id,
 * commenter, date, text and photo.
 */
package cn.com.jalmebex.request.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 服务评价(分页)
 */
public class MobileGetDinDanResp extends CommResp {
    private List<DataBean> data;
    /**
     * maxPage reads 0 when never set.
     */
    private int maxPage;

    public List<DataBean> getData() {
        return data;
    }

    public int getMaxPage() {
        return maxPage;
    }

    /**
     * Serializable, and unlike MobileGetBsbxResp entries it carries commentId, so a single comment
     * can be identified.
     */
    public static class DataBean implements Serializable {
        private String commentId;
        private String commenterName;
        private String createDate;
        private String content;
        private String photo;

        public String getCommentId() {
            return commentId;
        }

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
