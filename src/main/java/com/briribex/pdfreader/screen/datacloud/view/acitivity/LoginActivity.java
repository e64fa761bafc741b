/*
 * Hosts the login screen as a single LoginFragment and tells it whether the caller set the
 * "fromH5" extra. Back presses go to that fragment instead of closing the activity.
 */
package com.briribex.pdfreader.screen.datacloud.view.acitivity;

import android.os.Bundle;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.datacloud.view.fragment.LoginFragment;
import com.briribex.pdfreader.utils.KeyboardUtils;

/**
 * @apiNote 登录界面
 */

public class LoginActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LoginFragment loginFragment = LoginFragment.newInstance();
        // The extra defaults to false. Only a true value gives the fragment an arguments Bundle;
        // otherwise it gets none.
        boolean fromH5 = getIntent().getBooleanExtra("fromH5",false);
        if(fromH5) {
            Bundle b = new Bundle();
            b.putBoolean("fromH5",true);
            loginFragment.setArguments(b);
        }
        // The fragment is tagged with its class's simple name so onBackPressed can find it again.
        // commitAllowingStateLoss still commits after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.id_fragment_content, loginFragment, LoginFragment.class.getSimpleName()).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(this::hideKeyboard,400);
    }

    private void hideKeyboard() {
        KeyboardUtils.showKeyboard(LoginActivity.this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back neither pops the back stack nor finishes
        // the activity. It only calls onLoadReset, and only when the fragment is found and
        // attached.
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
        if (loginFragment != null && loginFragment.isAdded()) {
            loginFragment.onLoadReset();
        }
    }
}
