/*
 * Lists id, name and phone entries under data, with the same shape for communities and for rooms,
 * on top of CommResp's state and message.
 */
package cn.com.jalmebex.request.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 小区/房间列表
 */
public class CommunityResp extends CommResp {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Being Serializable, entries can be put into an Intent or Bundle as extras.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String name;
        private String phone;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }
}
