/*
 * Builds an on-screen keyboard from asset layouts, shows it as a full-width window at the bottom
 * of the screen, and sends each key press through configurable checks into a callback that edits
 * the visible field. When IS_ENCRYPT is on, the typed characters are kept in SaveCiphertext
 * through PassguardEncryptUtil.aesEncrypt under a per-instance key. That value is decrypted and
 * re-encrypted on every add or delete, while the fields receive asterisks or a briefly shown
 * character. The getter methods decrypt that buffer and re-encrypt, hash or sign it with a key
 * supplied through the configuration. The constructor fixes the order: defaults first, then caller
 * settings, then views and listeners built from those settings, so options that shape the layout
 * only take effect when passed to the constructor. Two callbacks exist, the caller's and an
 * internal one driving an embedded EditText, and needTextView switches the active one between
 * them.
 */
package cn.com.torlario.devicekeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.torlario.PassguardEncryptUtil;

import fox.core.security.rsa.RSAUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class PassGuardKeyBoard {
	/**
	 * Bit flags combined in IS_REORDER: 0x01 shuffles the keys at construction and on every group
	 * switch, 0x02 shuffles after every character key, and a value of 3 does both.
	 */
	public static int KEY_NONE_CHAOS = 0x0;
	public static int KEY_CHAOS_SWITCH_VIEW = 0x01;
	public static int KEY_CHAOS_PRESS_KEY = 0x02;

	public static int ENCRYPT_ONE = 0x01;
	public static int ENCRYPT_TWO = 0x02;
	public static int ENCRYPT_THREE = 0x03;

	/**
	 * Milliseconds a just-typed character stays visible before the callback's replaceText turns it
	 * into an asterisk.
	 */
	private static final int PASSWORD_SHOW_TIME = 500;
	public String m_strid = "";
	public String show = "******************************************";
	public WebView m_webview;

	/**
	 * Keys of PassGuardConfig. Values are expected to be Booleans for the IS_* keys except
	 * IS_REORDER (an Integer bit mask), an Integer for MAX_LENGTH, doAction for the two actions
	 * and Strings for regexes and keys. Only the Boolean keys and MATCH_REGEX are type-checked on
	 * set; the rest are cast where read, so a wrong type fails with ClassCastException at that
	 * point.
	 */
	public enum CONFIG_KEY {
		IS_WEBVIEW,
		IS_PASSWORD_NEED_SHOW,
		IS_ENCRYPT,
		IS_BUTTON_NEED_PRESS,
		IS_NUMPAD,
		IS_WATCH_OUTSIDE,
		IS_REORDER,
		MAX_LENGTH,
		KEYBOARD_SHOW_ACTION,
		KEYBOARD_HIDE_ACTION,
		INPUT_REGEX,
		MATCH_REGEX,
		CIPHER_KEY,
		PUBLIC_KEY,
		ECC_KEY,
		IS_NEED_TEXTVIEW,
		IS_BUTTON_NEED_PRESS_ANIM }

	/**
	 * passGuardCallBack is whichever callback is active; tempPGCB keeps the caller's callback so
	 * it can be restored; insidePGCB is created on first need by initPGCB.
	 */
	private PassGuardCallBack passGuardCallBack = null;
	private PassGuardCallBack insidePGCB = null;
	private PassGuardCallBack tempPGCB = null;
	private Context m_context = null;
	private LinearLayout PassGuardView = null;
	private LinearLayout Letter = null;
	private LinearLayout Number = null;
	private LinearLayout Special = null;
	private LinearLayout Numpad = null;
	private OnClickListener PassGuardClickListener = null;
	private OnLongClickListener BackSpaceLongClickListener = null;
	private OnTouchListener BackSpaceTouchListener = null;
	private OnTouchListener PassGuardTouchListener = null;
	private OnTouchListener PassGuardNCTouchListener = null;
	/**
	 * Every key gets a default in initConfig, which the Boolean and Integer unboxing casts
	 * throughout the class depend on.
	 */
	private HashMap<CONFIG_KEY, Object> PassGuardConfig = null;
	/**
	 * Key-preview popups currently on screen, indexed by key label, added and removed in pairs by
	 * the press-animation touch listener.
	 */
	private HashMap<String, View> tips = new HashMap<String, View>();
	/**
	 * isCaps says whether letter buttons currently show upper case and is flipped by changeLetter;
	 * isShift marks a one-shot capital for the next character; isUpperLetter marks caps lock.
	 */
	private boolean isUpperLetter = false;
	private boolean isShift = false;
	private boolean isCaps = false;
	/**
	 * Loop flag for the backspace repeat thread; set by the long-click listener and cleared on
	 * ACTION_UP.
	 */
	private boolean isLongClick = false;
	private boolean needTextView = false;
	private boolean isShowing = false;
	/**
	 * Null or the encrypted form of everything typed while IS_ENCRYPT is on; null and empty both
	 * count as no input.
	 */
	private String SaveCiphertext = null;
	private static final int DOUBLE_CLICK_TIME = 200;
	private boolean waitDouble = true;
	private EditText editText = null;
	/**
	 * Thread of the most recent timed reveal, kept so stopShow can cut it short.
	 */
	private Thread PasswordShowThread = null;
	private UICtrl uictrl = null;
	/**
	 * Per-instance key from PassguardEncryptUtil.getKey, used as a decimal string (key + "") for
	 * the internal buffer and saved with the state so a restored buffer can be decrypted.
	 */
	private int key = 0;

	/**
	 * initConfig must run first so every key has a value before initPassGuardShow unboxes it; the
	 * caller map is applied next so IS_NUMPAD and the press options pick the layout; reOrder runs
	 * last because it needs the button groups.
	 */
	public PassGuardKeyBoard(Context context, PassGuardCallBack _PassGuardCallBack, HashMap<CONFIG_KEY, Object> ConfigValue) {
		key = PassguardEncryptUtil.getKey();
		m_context = context;
		passGuardCallBack = _PassGuardCallBack;
		tempPGCB = _PassGuardCallBack;

		initConfig();
		setConfigValue(ConfigValue);

		initPassGuardShow();

		if (((Integer) getConfigValue(CONFIG_KEY.IS_REORDER) & KEY_CHAOS_SWITCH_VIEW) != 0) {
			reOrder();
		}

	}

	/**
	 * Fills defaults only while the map is null, so a second call keeps current settings. The null
	 * defaults mean the action, regex or key is absent, and getConfigValue returns null for them
	 * just as for a missing key.
	 */
	private void initConfig() {
		if (PassGuardConfig == null) {
			PassGuardConfig = new HashMap<CONFIG_KEY, Object>();

			PassGuardConfig.put(CONFIG_KEY.IS_WEBVIEW,
								false);
			PassGuardConfig.put(CONFIG_KEY.IS_PASSWORD_NEED_SHOW,
								false);
			PassGuardConfig.put(CONFIG_KEY.IS_ENCRYPT,
								true);
			PassGuardConfig.put(CONFIG_KEY.IS_BUTTON_NEED_PRESS,
								false);
			PassGuardConfig.put(CONFIG_KEY.IS_NUMPAD,
								false);
			PassGuardConfig.put(CONFIG_KEY.IS_WATCH_OUTSIDE,
								true);
			PassGuardConfig.put(CONFIG_KEY.IS_REORDER,
								KEY_NONE_CHAOS);
			PassGuardConfig.put(CONFIG_KEY.MAX_LENGTH,
								100);
			PassGuardConfig.put(CONFIG_KEY.KEYBOARD_SHOW_ACTION,
								null);
			PassGuardConfig.put(CONFIG_KEY.KEYBOARD_HIDE_ACTION,
								null);
			PassGuardConfig.put(CONFIG_KEY.INPUT_REGEX,
								null);
			PassGuardConfig.put(CONFIG_KEY.MATCH_REGEX,
								null);
			PassGuardConfig.put(CONFIG_KEY.CIPHER_KEY,
								null);
			PassGuardConfig.put(CONFIG_KEY.PUBLIC_KEY,
								null);
			PassGuardConfig.put(CONFIG_KEY.ECC_KEY,
								null);
			PassGuardConfig.put(CONFIG_KEY.IS_NEED_TEXTVIEW,
								false);
			PassGuardConfig.put(CONFIG_KEY.IS_BUTTON_NEED_PRESS_ANIM,
								false);
		}
	}

	/**
	 * Returns null for a null or unknown key; callers that unbox the result rely on the defaults
	 * from initConfig.
	 */
	public Object getConfigValue(CONFIG_KEY Key) {
		if (Key != null && PassGuardConfig.containsKey(Key)) {
			return PassGuardConfig.get(Key);
		}
		return null;
	}

	/**
	 * Null keys and null values are ignored, so a key such as INPUT_REGEX cannot be reset to null
	 * through here. A wrong-typed value for a Boolean key or MATCH_REGEX is dropped silently; for
	 * example, passing the String "false" for IS_ENCRYPT leaves it true.
	 */
	public void setConfigValue(CONFIG_KEY Key, Object Value) {
		if (Key != null && Value != null) {
			switch (Key) {
				case IS_WEBVIEW:
				case IS_ENCRYPT:
				case IS_BUTTON_NEED_PRESS:
				case IS_NUMPAD:
				case IS_WATCH_OUTSIDE:
				case IS_BUTTON_NEED_PRESS_ANIM:
					if (!(Value instanceof Boolean)) {
						return;
					}
					break;
				case IS_NEED_TEXTVIEW:
					if (!(Value instanceof Boolean)) {
						return;
					}
					break;
				case IS_PASSWORD_NEED_SHOW:
					if (!(Value instanceof Boolean)) {
						return;
					}
					break;
				case MATCH_REGEX:
					if (!(Value instanceof String)) {
						return;
					}
					break;
			}
			if (Key != null && Value != null) {
				PassGuardConfig.put(Key,
									Value);
			}
		}
	}

	/**
	 * Applies each entry through the checked setter; a null map throws NullPointerException at
	 * entrySet, so the constructor needs a non-null map.
	 */
	public void setConfigValue(HashMap<CONFIG_KEY, Object> PssGuardConfig) {
		for (Map.Entry<CONFIG_KEY, Object> pssGuardConfigEntry : PssGuardConfig.entrySet()) {
			setConfigValue(pssGuardConfigEntry.getKey(),
							pssGuardConfigEntry.getValue());
		}
	}

	/**
	 * Picks one of four asset layouts from orientation and IS_NUMPAD: landscape full keyboard
	 * gives "passguard_l", portrait numpad gives "numpad_s". The null guard means orientation is
	 * read only once, so the built layout is kept after a rotation.
	 */
	private void initPassGuardShow() {

		if (PassGuardView == null) {
			uictrl = UICtrl.getInstance(m_context);

			if (m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				PassGuardView = (LinearLayout) uictrl.toViewInAssets(((Boolean) getConfigValue(CONFIG_KEY.IS_NUMPAD)) ? "numpad_l" : "passguard_l",
																	((Boolean) getConfigValue(CONFIG_KEY.IS_BUTTON_NEED_PRESS)));
			} else {
				PassGuardView = (LinearLayout) uictrl.toViewInAssets(((Boolean) getConfigValue(CONFIG_KEY.IS_NUMPAD)) ? "numpad_s" : "passguard_s",
																	((Boolean) getConfigValue(CONFIG_KEY.IS_BUTTON_NEED_PRESS)));
			}
			// A full keyboard splits into three tagged groups; a numpad layout stores its
			// "NumberGroup" in Numpad, leaving Letter, Number and Special null so all letter and
			// shift code is skipped.
			if (!((Boolean) getConfigValue(CONFIG_KEY.IS_NUMPAD))) {
				Letter = (LinearLayout) PassGuardView.findViewWithTag("LetterGroup");
				Number = (LinearLayout) PassGuardView.findViewWithTag("NumberGroup");
				Special = (LinearLayout) PassGuardView.findViewWithTag("SpecialGroup");
			} else {
				Numpad = (LinearLayout) PassGuardView.findViewWithTag("NumberGroup");
			}
			// Backing field for insidePGCB; it becomes visible only when needTextView(true) adds
			// it to the keyboard view.
			editText = new EditText(m_context);
			editText.setGravity(Gravity.NO_GRAVITY);
			editText.setLongClickable(false);

			// initListener must run before bindKeys, which attaches the listener fields to every
			// key.
			initListener();
			bindKeys(PassGuardView);
			// ACTION_OUTSIDE arrives because show() sets FLAG_WATCH_OUTSIDE_TOUCH; returning false
			// leaves the event unconsumed.
			PassGuardView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
						if (((Boolean) getConfigValue(CONFIG_KEY.IS_WATCH_OUTSIDE))) {
							dismiss();
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Ends a running reveal early and masks at once, so the previous character is hidden before
	 * the next one is shown; each reveal path calls this first.
	 */
	public void stopShow() {
		if (PasswordShowThread != null && PasswordShowThread.isAlive()) {
			PasswordShowThread.interrupt();
			passGuardCallBack.replaceText();
		}
	}

	/**
	 * Each listener is built once behind a null guard. The click listener dispatches on the view's
	 * tag: named control tags first, and any other tag is treated as the text to type.
	 */
	private void initListener() {
		if (PassGuardClickListener == null) {
			PassGuardClickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Every bound key needs a non-null String tag, or equals throws here. A key
					// tagged "space" reaches an empty branch and types nothing.
					String tag = (String) view.getTag();
					if (tag.equals("done")) {
						dismiss();
					} else if (tag.equals("space")) {
					} else if (tag.equals("backspace")) {
						// With IS_ENCRYPT off the buffer is null and deletePlainText does nothing.
						// The caller's callback always loses a character, and the active callback
						// is also told when IS_NEED_TEXTVIEW is set.
						deletePlainText();

						tempPGCB.backsapce();
						if (((Boolean) getConfigValue(CONFIG_KEY.IS_NEED_TEXTVIEW))) {
							passGuardCallBack.backsapce();
						}
						PassGuardEdit.synKeyboardInput(tag);

					} else if (tag.equals("shift")) {
						// Shift cycles three states. From lower case, one press turns letters
						// upper and sets isShift for one character. A second press clears isShift,
						// sets the caps icon and sets isUpperLetter, locking capitals. A third
						// press lowers the letters and clears both flags.
						if (!isCaps) {

							changeLetter();
							isShift = (!isShift);
						} else {
							isShift = (!isShift);
							changeCaps();
							if (isUpperLetter) {
								changeLetter();
								isShift = (!isShift);
							}
							isUpperLetter = (!isUpperLetter);
						}
					} else if (tag.equals("changeletter") || tag.equals("changenumber") || tag.equals("changespecial")) {
						changeLinearLayout(tag);
					} else if (tag.equals("left")) {
						passGuardCallBack.moveSelectionLeft();
					} else if (tag.equals("right")) {
						passGuardCallBack.moveSelectionRight();
					} else {

						// The length limit counts the caller's field, not the buffer; for example,
						// with MAX_LENGTH 6 and six characters shown, a seventh press adds
						// nothing, although reshuffling and the one-shot shift reset below still
						// run.
						if (tempPGCB.getEditText().length() < (Integer) getConfigValue(CONFIG_KEY.MAX_LENGTH)) {
							// The whole single-key tag must match INPUT_REGEX, as String.matches
							// requires; a rejected key is dropped without notice.
							if (checkInput(tag)) {
								if (((Boolean) getConfigValue(CONFIG_KEY.IS_ENCRYPT))) {
									// The real character goes into the encrypted buffer first; the
									// visible fields receive only an asterisk or a timed reveal.
									addPlainText(tag);
									if ((Boolean) getConfigValue(CONFIG_KEY.IS_NEED_TEXTVIEW)) {
										// Reveal in the internal field: the character is shown,
										// and after 500 ms a task posted to the keyboard view
										// masks it on the UI thread, since the sleeping thread may
										// not touch views. The caller's field gets "*" at once.
										if (((Boolean) getConfigValue(CONFIG_KEY.IS_PASSWORD_NEED_SHOW))) {
											stopShow();
											passGuardCallBack.addText(tag);

											PasswordShowThread = new Thread() {
												public void run() {
													try {
														sleep(PASSWORD_SHOW_TIME);
														PassGuardView.post(new Runnable() {
															@Override
															public void run() {
																passGuardCallBack.replaceText();
															}
														});
													} catch (InterruptedException e) {
														// An interrupt from stopShow ends the thread before
														// the posted mask; stopShow applies the mask itself.
														e.printStackTrace();
													}
												}
											};
											PasswordShowThread.start();

											tempPGCB.addText("*");

										} else {
											passGuardCallBack.addText("*");
											tempPGCB.addText("*");

											PassGuardEdit.synKeyboardInput("*");
										}
									} else {
										// Without the internal field the reveal happens in the
										// caller's field, masked later through
										// tempPGCB.replaceText.
										if (((Boolean) getConfigValue(CONFIG_KEY.IS_PASSWORD_NEED_SHOW))) {
											stopShow();
											tempPGCB.addText(tag);

											PasswordShowThread = new Thread() {
												@Override
												public void run() {
													try {
														sleep(PASSWORD_SHOW_TIME);
														PassGuardView.post(new Runnable() {
															@Override
															public void run() {
																tempPGCB.replaceText();
															}
														});
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
											};
											PasswordShowThread.start();

										} else {

											tempPGCB.addText("*");
										}
									}
								} else {
									// With encryption off the plain tag goes straight to the
									// fields and SaveCiphertext stays null, so the cipher getters
									// return null and getMd5 and checkMatch read the callback's
									// text instead.
									if (((Boolean) getConfigValue(CONFIG_KEY.IS_NEED_TEXTVIEW))) {
										passGuardCallBack.addText(tag);
									}
									tempPGCB.addText(tag);
									PassGuardEdit.synKeyboardInput(tag);
								}
							}
						}
						// With KEY_CHAOS_PRESS_KEY set, the keys are reshuffled after every
						// character key, including rejected or over-limit ones.
						if (((Integer) getConfigValue(CONFIG_KEY.IS_REORDER) & KEY_CHAOS_PRESS_KEY) != 0) {
							reOrder();
						}
						// A one-shot shift reverts the letters to lower case after any character
						// key; during caps lock isShift is false, so the capitals stay.
						if (isShift) {
							isShift = false;
							changeLetter();
						}

					}
				}
			};
		}

		// Holding backspace starts a thread that posts one delete to the UI thread every 100 ms
		// until isLongClick is cleared; for example, a one-second hold removes about ten
		// characters. Returning false leaves the long press unconsumed, so a click is still
		// delivered on release.
		if (BackSpaceLongClickListener == null) {
			BackSpaceLongClickListener = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {

					isLongClick = true;

					Thread t = new Thread() {
						public void run() {
							try {
								while (isLongClick) {
									PassGuardView.post(new Runnable() {
										@Override
										public void run() {
											if (((Boolean) getConfigValue(CONFIG_KEY.IS_ENCRYPT))) {
												deletePlainText();
											}
											if (((Boolean) getConfigValue(CONFIG_KEY.IS_NEED_TEXTVIEW))) {
												passGuardCallBack.backsapce();
											}
											tempPGCB.backsapce();
										}
									});
									sleep(100);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					t.start();
					return false;
				}
			};
		}

		// Ends the repeat loop on release; returning false keeps the view's own click and
		// long-click handling.
		if (BackSpaceTouchListener == null) {
			BackSpaceTouchListener = new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						isLongClick = false;
					}
					return false;
				}
			};
		}

		// Created only when IS_BUTTON_NEED_PRESS_ANIM is true; otherwise it stays null and
		// bindKeys attaches no press listener.
		if (PassGuardTouchListener == null) {
			if ((Boolean) getConfigValue(CONFIG_KEY.IS_BUTTON_NEED_PRESS_ANIM)) {

				PassGuardTouchListener = new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						String tag = (String) view.getTag();
						switch (motionEvent.getAction()) {
							case MotionEvent.ACTION_DOWN:

								// The preview is twice the key's size and anchored at the key's
								// horizontal centre, 7 px below its top edge on screen; for
								// example, a 60 px wide key at (100, 1500) gives the anchor (130,
								// 1507).
								int[] location1 = new int[2];
								view.getLocationOnScreen(location1);

								int tipWidth = 2 * view.getWidth();
								int tipHeight = 2 * view.getHeight();

								// Only single-character, non-space keys on the full keyboard get
								// previews; control keys such as "shift" and all numpad keys do
								// not.
								if (((Boolean) getConfigValue(CONFIG_KEY.IS_NUMPAD)) == false) {
									if ((tag.length() == 1) && (tag.compareTo(" ") != 0)) {
										addTip(tag,
												location1[0] + (view.getWidth() / 2),
												location1[1] + 7,
												tipWidth,
												tipHeight);

									}
								}
								break;
							// Both release and cancel remove the preview, so a finger dragged off
							// the key does not leave it on screen.
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								if (((Boolean) getConfigValue(CONFIG_KEY.IS_NUMPAD)) == false) {
									if ((tag.length() == 1) && (tag.compareTo(" ") != 0)) {
										removeTip(tag);

									}
								}
						}

						// Not consumed, so the click listener still receives the press.
						return false;
					}
				};
			}
		}

	}

	/**
	 * For each group it handles, it builds a random order of label indices and relabels the
	 * single-character buttons in layout order. Only visible letter and number groups are
	 * shuffled; a hidden group is shuffled when changeLinearLayout shows it. More eligible buttons
	 * than labels would make intValues.get throw.
	 */
	private void reOrder() {
		if (Letter != null && Letter.getVisibility() == View.VISIBLE) {
			String labels[] = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
				"n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };
			int labelCount = labels.length;
			Vector<Integer> intValues = new Vector<Integer>();
			// Draws SecureRandom indices and keeps unseen ones until all are present; for the ten
			// digits, draws repeat until each of 0 to 9 appears once, and the first index drawn
			// labels the first button.
			Random r = new SecureRandom();
			boolean generate = true;
			while (generate) {
				int num = r.nextInt(labelCount);
				if (!(intValues.contains(num))) {
					intValues.add(num);
				}

				if (intValues.size() == labelCount) {
					generate = false;
				}
			}
			int now = 0;
			// The last child row of Letter is left unchanged; every other row is cast to
			// LinearLayout.
			for (int i = 0; i <= Letter.getChildCount() - 2; i++) {
				LinearLayout rowLayout = (LinearLayout) Letter.getChildAt(i);
				for (int j = 0; j <= rowLayout.getChildCount() - 1; j++) {
					if (rowLayout.getChildAt(j) instanceof Button) {
						// The key tagged " " keeps its place, and tags longer than one character
						// mark control keys, which are never relabelled.
						if (rowLayout.getChildAt(j).getTag().equals(" ")) {
							continue;
						}
						if (((String) rowLayout.getChildAt(j).getTag()).length() <= 1) {
							Button btn = (Button) rowLayout.getChildAt(j);

							// New labels follow the current case, so a shuffle while capitals are
							// shown keeps them upper case.
							String label = (isCaps) ? labels[intValues.get(now)].toUpperCase() : labels[intValues.get(now)];

							btn.setTag(label);
							btn.setText(label);
							now++;
						}
					}
				}

			}
		}
		// Only the first row of the number group is relabelled; the remaining rows keep their
		// keys.
		if (Number != null && Number.getVisibility() == View.VISIBLE) {
			String labels[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
			int labelCount = labels.length;
			Vector<Integer> intValues = new Vector<Integer>();
			Random r = new SecureRandom();
			boolean generate = true;
			while (generate) {
				int num = r.nextInt(labelCount);
				if (!(intValues.contains(num))) {
					intValues.add(num);
				}

				if (intValues.size() == labelCount) {
					generate = false;
				}
			}
			int now = 0;
			LinearLayout rowLayout = (LinearLayout) Number.getChildAt(0);
			for (int j = 0; j <= rowLayout.getChildCount() - 1; j++) {
				if (rowLayout.getChildAt(j) instanceof Button) {

					if (((String) rowLayout.getChildAt(j).getTag()).length() <= 1) {
						Button btn = (Button) rowLayout.getChildAt(j);
						String label = labels[intValues.get(now)];

						btn.setTag(label);
						btn.setText(label);
						now++;
					}
				}
			}
		}

		// The numpad is shuffled across all its rows without a visibility test.
		if (Numpad != null) {

			String labels[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
			int labelCount = labels.length;
			Vector<Integer> intValues = new Vector<Integer>();
			Random r = new SecureRandom();
			boolean generate = true;
			while (generate) {
				int num = r.nextInt(labelCount);
				if (!(intValues.contains(num))) {
					intValues.add(num);
				}

				if (intValues.size() == labelCount) {
					generate = false;
				}
			}
			int now = 0;
			for (int i = 0; i <= Numpad.getChildCount() - 1; i++) {
				LinearLayout rowLayout = (LinearLayout) Numpad.getChildAt(i);
				for (int j = 0; j <= rowLayout.getChildCount() - 1; j++) {
					if (rowLayout.getChildAt(j) instanceof Button) {

						if (((String) rowLayout.getChildAt(j).getTag()).length() <= 1) {
							Button btn = (Button) rowLayout.getChildAt(j);
							String label = labels[intValues.get(now)];

							btn.setTag(label);
							btn.setText(label);
							now++;
						}
					}
				}
			}
		}
	}

	/**
	 * Shows exactly one of the three groups by tag and then reshuffles under
	 * KEY_CHAOS_SWITCH_VIEW, which is how a newly shown group gets shuffled, because reOrder only
	 * touches visible groups.
	 */
	private void changeLinearLayout(String TAG) {
		WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getHeight();
		int height = getHeight();
		if (Letter != null && Number != null && Special != null) {
			new TranslateAnimation(0,
									0,
									width,
									height).setDuration(3000);
			if (TAG.equals("changeletter")) {

				Letter.setVisibility(LinearLayout.VISIBLE);
				Number.setVisibility(LinearLayout.GONE);
				Special.setVisibility(LinearLayout.GONE);
			} else if (TAG.equals("changenumber")) {

				Letter.setVisibility(LinearLayout.GONE);
				Number.setVisibility(LinearLayout.VISIBLE);
				Special.setVisibility(LinearLayout.GONE);
			} else if (TAG.equals("changespecial")) {

				Letter.setVisibility(LinearLayout.GONE);
				Number.setVisibility(LinearLayout.GONE);
				Special.setVisibility(LinearLayout.VISIBLE);
			}
		}
		if (((Integer) getConfigValue(CONFIG_KEY.IS_REORDER) & KEY_CHAOS_SWITCH_VIEW) != 0) {
			reOrder();
		}

	}

	/**
	 * Walks the layout recursively and binds every Button or ImageButton. The index reaches
	 * getChildCount(), where getChildAt returns null and fails both instanceof tests. The
	 * backspace key's touch listener is replaced by BackSpaceTouchListener so release can stop the
	 * repeat.
	 */
	private void bindKeys(LinearLayout linearLayout) {
		for (int i = 0; i <= linearLayout.getChildCount(); i++) {
			if (linearLayout.getChildAt(i) instanceof LinearLayout) {
				bindKeys((LinearLayout) linearLayout.getChildAt(i));
			} else if (linearLayout.getChildAt(i) instanceof Button ||
						linearLayout.getChildAt(i) instanceof ImageButton) {
				linearLayout.getChildAt(i).setOnClickListener(PassGuardClickListener);
				linearLayout.getChildAt(i).setOnTouchListener(PassGuardTouchListener);
				if (linearLayout.getChildAt(i).getTag().equals("backspace")) {
					linearLayout.getChildAt(i).setOnLongClickListener(BackSpaceLongClickListener);
					linearLayout.getChildAt(i).setOnTouchListener(BackSpaceTouchListener);
				}
				linearLayout.setOnTouchListener(PassGuardNCTouchListener);
			}
		}
	}

	/**
	 * Flips the text and tag of each letter button, then sets the shift icon, and flips isCaps
	 * last, so the icon reflects the state being entered. For example, with isCaps false the
	 * letters go upper, the normal image is "shift_on.png" in portrait, and isCaps becomes true.
	 */
	private void changeLetter() {
		if (Letter != null) {
			for (int i = 0; i <= Letter.getChildCount() - 1; i++) {
				LinearLayout rowLayout = (LinearLayout) Letter.getChildAt(i);
				for (int j = 0; j <= rowLayout.getChildCount() - 1; j++) {
					if (rowLayout.getChildAt(j) instanceof Button) {
						if ((rowLayout.getChildAt(j).getTag().equals(" "))) {
							continue;
						}
						if (((String) rowLayout.getChildAt(j).getTag()).length() <= 1) {
							Button btn = (Button) rowLayout.getChildAt(j);
							if (isCaps) {
								btn.setText(btn.getText().toString().toLowerCase());
								btn.setTag(btn.getTag().toString().toLowerCase());
							} else {
								btn.setText(btn.getText().toString().toUpperCase());
								btn.setTag(btn.getTag().toString().toUpperCase());
							}
						}
					}
				}
			}
			// The letter group must contain a Button tagged "shift", or the cast or the background
			// calls fail.
			Button shiftBtn = (Button) Letter.findViewWithTag("shift");

			// The pressed image is added before the empty state set, because StateListDrawable
			// uses the first matching entry and an empty set matches every state.
			if ((Boolean) getConfigValue(CONFIG_KEY.IS_BUTTON_NEED_PRESS)) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				if (m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
					uictrl.LoadScaledImage((isCaps ? "shift_l_press.png" : "shift_l_on_press.png")));
					stateListDrawable.addState(new int[] {},
					uictrl.LoadScaledImage((!isCaps ? "shift_l_on.png" : "shift_l.png")));

					shiftBtn.setBackgroundDrawable(stateListDrawable);
				} else {
					stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
					uictrl.LoadScaledImage((isCaps ? "shift_press.png" : "shift_on_press.png")));
					stateListDrawable.addState(new int[] {},
					uictrl.LoadScaledImage((!isCaps ? "shift_on.png" : "shift.png")));

					shiftBtn.setBackgroundDrawable(stateListDrawable);
				}
			} else {
				if (m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					shiftBtn.setBackgroundDrawable(uictrl.LoadScaledImage((!isCaps ? "shift_l_on.png" : "shift_l.png")));
				} else {
					shiftBtn.setBackgroundDrawable(uictrl.LoadScaledImage((!isCaps ? "shift_on.png" : "shift.png")));
				}
			}
			isCaps = !isCaps;
		}
	}

	/**
	 * Changes only the shift key's background: the caps icon while isUpperLetter is false (about
	 * to lock) and the shift icon while it is true (about to unlock), since the shift handler
	 * flips isUpperLetter after this call.
	 */
	private void changeCaps() {
		if (Letter != null) {

			Button shiftBtn = (Button) Letter.findViewWithTag("shift");
			if ((Boolean) getConfigValue(CONFIG_KEY.IS_BUTTON_NEED_PRESS)) {
				StateListDrawable states = new StateListDrawable();
				if (m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					states.addState(new int[] { android.R.attr.state_pressed },
					uictrl.LoadImage((isUpperLetter ? "shift_l_press.png" : "caps_l_press.png")));
					states.addState(new int[] {},
					uictrl.LoadImage((!isUpperLetter ? "caps_l.png" : "shift_l.png")));

					shiftBtn.setBackgroundDrawable(states);
				} else {
					states.addState(new int[] { android.R.attr.state_pressed },
					uictrl.LoadImage((isUpperLetter ? "shift_press.png" : "caps_press.png")));
					states.addState(new int[] {},
					uictrl.LoadImage((!isUpperLetter ? "caps.png" : "shift.png")));

					shiftBtn.setBackgroundDrawable(states);
				}
			} else {
				if (m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					shiftBtn.setBackgroundDrawable(uictrl.LoadImage((!isUpperLetter ? "caps_l.png" : "shift_l.png")));
				} else {
					shiftBtn.setBackgroundDrawable(uictrl.LoadImage((!isUpperLetter ? "caps.png" : "shift.png")));
				}
			}
		}
	}

	/**
	 * With an empty buffer the new text is encrypted alone; otherwise the buffer is decrypted,
	 * extended and encrypted again. For example, a buffer holding "ab" plus "c" becomes the
	 * encryption of "abc". A null or empty first addition leaves the buffer null.
	 */
	private void addPlainText(String addText) {
		if (SaveCiphertext == null || (SaveCiphertext != null && SaveCiphertext.length() <= 0)) {

			if (addText != null && addText.length() > 0) {
				SaveCiphertext = PassguardEncryptUtil.aesEncrypt(addText,
																	key + "");
			} else {
				SaveCiphertext = null;
			}

			if (addText != null && ((Boolean) getConfigValue(CONFIG_KEY.IS_WEBVIEW) == true)) {
				synckeyboardinput();

			}
		} else {

			String plaintext = PassguardEncryptUtil.aesDecrypt(SaveCiphertext,
																key + "");
			plaintext += addText;

			if (plaintext != null && plaintext.length() > 0) {
				SaveCiphertext = PassguardEncryptUtil.aesEncrypt(plaintext,
																	key + "");
			} else {
				SaveCiphertext = null;
			}
			if (plaintext != null && ((Boolean) getConfigValue(CONFIG_KEY.IS_WEBVIEW) == true)) {
				synckeyboardinput();
			}
		}
	}

	public void synckeyboardinput() {
	}

	/**
	 * Always drops the last character of the buffer, whatever the cursor position in the visible
	 * field; for example, "abc" becomes "ab", and "a" leaves the buffer null. A null buffer is
	 * left as it is.
	 */
	private void deletePlainText() {
		String p_text = "";
		if (SaveCiphertext != null) {

			p_text = PassguardEncryptUtil.aesDecrypt(SaveCiphertext,
														key + "");

			String temp = p_text.substring(0,
											p_text.length() - 1);

			if (temp != null && temp.length() > 0) {
				SaveCiphertext = PassguardEncryptUtil.aesEncrypt(p_text.substring(0,
																					p_text.length() - 1),
																	key + "");
			} else {
				SaveCiphertext = null;
			}
		}
	}

	/**
	 * Returns null unless the buffer holds input and CIPHER_KEY is set. Otherwise it decrypts with
	 * the instance key and passes the plaintext and CIPHER_KEY to PassguardEncryptUtil.Encrypt.
	 */
	public String getAESCiphertext() {

		if (SaveCiphertext != null && SaveCiphertext.length() > 0 && ((String) getConfigValue(CONFIG_KEY.CIPHER_KEY) != null)) {
			String encryptkey = (String) getConfigValue(CONFIG_KEY.CIPHER_KEY);
			return PassguardEncryptUtil.Encrypt(PassguardEncryptUtil.aesDecrypt(SaveCiphertext,
																				key + ""),
												encryptkey);

		} else {
			return null;
		}
	}

	/**
	 * Needs PUBLIC_KEY. Any exception from RSAUtils.encrypt is printed and null is returned, so a
	 * caller cannot tell a failure from empty input.
	 */
	public String getRSAAESCiphertext() {
		String RSACiphertrext = null;
		if (SaveCiphertext != null && SaveCiphertext.length() > 0 && ((String) getConfigValue(CONFIG_KEY.PUBLIC_KEY) != null)) {
			String plaintext = PassguardEncryptUtil.aesDecrypt(SaveCiphertext,
																key + "");
			String PublicKey = (String) getConfigValue(CONFIG_KEY.PUBLIC_KEY);
			try {
				RSACiphertrext = RSAUtils.encrypt(plaintext,
													PublicKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return RSACiphertrext;
	}

	/**
	 * ECC_KEY is split on "|" into two parts passed as the first two arguments; for example, "X|Y"
	 * gives X and Y. A value without "|" yields a one-element array, and ecckeys[1] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getSM2Ciphertext() {
		String SM2Ciphertext = null;
		if (SaveCiphertext != null && SaveCiphertext.length() > 0 && ((String) getConfigValue(CONFIG_KEY.ECC_KEY) != null)) {
			String plaintext = PassguardEncryptUtil.aesDecrypt(SaveCiphertext,
																key + "");
			String ecckeys[] = (((String) getConfigValue(CONFIG_KEY.ECC_KEY)).split("\\|"));
			SM2Ciphertext = PassguardEncryptUtil.sM2Encrypt(ecckeys[0],
															ecckeys[1],
															"",
															plaintext);

		}
		return SM2Ciphertext;
	}

	/**
	 * Requires both CIPHER_KEY and PUBLIC_KEY to be set, though neither is passed on; the
	 * decrypted plaintext, held in the local named AesCiphertext, is what sm3Encrypt receives.
	 */
	public String getSM3Ciphertext() {
		String strSM3Ciphertext = null;
		if (SaveCiphertext != null && SaveCiphertext.length() > 0 && ((String) getConfigValue(CONFIG_KEY.CIPHER_KEY) != null)
			&& ((String) getConfigValue(CONFIG_KEY.PUBLIC_KEY) != null)) {
			String AesCiphertext = PassguardEncryptUtil.aesDecrypt(SaveCiphertext,
																	key + "");
			strSM3Ciphertext = PassguardEncryptUtil.sm3Encrypt(AesCiphertext);
		}
		return strSM3Ciphertext;
	}

	/**
	 * Encrypts the decrypted plaintext with CIPHER_KEY through sm4Encrypt; the result is also
	 * written to the log under the tag "sm4".
	 */
	public String getSM4Ciphertext() {
		String strSM4Ciphertext = null;
		if (SaveCiphertext != null && SaveCiphertext.length() > 0 && ((String) getConfigValue(CONFIG_KEY.CIPHER_KEY) != null)) {

			String Plaintext = PassguardEncryptUtil.aesDecrypt(SaveCiphertext,
																key + "");
			String straeskey = ((String) getConfigValue(CONFIG_KEY.CIPHER_KEY));
			strSM4Ciphertext = PassguardEncryptUtil.sm4Encrypt(Plaintext,
																straeskey);
			Log.e("sm4",
					"sm4加密后的结果为--->" + strSM4Ciphertext);
		}
		return strSM4Ciphertext;
	}

	/**
	 * The source depends on IS_ENCRYPT: the decrypted buffer, or the active callback's text. Empty
	 * input gives null.
	 */
	public String getMd5() {

		if (((Boolean) getConfigValue(CONFIG_KEY.IS_ENCRYPT)) == true) {
			if (SaveCiphertext != null && SaveCiphertext.length() > 0) {
				String plaintext = PassguardEncryptUtil.aesDecrypt(SaveCiphertext,
																	key + "");
				return PassguardEncryptUtil.md5Encrypt(plaintext);
			}
		} else {
			if (passGuardCallBack.getEditText() != null && passGuardCallBack.getEditText().length() > 0) {
				return PassguardEncryptUtil.md5Encrypt(passGuardCallBack.getEditText());
			}
		}
		return null;
	}

	/**
	 * Empties the buffer and the internal EditText only; the caller's field behind the callback is
	 * not touched.
	 */
	public void clear() {
		SaveCiphertext = null;
		editText.setText("");
	}

	/**
	 * Without INPUT_REGEX every key passes.
	 */
	private boolean checkInput(String addText) {
		if (getConfigValue(CONFIG_KEY.INPUT_REGEX) == null)
			return true;
		return addText.matches((String) getConfigValue(CONFIG_KEY.INPUT_REGEX));
	}

	/**
	 * Without MATCH_REGEX any input passes, even empty input. In encrypted mode an empty buffer
	 * fails, and otherwise the whole text must match; for example, "\\d{6}" accepts "123456" but
	 * not "12345".
	 */
	public boolean checkMatch() {

		if (getConfigValue(CONFIG_KEY.MATCH_REGEX) == null)
			return true;
		String Plaintext = "";
		if ((Boolean) getConfigValue(CONFIG_KEY.IS_ENCRYPT)) {
			if (SaveCiphertext != null && SaveCiphertext.length() > 0) {

				Plaintext = PassguardEncryptUtil.aesDecrypt(SaveCiphertext,
																key + "");
			} else {
				return false;
			}
		} else {
			Plaintext = passGuardCallBack.getEditText();
		}
		return Plaintext.matches((String) getConfigValue(CONFIG_KEY.MATCH_REGEX));
	}

	/**
	 * ECC_KEY is split before anything else, so an unset key throws NullPointerException even with
	 * no input. The plaintext or callback text is signed with the two parts, and empty input
	 * returns null.
	 */
	public String getPassLevel() {
		String strPassLevel = null;
		String ecckeys[] = (((String) getConfigValue(CONFIG_KEY.ECC_KEY)).split("\\|"));
		if ((Boolean) getConfigValue(CONFIG_KEY.IS_ENCRYPT)) {
			if (SaveCiphertext != null && SaveCiphertext.length() > 0) {
				String Plaintext = PassguardEncryptUtil.aesDecrypt(SaveCiphertext,
																	key + "");

				strPassLevel = PassguardEncryptUtil.sign(ecckeys[0],
															ecckeys[1],
															Plaintext);
			}

		} else {
			if (passGuardCallBack.getEditText().length() > 0) {

				strPassLevel = PassguardEncryptUtil.sign(ecckeys[0],
															ecckeys[1],
															passGuardCallBack.getEditText());
			}
		}
		return strPassLevel;
	}

	/**
	 * Reflects only the flag set by show and dismiss.
	 */
	public boolean isShowing() {
		return PassGuardView != null ? isShowing : false;
	}

	/**
	 * showAction runs first, even when there is no view. The view is added as an application
	 * window; FLAG_NOT_FOCUSABLE leaves focus with the activity window, and FLAG_NOT_TOUCH_MODAL
	 * passes outside touches to the windows behind. Adding a view that is already attached makes
	 * WindowManager throw, so check isShowing() before calling again.
	 */
	public void show() {
		passGuardCallBack.showAction();
		if (PassGuardView != null) {
			WindowManager.LayoutParams wl = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
																WindowManager.LayoutParams.WRAP_CONTENT,
																WindowManager.LayoutParams.TYPE_APPLICATION,
																WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
																| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
																| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
																PixelFormat.RGBA_8888);
			wl.windowAnimations = (Integer) PassGuardAnimation.getAnimParam();
			wl.gravity = Gravity.BOTTOM;
			((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).addView(PassGuardView,
																						wl);
			isShowing = true;
			if (getConfigValue(CONFIG_KEY.KEYBOARD_SHOW_ACTION) != null) {
				((doAction) getConfigValue(CONFIG_KEY.KEYBOARD_SHOW_ACTION)).doActionFunction();
			}
		}
	}

	/**
	 * removeView throws for a view that is not attached, so this is only valid while shown;
	 * hideAction runs first in any case.
	 */
	public void dismiss() {
		passGuardCallBack.hideAction();
		if (PassGuardView != null) {
			((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).removeView(PassGuardView);
			isShowing = false;
			if (getConfigValue(CONFIG_KEY.KEYBOARD_HIDE_ACTION) != null) {
				((doAction) getConfigValue(CONFIG_KEY.KEYBOARD_HIDE_ACTION)).doActionFunction();
			}
			if (PassGuardView != null) {
				Log.i("键盘未销毁",
						"PassGuardView");
			}
		}

	}

	/**
	 * Saves the needTextView flag and, under IS_ENCRYPT, the ciphertext together with the key it
	 * was made with; no plaintext goes into the bundle.
	 */
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("needTextView",
							needTextView);
		if ((Boolean) getConfigValue(CONFIG_KEY.IS_ENCRYPT)) {
			bundle.putString("SaveCiphertext",
								SaveCiphertext);
			bundle.putInt("Key",
							key);
		}
		return bundle;
	}

	/**
	 * Decrypts the saved ciphertext with the saved key and encrypts it again under this instance's
	 * key, so a keyboard rebuilt with a fresh getKey value can still read the input; a bundle
	 * without "Key" yields 0 from getInt.
	 */
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			needTextView = bundle.getBoolean("needTextView");
			String p_temp = "";
			if ((Boolean) getConfigValue(CONFIG_KEY.IS_ENCRYPT)) {
				p_temp = bundle.getString("SaveCiphertext");
				if (p_temp != null && p_temp.length() > 0) {
					SaveCiphertext = PassguardEncryptUtil.aesEncrypt(PassguardEncryptUtil.aesDecrypt(p_temp,
																										bundle.getInt("Key") + ""),
																										key + "");
				} else {
					SaveCiphertext = null;
				}
			}
		}
	}

	/**
	 * measure(0, 0) passes an UNSPECIFIED spec, so the result is the layout's natural height; it
	 * is 0 before a view is built.
	 */
	public int getHeight() {
		int height = 0;
		if (PassGuardView != null) {
			PassGuardView.measure(0,
									0);
			height = PassGuardView.getMeasuredHeight();
		}
		return height;
	}

	/**
	 * A true argument always runs, copying the caller's text and selection into the internal field
	 * again; false runs only when the field is currently shown. Any EditText already at index 0 is
	 * removed first, so there is never more than one. The copied text is what the caller's field
	 * displays, which under IS_ENCRYPT is asterisks.
	 */
	public void needTextView(boolean IStextView) {
		if (PassGuardView != null && (IStextView || needTextView != IStextView)) {
			if (IStextView) {

				if (insidePGCB == null) {
					initPGCB();
				}
				passGuardCallBack = insidePGCB;
				if (PassGuardView.getChildAt(0) instanceof EditText) {
					PassGuardView.removeViewAt(0);
				}

				// TYPE_NULL keeps the system soft keyboard from opening for this field, so only
				// this keyboard edits it.
				editText.setInputType(InputType.TYPE_NULL);
				editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
															ViewGroup.LayoutParams.WRAP_CONTENT)
				);
				editText.setText(tempPGCB.getEditText());
				editText.setSelection(tempPGCB.getStartSelection(),
										tempPGCB.getEndSelection());
				PassGuardView.addView(editText,
										0);
			} else {
				if (PassGuardView.getChildAt(0) instanceof EditText) {
					PassGuardView.removeViewAt(0);
				}
				passGuardCallBack = tempPGCB;
			}
			needTextView = IStextView;

		}
	}

	/**
	 * In landscape: display height minus keyboard height minus the top of the visible frame minus
	 * 1; for example, 1080 - 400 - 60 - 1 = 619. In portrait it returns WRAP_CONTENT. The cast
	 * requires m_context to be an Activity.
	 */
	private int countHeight() {
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);

			Rect rect = new Rect();
			((Activity) m_context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			height = (wm.getDefaultDisplay().getHeight() - getHeight()) - rect.top - 1;
		}
		return height;
	}

	/**
	 * Internal callback that edits editText directly, ordering the selection bounds each time
	 * because a selection can be anchored in either direction.
	 */
	private void initPGCB() {
		insidePGCB = new PassGuardCallBack() {
			public void addText(String string) {
				if (string != null) {
					Editable tempContext = editText.getText();
					if (tempContext != null) {
						if (tempContext.length() > 0) {

							// Replaces the selection with the new text and puts the cursor at
							// p_start + 1, just after a single-character insert; for example,
							// "abcd" with 1..3 selected plus "*" gives "a*d" with the cursor at 2.
							int p_start = editText.getSelectionStart() < editText.getSelectionEnd() ? editText.getSelectionStart() : editText.getSelectionEnd();
							int p_end = editText.getSelectionStart() < editText.getSelectionEnd() ? editText.getSelectionEnd() : editText.getSelectionStart();

							editText.setText("");
							editText.append(tempContext.subSequence(0,
																	p_start) + string + tempContext.subSequence(p_end,
																												tempContext.length()));
							editText.setSelection(p_start + 1);
						} else {
							editText.append(string);
						}
						if ((Boolean) getConfigValue(CONFIG_KEY.IS_WEBVIEW)) {
							synckeyboardinput();
						}
					}
				}
			}

			@Override
			public void backsapce() {

				int p_start = editText.getSelectionStart() < editText.getSelectionEnd() ? editText.getSelectionStart() : editText.getSelectionEnd();
				int p_end = editText.getSelectionStart() < editText.getSelectionEnd() ? editText.getSelectionEnd() : editText.getSelectionStart();
				// Does nothing only when the cursor is at 0 with no selection. A selection is
				// deleted whole; otherwise the character before the cursor goes, so "abc" with the
				// cursor at 2 becomes "ac" with the cursor at 1.
				if (p_start != 0 || p_start != p_end) {

					Editable tempContext = editText.getText();
					if (tempContext != null && tempContext.length() > 0) {
						editText.setText("");
						if (p_start != p_end) {
							editText.append(tempContext.subSequence(0,
																	p_start));
							editText.append(tempContext.subSequence(p_end,
																	tempContext.length()));
							editText.setSelection(p_start);
						} else {

							editText.append(tempContext.subSequence(0,
																	p_start - 1));

							editText.append(tempContext.subSequence(p_end,
																	tempContext.length()));
							editText.setSelection(p_start - 1);
						}
					}
					if ((Boolean) getConfigValue(CONFIG_KEY.IS_WEBVIEW)) {
						synckeyboardinput();
					}
				}
			}

			@Override
			public void moveSelectionLeft() {

				// Left moves from the selection start and right from its end; either move
				// collapses a selection into a single cursor.
				int position = editText.getSelectionStart();
				if (position > 0) {

					editText.setSelection(position - 1);
				}

			}

			@Override
			public void moveSelectionRight() {

				int position = editText.getSelectionEnd();
				if (position < editText.length()) {
					editText.setSelection(position + 1);
				}
			}

			@Override
			public int getStartSelection() {

				return editText.getSelectionStart() < editText.getSelectionEnd() ? editText.getSelectionStart() : editText.getSelectionEnd();
			}

			@Override
			public int getEndSelection() {

				return editText.getSelectionStart() < editText.getSelectionEnd() ? editText.getSelectionEnd() : editText.getSelectionStart();
			}

			@Override
			public String getEditText() {

				return editText.getText().toString();
			}

			@Override
			public void hideAction() {

			}

			@Override
			public void showAction() {
			}

			@Override
			public void clear() {

				editText.setText("");
			}

			@Override
			public void setCursorSelection(int start,
											int end) {

				editText.setSelection(start,
										end);
			}
			@Override
			public void setCursorSelection(int start) {

				editText.setSelection(start);
			}
			@Override
			public void replaceText() {
				// Rewrites every character as "*" while keeping length and selection, which hides
				// a revealed character; for example, "**7" becomes "***".
				int editLength = editText.length();
				int nowStart = editText.getSelectionStart();
				int nowEnd = editText.getSelectionEnd();
				editText.setText("");
				for (int i = 0; i != editLength; i++)
					editText.append("*");
				editText.setSelection(nowStart,
										nowEnd);
			}
		};
	}

	/**
	 * 增加TipView
	 */
	public void addTip(String key, int x, int y, int keyWidth, int keyHeight){
		// The preview window is neither touchable nor focusable, so it cannot take the press from
		// the key underneath.
		TipView tipView = new TipView(m_context, key, keyWidth, keyHeight);
		tips.put(key, tipView);

		WindowManager.LayoutParams wl = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.RGBA_8888
		);
		wl.gravity = Gravity.LEFT | Gravity.TOP;
		tipView.measure(0,0);
		// Centres the tip on the anchor and lifts it above by its height plus 10; for example, a
		// 120x160 tip at anchor (130, 1507) lands at x 70, y 1337.
		wl.x = x - tipView.getMeasuredWidth()/2;
		wl.y = y - tipView.getMeasuredHeight() - 10;
		((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).addView(tipView, wl);
	}

	/**
	 * 移除TipView
	 */
	public void removeTip(String key){
		// Does nothing when no preview exists for the label.
		View tip = tips.get(key);
		if (tip != null) {
			((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).removeView(tip);
			tips.remove(key);
		}
	}

	/**
	 * Releases the UICtrl obtained in initPassGuardShow; the keyboard view is not removed here.
	 */
	public void uninitPassGuardKeyBoard() {
		uictrl.destory();
	}
}
