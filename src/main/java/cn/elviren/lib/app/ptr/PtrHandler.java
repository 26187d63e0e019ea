/*
 * Lets pull-to-refresh ask whether a pull may start and learn when a refresh begins.
 */
package cn.elviren.lib.app.ptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
