// Stand-in for BluePay's payment callback interface (BluePay SDK, not served here).
package com.bluepay.pay;

public interface IPayCallback {

    void onFinished(BlueMessage msg);
}
