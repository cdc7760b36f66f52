/*
 * Player variant of the AV/HDMI output chooser. It shows a smaller centred dialog with two
 * MKButtons and reports through MKTMChoiceOutputDialog's listener interface. createMenu inflates
 * and wires the buttons, onMenuOpened builds the dialog once and shows it, and a click dismisses
 * the dialog before calling back. setCurrentOutput preselects a button by focus. uninit dismisses
 * the dialog and drops every reference, so createMenu must run again before the dialog is reused.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.R;

public class MKTMChoiceOutputPlayerDialog implements View.OnClickListener{
	private Context m_context;
	private View m_menuView;
	private MKDialog m_menuDialog;
	private MKButton mkbtn_av;
	private MKButton mkbtn_hdmi;
	
	private MKTMChoiceOutputDialog.MKTMChoiceOutputListener m_Listener;
	
	//反初始化
    public void uninit() {
    	m_context = null;
    	m_menuView = null;
    	if(null != m_menuDialog){
    		if(m_menuDialog.isShowing()){
    			m_menuDialog.dismiss();
    		}
    	}
    	m_menuDialog = null;
    	mkbtn_av = null;
    	mkbtn_hdmi = null;
    	m_Listener = null;
	}
	//创建
	public void createMenu(Context context) {
		m_context = context;
		//加载布局
		m_menuView = View.inflate(m_context, R.layout.tmoutputchoice_player_dialog, null);
		mkbtn_av = (MKButton)m_menuView.findViewById(R.id.choiceoutput_player_av);
		mkbtn_hdmi =  (MKButton)m_menuView.findViewById(R.id.choiceoutput_player_hdmi);

        //添加按钮事件
        mkbtn_av.setOnClickListener(this);
        mkbtn_hdmi.setOnClickListener(this);

    }
    
    /**
     * Only the exact lowercase string "hdmi" selects HDMI. null, "HDMI" or any other value falls
     * back to AV; for example, "av" focuses the AV button.
     */
    public void setCurrentOutput(String outputType) {
    	if ("hdmi".equals(outputType)) {
    		hdmiChoice();
    	} else {
    		avChoice();
    	}

    }
    
    /**
     * Returns true whenever the dialog exists, whether or not it was showing.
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
		// The dialog is built once, sized from its own dimension resources, and reused until
		// uninit clears it.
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
			
			Window dialogWindow = m_menuDialog.getWindow();   
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			
			//设定Dialog的长宽
			lp.width =  (int)m_context.getResources().getDimension(R.dimen.px800);
			lp.height =  (int)m_context.getResources().getDimension(R.dimen.px500);
			dialogWindow.setAttributes(lp);
			
			//设置主菜单的背景图片
			dialogWindow.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.mkmenu_default_bg));
		}
		
		//打开主菜单
		if(null != m_menuDialog){
			// The result is true only if this call showed the dialog.
			if(false == m_menuDialog.isShowing()){
				m_menuDialog.show();
				ret = true;
			}
		}
		
		return ret;
    }
    public void avChoice(){
    	mkbtn_av.requestFocus();
    }
    public void hdmiChoice(){
    	mkbtn_hdmi.requestFocus();
    }
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choiceoutput_player_av:
			onMenuClosed();
			if(null != m_Listener){
				m_Listener.onAVChoiced();
			}
			break;
		case R.id.choiceoutput_player_hdmi:
			onMenuClosed();
			if(null != m_Listener){
				m_Listener.onHdmiChoiced();
			}
			break;
		default:
			break;
		}
	}
    public void setMKChoiceOutputListener(MKTMChoiceOutputDialog.MKTMChoiceOutputListener l){
		m_Listener = l;
	}
}
