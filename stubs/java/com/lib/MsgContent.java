// Stand-in for the camera SDK's MsgContent: what a FunSDK reply carries besides what, arg1 and
// arg2 (the handle that answered, the caller's seq, the name asked for, the payload).
package com.lib;

public class MsgContent {
    public int sender;
    public int seq;
    public int arg3;
    public String str;
    public byte[] pData;
}
