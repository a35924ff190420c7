// Stand-in for the OCR SDK's builder (the SDK can't be had): it keeps the licence and the bank
// card result callback that the SDK's screens report to.
package cn.lansatec.libproject;

import cn.lansatec.libproject.callback.BankOcrResultCallback;

public class Bulider {
    public static String licence;
    static BankOcrResultCallback bankOcrResultCallback;

    public Bulider setBankOCRFinished(BankOcrResultCallback callback) {
        bankOcrResultCallback = callback;
        return this;
    }
}
