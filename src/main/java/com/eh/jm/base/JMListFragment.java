package com.eh.jm.base;

import com.eh.shared.appmanager.BaseListFragment;

/**
 * Base of the app's list fragments.
 */
public class JMListFragment extends BaseListFragment {

    public JMListFragment() {
        super();
    }
}
