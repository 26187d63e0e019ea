// Stand-in for DCloud's AbsWXCallbackActivity (io.dcloud.share.mm): base of the app's WeChat share callback activity.
// Plain: no WeChat here, so there is no callback to handle.
package io.dcloud.share.mm;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
