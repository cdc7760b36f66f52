/*
 * Shows a centred dialog in which the user picks AV or HDMI output. createMenu must run first: it
 * inflates the layout, fills the three-part coloured hint and wires both buttons to this object.
 * onMenuOpened builds the MKDialog on first use and reuses it afterwards, and onMenuClosed
 * dismisses it. A button click dismisses the dialog and then reports the choice to the listener,
 * while cancelling the dialog reports onCancel instead.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView.MKTextViewInfo;

import java.util.ArrayList;

public class MKTMChoiceOutputDialog implements View.OnFocusChangeListener, View.OnClickListener{
	private Context m_context;
	private View m_menuView;
	private MKDialog m_menuDialog;
	private MKImageButton mkbtn_av;
	private MKImageButton mkbtn_hdmi;
	private MKTextView m_Text;
	
	//回调接口
	public interface MKTMChoiceOutputListener{
		void onAVChoiced();
		void onHdmiChoiced();
		void onCancel();
	}
	private MKTMChoiceOutputListener m_Listener;
	
	//创建
	public void createMenu(Context context) {
		m_context = context;
		
		//加载布局
		m_menuView = View.inflate(m_context, R.layout.tmoutputchoice_dialog, null);
		mkbtn_av = (MKImageButton)m_menuView.findViewById(R.id.choiceoutput_av);
		mkbtn_hdmi =  (MKImageButton)m_menuView.findViewById(R.id.choiceoutput_hdmi);
		m_Text =  (MKTextView)m_menuView.findViewById(R.id.choiceoutput_bottom_text);
		
		// The hint is three spans. The start and end use the unfocused colour and the middle uses
		// the focused one, so the middle phrase stands out. MKTextView.setText resolves these
		// values as colour resource ids.
		ArrayList<MKTextViewInfo> m_array = new ArrayList<MKTextViewInfo>();
        MKTextViewInfo tarray = new MKTextViewInfo(m_context);
        tarray.str = m_context.getResources().getString(R.string.choiceoutput_bottom_hint_start);
        tarray.color = R.color.leftviewtextunfocus;
        m_array.add(tarray);
        
        MKTextViewInfo tarray1 = new MKTextViewInfo(m_context);
        tarray1.str = m_context.getResources().getString(R.string.choiceoutput_bottom_hint_middle);
        tarray1.color = R.color.leftviewtextfocus;
        m_array.add(tarray1);
        
        MKTextViewInfo tarray2 = new MKTextViewInfo(m_context);
        tarray2.str = m_context.getResources().getString(R.string.choiceoutput_bottom_hint_end);
        tarray2.color = R.color.leftviewtextunfocus;
        m_array.add(tarray2);
        
        m_Text.setText(m_array, m_context);
        
        //添加按钮事件
        mkbtn_av.setOnFocusChangeListener(this);
        mkbtn_hdmi.setOnFocusChangeListener(this);
        
        mkbtn_av.setOnClickListener(this);
        mkbtn_hdmi.setOnClickListener(this);
    }
    
    /**
     * Returns true whenever the dialog has been created, even if it was not showing, and false
     * only before the first onMenuOpened.
     */
    public boolean onMenuClosed(){
    	boolean ret = false;
    	//关闭Dialog
    	if(null != m_menuDialog){
    		m_menuDialog.dismiss();
    		ret = true;
    	}
    	return ret;
    }
    
    public boolean onMenuOpened(){
    	boolean ret = false;
		// The dialog is built once and kept, so the view, listener and size set here apply to
		// every later opening. createMenu must already have set m_context and m_menuView.
		if(null == m_menuDialog){
			m_menuDialog = new MKDialog(m_context,R.style.menu_option);
			//在Dialog的非控件区域点击，Dialog不消失
			m_menuDialog.setCanceledOnTouchOutside(false);
			
			//加载自己的菜单
			m_menuDialog.setContentView(m_menuView);
			
			//设置cancel事件
			m_menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if(null != m_Listener){
						m_Listener.onCancel();
					}
				}
			});
			
			// The dimension values are cast to int, which drops any fraction. setAttributes must
			// follow the edits to lp for them to reach the window.
			Window dialogWindow = m_menuDialog.getWindow();   
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			
			//设定Dialog的长宽
			lp.width =  (int)m_context.getResources().getDimension(R.dimen.px970);
			lp.height =  (int)m_context.getResources().getDimension(R.dimen.px580);
			dialogWindow.setAttributes(lp);
			
			//设置主菜单的背景图片
			dialogWindow.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.mkmenu_default_bg));
		}
		
		//打开主菜单
		if(null != m_menuDialog){
			// The result is true only when this call actually showed the dialog; a dialog that is
			// already visible yields false.
			if(false == m_menuDialog.isShowing()){
				m_menuDialog.show();
				ret = true;
			}
		}
		
		return ret;
    }
    /**
     * Preselects a button by moving focus to it. The buttons exist only after createMenu.
     */
    public void avChoice(){
    	mkbtn_av.requestFocus();
    }
    public void hdmiChoice(){
    	mkbtn_hdmi.requestFocus();
    }
    @Override
	public void onFocusChange(View v, boolean hasFocus) {
    	switch (v.getId()) {
		case R.id.choiceoutput_av:
			break;
		case R.id.choiceoutput_hdmi:
			break;
		default:
			break;
		}
	}
    @Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener is notified, so the listener runs with it
		// already closed.
		switch (v.getId()) {
		case R.id.choiceoutput_av:
			onMenuClosed();
			if(null != m_Listener){
				m_Listener.onAVChoiced();
			}
			break;
		case R.id.choiceoutput_hdmi:
			onMenuClosed();
			if(null != m_Listener){
				m_Listener.onHdmiChoiced();
			}
			break;
		default:
			break;
		}
	}
    /**
     * The cancel listener reads this field when the event fires, so setting it after opening still
     * takes effect.
     */
    public void setMKChoiceOutputListener(MKTMChoiceOutputListener l){
		m_Listener = l;
	}
}
