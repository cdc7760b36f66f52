/*
 * Builds and shows a centred wireless-pairing dialog with Submit and Cancel items. createMenu must
 * run before onMenuOpened, because the dialog takes its context and content view from it. Submit
 * swaps the start prompt for the pairing view with a running progress bar and notifies the
 * listener's startPair. Cancelling the dialog while the pairing view is visible notifies stopPair.
 * Each show resets to the start prompt, and left/right key-ups refresh the focus scale animation.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKProgressBar;
import com.belnolia.utils.MKLog;

public class MKWirelessPairMenu {
	private String TAG = "MKWirelessPairMenu";
	//menu common
	private Context m_context;
	private View m_menuView;
	private MKDialog m_menuDialog;
	private MKMenuButtonListener m_mMenuListener;
	

	/**
	 * Submit is registered as index 0 and Cancel as index 1; reflashanimate passes these same
	 * indexes to FocusChange.
	 */
	public MKScaleAnimationGroup mScaleAnimationGroup = null;
	private float m_scalex = 1.1f;
	private float m_scaley = 1.1f;
	/**
	 * Item that last got the focus animation, so the animation is not replayed for an item that
	 * already has it.
	 */
	private MKBottomMenuItem lastFocus = null;
	//pair menu
	private MKBottomMenuItem m_Submit;
	private MKBottomMenuItem m_Cancel;
	private View m_StartPairLayout;
	private View m_PairingLayout;
	private MKProgressBar m_ProgressBar;
	
    
	
	
	//menu common
    // Create the menu.
    public void createMenu(Context context) {
      
        mScaleAnimationGroup = new MKScaleAnimationGroup(0);
        m_context= context;
        // Inflated once here and reused as the dialog content on every open.
        m_menuView = View.inflate(context, R.layout.wireless_pair_menu, null);


        m_Submit = (MKBottomMenuItem) m_menuView.findViewById(R.id.wireless_pair_submit);
        mScaleAnimationGroup.Set(m_Submit, 0, m_scalex, m_scaley, 0, 0);
        m_Submit.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	// The layout switches to the pairing view before the listener is told, so stopPair
            	// on cancel sees it as visible.
            	startPairing();
            	if(m_mMenuListener!=null){
            		m_mMenuListener.startPair();
            	}
            }  
        });  
        
        m_Cancel = (MKBottomMenuItem) m_menuView.findViewById(R.id.wireless_pair_cancel);
        mScaleAnimationGroup.Set(m_Cancel, 1, m_scalex, m_scaley, 0, 0);
        m_Cancel.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	
                // dismiss() does not fire the dialog's OnCancelListener, so stopPair is not sent
                // from this path.
                onMenuClosed();
            }  
        });  
        
        
        m_StartPairLayout = m_menuView.findViewById(R.id.pair_menu);
        m_PairingLayout = m_menuView.findViewById(R.id.wireless_pairing);
        m_ProgressBar = (MKProgressBar)m_menuView.findViewById(R.id.pair_progress);
    }  
  
	/**
	 * Returns true whenever a dialog has been built, even if it is hidden; returns false before
	 * the first onMenuOpened.
	 */
	public boolean onMenuClosed(){
		if (m_menuDialog != null) {
			m_menuDialog.dismiss();
			return true;
		}
		return false;
	}
	public boolean isDialogExist(){
		return m_menuDialog!=null&&m_menuDialog.isShowing();
	}
  
	public void reflashanimate(){

		// Example: pressing right from Submit focuses Cancel while lastFocus is Submit, so
		// FocusChange(1) runs and lastFocus becomes Cancel. Another key-up with Cancel still
		// focused does nothing.
		if(m_Submit.hasFocus()&&((lastFocus==null)||(lastFocus!=m_Submit))){
			mScaleAnimationGroup.FocusChange(0);
			lastFocus = m_Submit;
		}else if(m_Cancel.hasFocus()&&((lastFocus==null)||(lastFocus!=m_Cancel))){
			mScaleAnimationGroup.FocusChange(1);
			lastFocus = m_Cancel;
		}
	}  
    
    public boolean onMenuOpened() {
    	if (m_menuDialog == null) {
    		//初始化
    		m_menuDialog = new MKDialog(m_context, R.style.menu_option);
    		m_menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Acting on key-up means the focus move from the key-down has already happened
					// when hasFocus is checked.
					if(event.getAction() ==KeyEvent.ACTION_UP){
						if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT||
								keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
							MKLog.w(TAG, "openOptionsMenu onKey keyCode = "+keyCode);
							reflashanimate();
						}
					}
					// Returning false leaves default handling in place, so D-pad navigation and
					// Back cancelling still work.
					return false;
				}
			});
    		m_menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Only a cancel during pairing (after Submit) needs stopPair.
					if(m_mMenuListener!=null&&m_PairingLayout.getVisibility() ==View.VISIBLE){
						MKLog.w(TAG, "---->stopPair ");
						m_mMenuListener.stopPair();
					}
				}
			});
    		m_menuDialog.setCanceledOnTouchOutside(false);
    		m_menuDialog.setContentView(m_menuView);
    		Window dialogWindow = m_menuDialog.getWindow();
    		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    		dialogWindow.setGravity(Gravity.CENTER);
    		lp.width = (int) m_context.getResources().getDimension(R.dimen.px788);
    		lp.height = (int) m_context.getResources().getDimension(R.dimen.px437);
    		// With centre gravity, x shifts the window horizontally from the centre.
    		lp.x = m_context.getResources().getDimensionPixelOffset(R.dimen.px200);
    		dialogWindow.setAttributes(lp);
    		dialogWindow.setBackgroundDrawable(m_context.getResources().getDrawable(
					R.drawable.mkmenu_default_bg));
    		// The dialog is built only on the first open; later opens reuse it and just show it
    		// again if hidden.
    		if(!m_menuDialog.isShowing()){
    			m_menuDialog.show(); 
    			// Resets to the start prompt, so a reopened dialog never shows a stale pairing
    			// view.
    			startPair();
    		}
    	}else if(m_menuDialog!=null&&!m_menuDialog.isShowing()){
    		m_menuDialog.show(); 
    		startPair();
    	}
    	return false;
    }
    private void startPair(){
    	m_PairingLayout.setVisibility(View.INVISIBLE);
    	m_StartPairLayout.setVisibility(View.VISIBLE);
    }
    private void startPairing(){
    	m_StartPairLayout.setVisibility(View.INVISIBLE);
    	m_PairingLayout.setVisibility(View.VISIBLE);
    	m_ProgressBar.startLoading();
    }
    
    /**
     * May stay null; every callback checks for null first.
     */
    public void setMKMenuButtonListener(MKMenuButtonListener listener){
		this.m_mMenuListener = listener;
	}
    public interface MKMenuButtonListener {
    	public void startPair();
    	public void stopPair();
	}
}
