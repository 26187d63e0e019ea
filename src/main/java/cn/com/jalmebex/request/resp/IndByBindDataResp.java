package cn.com.jalmebex.request.resp;

/**
 * 绑定数据
 */
public class IndByBindDataResp extends CommResp {
}
