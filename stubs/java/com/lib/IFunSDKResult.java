// Stand-in for the camera SDK's IFunSDKResult: receives the replies of the FunSDK calls made
// with the handle it was registered under.
package com.lib;

import android.os.Message;

public interface IFunSDKResult {
    int OnFunSDKResult(Message msg, MsgContent msgContent);
}
