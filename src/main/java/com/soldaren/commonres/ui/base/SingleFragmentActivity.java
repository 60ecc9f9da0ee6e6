/*
 * Base activity that hosts one fragment of type T in a container. onCreate sets the layout, lets
 * the subclass abort through initVariables, and shows or hides the top bar. It then adds the
 * fragment from createFragment, unless the container already holds one. Subclasses override the
 * hooks to change the layout, the container id or the top bar setup.
 */
package com.soldaren.commonres.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.commonres.R;
import com.soldaren.commonres.view.DDTopBar;

/**
 * Description: 单 Fragment 的 Activity 基类
 */
public abstract class SingleFragmentActivity<T extends Fragment> extends BaseActivity {

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.common_activity_single_fragment;
    }

    protected abstract T createFragment();

    protected boolean initVariables(){
        return true;
    }

    protected boolean showTopBar(){
        return true;
    }

    protected void initTopBar(DDTopBar topBar){
    }

    protected int getContainerId(){
        return R.id.fragment_container;
    }

    protected void addFragment(T fragment){
        // commitAllowingStateLoss lets the add go through even after the state was saved, at the
        // cost that the add may not be restored later.
        getSupportFragmentManager()
                .beginTransaction()
                .add(getContainerId(), fragment)
                .commitAllowingStateLoss();
    }

    protected T getFragment(){
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(getContainerId());
        return (T)fragment;
    }

    protected boolean isFragmentCreated(){
        return getFragment() != null;
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the top bar lookup below. Any layout from getLayoutId needs a DDTopBar
        // with id top_bar, since the lookup result is used without a null check.
        setContentView(getLayoutId());

        // Returning false finishes the activity and skips both the top bar and the fragment setup.
        if(!initVariables()){
            finish();
            return;
        }

        DDTopBar topBar = findViewById(R.id.top_bar);
        if(showTopBar()) {
            topBar.setVisibility(View.VISIBLE);
            initTopBar(topBar);
        }else{
            topBar.setVisibility(View.GONE);
        }

        // After recreation the fragment manager restores the earlier fragment into the container,
        // so this check keeps a second copy from being added.
        if(!isFragmentCreated()){
            addFragment(createFragment());
        }
    }

}
