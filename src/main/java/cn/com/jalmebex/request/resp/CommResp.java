package cn.com.jalmebex.request.resp;

/**
 * 通用响应: state 为 1 表示成功, message 为提示信息
 */
public class CommResp {
    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
