/*
 * Returns the user's bound houses as a list under data, each with community, building, unit and
 * room ids and display names.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 切换默认小区: data 为用户绑定的房屋, 默认的在前
 */
public class DefaultCommunityResp extends CommResp {
    /**
     * Because the default house comes first, data.get(0) is that house when the list is non-empty;
     * a null or empty list has no default.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String communityId;
        private String communityName;
        private String buildingId;
        private String unitId;
        private String roomId;
        private String combinationName;

        public String getId() {
            return id;
        }

        public String getCommunityId() {
            return communityId;
        }

        public String getCommunityName() {
            return communityName;
        }

        public String getBuildingId() {
            return buildingId;
        }

        public String getUnitId() {
            return unitId;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getCombinationName() {
            return combinationName;
        }
    }
}
