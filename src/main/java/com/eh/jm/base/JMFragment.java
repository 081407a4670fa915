package com.eh.jm.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.eh.shared.appmanager.BaseFragment;

/**
 * Base of the app's fragments.
 */
public class JMFragment extends BaseFragment {

    public JMFragment() {
        super();
    }

    /**
     * Replaces this fragment, in the container that holds it, by the given one and adds the
     * change to the back stack.
     */
    protected void pushFragment(Fragment fragment) {
        pushFragment(fragment, ((View) getView().getParent()).getId());
    }

    /**
     * @return whether the fragment instance is kept across configuration changes
     */
    @Override
    protected boolean getRetainState() {
        return super.getRetainState();
    }
}
