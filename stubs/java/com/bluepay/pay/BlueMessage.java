// Stand-in for BluePay's payment result message (BluePay SDK, not served here): its result code,
// 200 paid, 603 cancelled by the user.
package com.bluepay.pay;

public class BlueMessage {
    private int mCode;

    public BlueMessage(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
