/*
 * Holds one page of orders in data with maxPage. Each order has a code, status, address, creation
 * time and a list of items, and each item has a name, picture, sale price and shopLifeServiceId.
 */
package cn.com.jalmebex.request.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表(分页)
 */
public class OrderListResp extends CommResp {
    private List<DataBean> data;
    private int maxPage;

    public List<DataBean> getData() {
        return data;
    }

    public int getMaxPage() {
        return maxPage;
    }

    /**
     * Both the order and its items are Serializable, so a whole order with its items can go into
     * an Intent extra; adding a non-serializable field would break that.
     */
    public static class DataBean implements Serializable {
        private String code;
        /**
         * status is text, so compare it as a string.
         */
        private String status;
        private String receiveAddress;
        private String createTime;
        /**
         * shopOrderItemVos stays null when never set, so check it before listing items.
         */
        private List<ShopOrderItemVosBean> shopOrderItemVos;

        public String getCode() {
            return code;
        }

        public String getStatus() {
            return status;
        }

        public String getReceiveAddress() {
            return receiveAddress;
        }

        public String getCreateTime() {
            return createTime;
        }

        public List<ShopOrderItemVosBean> getShopOrderItemVos() {
            return shopOrderItemVos;
        }

        public static class ShopOrderItemVosBean implements Serializable {
            private String name;
            private String pic;
            private String salePrice;
            private String shopLifeServiceId;

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public String getSalePrice() {
                return salePrice;
            }

            public String getShopLifeServiceId() {
                return shopLifeServiceId;
            }
        }
    }
}
