/*
 * Gives each screen a shared lifecycle and title bar helpers. onCreate stores the activity as
 * mContext and then calls initViewAfterOnCreate and then initDataAfterOnCreate, so a subclass must
 * set its layout before calling super.onCreate. onResume and onPause report to MobclickAgent. The
 * helpers find btn_left, btn_right and title_text by id in whatever layout the subclass has set.
 */
package com.lorsavex.oms.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsavex.oms.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

    protected Context mContext;
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    private Toast toast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // mContext is set before the hooks run, so subclasses can already use it inside them.
        mContext = this;
        super.onCreate(savedInstanceState);
        
        this.initViewAfterOnCreate();
        this.initDataAfterOnCreate();
        
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public abstract void initViewAfterOnCreate();

    public abstract void initDataAfterOnCreate();
    
    /**
     * Null or empty text shows nothing; each call makes a new Toast and the field keeps only the
     * latest one.
     */
    public void toShow(String str) {
        if(!TextUtils.isEmpty(str)){
            toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    // title bar helpers
    public View getLeftBtn() {    
        // Expects the current layout to contain btn_left, and makes it visible on every call.
        View btn = findViewById(R.id.btn_left);
        btn.setVisibility(View.VISIBLE);     
        return btn;
    }
    
    public View getRightBtn(String btnText) {    
        TextView btnTv = (TextView) findViewById(R.id.btn_right);
        // With empty text the button keeps its current visibility and text, but it is still
        // returned so a listener can be attached.
        if (!TextUtils.isEmpty(btnText)) {
            btnTv.setVisibility(View.VISIBLE);
            btnTv.setText(btnText);
        }
        return btnTv;
    }
    
    public View getTitleBtn() {
        return findViewById(R.id.title_text);
    }
    
    public void nvSetTitle(String title) {
        ((TextView) getTitleBtn()).setText(title);
    }
      
    public void showLeftBtn() {
        View btn = findViewById(R.id.btn_left);
        btn.setVisibility(View.VISIBLE);     
    }
    
    public void showRightBtn(boolean isShow) {
        View btn = findViewById(R.id.btn_right);
        if (btn != null) {
            if (isShow) {
                btn.setVisibility(View.VISIBLE); 
            } else {
                // INVISIBLE keeps the button's space in the bar, unlike GONE.
                btn.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    @Override
    public void setTitle(int titleId) {
        // Sends resource titles to the custom title_text view instead of the window title.
        nvSetTitle(getString(titleId));
    }
    
}
