// Stand-in for zxing's IntentIntegratorSupportV4 (no longer published): zxing's IntentIntegrator
// for a support-v4 Fragment, which receives the scan result in its own onActivityResult. Results
// are read with the inherited IntentIntegrator.parseActivityResult.
package com.google.zxing.integration.android;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class IntentIntegratorSupportV4 extends IntentIntegrator {
    private final Fragment fragment;

    public IntentIntegratorSupportV4(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    protected void startActivityForResult(Intent intent, int code) {
        fragment.startActivityForResult(intent, code);
    }
}
