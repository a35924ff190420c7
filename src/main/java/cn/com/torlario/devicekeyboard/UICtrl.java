/*
 * Builds Android view trees at runtime from layout XML stored in the app's assets, and scales
 * sizes, text and images to the screen. toViewInAssets reads the whole asset into a string and
 * gives a pull parser to getView, which creates a LinearLayout, TextView, Button or ImageButton
 * from each recognised start tag and recurses into children. Every attribute helper reads the
 * android namespace from the parser's current tag, so the helpers work only while that tag is
 * current. One shared instance holds the parser, the scale factors taken from the screen, and a
 * bitmap cache keyed by asset path, which destory empties.
 */
package cn.com.torlario.devicekeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser, namespace and canButtonPress are per-build state kept in fields of the single instance,
 * so builds have to run one at a time.
 */
public class UICtrl
{
	/**上下文对象 */
	private Context context = null;
	/** xml解析对象*/
	private XmlPullParser xmlParser = null;
	/** xml元素命名空间*/
	private String namespace = null;
	/**Assets目录读取文件*/
	private String[] assetNames = null;
	/** 按钮状态是否修改 默认启用*/
	private boolean canButtonPress = true;
	/** 密度*/
	private float density = 1.0f;
	/** 图片缩放大小*/
	private float imagesize = 1;
	/** 字体缩放大小*/
	private float fontsize = 1;
	/** 默认缩放倍数*/
	private int rate = 1;
	/** 图片缓存*/
	private HashMap<String, Bitmap> caches = new HashMap<String, Bitmap>();
	/** 屏幕尺寸*/
	private DisplayMetrics outMetrics;


	/**
	 * Captures the default display's metrics once. Both orientation branches pick the long side of
	 * the screen: the width in landscape and the height in portrait.
	 */
	private UICtrl(Context context)
	{
		this.context = context;
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		// 取横屏还是竖屏
		Configuration cf = context.getResources().getConfiguration();
		int ori = cf.orientation;

		if (ori == Configuration.ORIENTATION_LANDSCAPE)
		{// 横屏
			// Integer division happens before getInt, so the fraction is already lost: a
			// 1280-pixel side gives 2, 1920 gives 4, and anything under 480 gives 0, which getInt
			// turns into 1.
			rate = getInt(outMetrics.widthPixels / 480);
		}
		else
		{// 竖屏
			rate = getInt(outMetrics.heightPixels / 480);
		}

		// 获取像素密度比率1.5为240，1为160，2为320,0.75为120,1.33为213.33
		density = outMetrics.density;

		// This constant is added to every parsed text size in getTextSize. Images scale by 90
		// percent of rate, so rate 2 gives 1.8.
		fontsize = 13;
		// 定义图片缩放大小
		imagesize = rate * 0.9f;
	}
	//同步锁单例模式
	private static Object INSTANCE_LOCK = new Object();
	private static UICtrl INSTANCE = null;

	public static UICtrl getInstance(Context context)
	{
		// Only the first call runs the constructor, so metrics, rate, density and imagesize stay
		// those of the first call's screen and orientation. Later calls only swap in the new
		// context, which later asset and resource lookups use.
		if(INSTANCE == null){
			synchronized(INSTANCE_LOCK){
				INSTANCE = new UICtrl(context);
			}
		}else{
			synchronized(INSTANCE_LOCK){
				INSTANCE.context = context;
			}
			
		}
		
		return INSTANCE;
	}

	/**
	 * 读取Assets中xml文档生成界面
	 * @param path xml文档路径
	 * @param canPress button按钮是否支持按下切换图片
	 * @return 界面View对象
	 */
	public View toViewInAssets(String path,boolean canPress)
	{
		// Kept for getImage, which decides per button whether to build a pressed-state background.
		this.canButtonPress = canPress;
		// Each call gets a fresh parser, and getView and every attribute helper reach it through
		// the field.
		xmlParser = Xml.newPullParser(); // 获取解析器
		InputStream is = null;
		View v = null;
		try
		{
			is = context.getResources().getAssets().open(path);
			// Lines are joined with no separator, so line breaks inside text content disappear;
			// between tags they were only whitespace.
			BufferedReader br=new BufferedReader(new InputStreamReader(is,"UTF-8"));
            StringBuilder builder=new StringBuilder();
            String line;
            while((line=br.readLine())!=null){
                builder.append(line);
            }
            br.close();
            String xml=builder.toString(); 
			
			xmlParser.setInput(new StringReader(xml));
						
			// After START_DOCUMENT the parser steps onto the root element, and getView builds the
			// whole tree, consuming events up to the root's end tag. The loop then drains the
			// remaining events to END_DOCUMENT.
			while(xmlParser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xmlParser.getEventType() == XmlPullParser.START_DOCUMENT)
				{
					 xmlParser.next();
					 v = getView();
				}
				xmlParser.next();
			}
			
			
			
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}finally{
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		// Null when the asset can't be read or parsed before the root is built, or when the root
		// tag is none of the four handled names.
		return v;

	}

	/** 初始化对象*/
	private View getView()
	{

		View v = null;
		try
		{
			// Must be entered with the parser on an element's START_TAG. That tag builds v; each
			// later START_TAG is a child handled by a recursive call, which returns with the
			// parser on the child's END_TAG. The next() at the bottom steps past that end tag, so
			// the loop stops only at this element's own END_TAG.
			boolean isFirst = true;
			while (xmlParser.getEventType() != XmlPullParser.END_TAG)
			{
				if (xmlParser.getEventType() == XmlPullParser.START_TAG)
				{
					if (isFirst == true)
					{

						namespace = ("http://schemas.android.com/apk/res/android");
						// Names compare case-insensitively. An unmatched name leaves v null.
						if (xmlParser.getName().equalsIgnoreCase(
								"LinearLayout"))
						{
							v = new LinearLayout(context);

							((LinearLayout) v).setOrientation(getOrientation());

							v.setLayoutParams(getLayoutParams());
							((LinearLayout) v).setGravity(getGravity());
							
							setPadding(v);
							v.setTag(getText("tag"));
							
							setImage(v);
							
							
							v.setVisibility(getVisibility());
						}
						else if (xmlParser.getName().equalsIgnoreCase(
								"TextView"))
						{
							v = new TextView(context);
							// A gravity of 0, meaning neither gravity attribute is present, falls
							// back to CENTER.
							v.setLayoutParams(getLayoutParams());
							((TextView) v).setGravity(getGravity() == 0 ? Gravity.CENTER
											: getGravity());
							((TextView) v).setTextColor(getColor("textColor"));
							((TextView) v).setTypeface(getTypeface());
							((TextView) v).setTextSize(
									TypedValue.COMPLEX_UNIT_SP, getTextSize());
							((TextView) v).setText(getText("text"));
							v.setTag(getText("tag"));
							v.setVisibility(getVisibility());
							setPadding(v);
							setImage(v);

						}
						else if (xmlParser.getName().equalsIgnoreCase("Button"))
						{
							v = new Button(context);
							((Button) v).setText(getText("text"));
							((Button) v)
									.setTextColor(getColor("textColor"));
							((Button) v).setGravity(getGravity() == 0 ? Gravity.CENTER
											: getGravity());
							// The tag must be set before setImage, because getImage reads it to
							// decide on pressed text colours. setImage also runs after
							// setTextColor, so those colours can replace the textColor attribute.
							v.setTag(getText("tag"));
							((Button) v).setTextSize(
									TypedValue.COMPLEX_UNIT_SP, getTextSize());
							((Button) v).setTypeface(getTypeface());
							v.setLayoutParams(getLayoutParams());
							v.setVisibility(getVisibility());
							setPadding(v);
							setImage(v);
							
						}
						else if (xmlParser.getName().equalsIgnoreCase(
								"ImageButton"))
						{
							// Only tag, layout and images are read for an ImageButton; text,
							// padding and visibility attributes are not applied.
							v = new ImageButton(context);
							v.setTag(getText("tag"));
							v.setLayoutParams(getLayoutParams());
							setImage(v);
							((ImageButton)v).setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
							
						}
						
						isFirst = false;

					}
					else
					{
						// Only LinearLayout, the one ViewGroup built here, can take child
						// elements.
						// A child tag not built here gives no view and is skipped.
						if (v != null) {
							View child = getView();
							if (child != null)
								((ViewGroup) v).addView(child);
						}
					}

				}
				xmlParser.next();
			}

		}
		catch (XmlPullParserException e)
		{
			// Parse and I/O errors, including those from loading images, are printed, and the view
			// built so far, possibly only partly configured, is returned.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return v;

	}

	/** 获取排列方式*/
	private int getOrientation()
	{

		// Anything but vertical, including a missing attribute, gives HORIZONTAL.
		String s = xmlParser.getAttributeValue(namespace, "orientation");
		if (s != null && s.equalsIgnoreCase("vertical"))
			return LinearLayout.VERTICAL;
		else
			return LinearLayout.HORIZONTAL;
	}

	/** 获取布局样式*/
	private LinearLayout.LayoutParams getLayoutParams()
	{
		int layout_width = getLayout("layout_width");
		int layout_height = getLayout("layout_height");
		
		// Explicit widths grow by rate/density but never shrink. Rate 2 on density 1.5 gives a
		// factor of 1.33, so 60 px becomes 80; at density 2 the factor is 1 and 60 stays 60.
		if (layout_width != LinearLayout.LayoutParams.MATCH_PARENT
				&& layout_width != LinearLayout.LayoutParams.WRAP_CONTENT)
			layout_width = (int) (layout_width * (((rate / density) < 1) ? 1 : (rate / density)));
		
		// Any height other than MATCH_PARENT or WRAP_CONTENT, including 0 from a missing
		// attribute, is replaced by getPerHeight. Every fixed-height control therefore gets the
		// same height, whatever the XML says.
		if (layout_height != LinearLayout.LayoutParams.MATCH_PARENT
				&& layout_height != LinearLayout.LayoutParams.WRAP_CONTENT)
			layout_height = getPerHeight();

		
		
			
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				layout_width,
				layout_height,
				getLayout_Float("layout_weight"));
		// Each margin goes through getLayout, so missing margins are 0 and dp or sp values are
		// converted to pixels.
		lp.setMargins(getLayout("layout_marginLeft"),
						getLayout("layout_marginTop"),
						getLayout("layout_marginRight"),
						getLayout("layout_marginBottom"));
		return lp;
	}

	/** 获取布局控制参数-数字*/
	private int getLayout(String s)
	{
		// Only fill_parent and wrap_content are treated as keywords, and a missing attribute gives
		// 0. Any other text is parsed by getInteger.
		String str = xmlParser.getAttributeValue(namespace, s);

		int layout = 0;
		if (str != null)
		{
			if (str.equalsIgnoreCase("fill_parent"))
			{
				layout = LinearLayout.LayoutParams.MATCH_PARENT;
			}
			else if (str.equalsIgnoreCase("wrap_content"))
			{

				layout = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			{

				layout = getInteger(str);
			}
		}
		return layout;
	}

	/** 获取布局控制参数-浮点*/
	private float getLayout_Float(String s)
	{
		// Same keyword mapping as getLayout, but numbers keep their fraction, which weights such
		// as 0.5 need.
		String str = xmlParser.getAttributeValue(namespace, s);
		float layout = 0;
		if (str != null)
		{
			if (str.equalsIgnoreCase("fill_parent"))
			{
				layout = LinearLayout.LayoutParams.MATCH_PARENT;
			}
			else if (str.equalsIgnoreCase("wrap_content"))
			{
				layout = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			{

				layout = getFloat(str);
			}
		}
		return layout;
	}

	/** 获取布局数字宽度*/
	private int getInteger(String s)
	{
		// The unit suffix is cut off by length: 3 characters for dip, 2 for dp or sp. The rest
		// must be an integer. 12dp at density 1.5 gives 18 px, truncated by the cast, and a bare
		// number is taken as pixels.
		if (s.contains("dp") || s.contains("dip"))
		{
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(s
					.substring(0, s.contains("dip") ? (s.length() - 3) : (s
							.length() - 2))), context.getResources()
					.getDisplayMetrics());

		}
		else if (s.contains("sp"))
		{
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(s
					.substring(0, (s.length() - 2))), context.getResources()
					.getDisplayMetrics());
		}
		else
		{
			return Integer.parseInt(s);
		}

	}

	/** 获取布局浮点宽度*/
	private float getFloat(String s)
	{
		// Same suffix handling as getInteger, without truncation. Only a unitless value may carry
		// a fraction, since values with units go through Integer.parseInt.
		if (s.contains("dp") || s.contains("dip"))
		{
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(s
					.substring(0, s.contains("dip") ? (s.length() - 3) : (s
							.length() - 2))), context.getResources()
					.getDisplayMetrics());

		}
		else if (s.contains("sp"))
		{
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(s
					.substring(0, (s.length() - 2))), context.getResources()
					.getDisplayMetrics());
		}
		else
		{
			return Float.parseFloat(s);
		}

	}

	/** 设置图片*/
	private void setImage(View v) throws IOException
	{

		// background is applied before src. For any view other than an ImageButton, a src image
		// takes the same background path and replaces the background image.
		getImage(v, "background");
		getImage(v, "src");

	}

	/** 获取图片*/
	private void getImage(View v, String tag) throws IOException
	{
		String str = xmlParser.getAttributeValue(namespace, tag);
		if (str != null)
		{

			// A # colour counts only for background; a colour given as src is ignored.
			if (str.charAt(0) == '#' && tag.equalsIgnoreCase("background"))
			{

				v.setBackgroundColor(Color.parseColor(str));
			}
			if (str.charAt(0) == '@' && str.contains("/"))
			{
				
				// A value such as @drawable/name becomes name; the part before the slash is not
				// checked.
				str = str.substring(str.indexOf("/") + 1, str.length());
				String fileName = null;
				
				
				// The asset root listing is read once per instance and kept, so images are looked
				// up only at the top level of assets.
				if(assetNames == null){
					assetNames = context.getResources().getAssets().list("");
				}
				
				// Matching uses the part before the first dot, ignoring case, and skips names
				// containing .pak. The first match in listing order wins.
				for(int i = 0;i<=assetNames.length-1;i++){
					if(assetNames[i].contains(".")  )
					{
						if(assetNames[i].substring(0, assetNames[i].indexOf(".")).equalsIgnoreCase(str) && !assetNames[i].contains(".pak")){
							fileName = assetNames[i];
							break;
						}
					}
				}
				if(fileName != null)
				{
					// Pressable buttons get a two-state background. The pressed image is the base
					// name plus _press, keeping the .9 form, so key.9.png pairs with
					// key_press.9.png.
					if (canButtonPress == true && (v instanceof Button || v instanceof ImageButton) && tag.equalsIgnoreCase("background"))
					{
						StateListDrawable bg = new StateListDrawable();
	
						// Pressed text is white and normal text is black. These colours go only to
						// a Button whose tag has at most one character, including the empty tag
						// set when none is given; the lookup by its own tag finds the button
						// itself.
						ColorStateList csl = new ColorStateList(
								new int[][] { { android.R.attr.state_pressed },
										new int[] {} }, new int[] { Color.WHITE,
										Color.BLACK });
	
						// 只有按钮才设置按下文字颜色
						if (v instanceof Button && v.getTag().toString().length() <= 1)
						{												
							((Button) v.findViewWithTag(v.getTag())).setTextColor(csl);						
						}
						
						String pressName = str + (fileName.contains(".9") ? "_press.9.png" : "_press.png");
						
	
						// LoadImage returns null for this state when the pressed asset can't be
						// opened.
						bg.addState(new int[] { android.R.attr.state_pressed },LoadImage(pressName));
						bg.addState(new int[] {}, LoadImage(fileName));
	
						v.setBackgroundDrawable(bg);
	
					}
					else
					{
						// An ImageButton's src is scaled by imagesize unless it is a nine-patch,
						// which is loaded at its own size.
						if (v instanceof ImageButton && tag.equalsIgnoreCase("src"))
						{							
							
							((ImageButton) v)
									.setImageDrawable(fileName.contains(".9") ? LoadImage(fileName) : LoadScaledImage(fileName));
										
						}
						else
						{
							v.setBackgroundDrawable(LoadImage(fileName));
	
						}
	
					}
				}
			}
		}
	}

	/** 获取int*/
	private int getInt(double s)
	{
		// Rounds to four decimals half-up, then intValue drops the fraction: 2.99996 becomes 3,
		// but 2.7 becomes 2. A result of 0 turns into 1, so rate and scaled bitmap sizes are never
		// zero.
		BigDecimal b = new BigDecimal(s);

		BigDecimal one = b.setScale(4, BigDecimal.ROUND_HALF_UP);

		if (one.intValue() != 0){

			return one.intValue();
		}
		else
			return 1;

	}

	/** 获取可视参数*/
	private int getVisibility()
	{
		String str = xmlParser.getAttributeValue(namespace, "visibility");
		// Absent or unknown values stay visible.
		int v = View.VISIBLE;
		if (str != null && !str.equalsIgnoreCase("visible")){
			
			if (str.equalsIgnoreCase("invisible"))
			{
				v = View.INVISIBLE;
			}
			else if(str.equalsIgnoreCase("gone")){
				v  = View.GONE;
			}
		}					
		return v;
	}

	/** 获取位置属性*/
	private int getGravity()
	{

		// layout_gravity takes priority over gravity, and the result sets the view's own gravity.
		// Parts split on | are ORed together, so center_vertical|right gives
		// CENTER_VERTICAL|RIGHT. Unknown parts are dropped, and no attribute gives 0.
		String str = xmlParser.getAttributeValue(namespace, "layout_gravity");
		if (str == null)
			str = xmlParser.getAttributeValue(namespace, "gravity");

		int g = 0;

		if (str != null)
		{
			ArrayList<String> list = new ArrayList<String>();
			while (str.indexOf("|") != -1)
			{
				list.add(str.substring(0, str.indexOf("|")));
				str = str.substring(str.indexOf("|") + 1);
				
			}
			list.add(str);
			for (String g_str : list)
			{
				if (g_str.equalsIgnoreCase("center"))
				{
					g |= Gravity.CENTER;
				}
				else if (g_str.equalsIgnoreCase("CENTER_HORIZONTAL"))
				{
					g |= Gravity.CENTER_HORIZONTAL;
				}
				else if (g_str.equalsIgnoreCase("CENTER_VERTICAL"))
				{
					g |= Gravity.CENTER_VERTICAL;
				}
				else if (g_str.equalsIgnoreCase("LEFT"))
				{
					g |= Gravity.LEFT;
				}
				else if (g_str.equalsIgnoreCase("RIGHT"))
				{
					g |= Gravity.RIGHT;
				}
				else if (g_str.equalsIgnoreCase("BOTTOM"))
				{
					g |= Gravity.BOTTOM;
				}
				else if (g_str.equalsIgnoreCase("TOP"))
				{
					g |= Gravity.TOP;
				}
				else if (g_str.equalsIgnoreCase("CLIP_HORIZONTAL"))
				{
					g |= Gravity.CLIP_HORIZONTAL;
				}
				else if (g_str.equalsIgnoreCase("CLIP_VERTICAL"))
				{
					g |= Gravity.CLIP_VERTICAL;
				}
				else if (g_str.equalsIgnoreCase("FILL"))
				{
					g |= Gravity.FILL;
				}
				else if (g_str.equalsIgnoreCase("FILL_HORIZONTAL"))
				{
					g |= Gravity.FILL_HORIZONTAL;
				}
				else if (g_str.equalsIgnoreCase("FILL_VERTICAL"))
				{
					g |= Gravity.FILL_VERTICAL;
				}

			}
			
		}

		return g;
	}

	/** 获取颜色*/
	private int getColor(String s)
	{
		// A missing attribute gives TRANSPARENT, so text without a textColor is drawn fully
		// transparent. Values use Color.parseColor formats such as #RRGGBB or #AARRGGBB.
		String str = xmlParser.getAttributeValue(namespace, s);
		if (str != null)
		{
			return Color.parseColor(str);
		}
		return Color.TRANSPARENT;
	}

	/** 获取字符串*/
	private String getText(String s)
	{
		String str = xmlParser.getAttributeValue(namespace, s);
		if (str != null)
		{
			// One leading backslash is dropped, so \abc yields abc, while a lone backslash stays
			// as it is. A missing attribute gives an empty string.
			if (str.charAt(0) == '\\' && str.length() > 1)
				return str.substring(1);
			return str;
		}
		else
			return "";

	}

	/** 获取字体*/
	private Typeface getTypeface()
	{
		Typeface tf = Typeface.DEFAULT;
		// Style words are split on | and their flags ORed, so bold|italic gives BOLD_ITALIC.
		// NORMAL adds 0, and unknown words are ignored.
		String t = xmlParser.getAttributeValue(namespace, "textStyle");
		if (t != null)
		{
			ArrayList<String> list = new ArrayList<String>();
			while (t.indexOf("|") != -1)
			{
				list.add(t.substring(0, t.indexOf("|")));
				t = t.substring(t.indexOf("|") + 1);
			}
			list.add(t);
			int temp = 0;

			for (String str : list)
			{
				if (str.equalsIgnoreCase("BOLD"))
				{
					temp |= Typeface.BOLD;
				}
				else if (str.equalsIgnoreCase("ITALIC"))
				{
					temp |= Typeface.ITALIC;
				}
				else if (str.equalsIgnoreCase("NORMAL"))
				{
					temp |= Typeface.NORMAL;
				}

			}
			tf = Typeface.create(Typeface.DEFAULT, temp);
		}
		return tf;
	}

	/** 获取文字大小*/
	private float getTextSize()
	{
		String str = xmlParser.getAttributeValue(namespace, "textSize");
		float size = 0;
		if (str != null)
		{

			if (str.contains("sp") || str.contains("dp") || str.contains("dip"))
			{
				// Values with units come back from getFloat already multiplied by the density, and
				// the first division undoes that. 12sp with density 2, font scale 1 and rate 2
				// gives 24/2*2/2+13 = 25, the same as a plain 12 on the other branch. A missing
				// textSize returns 0, without the fontsize offset.
				size = (getFloat(str) / density) * rate / density + fontsize;
			}
			else
			{
				size = (getFloat(str) * rate / density + fontsize);
			}
		}
		return size;
	}

	/** 设置内边距*/
	private void setPadding(View v)
	{
		// A single padding value, converted like layout sizes, sets all four sides. Otherwise each
		// side is read on its own, and missing sides are 0.
		String str = xmlParser.getAttributeValue(namespace, "padding");
		if(str != null){
			v.setPadding(getInteger(str), getInteger(str), getInteger(str), getInteger(str));
		}
		else{
			str = xmlParser.getAttributeValue(namespace, "paddingTop");
			String left = xmlParser.getAttributeValue(namespace, "paddingLeft");
			String bottom = xmlParser.getAttributeValue(namespace, "paddingBottom");
			String right = xmlParser.getAttributeValue(namespace, "paddingRight");
			int t = 0,le = 0,b = 0,r = 0;
			if(str != null){
				t = getInteger(str);
			}
			if(left != null){
				le = getInteger(left);
			}
			if(bottom != null){
				b = getInteger(bottom);
			}
			if(right != null){
				r = getInteger(right);
			}
			v.setPadding(le, t, r, b);
			
		}
		
	}

	public Bitmap getBitmap(InputStream is){
		// RGB_565 stores 2 bytes per pixel and has no alpha channel, so transparency in asset
		// images is not kept.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(is,null,opt);					
	}

	/** 装载图片*/
	public Drawable LoadImage(String path){

		// Each call returns a new Drawable over the one cached Bitmap. A name containing .9 is
		// wrapped as a NinePatchDrawable using the bitmap's own chunk.
		if(caches.containsKey(path)){
			return path.contains(".9") ? new NinePatchDrawable(
					context.getResources(), caches.get(path),
					caches.get(path).getNinePatchChunk(), new Rect(), null)
					: new BitmapDrawable(context.getResources(), caches.get(path));
		}
		InputStream is = null;
		Drawable temp = null;
		try
		{

			is = context.getResources().getAssets().open(path);		
			Bitmap bitmap = getBitmap(is);		
			temp =  path.contains(".9") ? new NinePatchDrawable(
					context.getResources(), bitmap, bitmap.getNinePatchChunk(),
					new Rect(), null) : new BitmapDrawable(context.getResources(),
					bitmap);
			// GetImage and LoadScaledImage share this cache under the same key. Whichever loads a
			// path first decides whether later calls get the scaled or the unscaled bitmap.
			caches.put(path, bitmap);
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}finally{
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Null when the asset can't be opened.
		return temp;
	}
	
	/** 装载原始比例图片*/
	public Bitmap GetImage(String path){
		
		if(caches.containsKey(path)){
			// Returns the cached Bitmap itself, shared with every Drawable made from it, so the
			// caller must not recycle it while those Drawables are in use.
			return caches.get(path);
		}
		
		InputStream is = null;
		Bitmap bitmap = null;
		try
		{

			is = context.getResources().getAssets().open(path);		
			bitmap = getBitmap(is);
			caches.put(path, bitmap);
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}finally{
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}

	/** 装载缩放图片*/
	public Drawable LoadScaledImage(String path) {
		
		if(caches.containsKey(path)){
			return new BitmapDrawable(context.getResources(), caches.get(path));
		}
	
		Drawable temp = null;
		InputStream is = null;
		try
		{

			is = context.getResources().getAssets().open(path);
			Bitmap bitmap = getBitmap(is);
			
			// Both sizes are multiplied by imagesize and passed through getInt, so a 100 by 60
			// image at rate 2 (imagesize 1.8) becomes 180 by 108. Only the scaled bitmap is
			// cached.
			Bitmap result = Bitmap.createScaledBitmap(bitmap, getInt(bitmap.getWidth() * imagesize), getInt(bitmap.getHeight() * imagesize), true);						
			temp =  new BitmapDrawable(context.getResources(), result);	
			caches.put(path, result);
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}finally{
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return temp;
	}
	/** 获取标准控件对象高度*/
	public int getPerHeight(){
		// One eighth of the shorter screen side, taken from the metrics captured at construction;
		// 1080 by 1920 gives 135.
		int wid = outMetrics.widthPixels;
		int high = outMetrics.heightPixels;
		
		if(wid > high)
			return high / 8;
		else return wid / 8;
	}

	/** 销毁缓存*/
	public void destory(){
		// Recycles every cached bitmap, so Drawables and Bitmaps handed out earlier must no longer
		// be drawn. Later loads decode again, and the asset listing is kept.
		for(Map.Entry<String, Bitmap> entry : caches.entrySet()){
			entry.getValue().recycle();
		}
		caches.clear();
		System.gc();
	}

}
