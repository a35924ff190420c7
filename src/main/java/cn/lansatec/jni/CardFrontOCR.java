/*
 * Wraps the native card-front recognizer behind a lazily created singleton whose constructor loads
 * the cloudwalksdk library. createCardHandle must come first: it makes sure the model files sit
 * under the app's files directory, extracting a zipped copy from assets when any is missing, and
 * then creates a native handle once. detectCardEdges runs detection on one frame and keeps the
 * returned map in mapDetect, which the size and image getters read afterwards. destroyCardHandle
 * clears that map and releases the handle.
 */
package cn.lansatec.jni;

import android.content.Context;
import android.util.Pair;

import cn.lansatec.Utils;

import java.io.File;
import java.util.HashMap;

public class CardFrontOCR {
    String MODULES = "cardfront_model";
    String MODULES_ZIP = MODULES + ".zip";

    /**
     * Each of these files must exist in the model folder; a single missing one triggers extraction
     * of the whole zip.
     */
    final String[] CARDFRONT_MODEL_FILES = {"faceDetector_small1_4_5.mdl", "IdDetModel.bin", "IdDetModel_auxi.bin", "cardNumDet.bin", "char_det.bin"};
    private static volatile CardFrontOCR sCJNI;

    /**
     * Double-checked locking on the volatile field makes concurrent first calls create only one
     * instance.
     */
    public static CardFrontOCR getInstance() {
        if (sCJNI == null) {
            synchronized (CardFrontOCR.class) {
                if (sCJNI == null) {
                    sCJNI = new CardFrontOCR();
                }
            }
        }
        return sCJNI;
    }

    private static void loadLibrary(String libPath) {
        System.loadLibrary(libPath);
    }

    private static void loadLibrarys() {
        loadLibrary("cloudwalksdk");
    }

    public CardFrontOCR() {
        loadLibrarys();
    }

    long mHandleCardFront = 0;
    HashMap<String,Object> mapDetect = null;

    public int createCardHandle(Context context, String modelPath)
    {
        String dir  = context.getFilesDir().getAbsolutePath();
        File destDir = new File(dir + File.separator + MODULES);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        boolean bHaveVerifyModel = true;
        for(String verifyFile : CARDFRONT_MODEL_FILES)
        {
            if(!Utils.isFileExist(destDir + File.separator + verifyFile))
            {
                bHaveVerifyModel = false;
                break;
            }
        }
        if(!bHaveVerifyModel)
        {
            try{
                // The flag is set before the copy and stays true if copying and unzipping throw
                // nothing; the files are not checked again afterwards.
                bHaveVerifyModel = true;
                Utils.assetsDataToDest(context, MODULES_ZIP, dir + File.separator + MODULES_ZIP);
                Utils.unZipModelFolder(dir + File.separator + MODULES_ZIP, dir);
            }catch (Exception e){
                bHaveVerifyModel = false;
            }
        }
        if(!bHaveVerifyModel)
            return -1;

        // An existing handle is reused, so repeated calls return 0 without reinitialising, and
        // modelPath is then ignored.
        if (0 == mHandleCardFront) {
            mHandleCardFront = NativeCardFront.initCardFront(destDir.getAbsolutePath(), modelPath);
        }
        if (0 != mHandleCardFront) {
            return 0;
        }

        return -1;
    }

    /**
     * Releases the handle held in mHandleCardFront. Returns 0 only when a handle existed and the
     * native release succeeded, otherwise -1, and the field ends at zero either way.
     */
    public int destroyCardHandle(long mHandle)
    {
        mapDetect=null;
        if (0!=mHandleCardFront)
        {
            boolean bRet = NativeCardFront.unInitCardFront(mHandleCardFront);
            mHandleCardFront=0;
            if(bRet) return 0;
        }
        return -1;
    }

    public int detectCardEdges(int signType,byte[] imgData, int imgWidth, int imgHeight,
                               int signLeft, int signTop, int signRight,  int signBottom,
                               int minEdges, BankCardInfo bankCard, int nsConfig)
    {
        // The previous result is dropped first, so a detection that throws leaves no stale map for
        // the getters.
        mapDetect=null;
        this.mapDetect = NativeCardFront.detectBankCard(mHandleCardFront, imgData,  imgWidth, imgHeight,
                signLeft, signTop, signRight,  signBottom,
                minEdges,  nsConfig);
        // A null or empty map returns -4. Otherwise the four found edges are copied into bankCard
        // and card_align_ret is returned, defaulting to -1 when absent.
        if(mapDetect!=null && mapDetect.size()>0)
        {
            int left=Utils.getIntVal(mapDetect.get("card_left_found"),0);
            int right=Utils.getIntVal(mapDetect.get("card_right_found"),0);
            int top=Utils.getIntVal(mapDetect.get("card_top_found"),0);
            int bottom=Utils.getIntVal(mapDetect.get("card_bottom_found"),0);
            bankCard.left=left;
            bankCard.top=top;
            bankCard.right=right;
            bankCard.bottom=bottom;
            return Utils.getIntVal(mapDetect.get("card_align_ret"),-1);
        }
        else
        {
            return -4;
        }
    }

    /**
     * Reports card_width from the last detection, or 0 when there is none or the key is absent.
     */
    public int getAlignImageWidth(int align)
    {
        if (mapDetect!=null)
            return Utils.getIntVal(mapDetect.get("card_width"),0);
        else return 0;
    }

    public int getAlignImageHeight(int align)
    {
        if (mapDetect!=null)
            return Utils.getIntVal(mapDetect.get("card_height"),0);
        else return 0;
    }

    /**
     * Only a detection whose card_detect_ret is 0 yields a pair of the quality score and the
     * aligned image bytes; anything else returns null.
     */
    public Pair<Float,byte[]> getAlignCardImage(){
        if(mapDetect!=null && Utils.getIntVal(mapDetect.get("card_detect_ret"),-1) == 0)
        {
            float fCardScore = Utils.getFloatVal(mapDetect.get("quality_score"),0);
            byte[] alignImg = (byte[])mapDetect.get("card_data");
            return Pair.create(fCardScore,alignImg);
        }
        else{
            return null;
        }
    }

    public String getCardFrontVersion(){
        return NativeCardFront.getCardFrontVersion();
    }

}
