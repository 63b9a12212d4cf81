/*
 * Collects a free-text message and posts it to a feedback endpoint as a JSON object with a single
 * "content" field. A banner ad is loaded when the screen opens.
 */
package com.melnovio.libra.hexde;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.melnovio.libra.R;
import com.melnovio.libra.ptqotd.HttpUtils;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_fhbpdwst);
        loadBannerAd();
        findViewById(R.id.res_emec).setOnClickListener(v -> {
            String content = ((EditText) findViewById(R.id.res_icdsgjd)).getText().toString();
            // Empty input is ignored without any message, so nothing is sent.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            submitFeedback(content);
        });
    }

    private void submitFeedback(String content) {
        showLoading();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", content);
            // The success and error callbacks behave the same way: each shows the same long toast
            // and closes the screen.
            HttpUtils.newPostStringRequest(this, "https://api.service.example/submit.php", jsonObject, response -> {
                Toast.makeText(context, R.string.res_fwxtphs, Toast.LENGTH_LONG).show();
                finish();
            }, error -> {
                Toast.makeText(context, R.string.res_fwxtphs, Toast.LENGTH_LONG).show();
                finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
