// Stand-in for the OCR SDK's bank card camera screen (a device, which can't be had): as
// OcrCameraActivity, with the frame ocr/bankcard.jpg and its fields cardNum, bankName, cardName,
// cardType. A scan is reported once: to the callback set on Bulider when there is one (the screen
// then finishes with no result data), else through the result extras.
package cn.lansatec.libproject;

import android.content.Intent;
import android.util.Base64;

import cn.lansatec.jni.BankCardInfo;

public class LansatecBankCardOCRActivity extends OcrCameraActivity {

    @Override
    protected String frameName() {
        return "bankcard";
    }

    @Override
    protected Intent deliver(Intent result, byte[] frame, String savedPath) {
        if (Bulider.bankOcrResultCallback == null) {
            return savedPath != null ? result.putExtra("cardPath", savedPath) : result.putExtra("bitmap", frame);
        }
        BankCardInfo info = new BankCardInfo();
        info.cardNum = result.getStringExtra("cardNum");
        info.bankName = result.getStringExtra("bankName");
        info.cardName = result.getStringExtra("cardName");
        info.cardType = result.getStringExtra("cardType");
        Bulider.bankOcrResultCallback.onBankOcrDetFinished(info,
                savedPath != null ? savedPath : Base64.encodeToString(frame, Base64.NO_WRAP));
        return null;
    }
}
