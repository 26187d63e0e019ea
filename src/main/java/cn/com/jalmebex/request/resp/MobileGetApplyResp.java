/*
 * Holds one repair request in data, split between what was filed and how it was handled. The filed
 * part covers title, community, category, description, work order, appointment, contact phone and
 * linkman, photo and image. The handled part covers status, handler name, phone and photo, two
 * handler times, a description and an image.
 */
package cn.com.jalmebex.request.resp;

/**
 * 报事报修详情
 */
public class MobileGetApplyResp extends CommResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String eventTitle;
        private String communityName;
        private String burName;
        private String eventCategoryName;
        private String description;
        private String workOrder;
        private String appointmentTime;
        /**
         * phone and linkman are the request's own contact, kept apart from handlerPhone and
         * handlerName below.
         */
        private String phone;
        private String linkman;
        private String createByPhoto;
        /**
         * image belongs to the filing and handleImage to the handling; each is a single string.
         */
        private String image;
        /**
         * handleStatus is an int that reads 0 when never set, while the handler strings beside it
         * stay null when never set, so check each before display.
         */
        private int handleStatus;
        private String handlerName;
        private String handlerPhone;
        private String handlerCreTime;
        private String handlerPhoto;
        private String handlerFinTime;
        private String handledescription;
        private String handleImage;

        public String getEventTitle() {
            return eventTitle;
        }

        public String getCommunityName() {
            return communityName;
        }

        public String getBurName() {
            return burName;
        }

        public String getEventCategoryName() {
            return eventCategoryName;
        }

        public String getDescription() {
            return description;
        }

        public String getWorkOrder() {
            return workOrder;
        }

        public String getAppointmentTime() {
            return appointmentTime;
        }

        public String getPhone() {
            return phone;
        }

        public String getLinkman() {
            return linkman;
        }

        public String getCreateByPhoto() {
            return createByPhoto;
        }

        public String getImage() {
            return image;
        }

        public int getHandleStatus() {
            return handleStatus;
        }

        public String getHandlerName() {
            return handlerName;
        }

        public String getHandlerPhone() {
            return handlerPhone;
        }

        public String getHandlerCreTime() {
            return handlerCreTime;
        }

        public String getHandlerPhoto() {
            return handlerPhoto;
        }

        public String getHandlerFinTime() {
            return handlerFinTime;
        }

        public String getHandledescription() {
            return handledescription;
        }

        public String getHandleImage() {
            return handleImage;
        }
    }
}
