/*
 * Shows the about screen with its title and a left button that runs MyUtils.toRightAnim when
 * tapped.
 */
package com.lorsavex.oms.activity;

import android.os.Bundle;
import android.view.View;

import com.lorsavex.oms.R;
import com.lorsavex.oms.utils.MyUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because BaseActivity.onCreate calls
        // initViewAfterOnCreate, which looks up the title bar views in it.
        setContentView(R.layout.about_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        setTitle(R.string.hint_about);
        getLeftBtn().setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            MyUtils.toRightAnim(mContext);
            break;
        default:
            break;
        }
    }
}
