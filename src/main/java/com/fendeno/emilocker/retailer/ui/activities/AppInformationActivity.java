/*
 * Shows the app information screen with a translated title and, when the brand configuration
 * yields a name, a "Made by" line naming that brand.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.BrandConfig;

import helper.ActivityHeader;
import helper.LoadingHelper;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendeno.emilocker.retailer.R;

public class AppInformationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        LoadingHelper.setupWindow(this);

        ActivityHeader.setTitle(this,getResources().getString(R.string.app_information));
        // Signature line shows the configured brand name
        String brand = BrandConfig.getBrandName(this, "Example Brand");
        // A null or blank brand name leaves the text already in textView1 unchanged.
        if (brand != null && !brand.trim().isEmpty()) {
            TextView made = findViewById(R.id.textView1);
            if (made != null) made.setText("Made by " + brand);
        }
    }

}
