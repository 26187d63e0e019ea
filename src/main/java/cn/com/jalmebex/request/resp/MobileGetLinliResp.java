package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 邻里文章详情: data.cvList 为评论
 */
public class MobileGetLinliResp extends CommResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CvListBean> cvList;

        public List<CvListBean> getCvList() {
            return cvList;
        }

        public static class CvListBean {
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
}
