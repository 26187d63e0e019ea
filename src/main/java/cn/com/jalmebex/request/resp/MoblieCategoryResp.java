package cn.com.jalmebex.request.resp;

/**
 * 事件分类
 */
public class MoblieCategoryResp extends CommResp {
}
