/*
 * Lists event categories under data as id and name pairs.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 事件分类: data 为 parentIds 下的分类
 */
public class MoblieCategoryResp extends CommResp {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Has the same id and name shape as FindByLifeTypesResp.data, but it is a separate type.
     */
    public static class DataBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
