/*
 * Shows the demo layout in a title-less activity whose image view and seek bar fields are marked
 * for injection by view id.
 */
package com.ixlalio.customview.jigsaw_verification_code;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixlalio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class demo_activity extends FinalActivity {

    @ViewInject(id = R.id.imageView)
    ImageView img;

    @ViewInject(id = R.id.sb)
    SeekBar sb;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.demo);
    }
}
