// Stands in for UMeng Share's UMShareAPI (com.umeng.socialize; share-core is not served by Maven): the members the app
// calls. No share is ever started here (see ShareAction), so there is no result to hand on.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
