/*
 * Lets the user rate with stars, posts the chosen count as the JSON field stars, and closes the
 * screen when the request ends, whether it succeeds or fails. A rating of zero is ignored, so the
 * submit button does nothing until at least some stars are chosen.
 */
package com.melnovio.libra.hexde;

import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melnovio.libra.R;
import com.melnovio.libra.ptqotd.HttpUtils;

import org.json.JSONObject;

public class RateActivity extends BaseActivity{
    RatingBar ratingBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        ratingBar = findViewById(R.id.rating_bar);
        loadBannerAd();
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
                if(ratingBar.getRating()<=0.0f){
                    return;
                }
                submitRating(ratingBar.getRating());
        });
    }

    /**
     * Success and error both show the same rate_feedback toast and finish. The loading dialog
     * shown here is closed by the closeLoading call in BaseActivity.onDestroy.
     */
    private void submitRating(float rating) {
        showLoading();
        try{
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("stars", rating);

            HttpUtils.newPostStringRequest(this, "https://api.vpn-service.example/rate.php", jsonBody, new   Response.Listener<String>(){
                @Override
                public void onResponse(String response) {
                    Toast.makeText(context, R.string.rate_feedback, Toast.LENGTH_LONG).show();
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, R.string.rate_feedback, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
