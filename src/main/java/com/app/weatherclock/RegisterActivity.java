/*
 * A single-form screen whose button checks and saves contact details into settings, then ends with
 * a result the opener can check.
 */
package com.app.weatherclock;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for the e-mail (required) and phone, stores them and returns RESULT_OK.
 */
public class RegisterActivity extends AppCompatActivity {
    public AppPreferences prefs = new AppPreferences();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        final EditText email = findViewById(R.id.email);
        final EditText phone = findViewById(R.id.phone);
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = email.getText().toString().trim();
                if (mail.equals("")) {
                    Toast.makeText(RegisterActivity.this, "لطفا ایمیل خود را وارد کنید", Toast.LENGTH_LONG).show();
                    // Returning here keeps the screen open and stores nothing.
                    return;
                }
                prefs.setEmail(RegisterActivity.this, mail);
                prefs.setPhone(RegisterActivity.this, phone.getText().toString().trim());
                // Only this path sets RESULT_OK; leaving with Back gives the default
                // RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
