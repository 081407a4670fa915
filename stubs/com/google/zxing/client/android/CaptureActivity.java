// Stand-in for the zxing Barcode Scanner app's CaptureActivity (not published as a library).
// There is no camera decoder here: the screen takes the code typed into its field and answers the
// SCAN request as the scanner does, RESULT_OK with the code in the "SCAN_RESULT" extra; Back
// answers RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final EditText code = new EditText(this);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        code.setHint("Barcode");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contents = code.getText().toString().trim();
                if (!TextUtils.isEmpty(contents)) {
                    setResult(RESULT_OK, new Intent("com.google.zxing.client.android.SCAN")
                            .putExtra("SCAN_RESULT", contents));
                    finish();
                }
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
