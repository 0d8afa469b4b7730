/*
 * A themed dialog with a title, a message, an optional progress bar and a quit button, built
 * through createDialog. The instance is kept in a static field, and the setters look up views on
 * that static instance rather than on this one. The quit button broadcasts an intent with action
 * MSG_QUIT_PROGRESSBAR, using the context given to createDialog. The arrow and centre keys are
 * swallowed, Back is reported as unhandled, and other keys go to Dialog.
 */
package com.zallanor.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallanor.JJT.sparklehome.R;

public class TEProgressBar extends Dialog {    
	
    /**
     * Each createDialog overwrites this, so setters called on an older instance act on the newest
     * dialog.
     */
    private static TEProgressBar customProgressDialog = null;    
    private ProgressBar probar = null;    
    private ImageButton close_btn = null;    
    private Context mContext = null;    
    
    public TEProgressBar(Context context){    
        super(context);    
    } 
    
    public TEProgressBar(Context context, int theme){    
        super(context, theme);    
    }  
      
    public static TEProgressBar createDialog(Context context){    
    	customProgressDialog = new TEProgressBar(context,R.style.ZallanorProgressBar); 
    	customProgressDialog.setContentView(R.drawable.progressbar);  
    	customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;   	
    	// Stored so that the quit button's listener has a context to broadcast from.
    	customProgressDialog.mContext = context;
    	return customProgressDialog;  
    }
    
    public void setTitile(String strTitle)
    {
    	if (customProgressDialog != null) {
    		if (strTitle != null) {
				// A null or empty title leaves the current text unchanged.
				if(!strTitle.isEmpty())
				{
					TextView title = (TextView) customProgressDialog.findViewById(R.id.id_pro_title);
					title.setText(strTitle);
				}
			}
		}
    }
    
    public void setQuitAppButtonVisible(boolean isVisible)
    {
    	// The listener is attached only on the first call; later calls only switch visibility.
    	// INVISIBLE still keeps the button's layout space.
    	if(customProgressDialog != null && close_btn == null)
    	{
    		close_btn = (ImageButton) customProgressDialog.findViewById(R.id.id_pro_quit_btn); 
    		close_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("MSG_QUIT_PROGRESSBAR");
					mContext.sendBroadcast(intent);
				}
			});
    	}
    	close_btn.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void setMaxCount(int szValue)
    {
    	// The first call looks up the bar and shows it. setProgress ignores values until then,
    	// because it needs a visible bar.
    	if (probar == null) {
    		probar = (ProgressBar) customProgressDialog.findViewById(R.id.id_progress_bar);
    		probar.setVisibility(View.VISIBLE);
		}
    	
    	if(probar != null)
    	{
    		probar.setMax(szValue);
    	}
    }
    
    public void setProgress(int szValue)
    {
    	if(probar != null && probar.getVisibility() == View.VISIBLE)
    	{
    		probar.setProgress(szValue);
    	}
    }
    
    public TEProgressBar setMessage(String strMessage){      
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_tv_loadingmsg);   
        if (tvMsg != null){  
            tvMsg.setText(strMessage);  
        }      
        // Returns the static dialog so that calls can be chained.
        return customProgressDialog;  
    }
    
    @Override
    public boolean onKeyDown(int kCode, KeyEvent kEvent){
    	// The arrow and centre keys return true and are consumed here. Back returns false without
    	// calling Dialog's handler.
    	boolean bReturn = true;
    	
    	switch(kCode){
    	case KeyEvent.KEYCODE_DPAD_UP:
    	case KeyEvent.KEYCODE_DPAD_DOWN : 
    	case KeyEvent.KEYCODE_DPAD_CENTER: 
    	case KeyEvent.KEYCODE_DPAD_LEFT :	
    	case KeyEvent.KEYCODE_DPAD_RIGHT:   	
    		break;
    	case KeyEvent.KEYCODE_BACK:
    		bReturn = false;
    		break;
    	default:
    		bReturn = super.onKeyDown(kCode, kEvent);
    		break;
    	}
    	
    	return bReturn;
	}
}
