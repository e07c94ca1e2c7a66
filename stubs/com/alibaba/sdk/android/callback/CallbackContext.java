// Stand-in for the Alibaba e-commerce SDK's result hook, which is not served: the SDK would pick
// up the results of its own screens here; the app opens none of them, so nothing is handled.
package com.alibaba.sdk.android.callback;

import android.content.Intent;

public class CallbackContext {
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
