// Stand-in for DCloud's AppHookProxy (io.dcloud.weex): a uni-app plug-in's hook, run when the host Application starts.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
