/*
 * Contract for receiving an activity result's request code, result code and intent.
 */
package cn.zendatec.zmn.proxy;

import android.content.Intent;

public interface ActivityResultBackInterface {
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
