/*
 * Gson target for home-page advertisements: a list of flat entries in which shop fields, article
 * fields and display fields sit side by side, all as strings.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 首页广告
 */
public class AdsResp extends CommResp {
    /**
     * Null when the reply carries no data key.
     */
    private List<data> data;

    public List<data> getData() {
        return data;
    }

    /**
     * Gson fills these fields by name through reflection, so renaming a field breaks its mapping.
     * Keys missing from an entry leave that field null.
     */
    public static class data {
        private String image;
        private String type;
        private String shopId;
        /**
         * The price is kept as text, so any arithmetic needs parsing first.
         */
        private String shopPrice;
        private String title;
        private String remarks1;
        private String articleTitle;
        private String articleCreateBy;
        /**
         * Kept as raw text; no date parsing happens here.
         */
        private String articleCreateDate;
        private String articleId;
        private String articleUrl;
        private String descriptions;
        private String url;

        public String getImage() {
            return image;
        }

        public String getType() {
            return type;
        }

        public String getShopId() {
            return shopId;
        }

        public String getShopPrice() {
            return shopPrice;
        }

        public String getTitle() {
            return title;
        }

        public String getRemarks1() {
            return remarks1;
        }

        public String getArticleTitle() {
            return articleTitle;
        }

        public String getArticleCreateBy() {
            return articleCreateBy;
        }

        public String getArticleCreateDate() {
            return articleCreateDate;
        }

        public String getArticleId() {
            return articleId;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public String getDescriptions() {
            return descriptions;
        }

        public String getUrl() {
            return url;
        }
    }
}
