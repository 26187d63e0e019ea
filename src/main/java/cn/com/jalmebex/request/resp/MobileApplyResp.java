/*
 * Holds one page of repair requests in data with maxPage; each entry has an id, title, category
 * name, description, work order, appointment time and a numeric handle status.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 报事报修列表(分页)
 */
public class MobileApplyResp extends CommResp {
    private List<DataBean> data;
    private int maxPage;

    public List<DataBean> getData() {
        return data;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public static class DataBean {
        private String applyId;
        /**
         * handleStatus is an int, unlike the other fields, and reads 0 when never set, so 0 cannot
         * tell an absent value from a real status of 0.
         */
        private int handleStatus;
        private String eventTitle;
        private String burName;
        private String eventCategoryName;
        private String description;
        private String workOrder;
        private String appointmentTime;

        public String getApplyId() {
            return applyId;
        }

        public int getHandleStatus() {
            return handleStatus;
        }

        public String getEventTitle() {
            return eventTitle;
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
    }
}
