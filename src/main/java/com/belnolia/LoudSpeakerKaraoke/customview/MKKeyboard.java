/*
 * Builds an on-screen search keyboard for D-pad navigation as a vertical layout with four
 * children: a one-line result display, a thin underline, a letter grid and a digit pad that starts
 * hidden. initKeyboard must run after layout params and tip text are set. It scales every size
 * from a 426x510 design size and then creates the children in display order. Key presses edit the
 * displayed text through setKeyboardResultText, which reaches the OnKeyboardClick callback through
 * a Handler message. Without a search key, each edit restarts a 300 ms delay; with one, a search
 * runs only when that key is pressed.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.util.ImageUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The keyboard's child views and scaled sizes are all null or zero until initKeyboard runs, so
 * methods that touch m_SearchResultEditText must not be called before it.
 */
public class MKKeyboard extends LinearLayout {
	private static final String TAG = "MKKeyboard";
	// 数字键盘背景图片
	private static final int NUMBER_KEYBOARD_BACKGROUND = R.drawable.keyboard_numbackground;
	// 数字键盘点击时的背景图片
	private static final int NUMBER_CLICKED_BORDER = R.drawable.keyboard_num_clicked_border;
	// 键盘默认大小
	private final int DEFAULT_WIDTH = 426;
	/**
	 * Design height: every derived height and every text size is scaled from m_Height against this
	 * value, while widths are scaled against 426.
	 */
	private final int DEFAULT_HEIGHT = 510;

	// 键盘和数字键盘默认大小
	private final int DEFAULT_KEYBOARD_WIDTH = 426;
	private final int DEFAULT_KEYBOARD_HEIGHT = 327;
	/**
	 * Design size of the digit pad, which keeps the 275:108 ratio: at width 426 the pad is 275 x
	 * 108, and at width 852 it is 550 x 216.
	 */
	private final int DEFAULT_NUMBER_WIDTH = 275;
	private final int DEFAULT_NUMBER_HEIGHT = 108;
	// 默认显示区域大小和键盘间距
	private final int DEFAULT_EDIT_HEIGHT = 53;
	private final int DEFAULT_KEYBOARD_TOPMARGIN = 10;
	private final int DEFAULT_KEYBORD_PADDING = 16;

	// 默认字体大小
	private final int DEFAULT_RESULT_TIP_TEXT_SIZE = 30;
	private final int DEFAULT_RESULT_TEXT_SIZE = 36;
	private final int DEFAULT_KEYBOARD_TEXT_SIZE = 36;
	private final int DEFAULT_NUMBER_TEXT_SIZE = 30;

	// 显示结果字体颜色、键盘字体颜色和显示区域下划线的颜色
	private final int RESULT_TEXT_COLOR = 0xfffedc23;
	private final int KEYBOARD_TEXT_COLOR = 0xffffffff;
	/**
	 * ARGB values; the 0x77 alpha makes the underline partly transparent.
	 */
	private final int RESULT_UNDER_LINE_COLOR = 0x77cccccc;

	// 焦点移动到单个键上的图片
	private final int FOCUS_IMAGE = R.drawable.yellow_border_view;

	// 延迟
	private final int DELAY = 300;

	/**
	 * Serves as the letter grid's adapter and as its click, focus and selection listener; it reads
	 * and writes the outer keyboard's views, so it only works once initKeyboard has created them.
	 */
	private final class KeyboardAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, OnFocusChangeListener, AdapterView.OnItemSelectedListener {

		private List<KeyboardDomain> m_List;

		private Context m_Context;

		private View m_LastFocusView;

		private boolean m_HasFocus;

		private int m_ItemWidth;

		private int m_ItemHeight;

		private int m_Padding;

		/**
		 * Tracks whether the digit pad is showing; it starts false to match the pad's initial
		 * INVISIBLE state.
		 */
		private boolean m_NumClicked;

		public KeyboardAdapter(Context context, List<KeyboardDomain> list,
				int itemWidth, int itemHeight) {
			m_Context = context;
			m_List = list;
			m_ItemWidth = itemWidth;
			m_ItemHeight = itemHeight;
			// Pads image keys in proportion to the key width, e.g. a 71 px key (426 / 6 columns)
			// gives 71 * 16 * 6 / 426 = 16 px on each side.
			m_Padding = itemWidth * DEFAULT_KEYBORD_PADDING * 6
					/ DEFAULT_KEYBOARD_WIDTH;
		}

		@Override
		public int getCount() {
			return m_List.size();
		}

		@Override
		public Object getItem(int position) {
			return m_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KeyboardDomain keyboard = m_List.get(position);
			View view = null;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(m_ItemWidth, m_ItemHeight);
			// The resource type decides between a text cell and an image cell; both get the same
			// fixed item size so the grid stays uniform.
			switch (keyboard.resourceType) {
			case STRING:
				MKTextView textView = new MKTextView(m_Context);
				view = textView;
				textView.setText(keyboard.text);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						m_KeyboardTextSize);
				textView.setTextColor(KEYBOARD_TEXT_COLOR);
				textView.setGravity(Gravity.CENTER);
				textView.setLayoutParams(params);
				break;

			case IMAGE:
				MKImageView imageView = new MKImageView(m_Context);
				view = imageView;
				imageView.setLayoutParams(params);
				imageView.setPadding(m_Padding, m_Padding, m_Padding, m_Padding);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageBitmap(keyboard.image);
				break;
			}

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			KeyboardDomain domain = (KeyboardDomain) getItem(position);
			// Each key starts from the displayed text and writes its result back through
			// setKeyboardResultText, so text sizing and automatic search follow every edit.
			String result = m_SearchResultEditText.getText().toString();
			switch (domain.type) {
			case KeyboardDomain.LETTER_CLICK:
				result = new StringBuilder(result).append(domain.text)
						.toString();
				setKeyboardResultText(result);
				break;

			case KeyboardDomain.NUMBER_CLICK:
				// The number key toggles the digit pad and the key's border. INVISIBLE rather than
				// GONE keeps the pad's space reserved, so showing it does not shift the layout.
				if (m_NumClicked) {
					view.setBackgroundDrawable(null);
					m_NumberKeyboard.setVisibility(View.INVISIBLE);
					m_NumClicked = false;
				} else {
					view.setBackgroundResource(NUMBER_CLICKED_BORDER);
					m_NumberKeyboard.setVisibility(View.VISIBLE);
					m_NumClicked = true;
				}

				break;

			case KeyboardDomain.CLEAR_CLICK:
				// Empty text is left alone, so clear() fires only when there was text to remove;
				// in automatic mode setKeyboardResultText has already queued a search for the
				// empty string.
				if (!"".equals(result)) {
					result = "";
					setKeyboardResultText(result);
					if (m_SearchObj != null)
						m_SearchObj.clear();
				}
				break;

			case KeyboardDomain.DELETE_CLICK:
				if (!"".equals(result)) {
					// Drops the last character, e.g. "ABC" becomes "AB"; the empty check keeps
					// substring from getting an end index of -1.
					result = result.substring(0, result.length() - 1);
					setKeyboardResultText(result);
				}
				break;

			case KeyboardDomain.SEARCH_CLICK:
				// Cancels any pending delayed search and posts one with no delay, so exactly one
				// search runs with the current text.
				m_SearchHanlder.removeMessages(0);
				m_SearchHanlder.sendEmptyMessageDelayed(0, 0);
				break;
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			m_HasFocus = hasFocus;
			// The focus highlight selector is shown only while the grid holds focus; otherwise a
			// transparent drawable hides the selection.
			if (hasFocus) {
				m_LetterberKeyboard.setSelector(FOCUS_IMAGE);
				if (m_FocusObj != null)
					m_FocusObj.hasFocus();
			} else {
				m_LetterberKeyboard.setSelector(new ColorDrawable(0));
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The position is stored for the D-pad-up check in initKeyboard's key listener, where
			// positions 0 to 5 form the first row of six.
			lastSelectedPosition = position;
			Log.e(TAG, "lastSelectedPositio:n"+lastSelectedPosition+"  position:"+position);
			if (m_HasFocus) {
				m_LastFocusView = view;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Adapter and listener for the digit pad; clicking a cell appends that digit to the displayed
	 * text.
	 */
	private final class NumKeyboardAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, OnFocusChangeListener {

		private List<Integer> m_List;

		private Context m_Context;

		private View m_LastFocusView;

		private boolean m_HasFocus;

		private int m_ItemWidth;

		private int m_ItemHeight;

		public NumKeyboardAdapter(Context context, List<Integer> list,
				int itemWidth, int itemHeight) {
			m_Context = context;
			m_List = list;
			m_ItemWidth = itemWidth;
			m_ItemHeight = itemHeight;
		}

		@Override
		public int getCount() {
			return m_List.size();
		}

		@Override
		public Object getItem(int position) {
			return m_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(m_ItemWidth, m_ItemHeight);
			MKTextView textView = new MKTextView(m_Context);
			// Concatenating with "" turns the Integer into its decimal text.
			textView.setText(m_List.get(position) + "");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_NumberTextSize);
			textView.setTextColor(KEYBOARD_TEXT_COLOR);
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(params);
			return textView;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			m_HasFocus = hasFocus;
			if (hasFocus) {
				m_NumberKeyboard.setSelector(FOCUS_IMAGE);
			} else {
				m_NumberKeyboard.setSelector(new ColorDrawable(0));
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (m_HasFocus) {
				m_LastFocusView = view;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String s = getItem(position).toString();
			String result = m_SearchResultEditText.getText().toString();
			// Appends the digit, e.g. "AB" followed by a click on 7 gives "AB7".
			result = new StringBuilder(result).append(s).toString();
			setKeyboardResultText(result);
		}
	}

	/**
	 * Tells KeyboardAdapter.getView whether to build a text cell or an image cell.
	 */
	private enum ResourceType {
		STRING, IMAGE
	};

	/**
	 * Describes one letter-grid key: text is shown by STRING keys and appended by letter keys,
	 * image is drawn by IMAGE keys, and type selects the action in onItemClick.
	 */
	private class KeyboardDomain {
		public static final int LETTER_CLICK = 0;
		public static final int NUMBER_CLICK = 1;
		public static final int CLEAR_CLICK = 2;
		public static final int DELETE_CLICK = 3;
		public static final int SEARCH_CLICK = 4;

		public String text;
		public Bitmap image;
		public int type;
		public ResourceType resourceType;

		public KeyboardDomain(String text, Bitmap image, int type,
				ResourceType resourceType) {
			this.text = text;
			this.image = image;
			this.type = type;
			this.resourceType = resourceType;
		}
	}

	/**
	 * Actual keyboard size chosen by getKeyboardSize; every scaled dimension is derived from these
	 * two values.
	 */
	private int m_Width;
	private int m_Height;

	private int m_KeyboardWidth;
	private int m_KeyboardHeight;

	private int m_NumberWidth;
	private int m_NumberHeight;

	private int m_KeyboardTopMargin;

	private int m_EditHeight;

	private int m_ResultTipTextSize;

	private int m_ResultTextSize;

	private int m_KeyboardTextSize;

	private int m_NumberTextSize;

	/**
	 * Hint shown while the result is empty; createResultEdit reads it only once, so setTipText has
	 * to be called before initKeyboard.
	 */
	private CharSequence m_Comments;

	private MKTextView m_SearchResultEditText;

	private MKGridView m_NumberKeyboard;

	private MKGridView m_LetterberKeyboard;

	private OnKeyboardClick m_SearchObj;

	private OnKeyboardFocus m_FocusObj;

	/**
	 * True adds a search key and searches only when it is pressed; false searches automatically
	 * after every text change.
	 */
	private boolean m_SearchFlag;

	private Context m_Context;

	private View lastFocusView;

	/**
	 * Last position selected in the letter grid; it starts at 0 and so counts as top row until a
	 * selection happens.
	 */
	private int lastSelectedPosition;

	/**
	 * All constructors chain here; vertical orientation stacks the children in the order they are
	 * added.
	 */
	public MKKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Context = context;
		setOrientation(VERTICAL);
	}

	public MKKeyboard(Context context) {
		this(context, null);
	}

	public MKKeyboard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setTipText(String comments) {
		m_Comments = comments;
	}

	public void setTipText(int resId) {
		m_Comments = m_Context.getResources().getString(resId);
	}

	public void initKeyboard(boolean searchFlag, OnKeyboardClick searchObj) {
		getKeyboardSize();
		// Sizes must be computed before the create methods below, which read them. At the default
		// 426x510 the display is 53 px high, and at 852x1020 it is 106 px.
		m_EditHeight = m_Height * DEFAULT_EDIT_HEIGHT / DEFAULT_HEIGHT;

		// The width is multiplied and divided by the same constant, so it equals m_Width; the
		// height keeps 426:327, e.g. 852 wide gives 654 high.
		m_KeyboardWidth = m_Width * DEFAULT_KEYBOARD_WIDTH
				/ DEFAULT_KEYBOARD_WIDTH;
		m_KeyboardHeight = m_KeyboardWidth * DEFAULT_KEYBOARD_HEIGHT
				/ DEFAULT_KEYBOARD_WIDTH;
		// Scaled against the keyboard width, e.g. 852 gives a 550 px wide pad, and the ratio then
		// gives 550 * 108 / 275 = 216 px high.
		m_NumberWidth = m_Width * DEFAULT_NUMBER_WIDTH / DEFAULT_KEYBOARD_WIDTH;
		m_NumberHeight = m_NumberWidth * DEFAULT_NUMBER_HEIGHT
				/ DEFAULT_NUMBER_WIDTH;
		m_KeyboardTopMargin = m_Height * DEFAULT_KEYBOARD_TOPMARGIN
				/ DEFAULT_HEIGHT;

		// Text sizes follow the height: at 510 they are 30, 36, 36 and 30 px, and at 1020 they
		// double to 60, 72, 72 and 60.
		m_ResultTipTextSize = m_Height * DEFAULT_RESULT_TIP_TEXT_SIZE
				/ DEFAULT_HEIGHT;
		m_ResultTextSize = m_Height * DEFAULT_RESULT_TEXT_SIZE
				/ DEFAULT_HEIGHT;
		m_KeyboardTextSize = m_Height * DEFAULT_KEYBOARD_TEXT_SIZE
				/ DEFAULT_HEIGHT;
		m_NumberTextSize = m_Height * DEFAULT_NUMBER_TEXT_SIZE
				/ DEFAULT_HEIGHT;

		m_SearchFlag = searchFlag;
		m_SearchObj = searchObj;
		m_SearchResultEditText = createResultEdit();
		m_LetterberKeyboard = createKeyboard();
		m_NumberKeyboard = createNumberKeyboard();
		
		m_LetterberKeyboard.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				Log.e(TAG,"keyboard-onKey");
				// 焦点在第一行时按上键，通知外部接管焦点
				if((event.getAction() == KeyEvent.ACTION_DOWN)
					    && (event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP)&& lastSelectedPosition<=5){
						if(onDpadUpLoseFocusListener != null){
						onDpadUpLoseFocusListener.onDpadUpLoseFocus();
						}
					isConsumed = true;
				}
				return isConsumed;
			}
		});
	}
	
	public void setOnDpadUpLoseFocusListener(OnDpadUpLoseFocusListener listener){
		onDpadUpLoseFocusListener = listener;
	}

	/**
	 * Fills m_Width and m_Height from the layout params. Null params give the 426x510 defaults and
	 * a null return instead of a map, so callers must handle null. A negative width (MATCH_PARENT
	 * or WRAP_CONTENT) falls back to 426.
	 */
	public Map<String, Integer> getKeyboardSize() {
		Map<String, Integer> size = new HashMap<String, Integer>();
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams == null) {
			m_Width = DEFAULT_WIDTH;
			m_Height = DEFAULT_HEIGHT;
			return null;
		}

		if (layoutParams.width < 0) {
			m_Width = DEFAULT_WIDTH;
		} else {
			m_Width = layoutParams.width;
		}

		// With a wrap_content or match_parent height, the height is derived from the width at the
		// 426:510 ratio, e.g. width 852 gives height 1020.
		if (layoutParams.height < 0) {
			m_Height = m_Width * DEFAULT_HEIGHT / DEFAULT_WIDTH;
		} else {
			m_Height = layoutParams.height;
		}

		size.put("width", m_Width);
		size.put("height", m_Height);

		return size;
	}

	private MKTextView createResultEdit() {
		MKTextView editText = new MKTextView(m_Context);
		addView(editText);

		// Starts at the tip text size because the display is empty; setKeyboardResultText switches
		// sizes as the text changes.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ResultTipTextSize);
		editText.setTextColor(RESULT_TEXT_COLOR);
		editText.setHint(m_Comments);
		editText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		editText.setSingleLine();
		editText.setMarqueeRepeatLimit(0);
		LayoutParams params = new LayoutParams(m_Width, m_EditHeight);
		editText.setLayoutParams(params);

		MKTextView under = new MKTextView(m_Context);
		under.setBackgroundColor(RESULT_UNDER_LINE_COLOR);
		// Draws the underline as a 2 px high strip the full keyboard width.
		LayoutParams params2 = new LayoutParams(m_Width, 2);

		under.setLayoutParams(params2);

		addView(under);

		return editText;
	}

	private MKGridView createKeyboard() {
		final int numColumns = 6;
		final int numRows = 5;
		// Integer division sizes the cells, e.g. 426 / 6 = 71 and 327 / 5 = 65. The 29 or 30 keys
		// fit in 5 rows of 6.
		int itemWidth = m_KeyboardWidth / numColumns;
		int itemHeight = m_KeyboardHeight / numRows;

		MKGridView keyboard = new MKGridView(m_Context);
		LayoutParams params = new LayoutParams(m_KeyboardWidth,
				m_KeyboardHeight);
		// The margin separates the grid from the underline, and it is 10 px at the 510 design
		// height.
		params.topMargin = m_KeyboardTopMargin;
		keyboard.setLayoutParams(params);

		addView(keyboard);

		keyboard.setNumColumns(numColumns);
		List<KeyboardDomain> keyboardDomains = getLetterKeyBoarderData();
		keyboard.setSelector(new ColorDrawable(0));
		KeyboardAdapter adapter = new KeyboardAdapter(m_Context,
				keyboardDomains, itemWidth, itemHeight);
		keyboard.setAdapter(adapter);
		keyboard.setOnItemClickListener(adapter);
		keyboard.setOnFocusChangeListener(adapter);
		keyboard.setOnItemSelectedListener(adapter);

		return keyboard;
	}

	private MKGridView createNumberKeyboard() {
		final int numColumns = 5;
		final int numRows = 2;
		int itemWidth = m_NumberWidth / numColumns;
		int itemHeight = m_NumberHeight / numRows;

		MKGridView numberKeyboard = new MKGridView(m_Context);
		LayoutParams params = new LayoutParams(m_NumberWidth, m_NumberHeight);
		// Right-aligned below the letter grid with the same top margin.
		params.gravity = Gravity.RIGHT;
		params.topMargin = m_KeyboardTopMargin;
		numberKeyboard.setLayoutParams(params);

		addView(numberKeyboard);

		numberKeyboard.setNumColumns(numColumns);
		List<Integer> keyboardDomains = getNumberKeyBoardData();
		NumKeyboardAdapter adapter = new NumKeyboardAdapter(m_Context,
				keyboardDomains, itemWidth, itemHeight);
		numberKeyboard.setAdapter(adapter);
		numberKeyboard.setSelector(new ColorDrawable(0));
		numberKeyboard.setBackgroundResource(NUMBER_KEYBOARD_BACKGROUND);
		numberKeyboard.setOnItemClickListener(adapter);
		numberKeyboard.setOnItemSelectedListener(adapter);
		numberKeyboard.setOnFocusChangeListener(adapter);
		// Hidden until the number key is clicked; see KeyboardAdapter.onItemClick.
		numberKeyboard.setVisibility(View.INVISIBLE);

		return numberKeyboard;
	}

	private List<KeyboardDomain> getLetterKeyBoarderData() {
		List<KeyboardDomain> list = new ArrayList<KeyboardDomain>();

		// Positions 0 to 25 hold "A" to "Z". The number toggle is at 26, clear at 27, delete at 28
		// and the optional search key at 29.
		for (char i = 'A'; i < 'A' + 26; i++) {
			KeyboardDomain domain = new KeyboardDomain(String.valueOf(i), null,
					KeyboardDomain.LETTER_CLICK,
					ResourceType.STRING);
			list.add(domain);
		}

		KeyboardDomain domain = new KeyboardDomain("数",
				ImageUtil.readBitmapFromNativ(m_Context, R.drawable.keyboard_icon_number),
				KeyboardDomain.NUMBER_CLICK,
				ResourceType.IMAGE);
		list.add(domain);

		domain = new KeyboardDomain("",
				ImageUtil.readBitmapFromNativ(m_Context, R.drawable.keyboard_icon_trash),
				KeyboardDomain.CLEAR_CLICK,
				ResourceType.IMAGE);
		list.add(domain);

		domain = new KeyboardDomain("",
				ImageUtil.readBitmapFromNativ(m_Context, R.drawable.keyboard_icon_delete),
				KeyboardDomain.DELETE_CLICK,
				ResourceType.IMAGE);
		list.add(domain);

		if (m_SearchFlag) {
			domain = new KeyboardDomain("搜", null,
					KeyboardDomain.SEARCH_CLICK,
					ResourceType.STRING);
			list.add(domain);
		}

		return list;
	}

	private List<Integer> getNumberKeyBoardData() {
		List<Integer> list = new ArrayList<Integer>();

		// Digits run 1 to 9 and then 0, so the pad's two rows read 1 2 3 4 5 and 6 7 8 9 0.
		for (int i = 1; i < 10; i++) {
			list.add(i);
		}
		list.add(0);
		return list;
	}

	public void setKeyboardResultText(String resultText) {
		// Empty text uses the smaller tip size, so the hint is drawn at that size.
		if ("".equals(resultText)) {
			m_SearchResultEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					m_ResultTipTextSize);
		} else {
			m_SearchResultEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					m_ResultTextSize);
		}

		m_SearchResultEditText.setText(resultText);

		// In automatic mode each call removes the pending message and reposts it 300 ms later, so
		// typing "ABC" quickly gives one search for "ABC".
		if (!m_SearchFlag) {
			m_SearchHanlder.removeMessages(0);
			m_SearchHanlder.sendEmptyMessageDelayed(0, DELAY);
		}
	}

	public String getKeyboardResultText() {
		return m_SearchResultEditText.getText().toString();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the view. The
	 * message carries no data; the handler reads the text at delivery, so the search always sees
	 * the latest text.
	 */
	private Handler m_SearchHanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (m_SearchObj != null) {
				m_SearchObj.search(m_SearchResultEditText.getText().toString());
			}
		}

	};

	/**
	 * Returns false before initKeyboard has created the letter grid.
	 */
	public boolean requestFocusKeyboard() {
		if (m_LetterberKeyboard != null) {
			return m_LetterberKeyboard.requestFocus();
		}

		return false;
	}

	/**
	 * search receives the displayed text; clear is called after the clear key empties text that
	 * was not empty.
	 */
	public interface OnKeyboardClick {
		public void search(String result);

		public void clear();
	}

	public interface OnKeyboardFocus {
		public void hasFocus();
	}

	public void setFocusObj(OnKeyboardFocus obj) {
		m_FocusObj = obj;
	}
	
	/**
	 * When this is null, D-pad up from the top row is still consumed, but nothing is notified.
	 */
	private OnDpadUpLoseFocusListener onDpadUpLoseFocusListener ;
	public interface OnDpadUpLoseFocusListener{
		public void onDpadUpLoseFocus();
		
	}

}
