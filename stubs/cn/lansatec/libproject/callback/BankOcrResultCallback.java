// Stand-in for the OCR SDK's bank card result callback (the SDK can't be had).
package cn.lansatec.libproject.callback;

import cn.lansatec.jni.BankCardInfo;

public interface BankOcrResultCallback {
    void onBankOcrDetFinished(BankCardInfo infos, String cardPath);
}
