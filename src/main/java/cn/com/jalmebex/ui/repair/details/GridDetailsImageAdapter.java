package cn.com.jalmebex.ui.repair.details;

import android.content.Context;

import cn.com.jalmebex.ui.articles.details.ArticlesDetailsImageAdapter;

/**
 * Image cells of a repair request's grids (the request's photos, the handler's photos).
 */
public class GridDetailsImageAdapter extends ArticlesDetailsImageAdapter {

    public GridDetailsImageAdapter(Context context) {
        super(context);
    }
}
