/*
 * Bridges two camera OCR flows (an identity card and a bank card) to Weex JavaScript and returns
 * each recognition as a JSON string through a stored JSCallback. setLicence must run first: it
 * fills the static Bulider.licence, and both open methods return silently while it is empty. Each
 * open method stores its callback, asks for camera and storage permission, and on grant starts the
 * SDK screen with its own request code. onActivityResult routes results by that code. When
 * isImgSave is set, it copies the saved image into a freshly wiped cache folder, shrinks it
 * through zoomToSize and compressImage, and sends it as Base64. For bank cards, getBankOcrResult
 * also registers a direct SDK callback that builds the same JSON.
 */
package tech.belnevex.core.weexsupport.module;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import cn.lansatec.jni.BankCardInfo;
import cn.lansatec.libproject.Bulider;
import cn.lansatec.libproject.LansatecBankCardOCRActivity;
import cn.lansatec.libproject.OcrCameraActivity;
import cn.lansatec.libproject.callback.BankOcrResultCallback;
import cn.lansatec.libproject.util.ImgUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tech.belnevex.core.AppManagerDelegate;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.weexsupport.util.StorageDirs;

/**
 * weex扩展的身份证与银行卡OCR识别
 */
public class WeexOCRModule extends WXModule {

    /**
     * 1 << 12 is 4096, so the identity flow uses 4096 and the bank flow 4097; onActivityResult
     * tells the two flows apart only by these values.
     */
    private int REQUEST_CODE = 1 << 12;
    private int REQUEST_CODE_BANK = REQUEST_CODE + 1;
    /**
     * Folder names under StorageDirs.getRootDir. Each folder is deleted and recreated before every
     * copy, so it holds at most the latest image.
     */
    private String cacheDir = "LansaTecCache";
    private String cacheBankDir = "LansaTecBankCache";
    /**
     * Stays -1 until an identity launch sets it to 1 (front) or 0 (back); onActivityResult reads
     * it to pick which fields to return, and -1 yields only path and base64.
     */
    private int params_ocr_flag = -1;
    /**
     * Kept on the module because results arrive later in listeners and onActivityResult; each new
     * open call replaces the previous callback.
     */
    private JSCallback jsIDCallback;
    private JSCallback jsBankCallback;
    /**
     * True means the SDK hands back a file path to copy and compress; false means it hands back
     * the image data directly. Only setLicence changes it.
     */
    private boolean isImgSave = true;

    /**
     * 云从身份证OCR
     */
    @JSMethod
    public void ocrOpenCamera(final String params, JSCallback jsIDCallback) {
        // With no licence the call logs and returns without invoking the callback, so JavaScript
        // never gets a reply.
        if (TextUtils.isEmpty(Bulider.licence)) {
            MADPLogger.d(WeexOCRModule.class.getSimpleName(), "调用ocr前请先设定云从科技颁发的licence,设定方法参考ocr module里的方法:setLicence(String licence)");
            return;
        }

        // Stored before the permission request because the listeners below read the field through
        // WeexOCRModule.this, not the parameter it shadows.
        this.jsIDCallback = jsIDCallback;
        //request permission
        AndPermission.with(mWXSDKInstance.getContext())
                .requestCode(100)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {
                    // Runs once camera and storage are granted: builds the launch intent from the
                    // JSON params and starts the SDK camera for REQUEST_CODE.
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // Successfully. Empty params give no flag.
                        //解析参数
                        JSONObject parseObject = TextUtils.isEmpty(params) ? new JSONObject() : JSON.parseObject(params);

                        //flag参数的值
                        String flag = parseObject.getString("flag");

                        // The context is cast to Activity below, so the Weex instance must be
                        // hosted in an Activity for startActivityForResult to work.
                        Intent intent = new Intent(mWXSDKInstance.getContext(), OcrCameraActivity.class);

                        // Only "back" selects 0; an empty flag, "front" or any other text selects
                        // 1. Example: {"flag":"back"} gives ocr_flag 0, {"flag":"side"} gives 1.
                        if (TextUtils.isEmpty(flag)) {
                            intent.putExtra("ocr_flag", 1);
                        } else if ("front".equals(flag)) {
                            intent.putExtra("ocr_flag", 1);
                        } else if ("back".equals(flag)) {
                            intent.putExtra("ocr_flag", 0);
                        } else {
                            intent.putExtra("ocr_flag", 1);
                        }

                        // Reads back the value just written, so params_ocr_flag is always 1 or 0
                        // after a granted launch.
                        params_ocr_flag = intent.getIntExtra("ocr_flag", -1);

                        //是否保存图片
                        intent.putExtra("isImgSave", isImgSave);

                        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
                    }

                    // Every denial path reports an empty string to JavaScript. A permanently
                    // denied permission first shows a non-cancelable dialog whose two buttons both
                    // report it.
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // Failure.
                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                            // 这些权限被用户总是拒绝。
                            // 弹窗视图
                            AlertDialog.newBuilder(mWXSDKInstance.getContext()).setCancelable(false).setTitle("权限申请失败").setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                // Confirm button: reports the denial as an empty string.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (WeexOCRModule.this.jsIDCallback != null) {
                                        MADPLogger.d("WeexOCRModule::ocrOpenCamera::click::权限过程中用户点击了拒绝");
                                        WeexOCRModule.this.jsIDCallback.invoke("");
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // Cancel button: reports the same empty string as confirm.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (WeexOCRModule.this.jsIDCallback != null) {
                                        MADPLogger.d("WeexOCRModule::ocrOpenCamera::negative::权限过程中用户点击了拒绝");
                                        WeexOCRModule.this.jsIDCallback.invoke("");
                                    }
                                }
                            }).show();
                        } else {
                            // Ordinary denial with no dialog: reports the empty string at once.
                            if (WeexOCRModule.this.jsIDCallback != null) {
                                MADPLogger.d("WeexOCRModule::ocrOpenCamera::权限过程中用户点击了拒绝");
                                WeexOCRModule.this.jsIDCallback.invoke("");
                            }
                        }
                    }
                })
                .rationale(new RationaleListener() {
                    // Only the cancel button of the rationale dialog is handled here; it reports
                    // an empty string, then cancels the pending request.
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (WeexOCRModule.this.jsIDCallback != null) {
                                            MADPLogger.d("WeexOCRModule::ocrOpenCamera::权限过程中用户点击了拒绝");
                                            WeexOCRModule.this.jsIDCallback.invoke("");
                                        }
                                        // Cancelling after the invoke ends the permission request
                                        // so no further listener result follows this reply.
                                        rationale.cancel();
                                    }
                                })
                                .show();
                    }
                })
                .start();
    }


    /**
     * 云从银行卡OCR
     */
    @JSMethod(uiThread = true)
    public void ocrBankCardOpenCamera(JSCallback jsBankCallback, final String mAutoRatio) {
        // Logs the raw auto-ratio text before the licence check, so it appears even when the call
        // returns early.
        MADPLogger.d("WeexOCRModule::ocrBankCardOpenCamera: mAutoRatio >> " + mAutoRatio);
        // Same licence precondition as the identity flow: without it nothing is launched and the
        // callback is never invoked.
        if (TextUtils.isEmpty(Bulider.licence)) {
            MADPLogger.d(WeexOCRModule.class.getSimpleName(), "调用ocr前请先设定云从科技颁发的licence,设定方法参考ocr module里的方法:setLicence(String licence)");
            return;
        }

        // Stored first because the listeners, onActivityResult and the callback registered in
        // getBankOcrResult all read this field.
        this.jsBankCallback = jsBankCallback;
        //request permission
        AndPermission.with(mWXSDKInstance.getContext())
                .requestCode(100)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {
                    // On grant, the direct result callback is registered before the bank screen is
                    // launched for REQUEST_CODE_BANK.
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // Successfully.
                        getBankOcrResult();
                        // The licence travels as an intent extra, and isImgSave tells the SDK
                        // whether to save the card image to a file.
                        Intent intent = new Intent(mWXSDKInstance.getContext(), LansatecBankCardOCRActivity.class);
                        intent.putExtra("LICENCE", Bulider.licence);
                        intent.putExtra("isImgSave", isImgSave);
                        // Boolean.valueOf is case-insensitive after trimming: " TRUE " becomes
                        // true, while "yes" or "1" becomes false. The extra is left out entirely
                        // for empty text.
                        if (mAutoRatio != null && !TextUtils.isEmpty(mAutoRatio)) {
                            intent.putExtra("BANKCARD_AUTO_RATIO", Boolean.valueOf(mAutoRatio.trim()));
                        }
                        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_BANK);
                    }

                    // Same denial handling as the identity flow, reported to the bank callback as
                    // an empty string.
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // Failure.
                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                            // 这些权限被用户总是拒绝。
                            // 弹窗视图
                            AlertDialog.newBuilder(mWXSDKInstance.getContext()).setCancelable(false).setTitle("权限申请失败").setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                // Confirm button of the permanent-denial dialog reports an empty
                                // string.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (WeexOCRModule.this.jsBankCallback != null) {
                                        MADPLogger.d("WeexOCRModule::ocrBankCardOpenCamera::click::权限过程中用户点击了拒绝");
                                        WeexOCRModule.this.jsBankCallback.invoke("");
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // Cancel button reports the same empty string.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (WeexOCRModule.this.jsBankCallback != null) {
                                        MADPLogger.d("WeexOCRModule::ocrBankCardOpenCamera::negative::权限过程中用户点击了拒绝");
                                        WeexOCRModule.this.jsBankCallback.invoke("");
                                    }
                                }
                            }).show();
                        } else {
                            // Ordinary denial reports immediately without a dialog.
                            if (WeexOCRModule.this.jsBankCallback != null) {
                                MADPLogger.d("WeexOCRModule::ocrBankCardOpenCamera::权限过程中用户点击了拒绝");
                                WeexOCRModule.this.jsBankCallback.invoke("");
                            }
                        }
                    }
                })
                .rationale(new RationaleListener() {
                    // Rationale dialog for the bank flow; only its cancel button is handled here.
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    // Reports the denial before cancelling the request, matching
                                    // the identity flow.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (WeexOCRModule.this.jsBankCallback != null) {
                                            MADPLogger.d("WeexOCRModule::ocrBankCardOpenCamera::权限过程中用户点击了拒绝");
                                            WeexOCRModule.this.jsBankCallback.invoke("");
                                        }
                                        // Ends the pending permission request after the reply has
                                        // been sent.
                                        rationale.cancel();
                                    }
                                })
                                .show();
                    }
                })
                .start();
    }

    /**
     * Handles both SDK screens. Only RESULT_OK with a known code builds a result, and only
     * RESULT_CANCELED with errorCode -1 reports a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The WXModule base handling runs first, before this module's own routing.
        super.onActivityResult(requestCode, resultCode, data);

        // Identity result. The SDK screen is removed from the app's activity stack before any
        // processing, even when the callback or data is missing.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 从ActivityStack栈中移除掉OcrCameraActivity
            AppManagerDelegate.getInstance().removeActivity(OcrCameraActivity.class);
            // Stays null in byte-data mode, so "path" is sent as an empty string then.
            File fileCopy = null;
            // With no callback or no result intent nothing is reported.
            if (jsIDCallback != null && data != null) {
                // Stays empty only on paths that return early; both successful branches replace
                // it.
                String base64 = "";
                // Save mode: the image comes as a file path under "filepath_key".
                if (isImgSave) {
                    String filePath = data.getStringExtra("filepath_key");
                    // Each early return in this block logs only, so JavaScript gets no reply for a
                    // missing path, a missing file or a failed copy.
                    if (TextUtils.isEmpty(filePath)) {
                        MADPLogger.d("WeexOCRModule:onActivityResult:ocrOpenCamera:云从SDK返回的图片保存路径参数为空");
                        return;
                    }

                    // The SDK's original file is copied rather than used in place.
                    File fileOrign = new File(filePath);
                    if (fileOrign.exists()) {
                        //把文件复制到2.0缓存目录
                        File cacheFlie = new File(StorageDirs.getRootDir(mWXSDKInstance.getContext()) + File.separator + cacheDir);
                        // Wiping the whole folder removes the previous result's copy, so returned
                        // paths from older calls stop existing.
                        if (cacheFlie.exists()) {
                            StorageDirs.deleteDir(cacheFlie);
                        }

                        // Recreated after the wipe because the copy target must sit in an existing
                        // folder.
                        if (!cacheFlie.exists()) {
                            cacheFlie.mkdirs();
                        }

                        //文件名获取
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String dateStr = sdf.format(new Date());
                        fileCopy = new File(cacheFlie.getAbsolutePath() + File.separator + dateStr + ".jpg");

                        //文件复制
                        boolean copySuccess = StorageDirs.copyFile(fileOrign, fileCopy);
                        if (!copySuccess) {
                            MADPLogger.d("WeexOCRModule:onActivityResult:ocrOpenCamera:文件复制到2.0缓存目录失败，请联系2.0相关技术人员");
                            return;
                        }

                        //压缩图片
                        Bitmap bitmap = ImgUtil.getBitmapByPath(fileCopy.getAbsolutePath());
                        byte[] bytes = zoomToSize(bitmap);
                        // NO_WRAP keeps the Base64 on one line with no line breaks inside the JSON
                        // string.
                        base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    } else {
                        MADPLogger.d("WeexOCRModule:onActivityResult:ocrOpenCamera:云从SDK返回的图片保存路径不存在图片");
                        return;
                    }
                } else {
                    // Data mode: raw bytes arrive under "bitmap" and are encoded as they are,
                    // without the compression used in save mode.
                    byte[] bitmapBytes = data.getByteArrayExtra("bitmap");
                    if (bitmapBytes == null) {
                        MADPLogger.d("ID bytes null");
                        return;
                    }
                    base64 = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
                }

                //组装结果
                JSONObject jsonObject = new JSONObject();
                // Path is filled only in save mode; otherwise it is an empty string.
                jsonObject.put("path", fileCopy != null ? fileCopy.getAbsolutePath() : "");
                // Flag 1 maps the SDK's "sex", "race" and "id" extras to the keys gender, nation
                // and idNumber, alongside name, birth and address.
                if (params_ocr_flag == 1){//身份证
                    jsonObject.put("name", data.getStringExtra("name"));
                    jsonObject.put("gender", data.getStringExtra("sex"));
                    jsonObject.put("nation", data.getStringExtra("race"));
                    jsonObject.put("birth", data.getStringExtra("birth"));
                    jsonObject.put("address", data.getStringExtra("address"));
                    jsonObject.put("idNumber", data.getStringExtra("id"));
                } else if (params_ocr_flag == 0) {//国徽
                    jsonObject.put("authority", data.getStringExtra("authority"));
                    jsonObject.put("validdate1", data.getStringExtra("validdate1"));
                    jsonObject.put("validdate2", data.getStringExtra("validdate2"));
                }

                //把结果返回给h5 1种是base64 ,一种是文件路径
                MADPLogger.d("WeexOCRModule:onActivityResult:ocrOpenCamera:result exculeBase64 keys:" + jsonObject.keySet());
                jsonObject.put("base64", base64);
                MADPLogger.d("WeexOCRModule:onActivityResult:ocrOpenCamera:result only Base64 length:" + (base64 == null ? 0 : base64.length()));

                // The result is sent as a JSON string, not as a map object.
                jsIDCallback.invoke(jsonObject.toString());

            }

        } else if (requestCode == REQUEST_CODE_BANK && resultCode == Activity.RESULT_OK) {
            // 从ActivityStack栈中移除掉CloudwalkBankCardOCRActivity
            AppManagerDelegate.getInstance().removeActivity(LansatecBankCardOCRActivity.class);
            // Bank result follows the identity steps but reads the path from "cardPath" and uses
            // the bank cache folder.
            File fileCopy = null;
            // With no callback or no result intent nothing is reported.
            if (jsBankCallback != null && data != null) {
                String base64 = "";
                // Save mode copies and compresses the file; data mode encodes the "bitmap" bytes
                // directly.
                if (isImgSave) {

                    String filePath = data.getStringExtra("cardPath");
                    // Like the identity route, every early return here logs without replying to
                    // JavaScript.
                    if (TextUtils.isEmpty(filePath)) {
                        MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:云从SDK返回的图片保存路径参数为空");
                        return;
                    }

                    // The original stays where the SDK wrote it; only the copy is compressed.
                    File fileOrign = new File(filePath);
                    if (fileOrign.exists()) {
                        //把文件复制到2.0缓存目录
                        File cacheFlie = new File(StorageDirs.getRootDir(mWXSDKInstance.getContext()) + File.separator + cacheBankDir);
                        // The old copy is removed so the folder holds one image.
                        if (cacheFlie.exists()) {
                            StorageDirs.deleteDir(cacheFlie);
                        }

                        // The folder must exist again before the copy.
                        if (!cacheFlie.exists()) {
                            cacheFlie.mkdirs();
                        }

                        //文件名获取
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String dateStr = sdf.format(new Date());
                        fileCopy = new File(cacheFlie.getAbsolutePath() + File.separator + dateStr + ".jpg");

                        //文件复制
                        boolean copySuccess = StorageDirs.copyFile(fileOrign, fileCopy);
                        if (!copySuccess) {
                            MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:文件复制到2.0缓存目录失败，请联系2.0相关技术人员");
                            return;
                        }

                        //压缩图片
                        Bitmap bitmap = ImgUtil.getBitmapByPath(fileCopy.getAbsolutePath());
                        byte[] bytes = zoomToSize(bitmap);
                        base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    } else {
                        MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:云从SDK返回的图片保存路径不存在图片");
                        return;
                    }
                } else {
                    // In data mode the bytes are used uncompressed.
                    byte[] bitmapBytes = data.getByteArrayExtra("bitmap");
                    if (bitmapBytes == null) {
                        MADPLogger.d("身份证图片bytes null");
                        return;
                    }

                    // One-line Base64 of the raw bytes.
                    base64 = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
                }
                //组装结果
                JSONObject jsonObject = new JSONObject();
                // Empty path in data mode, as for identity results.
                jsonObject.put("path", fileCopy != null ? fileCopy.getAbsolutePath() : "");
                // Card fields come straight from the result intent's string extras; missing ones
                // are stored as null.
                jsonObject.put("cardNum", data.getStringExtra("cardNum"));
                jsonObject.put("bankName", data.getStringExtra("bankName"));
                jsonObject.put("cardName", data.getStringExtra("cardName"));
                jsonObject.put("cardType", data.getStringExtra("cardType"));

                //把结果返回给h5 1种是base64 ,一种是文件路径
                MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:result exculeBase64 keys:" + jsonObject.keySet());
                jsonObject.put("base64", base64);
                MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:result only Base64 length:" + (base64 == null ? 0 : base64.length()));

                // The bank callback receives the JSON string.
                jsBankCallback.invoke(jsonObject.toString());
            }

        } else {
            // A missing errorCode defaults to 100. Only -1 is reported to JS, as the string "-1",
            // and any other cancel reports nothing.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                // Other result codes, and canceled results with no intent, fall through and report
                // nothing.
                int errorCode = data.getIntExtra("errorCode", 100);
                if (errorCode == -1) {
                    //操作被取消
                    JSONObject jsonObject = new JSONObject();
                    // errorCode is sent as the string "-1", not a number.
                    jsonObject.put("errorCode", "-1");
                    jsonObject.put("errorMsg", "操作被取消");

                    // The request code decides which stored callback receives the cancel.
                    if (requestCode == REQUEST_CODE) {
                        jsIDCallback.invoke(jsonObject.toString());
                    } else if (requestCode == REQUEST_CODE_BANK) {
                        jsBankCallback.invoke(jsonObject.toString());
                    }
                }
            }
        }
    }

    /**
     * 设定licence及是否保存图片
     */

    @JSMethod
    public void setLicence(String licence, String imgSave) {
        // The licence itself is masked as "***" in the log; only emptiness is visible.
        MADPLogger.d("WeexOCRModule:setLicence:test Builder.licence accept:" + (TextUtils.isEmpty(licence) ? "empty" : "***"));
        // An empty licence also discards imgSave, so the save mode stays unchanged.
        if (TextUtils.isEmpty(licence)) {
            MADPLogger.d("OCR setLicence: receive licence is empty");
            return;
        }

        // Stored on the static field, which every instance and the SDK read, so one call serves
        // all later launches.
        Bulider.licence = licence;
        MADPLogger.d("WeexOCRModule:setLicence:test Builder.licence set, imgSave : " + imgSave);
        // Empty imgSave keeps the current mode. Otherwise "true" (any case) enables saving, and
        // any other text, such as "no", disables it.
        if (!TextUtils.isEmpty(imgSave)) {
            isImgSave = Boolean.valueOf(imgSave.trim());
        }
    }

    /**
     * 缩放并压缩图片
     */
    public byte[] zoomToSize(Bitmap bitmap) {
        // Three stages: re-encode at quality 100 (or 80 if that is over 1024 KB), downsample on
        // decode, then compressImage.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        int length = byteArrayOutputStream.toByteArray().length;
        // Integer KB division: 1,200,000 bytes is 1171 KB, so quality 80 is used; 1,048,576 bytes
        // is exactly 1024 KB and stays at quality 100.
        if (length / 1024 > 1024) {
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        }
        // 重新读流
        ByteArrayInputStream is = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        // The same options object is reused later for the real decode, so the sample size set
        // below applies there.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight. No pixels
        // are decoded.
        options.inJustDecodeBounds = true;
        // The stream is consumed here, which is why a second input stream is built later.
        BitmapFactory.decodeStream(is, null, options);

        // The scale is the truncated ratio of the longer side to its limit. For example, 1920x1080
        // gives 1920/480 = 4 and 1080x1920 gives 1920/800 = 2 (2.4 truncated).
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Square images and images within the limits keep scale 1, meaning a full-size decode.
        int scale = 1;
        // The width limit of 480 applies only to landscape images.
        if (outWidth > outHeight && outWidth > 480f) {
            scale = (int) (options.outWidth / 480f);
        } else if (outWidth < outHeight && outHeight > 800f) {
            scale = (int) (options.outHeight / 800f);
        }
        // BitmapFactory rounds inSampleSize down to a power of two, so a scale of 3 decodes at
        // half size.
        options.inSampleSize = scale > 0 ? scale : 1;
        // A fresh stream over the same bytes, because the bounds pass already read the first one
        // to the end.
        ByteArrayInputStream isBm = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        // The byte array was copied into isBm first, so closing the output stream here does not
        // affect the decode.
        closeStream(byteArrayOutputStream);
        // Switched back so the second decode returns real pixels instead of null.
        options.inJustDecodeBounds = false;
        // Decodes at roughly 1/inSampleSize of each dimension.
        Bitmap scaledBitmap = BitmapFactory.decodeStream(isBm, null, options);
        // The final size limit is applied by compressImage.
        return this.compressImage(scaledBitmap);
    }

    /**
     * Tries for 100 KB: encodes at quality 100, and while the result is larger, re-encodes at the
     * current quality then lowers it by 10.
     */
    private byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int options = 100;
        // Every call first produces a quality-100 JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
        // Trace for a large image: 100, then 100 again with quality dropping to 90, then 90 with
        // quality dropping to 80 and a break. The lowest quality actually written is 90, so the
        // result can stay above 100 KB.
        while (bos.toByteArray().length / 1024 > 100) {
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
            options -= 10;
            // The check runs after the decrement, so quality 80 is never written.
            if (options <= 80) {
                break;
            }
        }
        // Returns the last encoding, whether or not it is under 100 KB.
        return bos.toByteArray();
    }

    /**
     * A null stream is ignored, and an IOException is only printed.
     */
    private void closeStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Removes any bank screen from the activity stack, then registers a result handler that
     * formats a recognition straight from the SDK, without going through onActivityResult.
     */
    private void getBankOcrResult() {
        AppManagerDelegate.getInstance().removeActivity(LansatecBankCardOCRActivity.class);
        // 注册银行卡识别完成回调，结果直接回传给js
        new Bulider().setBankOCRFinished(new BankOcrResultCallback() {
            // In save mode cardPath is a file path that is copied and compressed; otherwise the
            // text in cardPath itself becomes the base64 value.
            @Override
            public void onBankOcrDetFinished(BankCardInfo infos, String cardPath) {
                String base64 = "";
                File fileCopy = null;
                if (isImgSave) {
                    // A missing path, a missing file or a failed copy logs and returns without
                    // replying.
                    if (TextUtils.isEmpty(cardPath)) {
                        MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:云从SDK返回的图片保存路径参数为空");
                        return;
                    }

                    File fileOrign = new File(cardPath);
                    if (fileOrign.exists()) {
                        //把文件复制到2.0缓存目录
                        File cacheFlie = new File(StorageDirs.getRootDir(mWXSDKInstance.getContext()) + File.separator + cacheBankDir);
                        if (cacheFlie.exists()) {
                            StorageDirs.deleteDir(cacheFlie);
                        }

                        if (!cacheFlie.exists()) {
                            cacheFlie.mkdirs();
                        }

                        //文件名获取
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String dateStr = sdf.format(new Date());
                        fileCopy = new File(cacheFlie.getAbsolutePath() + File.separator + dateStr + ".jpg");

                        //文件复制
                        boolean copySuccess = StorageDirs.copyFile(fileOrign, fileCopy);
                        if (!copySuccess) {
                            MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:文件复制到2.0缓存目录失败，请联系2.0相关技术人员");
                            return;
                        }

                        //压缩图片
                        Bitmap bitmap = ImgUtil.getBitmapByPath(fileCopy.getAbsolutePath());
                        byte[] bytes = zoomToSize(bitmap);
                        base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    } else {
                        MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:云从SDK返回的图片保存路径不存在图片");
                        return;
                    }
                } else {
                    // Data mode: non-empty cardPath text is passed through unchanged as the base64
                    // value.
                    if (!TextUtils.isEmpty(cardPath)) {
                        MADPLogger.d("bankcard data length:" + cardPath.length());
                        base64 = cardPath;
                    } else {
                        // With no data the base64 value is null, and the log below reports length
                        // 0.
                        base64 = null;
                    }
                }

                //组装结果
                JSONObject jsonObject = new JSONObject();
                // Path is an empty string in data mode.
                jsonObject.put("path", fileCopy != null ? fileCopy.getAbsolutePath() : "");
                // Card fields are read from the SDK's BankCardInfo object, not from intent extras.
                jsonObject.put("cardNum", infos.cardNum);
                jsonObject.put("bankName", infos.bankName);
                jsonObject.put("cardName", infos.cardName);
                jsonObject.put("cardType", infos.cardType);

                //把结果返回给h5 1种是base64 ,一种是文件路径
                MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:result exculeBase64 keys:" + jsonObject.keySet());
                jsonObject.put("base64", base64);
                MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:result only Base64 length:" + (base64 == null ? 0 : base64.length()));

                // Checked here because the handler can fire after the callback was last set; a
                // null callback drops the result.
                if (jsBankCallback != null) {
                    MADPLogger.d("WeexOCRModule:onActivityResult:ocrBankOpenCamera:result callback" );
                    jsBankCallback.invoke(jsonObject.toString());
                }
            }
        });
    }

}
