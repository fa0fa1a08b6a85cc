// Stand-in for BluePay's init callback interface (BluePay SDK, not served here).
package com.bluepay.interfaceClass;

public interface BlueInitCallback {

    void initComplete(String resultCode, String resultDesc);
}
