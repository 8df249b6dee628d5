/*
 * Abstract base for screens hosted in F2DMainActivity. onCreateView caches the activity and
 * inflates the layout that the subclass names. onViewCreated then calls initViews, which installs
 * an optional toolbar, and refreshLayout, which runs the enter animation; it also triggers
 * makeScreenNetworkCall on the first creation only, then hides the keyboard. Alerts and the
 * progress widget are forwarded to the cached activity, so those helpers work only after
 * onCreateView has run.
 */
package com.galderix.f2d.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;

import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;

public abstract class F2DBaseFragment extends Fragment implements View.OnClickListener {

    private View mainView;
    private Bundle savedInstanceState;
    private F2DMainActivity activity;
    /**
     * Set on the first data load and kept for the life of this instance, so a view rebuilt when
     * the screen returns from the back stack skips the load.
     */
    private boolean fragmentAddedToBackStack;

    protected abstract int getLayoutId();

    /**
     * F2DController.clearOtherChildFragments keeps only child entries whose screen index is 0.
     * Subclasses override this to return a different index.
     */
    public byte getScreenIndex() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onOptionsItemSelected receives menu items such as the toolbar's home
        // button.
        setHasOptionsMenu(true);
        activity = (F2DMainActivity) getActivity();
        // Applies to the whole activity window: the layout is neither resized nor panned when the
        // keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        this.savedInstanceState = savedInstanceState;
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        mainView = inflater.inflate(getLayoutId(), container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view != null) {
            initViews(view);
            refreshLayout();
        }
        // Load screen data only on the first creation, not when restored or returning from the back stack.
        if (savedInstanceState == null && !fragmentAddedToBackStack) {
            fragmentAddedToBackStack = true;
            makeScreenNetworkCall();
        }
        hideKeyboard();
    }

    protected void makeScreenNetworkCall() {
    }

    protected void hideKeyboard() {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void refreshLayout() {
        if (isAnimationApplicable()) {
            animateViews();
        }
    }

    protected boolean isAnimationApplicable() {
        return true;
    }

    /**
     * The toolbar is optional. When the layout has R.id.toolbar, it becomes the activity's action
     * bar with the up button shown and an empty title. Overrides call super first so that this
     * action bar exists before they use it.
     */
    protected void initViews(View view) {

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("");
        }

    }

    /**
     * Runs only when the layout contains R.id.content_layout. Its children play
     * group_enter_animation, offset by getAnimationDelay.
     */
    private void animateViews() {
        ViewGroup viewGroup = (ViewGroup) mainView.findViewById(R.id.content_layout);
        if (viewGroup != null) {
            LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.group_enter_animation);
            layoutAnimationController.getAnimation().setStartOffset(getAnimationDelay());
            viewGroup.setLayoutAnimation(layoutAnimationController);
            viewGroup.startLayoutAnimation();
        }
    }

    /**
     * The value is in milliseconds, since it is passed to Animation.setStartOffset.
     */
    protected int getAnimationDelay() {
        return 50;
    }

    protected void showAlert(String message, String button, F2DMainActivity.AlertCallBack callBack) {
        activity.showAlert(message, button, callBack);
    }

    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Subclasses return true once they have handled the back press themselves. The base handles
     * nothing.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public abstract void onClick(View v);

    @Override
    public void onDetach() {
        super.onDetach();
        recycleViews();
    }

    /**
     * Any exception is ignored here, including the case where no view was ever inflated and
     * mainView is still null.
     */
    private void recycleViews() {
        try {
            mainView.clearAnimation();
            F2DUtils.unbindDrawables(mainView);
        } catch (Exception ex) {
        }
    }

    protected void showProgressBar() {
        activity.showProgressBar();
    }

    protected void hideProgressBar() {
        activity.hideProgressBar();
    }

    protected boolean isLoadingWidgetShowing() {
        return activity.isLoadingWidgetShowing();
    }

    /**
     * The bundle given to the last onCreateView. It is null on a first creation.
     */
    protected Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    public View getParentView() {
        return mainView;
    }
}
