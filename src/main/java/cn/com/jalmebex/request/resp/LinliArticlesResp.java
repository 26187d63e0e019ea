/*
 * Holds one page of posts in data with maxPage; each post has its id, author name and photo,
 * community, time, category, text, image and a praise flag.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 邻里文章(分页)
 */
public class LinliArticlesResp extends CommResp {
    private List<DataBean> data;
    private int maxPage;

    public List<DataBean> getData() {
        return data;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public static class DataBean {
        private String articleId;
        private String createPhoto;
        private String createByName;
        private String communityName;
        private String createTime;
        private String categoryName;
        private String content;
        private String image;
        /**
         * isPraise is the only field with a setter, so it can be changed on the held object
         * without a new request, while every other field stays as loaded.
         */
        private String isPraise;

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

        public String getCategoryName() {
            return categoryName;
        }

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }

        public String getIsPraise() {
            return isPraise;
        }

        public void setIsPraise(String isPraise) {
            this.isPraise = isPraise;
        }
    }
}
