/*
 * Carries the house binding as a single object rather than a data list: ids for the record,
 * company, proprietor, office and community down to building, unit and room, plus display names.
 */
package cn.com.jalmebex.request.resp;

/**
 * 绑定房屋
 */
public class BindCommunityResp extends CommResp {
    /**
     * singleObject stays null when never set; check it before reading its ids.
     */
    private SingleObject singleObject;

    public SingleObject getSingleObject() {
        return singleObject;
    }

    public static class SingleObject {
        private String id;
        private String companyId;
        /**
         * proprietorsId here is plural, while LoginResp uses proprietorId, so the two beans do not
         * share this field name.
         */
        private String proprietorsId;
        private String officeId;
        private String communityId;
        private String communityName;
        private String buildingId;
        private String unitId;
        private String roomId;
        private String roomName;
        private String combinationName;

        public String getId() {
            return id;
        }

        public String getCompanyId() {
            return companyId;
        }

        public String getProprietorsId() {
            return proprietorsId;
        }

        public String getOfficeId() {
            return officeId;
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

        public String getRoomName() {
            return roomName;
        }

        public String getCombinationName() {
            return combinationName;
        }
    }
}
