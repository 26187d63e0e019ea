/*
 * Holds one post in data with its comments nested in data.cvList, so one object gives both the
 * post and its comments.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 邻里文章详情: data 为帖子 (同 LinliArticlesResp.DataBean, 另有 categoryId), data.cvList 为评论
 */
public class MobileGetLinliResp extends CommResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Unlike LinliArticlesResp.DataBean there is no isPraise field, so no praise state is carried
     * here.
     */
    public static class DataBean {
        private String articleId;
        private String createPhoto;
        private String createByName;
        private String communityName;
        private String createTime;
        /**
         * categoryId identifies the category by id rather than only by categoryName.
         */
        private String categoryId;
        private String categoryName;
        private String content;
        private String image;
        /**
         * cvList stays null when never set; treat null like an empty comment list when looping.
         */
        private List<CvListBean> cvList;

        public String getArticleId() {
            return articleId;
        }

        public String getCreatePhoto() {
            return createPhoto;
        }

        public String getCreateByName() {
            return createByName;
        }

        public String getCommunityName() {
            return communityName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }

        public List<CvListBean> getCvList() {
            return cvList;
        }

        /**
         * CvListBean mirrors MobileGetBsbxResp.DataBean field for field, but code cannot pass one
         * where the other is expected.
         */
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
