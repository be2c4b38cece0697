package com.quaveren.edit.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quaveren.edit.listener.OnActionClickListener;

/**
 * Base of the app's fragments: inflates initRootView(), then runs initArguments, initView and
 * initListener, and onLazyLoad once the view is created. T is the host's callback type.
 */
public abstract class BaseFragment<T> extends RootViewFragment {
    /**
     * The host must be an AppCompatActivity, or this cast throws ClassCastException on attach.
     */
    protected AppCompatActivity mActivity;
    protected T listener;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
        // Every typed subclass uses OnActionClickListener, which EditActivity implements.
        if (context instanceof OnActionClickListener) {
            // The cast is unchecked, so a host that does not match T fails only where listener is
            // used. When the host is not an OnActionClickListener, listener stays null.
            listener = (T) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(initRootView(), container, false);
        // Subclasses always receive a non-null Bundle, which is empty when no arguments were set.
        initArguments(getArguments() == null ? new Bundle() : getArguments());
        initView();
        initListener();
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs on every view creation, including when the fragment comes back from the back
        // stack, not once per fragment.
        onLazyLoad();
    }

    protected abstract int initRootView();

    protected abstract void initArguments(Bundle bundle);

    protected abstract void initView();

    protected void initListener() {
    }

    protected abstract void onLazyLoad();
}

/**
 * Holds the root view and its typed findViewById. It sits outside the generic BaseFragment
 * because a subclass of the raw BaseFragment would see a generic method declared there erased
 * (returning View); inherited from a non-generic class it keeps its type parameter.
 */
abstract class RootViewFragment extends Fragment {
    protected View mRootView;

    protected <V extends View> V findViewById(@IdRes int id) {
        // Valid only after onCreateView has set mRootView. Before that mRootView is null.
        return mRootView.findViewById(id);
    }
}
