/*
 * Hosts a SquareFragment created with argument 1 under a transparent status bar.
 */
package com.qk.butterfly.module.message;

import android.app.Activity;
import android.os.Bundle;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.SquareFragment;
import unnamed.UserViewUtils;

public class PublicSquareActivity extends MyActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_public_square);
        UserViewUtils.setTransparentStatusBar((Activity) this);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.v_square_fragment, SquareFragment.newInstance(1))
                    .commit();
        }
    }
}
