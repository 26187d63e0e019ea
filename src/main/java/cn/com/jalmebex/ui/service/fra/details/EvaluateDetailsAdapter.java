package cn.com.jalmebex.ui.service.fra.details;

import android.content.Context;

import cn.com.jalmebex.ui.service.fra.EvaluateAdapter;

/**
 * 评价的回复：头像、回复人、时间、内容 (the same rows as the evaluations)
 */
public class EvaluateDetailsAdapter extends EvaluateAdapter {

    public EvaluateDetailsAdapter(Context context) {
        super(context);
    }
}
