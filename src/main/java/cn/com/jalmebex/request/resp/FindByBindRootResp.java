/*
 * Lists bound houses under data, each with community and room ids and names plus two area figures.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 已绑定的房屋
 */
public class FindByBindRootResp extends CommResp {
    /**
     * data is null when never set.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String communityId;
        private String communityName;
        private String roomId;
        private String roomName;
        /**
         * coveredArea and sharedArea are strings, so summing or formatting them needs a numeric
         * parse first.
         */
        private String coveredArea;
        private String sharedArea;

        public String getCommunityId() {
            return communityId;
        }

        public String getCommunityName() {
            return communityName;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getCoveredArea() {
            return coveredArea;
        }

        public String getSharedArea() {
            return sharedArea;
        }
    }
}
