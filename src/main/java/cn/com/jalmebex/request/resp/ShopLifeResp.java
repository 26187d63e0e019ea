/*
 * Holds one page of life services in data with maxPage; each service has an id, name, sale price,
 * picture and remarks1.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 生活服务列表(分页)
 */
public class ShopLifeResp extends CommResp {
    private List<data> data;
    private int maxPage;

    public List<data> getData() {
        return data;
    }

    public int getMaxPage() {
        return maxPage;
    }

    /**
     * The element class is named data like the field; salePrice is a string and needs a parse
     * before any price arithmetic.
     */
    public static class data {
        private String id;
        private String name;
        private String salePrice;
        private String remarks1;
        private String pic;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSalePrice() {
            return salePrice;
        }

        public String getRemarks1() {
            return remarks1;
        }

        public String getPic() {
            return pic;
        }
    }
}
