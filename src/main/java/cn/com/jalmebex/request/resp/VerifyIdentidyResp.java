/*
 * Returns parallel arrays in data, where code[i] and name[i] describe the same door device.
 */
package cn.com.jalmebex.request.resp;

/**
 * 门禁权限: data.code 为门禁设备编码, data.name 为对应名称
 */
public class VerifyIdentidyResp extends CommResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Either array may be null; pair entries by index only when both are set and their lengths
         * agree.
         */
        private String[] code;
        private String[] name;

        public String[] getCode() {
            return code;
        }

        public String[] getName() {
            return name;
        }
    }
}
