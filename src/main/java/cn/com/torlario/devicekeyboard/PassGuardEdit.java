/*
 * An EditText subclass that keeps the system soft keyboard away and instead drives a
 * PassGuardKeyBoard, which initPassGuardKeyBoard builds with a callback that edits this view's
 * text and selection. While the keyboard is still null, the option setters gather values into the
 * config map. The map is handed to the keyboard and then set to null, so after that only the key
 * and action setters reach it, via setConfigValue. Touch, focus, the back key, detachment,
 * visibility changes and state saving show or dismiss the keyboard. When it shows, the callback
 * scrolls a chosen view or the parent so the field is not covered, and scrolls back by the same
 * amount on hide.
 */
package cn.com.torlario.devicekeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;

import cn.com.torlario.devicekeyboard.PassGuardKeyBoard.CONFIG_KEY;

/**
 * 此类继承自AppCompatEditText，和PassGuardKeyBoard类配合使用。
 * 调用PassGuardEdit的initPassGuardKeyBoard函数后才能调用有关加密函数
 */
@SuppressLint("NewApi")
public class PassGuardEdit extends AppCompatEditText {
	/**
	 * Null until initPassGuardKeyBoard runs; most methods test it and fall back to a no-op, false
	 * or null when it is missing.
	 */
	private PassGuardKeyBoard PassGuardKeyBoardImp = null;
	/**
	 * Options gathered before the keyboard is built; set to null once the keyboard takes them, so
	 * every writer checks that the keyboard is still null first.
	 */
	private HashMap<CONFIG_KEY, Object> config = null;
	/**
	 * The Activity found by unwrapping the constructor's context; it is cast to Activity for
	 * runOnUiThread and isFinishing, and used for system services.
	 */
	private Context m_context = null;
	/**
	 * Static, so one tag is shared by every instance; written by synKeyboardInput and read by
	 * getSynKeyboardInput.
	 */
	public static String m_tag;
	/**
	 * When true, showAction skips scrolling and asks the keyboard to show its own text view
	 * instead.
	 */
	private boolean EditTextAlwaysShow = false;
	/**
	 * Optional view to scroll when the keyboard appears; when null, the parent is scrolled if it
	 * is a View.
	 */
	private View scrollView = null;
	/**
	 * Copied to the keyboard in initPassGuardKeyBoard, so it must be set before that call to take
	 * effect.
	 */
	public WebView m_webview = null;
	public String m_strid = "";
	/**
	 * False turns off the scrolling in both showAction and hideAction.
	 */
	private boolean needScrollView = true;
	/**
	 * Distance scrolled when the keyboard showed, kept so hideAction can scroll back by exactly
	 * the same amount; a negative value means no scroll was done.
	 */
	private int lastMoveY = 0;
	public static int KEY_NONE_CHAOS = 0;
	public static int KEY_CHAOS_SWITCH_VIEW = 1;
	public static int KEY_CHAOS_PRESS_KEY = 2;
	/**
	 * 构造函数，对键盘的配置参数通过调用内部函数后，键盘初始化时传入
	 * 
	 * @param context
	 *            PassGuardEdit作用的Activity对象
	 * @param attrs
	 *            布局属性
	 */
	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Loads the driver library from the constructor, before any keyboard can be built.
		PassGuardDriver.loadLibrary(context);
		m_context = scanForActivity(context);
		config = new HashMap<PassGuardKeyBoard.CONFIG_KEY, Object>();
		// TYPE_NULL stops the view from requesting the system soft keyboard when it gains focus.
		setInputType(InputType.TYPE_NULL);

		// From Honeycomb on, a text raw input type plus selectable text keeps selection working
		// without an IME; the cursor starts hidden and StartPassGuardKeyBoard shows it.
		if (needSetCursorVisiable()) {
			setRawInputType(InputType.TYPE_CLASS_TEXT);
			setHoneycombCursorVisiable(true);
			setCursorVisible(false);
		}
	}

	/**
	 * Recurses through ContextWrapper base contexts until it meets an Activity; returns null for a
	 * null context or a chain with no Activity in it.
	 */
	private Activity scanForActivity(Context context) {
		Activity activity = null;
		if (context != null) {
			if (context instanceof Activity) {
				activity = (Activity) context;
			} else if (context instanceof ContextWrapper) {
				activity = scanForActivity(((ContextWrapper) context).getBaseContext());
			}
		}
		return activity;
	}

	private boolean needSetCursorVisiable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private void setHoneycombCursorVisiable(boolean visiable) {
		setTextIsSelectable(visiable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Calling super first keeps normal cursor placement for the tap before the custom keyboard
		// is opened.
		boolean result = super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only a release inside the view's bounds opens the keyboard; for a 300-pixel-wide
			// view, a release at x=320 goes to the else branch and only hides the cursor.
			if (event.getX() <= getWidth() && event.getX() >= 0 && event.getY() <= getHeight() && event.getY() >= 0) {
				InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides any system IME that may have opened, so only the custom keyboard shows.
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
				StartPassGuardKeyBoard();
			} else {
				if (needSetCursorVisiable()) {
					setCursorVisible(false);
				}
			}
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when it closes a visible keyboard; otherwise false lets the
		// Activity handle it. Other keys also return false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (PassGuardKeyBoardImp != null && PassGuardKeyBoardImp.isShowing()) {
				StopPassGuardKeyBoard();
			} else {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 重写TextView的onFocusChanged函数，在其获取/失去焦点时调起/收起键盘
	 * 
	 * @param focused
	 *            是否获取焦点
	 * @param direction
	 *            焦点方向
	 * @param previouslyFocusedRect
	 *            卸载/加载区域
	 */
	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Losing focus hides the cursor and dismisses the keyboard; gaining focus shows it. Both
		// happen before super runs.
		if (!focused) {
			if (needSetCursorVisiable()) {
				setCursorVisible(false);
			}
			StopPassGuardKeyBoard();
		} else
			StartPassGuardKeyBoard();
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	/**
	 * 重写TextView的onDetachedFromWindow函数，在其卸载时收起键盘
	 */
	@Override
	protected void onDetachedFromWindow() {
		StopPassGuardKeyBoard();
		super.onDetachedFromWindow();
	}

	/**
	 * 重写TextView的 onWindowVisibilityChanged 函数，在其可见性改变时收起键盘
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Only INVISIBLE and GONE dismiss; VISIBLE leaves the keyboard as it is.
		if (visibility == View.INVISIBLE || visibility == View.GONE)
			StopPassGuardKeyBoard();
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * 重写View的onRestoreInstanceState函数，Activity在屏幕旋转时恢复键盘以及editText的数据
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The Bundle is unpacked only if the keyboard exists; otherwise the whole state goes to
		// super, so the keyboard must be initialised before the restore for its saved data to
		// return.
		if (state instanceof Bundle && PassGuardKeyBoardImp != null) {
			Bundle bundle = (Bundle) state;
			PassGuardKeyBoardImp.onRestoreInstanceState(bundle.getParcelable("keyBoard"));
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else
			super.onRestoreInstanceState(state);

	}

	/**
	 * 保存标记 m_tag
	 * 
	 * @param m_strTag
	 *            要保存的标记
	 */
	public static void synKeyboardInput(String m_strTag) {
		PassGuardEdit.m_tag = m_strTag;
	}

	/**
	 * 只是单纯的返回 m_tag
	 * 
	 * @return m_tag
	 */
	public static String getSynKeyboardInput() {
		return m_tag;
	}

	/**
	 * 重写View的onSaveInstanceState函数，Activity在屏幕旋转时保存键盘以及editText的数据
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		// The keyboard is dismissed before saving. The view and keyboard states are wrapped under
		// the two keys that onRestoreInstanceState reads back.
		if (PassGuardKeyBoardImp != null) {
			StopPassGuardKeyBoard();
			Bundle bundle = new Bundle();
			bundle.putParcelable("instanceState", super.onSaveInstanceState());
			bundle.putParcelable("keyBoard", PassGuardKeyBoardImp.onSaveInstanceState());
			return bundle;
		} else
			return super.onSaveInstanceState();
	}

	@JavascriptInterface
	/**
	 * 启动键盘
	 * 检测键盘是否存在并显示键盘
	 */
	public void StartPassGuardKeyBoard() {
		// A page script calls in on the bridge thread; views change on the UI thread only.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			((Activity) m_context).runOnUiThread(this::StartPassGuardKeyBoard);
			return;
		}

		// Shows the keyboard only if it is built, not already showing and the Activity is not
		// finishing. It shows the cursor and hides the system IME first.
		if (PassGuardKeyBoardImp != null && !PassGuardKeyBoardImp.isShowing() && !((Activity) m_context).isFinishing()) {
			Log.i("启动键盘", "Activity存在");
			if (needSetCursorVisiable()) {
				setCursorVisible(true);
			}
			InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			Log.i("隐藏系统键盘", "隐藏成功");
			PassGuardKeyBoardImp.show();
		}
	}

	@JavascriptInterface
	/**
	 * 停止键盘
	 * 关闭键盘
	 */
	public void StopPassGuardKeyBoard() {
		// Like StartPassGuardKeyBoard, a call from another thread is posted to the UI thread and
		// this call returns at once.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			((Activity) m_context).runOnUiThread(this::StopPassGuardKeyBoard);
			return;
		}
		if (PassGuardKeyBoardImp != null) {
			if (PassGuardKeyBoardImp.isShowing()) {
				PassGuardKeyBoardImp.dismiss();
			}
		}
	}

	/**
	 * 创建键盘，传入键盘的回调函数，包含键盘需要进行的操作
	 */
	public void initPassGuardKeyBoard() {
		PassGuardKeyBoardImp = new PassGuardKeyBoard(m_context, new PassGuardCallBack() {
			@Override
			public void addText(String text) {// 在选区处插入文本，并将光标后移一位
				// Replaces the ordered selection with the text and puts the cursor at start+1:
				// "abcd" with selection 1..3 and text "x" becomes "axd" with the cursor at 2. An
				// empty field just appends.
				if (text == null)
					return;
				Editable msg = getText();
				if (msg == null)
					return;
				if (msg.length() > 0) {
					int m_nstartIndex = (PassGuardEdit.this.getSelectionStart() < PassGuardEdit.this.getSelectionEnd() ? PassGuardEdit.this.getSelectionStart()
							: PassGuardEdit.this.getSelectionEnd());
					int m_nendIndex = (PassGuardEdit.this.getSelectionStart() < PassGuardEdit.this.getSelectionEnd() ? PassGuardEdit.this.getSelectionEnd()
							: PassGuardEdit.this.getSelectionStart());
					PassGuardEdit.this.setText(msg.subSequence(0, m_nstartIndex) + text + msg.subSequence(m_nendIndex, msg.length()));
					PassGuardEdit.this.setSelection(m_nstartIndex + 1);
				} else {
					append(text);
				}
			}

			@Override
			public void backsapce() {
				// The selection bounds are put in order before use; at position 0 with no
				// selection there is nothing to delete.
				int m_nstartIndex = (PassGuardEdit.this.getSelectionStart() < PassGuardEdit.this.getSelectionEnd() ? PassGuardEdit.this.getSelectionStart()
						: PassGuardEdit.this.getSelectionEnd());
				int m_nendIndex = (PassGuardEdit.this.getSelectionStart() < PassGuardEdit.this.getSelectionEnd() ? PassGuardEdit.this.getSelectionEnd()
						: PassGuardEdit.this.getSelectionStart());
				if (m_nstartIndex == 0 && m_nstartIndex == m_nendIndex)
					return;
				Editable msg = getText();
				if (msg == null)
					return;
				if (msg.length() > 0) {
					// A selection is deleted whole. Otherwise the character before the cursor
					// goes: "abcd" with the cursor at 2 becomes "acd" with the cursor at 1.
					if (m_nstartIndex != m_nendIndex) {
						CharSequence c1 = msg.subSequence(0, m_nstartIndex);
						CharSequence c2 = msg.subSequence(m_nendIndex, msg.length());
						setText(c1.toString() + c2.toString());
						setSelection(m_nstartIndex);
					} else {
						CharSequence c1 = msg.subSequence(0, m_nstartIndex - 1);
						CharSequence c2 = msg.subSequence(m_nendIndex, msg.length());
						setText(c1.toString() + c2.toString());
						setSelection(m_nstartIndex - 1);
					}

				}

			}

			@Override
			public void moveSelectionLeft() {
				// Left steps from the selection start and right from its end, so either one
				// collapses a selection to a single cursor.
				int index = getSelectionStart();
				if (index > 0) {
					setSelection(index - 1);
				}
			}

			@Override
			public void moveSelectionRight() {
				int index = getSelectionEnd();
				if (index < length()) {
					setSelection(index + 1);
				}
			}

			@Override
			public int getStartSelection() {
				// Selection start can exceed end after a backward selection, so both getters order
				// the pair as min and max.
				return PassGuardEdit.this.getSelectionStart() < PassGuardEdit.this.getSelectionEnd() ? PassGuardEdit.this.getSelectionStart()
						: PassGuardEdit.this.getSelectionEnd();
			}

			@Override
			public int getEndSelection() {
				return PassGuardEdit.this.getSelectionStart() < PassGuardEdit.this.getSelectionEnd() ? PassGuardEdit.this.getSelectionEnd()
						: PassGuardEdit.this.getSelectionStart();
			}

			@Override
			public String getEditText() {
				return getText().toString();
			}

			@Override
			public void clear() {
				setText("");
			}

			@Override
			public void setCursorSelection(int start, int stop) {
				setSelection(start, stop);
			}

			@Override
			public void setCursorSelection(int index) {
				setSelection(index);
			}

			@Override
			public void showAction() {
				// If the field is always shown, scrolling is off, or there is nothing to scroll,
				// the keyboard is told to show its text view when the field is always shown or
				// would be covered. Otherwise lastMoveY is stored and the scroll is posted to the
				// UI thread.
				if (EditTextAlwaysShow || !needScrollView || (scrollView == null && !(getParent() instanceof View))) {
					PassGuardKeyBoardImp.needTextView(EditTextAlwaysShow || getNeedScrollY() >= 0);
				} else {
					lastMoveY = getNeedScrollY();
					((Activity) m_context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (lastMoveY >= 0) {
								if (scrollView != null)
									scrollView.scrollBy(0, lastMoveY);
								else
									((View) getParent()).scrollBy(0, lastMoveY);
							}
						}
					});

				}
			}

			@Override
			public void hideAction() {
				// Mirrors showAction's conditions except EditTextAlwaysShow, and scrolls back by
				// -lastMoveY only when a non-negative distance was recorded.
				if (!needScrollView || (scrollView == null && !(getParent() instanceof View))) {
				} else {
					if (lastMoveY >= 0) {
						((Activity) m_context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (scrollView != null)
									scrollView.scrollBy(0, -lastMoveY);
								else
									((View) getParent()).scrollBy(0, -lastMoveY);
							}
						});

					}
				}
			}

			@Override
			public void replaceText() {
				// Masks the text with one '*' per character and keeps the selection: "ab1" with
				// the cursor at 3 becomes "***" with the cursor still at 3.
				int nLength = getText().length();
				int startSelection = getSelectionStart();
				int endSelection = getSelectionEnd();
				setText("");
				for (int i = 0; i != nLength; i++) {
					append("*");
				}
				setSelection(startSelection, endSelection);
			}

		}, config);
		PassGuardKeyBoardImp.m_strid = this.m_strid;
		PassGuardKeyBoardImp.m_webview = m_webview;
		// Dropping the map makes the pre-init option setters no-ops from now on, since each one
		// checks for a null keyboard before writing.
		config = null;
	}

	@JavascriptInterface
	public static void setLicense(String m_strlicense) {
		// Static and delegated to the shared verifier instance, so it can be called before any
		// view or keyboard exists.
		PassGuardVerify.getInstance().setLicense(m_strlicense);
	}

	/**
	 * 设置是否用于WebView
	 * 键盘初始化之前有效
	 * @param isWebView ： true or false
	 */
	@JavascriptInterface
	public void setWebViewSyn(boolean isWebView) {
		// This and the other pre-init option setters are silently ignored once the keyboard has
		// been built.
		if (PassGuardKeyBoardImp == null) {
			config.put(CONFIG_KEY.IS_WEBVIEW, isWebView);
		}
	}

	/**
	 * 加密开关
	 * 键盘初始化之前有效
	 * @param isEncrypt :true or false
	 */
	@JavascriptInterface
	public void setEncrypt(boolean isEncrypt) {
		if (PassGuardKeyBoardImp == null) {
			config.put(CONFIG_KEY.IS_ENCRYPT, isEncrypt);
		}
	}

	/**
	 * 设置按键是否需要按下效果，键盘初始化之前有效
	 * @param isButtonNeedPress :true or false
	 */
	@JavascriptInterface
	public void setButtonPress(boolean isButtonNeedPress) {
		if (PassGuardKeyBoardImp == null) {
			config.put(CONFIG_KEY.IS_BUTTON_NEED_PRESS, isButtonNeedPress);
		}
	}

	/**
	 * 设置按键是否需要按下动画，键盘初始化之前有效
	 * @param isButtonNeedPressAnim :true or false
	 */
	public void setButtonPressAnim(boolean isButtonNeedPressAnim) {
		if (PassGuardKeyBoardImp == null) {
			config.put(CONFIG_KEY.IS_BUTTON_NEED_PRESS_ANIM, isButtonNeedPressAnim);
		}
	}

	/**
	 * 设置键盘的最大长度，只接受大于0的值
	 * @param nMaxLength:整型
	 */
	@JavascriptInterface
	public void setMaxLength(int nMaxLength) {
		// Zero or negative lengths are ignored, leaving any earlier value in place.
		if (PassGuardKeyBoardImp == null && nMaxLength > 0) {
			config.put(CONFIG_KEY.MAX_LENGTH, nMaxLength);
		}
	}

	/**
	 * 设置EditText输入的正则校验
	 * @param inputRegex：正则表达式
	 */
	@JavascriptInterface
	public void setInputRegex(String  inputRegex) {
		if (PassGuardKeyBoardImp == null) {
			config.put(CONFIG_KEY.INPUT_REGEX, inputRegex);
		}
	}

	/**
	 * 设置checkMatch使用的正则表达式
	 * @param matchRegex :正则表达式。如：\"\\d+\"（只允许输入数字）
	 */
	@JavascriptInterface
	public void setMatchRegex(String  matchRegex) {
		if (PassGuardKeyBoardImp == null) {
			config.put(CONFIG_KEY.MATCH_REGEX, matchRegex);
		}
	}

	/**
	 * 设置键盘的重排方式
	 * @param isReorder :重排方式
	 */
	@JavascriptInterface
	public void setReorder(int isReorder) {
		if (PassGuardKeyBoardImp == null) {
			config.put(CONFIG_KEY.IS_REORDER, isReorder);
		}
	}

	@JavascriptInterface
	public boolean checkMatch() {
		return PassGuardKeyBoardImp != null ? PassGuardKeyBoardImp.checkMatch() : false;
	}

	@JavascriptInterface
	public String getPassLevel() {
		return PassGuardKeyBoardImp != null ? PassGuardKeyBoardImp.getPassLevel() : null;
	}

	/**
	 * 创建键盘的类型，true 为数字键盘，否则为标准键盘
	 */
	@JavascriptInterface
	public void useNumberPad(boolean isNumPad) {
		if (PassGuardKeyBoardImp == null) {
			config.put(CONFIG_KEY.IS_NUMPAD, isNumPad);
		}
	}

	/**
	 * 设置自定义混淆密钥
	 */
	@JavascriptInterface
	public void setCipherKey(String cipherkey) {
		// Unlike the option setters, key setters still work after init by passing the value to the
		// live keyboard.
		if (PassGuardKeyBoardImp != null)
			PassGuardKeyBoardImp.setConfigValue(CONFIG_KEY.CIPHER_KEY, cipherkey);
		else
			config.put(CONFIG_KEY.CIPHER_KEY, cipherkey);
	}

	@JavascriptInterface
	public void setPublicKey(String key) {
		if (PassGuardKeyBoardImp != null)
			PassGuardKeyBoardImp.setConfigValue(CONFIG_KEY.PUBLIC_KEY, key);
		else {
			config.put(CONFIG_KEY.PUBLIC_KEY, key);
		}
	}

	@JavascriptInterface
	public void setEccKey(String key) {
		if (PassGuardKeyBoardImp != null)
			PassGuardKeyBoardImp.setConfigValue(CONFIG_KEY.ECC_KEY, key);
		else {
			config.put(CONFIG_KEY.ECC_KEY, key);
		}
	}

	/**
	 * 获取MD5结果
	 */
	@JavascriptInterface
	public String getMD5() {
		return PassGuardKeyBoardImp != null ? PassGuardKeyBoardImp.getMd5() : null;
	}

	@JavascriptInterface
	public int getLength() {
		// Counts the view's own text; after replaceText that is asterisks of the same length.
		return getText().length();
	}

	/**
	 * 获取经过AES加密的结果
	 */
	@JavascriptInterface
	public String getAESCiphertext() {
		return PassGuardKeyBoardImp != null ? PassGuardKeyBoardImp.getAESCiphertext() : null;
	}

	@JavascriptInterface
	public String getRSAAESCiphertext() {
		return PassGuardKeyBoardImp != null ? PassGuardKeyBoardImp.getRSAAESCiphertext() : null;
	}

	@JavascriptInterface
	public String getSM2Ciphertext() {
		return PassGuardKeyBoardImp != null ? PassGuardKeyBoardImp.getSM2Ciphertext() : null;
	}

	@JavascriptInterface
	public String getSM3Ciphertext() {
		return PassGuardKeyBoardImp != null ? PassGuardKeyBoardImp.getSM3Ciphertext() : null;
	}

	@JavascriptInterface
	public String getSM4Ciphertext() {
		return PassGuardKeyBoardImp != null ? PassGuardKeyBoardImp.getSM4Ciphertext() : null;
	}

	/**
	 * 设置键盘展示时的回调函数
	 */
	public void setKeyBoardShowAction(doAction keyboardShowAction) {
		if (PassGuardKeyBoardImp != null)
			PassGuardKeyBoardImp.setConfigValue(CONFIG_KEY.KEYBOARD_SHOW_ACTION, keyboardShowAction);
		else
			config.put(CONFIG_KEY.KEYBOARD_SHOW_ACTION, keyboardShowAction);
	}

	/**
	 * 设置键盘隐藏时的回调函数
	 */
	public void setKeyBoardHideAction(doAction keyboardHideAction) {
		if (PassGuardKeyBoardImp != null)
			PassGuardKeyBoardImp.setConfigValue(CONFIG_KEY.KEYBOARD_HIDE_ACTION, keyboardHideAction);
		else
			config.put(CONFIG_KEY.KEYBOARD_HIDE_ACTION, keyboardHideAction);
	}

	@JavascriptInterface
	public boolean isKeyBoardShowing() {
		return PassGuardKeyBoardImp != null ? PassGuardKeyBoardImp.isShowing() : false;
	}

	@JavascriptInterface
	public void setWatchOutside(boolean iswatchoutside) {
		if (PassGuardKeyBoardImp == null) {
			config.put(CONFIG_KEY.IS_WATCH_OUTSIDE, iswatchoutside);
		}
	}

	@JavascriptInterface
	public void EditTextAlwaysShow(boolean editTextAlwaysShow) {
		// The field always updates, but the keyboard only gets it through config before init.
		EditTextAlwaysShow = editTextAlwaysShow;
		if (PassGuardKeyBoardImp == null) {
			config.put(CONFIG_KEY.IS_NEED_TEXTVIEW, EditTextAlwaysShow);
		}
	}

	public int getKeyboardHeight() {
		// Has no null check, so calling it before initPassGuardKeyBoard throws a
		// NullPointerException.
		return PassGuardKeyBoardImp.getHeight();
	}

	@JavascriptInterface
	public void clear() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			((Activity) m_context).runOnUiThread(this::clear);
			return;
		}
		// The text is cleared only when a keyboard exists; before init the field is left as it is.
		if (PassGuardKeyBoardImp != null) {
			PassGuardKeyBoardImp.clear();
			setText("");
		}
	}

	// 键盘高度与输入框下方剩余屏幕高度之差，大于等于0表示键盘会遮住输入框
	private int getNeedScrollY() {
		int movey = 0;
		if (PassGuardKeyBoardImp != null) {
			int p[] = new int[2];
			this.getLocationOnScreen(p);
			WindowManager w = ((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE));
			Display display = w.getDefaultDisplay();
			// Keyboard height minus the space below the field: keyboard 800, display 1920, field
			// top 1000 and height 200 give 800-(1920-1000-200)=80, so showAction scrolls up 80.
			movey = PassGuardKeyBoardImp.getHeight() - (display.getHeight() - p[1] - this.getHeight());
		}
		return movey;
	}

	public void needScrollView(boolean need) {
		needScrollView = need;
	}

	public void setScrollView(View scrollView) {
		// When set, this view is scrolled instead of the parent.
		this.scrollView = scrollView;
	}
	
	@JavascriptInterface
	public void destory(){
		// Does nothing before init; otherwise it asks the keyboard to uninitialise.
		if (PassGuardKeyBoardImp!=null) {
			PassGuardKeyBoardImp.uninitPassGuardKeyBoard();
		}			
	}
}
