/*
 * Shows a full-width dialog docked at the bottom of the window with collect, pause and next items,
 * and reports item clicks, opening and closing to an optional listener. createMenu must run first:
 * it inflates the items, sizes their icons and registers them at indexes 0, 1 and 2 of a scale
 * animation group, so the focused item is drawn at 110%. The dialog is built on the first open and
 * reused after that, and a type bit mask picks the visible items each time. MENU and BACK keys
 * open and close it. Each key-down inside the dialog reposts message 0 to the handler given to
 * setMenuHandler, so that handler must be set before any key reaches the open dialog.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.utils.MKLog;

public class MKRandomListenMenu implements View.OnClickListener {
    private Context m_context;
    private MKDialog m_menuDialog;
    private View m_menuView;
    /**
     * The three flags are separate bits (0x1, 0x10, 0x100), so adding them works like a bitwise
     * OR. m_AllType is 1 + 16 + 256 = 273 and shows every item, while m_CollectType + m_NextType =
     * 257 shows Collect and Next and hides Pause.
     */
    public static final int m_CollectType = 1;
    public static final int m_PauseType = 16;
    public static final int m_NextType = 256;
    public static final int m_AllType = m_CollectType + m_PauseType + m_NextType;
    private MKBottomMenuItem m_Collect;
    private MKBottomMenuItem m_Pause;
    private MKBottomMenuItem m_Next;
    /**
     * Stays null until setListener is called; every callback site checks for null, so the menu
     * works without a listener.
     */
    private MKRandomListenMenuListener m_listener = null;
    /**
     * Icon width and top offset in pixels, read from dimension resources in createMenu and used
     * for each item's left drawable bounds.
     */
    private int m_IconWidth;
    private int m_menulabeldelta;
    private String TAG = "MKButtonMenu";
    /**
     * Set through setMenuHandler; on every key-down the dialog's key listener reschedules message
     * 0 on this handler after m_MenuDelayTime ms.
     */
    private MKHandler m_MenuHandler;
    private int m_MenuDelayTime;
    public MKScaleAnimationGroup mScaleAnimationGroup = null;
    /**
     * Focused items scale to 110% on both axes through mScaleAnimationGroup.
     */
    private float m_scalex = 1.1f;
    private float m_scaley = 1.1f;

    /**
     * Builds nothing, and every view field stays null until createMenu runs, so that call must
     * come before opening, key handling or animation.
     */
    public MKRandomListenMenu() {

    }

    public interface MKRandomListenMenuListener {
        public abstract void onRandomListenMenuButtonClicked(View v);

        public abstract void onRandomListenMenuOpen();

        public abstract void onRandomListenMenuClose();
    }

    public void setListener(MKRandomListenMenuListener listener) {
        m_listener = listener;
    }

    /**
     * Wires all three items the same way: a click listener, a left icon, then registration in the
     * animation group with zero grow and shrink times, so the scale change shows at once.
     */
    public void createMenu(Context context, MKHandler handler) {
        mScaleAnimationGroup = new MKScaleAnimationGroup(0);
        m_context = context;
        m_IconWidth = (int) context.getResources().getDimension(R.dimen.px54);
        m_menulabeldelta = (int) context.getResources().getDimension(R.dimen.px4);
        m_menuView = View.inflate(context, R.layout.activity_randomlisten_bottom_menu, null);
        m_Collect = (MKBottomMenuItem) m_menuView.findViewById(R.id.random_collect);
        m_Collect.setOnClickListener(this);
        Drawable tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_collect);
        // The icon is forced to m_IconWidth wide and its height follows the drawable's aspect
        // ratio; multiplying before dividing limits integer truncation. For example, a 60x30
        // drawable at width 54 gets height 54*30/60 = 27, drawn from the offset down to offset +
        // 27.
        tlabel.setBounds(0, m_menulabeldelta, m_IconWidth, m_menulabeldelta + m_IconWidth * tlabel.getMinimumHeight() / tlabel.getMinimumWidth());
        m_Collect.setCompoundDrawables(tlabel, null, null, null);
        mScaleAnimationGroup.Set(m_Collect, 0, m_scalex, m_scaley, 0, 0);
        m_Pause = (MKBottomMenuItem) m_menuView.findViewById(R.id.random_pause);
        m_Pause.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_playpause_pause);
        tlabel.setBounds(0, m_menulabeldelta, m_IconWidth, m_menulabeldelta + m_IconWidth * tlabel.getMinimumHeight() / tlabel.getMinimumWidth());
        m_Pause.setCompoundDrawables(tlabel, null, null, null);
        mScaleAnimationGroup.Set(m_Pause, 1, m_scalex, m_scaley, 0, 0);
        m_Next = (MKBottomMenuItem) m_menuView.findViewById(R.id.random_next);
        m_Next.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_next);
        tlabel.setBounds(0, m_menulabeldelta, m_IconWidth, m_menulabeldelta + m_IconWidth * tlabel.getMinimumHeight() / tlabel.getMinimumWidth());
        m_Next.setCompoundDrawables(tlabel, null, null, null);
        mScaleAnimationGroup.Set(m_Next, 2, m_scalex, m_scaley, 0, 0);
        // Starts a 500 ms tick; each message what 1 posts the next one while the menu dialog is
        // showing, and opening the menu starts it again.
        mHandler.sendEmptyMessageDelayed(1, 500);
        // Pause takes focus first, so reflashanimate, with lastFocus still null, can enlarge it as
        // the starting item.
        m_Pause.requestFocus();
        reflashanimate();
        ((View) m_Pause.getParent()).setBackgroundResource(R.drawable.mkfocuslinearlayout_focus_bg);
    }

    /**
     * Tests each flag with a bitwise AND. A shown item is also re-enabled and made focusable, and
     * a hidden one is set GONE so it takes no space. It always returns true, so the callers'
     * checks on its result always pass.
     */
    private boolean setItemStatus(int type) {
        if ((type & m_CollectType) > 0) {
            m_Collect.setVisibility(View.VISIBLE);
            m_Collect.setEnabled(true);
            m_Collect.setFocusable(true);
        } else {
            m_Collect.setVisibility(View.GONE);
        }
        if ((type & m_PauseType) > 0) {
            m_Pause.setVisibility(View.VISIBLE);
            m_Pause.setEnabled(true);
            m_Pause.setFocusable(true);
        } else {
            m_Pause.setVisibility(View.GONE);
        }
        if ((type & m_NextType) > 0) {
            m_Next.setVisibility(View.VISIBLE);
            m_Next.setEnabled(true);
            m_Next.setFocusable(true);
        } else {
            m_Next.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Dismisses the dialog but keeps the object, so the next open reuses it. Returns true, and
     * notifies the listener again, whenever a dialog was ever created, even one already hidden;
     * closeMenu is the variant that checks isShowing.
     */
    public boolean onMenuClosed() {
        if (m_menuDialog != null) {
            m_menuDialog.dismiss();
            if (m_listener != null)
                m_listener.onRandomListenMenuClose();
            return true;
        }
        return false;
    }

    /**
     * Message 1 calls ReflashMenu and posts itself again only while the dialog is showing, so
     * dismissing the dialog ends the chain. An exception from ReflashMenu is printed and skips the
     * repost, so the tick stays stopped until the next open.
     */
    public MKHandler mHandler = new MKHandler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        ReflashMenu();
                        if (m_menuDialog != null && m_menuDialog.isShowing())
                            mHandler.sendEmptyMessageDelayed(1, 500);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called on every tick of mHandler; its body is empty, so the tick has no visible effect.
     */
    public void ReflashMenu() {

    }

    /**
     * Checks Collect, Pause and Next in that order, and calls FocusChange only when the focused
     * item differs from lastFocus. Repeated calls without any focus movement therefore do not
     * replay the grow animation, and when no item has focus nothing changes.
     */
    public void reflashanimate() {
        if (m_Collect.hasFocus() && (lastFocus == null || lastFocus != m_Collect)) {
            mScaleAnimationGroup.FocusChange(0);
            lastFocus = m_Collect;
        } else if (m_Pause.hasFocus() && (lastFocus == null || lastFocus != m_Pause)) {
            mScaleAnimationGroup.FocusChange(1);
            lastFocus = m_Pause;
        } else if (m_Next.hasFocus() && (lastFocus == null || lastFocus != m_Next)) {
            mScaleAnimationGroup.FocusChange(2);
            lastFocus = m_Next;
        }
    }

    /**
     * The item reflashanimate last enlarged; onClick resets it to null so the current item
     * animates again.
     */
    private MKBottomMenuItem lastFocus = null;

    /**
     * Set to 1 only by onKeyDown when MENU opens the menu, and cleared by openMenu or by the first
     * MENU key-up the dialog receives.
     */
    private int menuDialogAvoidFlag = 0;

    /**
     * The first call creates and configures the dialog; later calls only update item visibility
     * and show it again. In both cases the tick restarts and the result is always false.
     */
    public boolean onMenuOpened(int type) {
        MKLog.w(TAG, " onMenuOpened type = " + type);
        if (m_menuDialog == null) {
            setItemStatus(type);
            m_menuDialog = new MKDialog(m_context, R.style.menu_option);
            m_menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
                        if (menuDialogAvoidFlag == 1) {// 忽略打开菜单的那次按键抬起，避免菜单刚打开就被关闭
                            menuDialogAvoidFlag = 0;
                        } else {
                            onMenuClosed();
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                        MKLog.w(TAG, "openOptionsMenu onKey keyCode = " + keyCode);
                        reflashanimate();
                    }
                    // Every key-down pushes the message-0 deadline on m_MenuHandler back by
                    // m_MenuDelayTime. Removing the pending message first keeps a single one
                    // queued, so it arrives only after that long without a key press.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        m_MenuHandler.removeMessages(0);
                        m_MenuHandler.sendEmptyMessageDelayed(0, m_MenuDelayTime);
                    }
                    // Returning false keeps the dialog's default key handling, which moves focus
                    // between items and cancels the dialog on BACK.
                    return false;
                }
            });
            // A touch outside cancels the dialog and reaches onCancel below rather than
            // onMenuClosed, so the listener still hears about the close.
            m_menuDialog.setCanceledOnTouchOutside(true);
            m_menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (m_listener != null)
                        m_listener.onRandomListenMenuClose();
                }
            });
            m_menuDialog.setContentView(m_menuView);
            // Docks the window at the bottom, full width, with a fixed height from the px124
            // dimension.
            Window dialogWindow = m_menuDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = (int) m_context.getResources().getDimension(R.dimen.px124);
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.mkmenu_default_bg));
            if (setItemStatus(type) == true) {
                m_menuDialog.show();
                if (m_listener != null)
                    m_listener.onRandomListenMenuOpen();
            }
        } else {
            if (setItemStatus(type) == true) {
                m_menuDialog.show();
                if (m_listener != null)
                    m_listener.onRandomListenMenuOpen();
            }
        }
        // Removing pending tick messages before posting keeps a single chain when the menu is
        // reopened before the old chain has stopped.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 500);
        return false;
    }

    /**
     * Handles keys passed in from outside the dialog. BACK is consumed only when a showing dialog
     * gets closed; MENU is always consumed, and opens the menu with the given type when the dialog
     * is absent or hidden.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, int type) {
        boolean result = false;
        MKLog.w(TAG, "onKeyDown keyCode = " + keyCode);
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                MKLog.w(TAG, "openOptionsMenu onKeyDown KEYCODE_BACK ");
                if (m_menuDialog != null && m_menuDialog.isShowing()) {
                    onMenuClosed();
                    MKLog.w(TAG, "openOptionsMenu onKeyDown Menu KEYCODE_BACK ");
                    result = true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                MKLog.w(TAG, "openOptionsMenu onKeyDown KEYCODE_MENU");
                if (m_menuDialog == null || m_menuDialog.isShowing() == false) {
                    menuDialogAvoidFlag = 1;
                    onMenuOpened(type);
                }
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public MKBottomMenuItem getM_Pause() {
        return m_Pause;
    }

    public void setMenuHandler(MKHandler menuHandler, int delaytime) {
        m_MenuHandler = menuHandler;
        m_MenuDelayTime = delaytime;
    }

    /**
     * Opens without a MENU press, so it clears menuDialogAvoidFlag; otherwise the next MENU key-up
     * inside the dialog would be ignored instead of closing it.
     */
    public void openMenu(int type) {
        if (m_menuDialog == null || m_menuDialog.isShowing() == false) {
            menuDialogAvoidFlag = 0;
            onMenuOpened(type);
        }
    }

    /**
     * Closes only a showing dialog, so unlike onMenuClosed it returns false for a dialog that
     * exists but is hidden.
     */
    public boolean closeMenu() {
        if (m_menuDialog != null && m_menuDialog.isShowing() == true) {
            this.onMenuClosed();
            return true;
        }
        return false;
    }

    /**
     * True only while the dialog is showing, not merely once it has been created.
     */
    public boolean isDialogExist() {
        if (m_menuDialog != null && m_menuDialog.isShowing() == true) {
            return true;
        }
        return false;
    }

    /**
     * Clearing lastFocus before reflashanimate replays the grow animation on the focused item even
     * though focus did not move.
     */
    @Override
    public void onClick(View v) {
        if (m_listener != null)
            m_listener.onRandomListenMenuButtonClicked(v);
        lastFocus = null;
        reflashanimate();
    }

}
