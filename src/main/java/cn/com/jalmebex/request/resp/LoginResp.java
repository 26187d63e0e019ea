/*
 * Carries the signed-in user under singleObject: ids, names, mobile, office, company and
 * proprietor ids, and a list of bound houses. Unlike most beans here, the office, company and
 * proprietor ids and the house list have setters, so code can change the stored user in place. The
 * nested house class has setters for all its fields but getters only for the community, building,
 * unit, room and combination fields.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 登录: singleObject 为用户信息, 也作为本地用户信息保存
 */
public class LoginResp extends CommResp {
    /**
     * The nested class is named singleObject like the field, so the type is written singleObject
     * as well.
     */
    private singleObject singleObject;

    public singleObject getSingleObject() {
        return singleObject;
    }

    public static class singleObject {
        private String id;
        private String name;
        private String loginName;
        private String mobile;
        private String officeId;
        private String companyId;
        private String proprietorId;
        /**
         * The list shares its name with its element class; it stays null when never set, so check
         * null and size before get(0), as ArticlesAddActivity does.
         */
        private List<sysCommunityVoListBean> sysCommunityVoListBean;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOfficeId() {
            return officeId;
        }

        /**
         * These setters let code update the ids on the held object without a new login response.
         */
        public void setOfficeId(String officeId) {
            this.officeId = officeId;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getProprietorId() {
            return proprietorId;
        }

        public void setProprietorId(String proprietorId) {
            this.proprietorId = proprietorId;
        }

        public List<sysCommunityVoListBean> getSysCommunityVoListBean() {
            return sysCommunityVoListBean;
        }

        /**
         * Stores the given list reference itself, so later changes to that list show through this
         * getter.
         */
        public void setSysCommunityVoListBean(List<sysCommunityVoListBean> sysCommunityVoListBean) {
            this.sysCommunityVoListBean = sysCommunityVoListBean;
        }

        /**
         * id, communityName and roomName can be written here but not read back through this class.
         */
        public static class sysCommunityVoListBean {
            private String id;
            private String communityName;
            private String roomName;
            private String communityId;
            private String buildingId;
            private String unitId;
            private String roomId;
            private String combinationName;

            public void setId(String id) {
                this.id = id;
            }

            public void setCommunityName(String communityName) {
                this.communityName = communityName;
            }

            public void setRoomName(String roomName) {
                this.roomName = roomName;
            }

            public String getCommunityId() {
                return communityId;
            }

            public void setCommunityId(String communityId) {
                this.communityId = communityId;
            }

            public String getBuildingId() {
                return buildingId;
            }

            public void setBuildingId(String buildingId) {
                this.buildingId = buildingId;
            }

            public String getUnitId() {
                return unitId;
            }

            public void setUnitId(String unitId) {
                this.unitId = unitId;
            }

            public String getRoomId() {
                return roomId;
            }

            public void setRoomId(String roomId) {
                this.roomId = roomId;
            }

            public String getCombinationName() {
                return combinationName;
            }

            public void setCombinationName(String combinationName) {
                this.combinationName = combinationName;
            }
        }
    }
}
