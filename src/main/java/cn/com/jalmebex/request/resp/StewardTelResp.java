/*
 * Lists phone numbers under data, each entry holding only tel; the list stays null when never set.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 管家电话
 */
public class StewardTelResp extends CommResp {
    private List<data> data;

    public List<data> getData() {
        return data;
    }

    public static class data {
        private String tel;

        public String getTel() {
            return tel;
        }
    }
}
