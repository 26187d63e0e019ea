/*
 * Returns life-service categories as id and name pairs under data.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 生活服务分类
 */
public class FindByLifeTypesResp extends CommResp {
    private List<data> data;

    public List<data> getData() {
        return data;
    }

    /**
     * The nested class shares the name data with the field, so List<data> refers to this class.
     */
    public static class data {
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
