/*
 * Runs a Razorpay checkout for an order id passed in the launching intent, then shows a success or
 * failure card with a status line. onCreate inflates the layout, stores the views in static
 * fields, reads the order id and type extras, and opens checkout at once. Razorpay reports back
 * through the listener methods, and the static setFinalText lets other code set the outcome on
 * whichever screen is current. The back key is swallowed, so the done button is the way out.
 */
package com.talnenia.connect.views.payment;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.chirm.connect.R;
import com.pixplicity.easyprefs.library.Prefs;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.talnenia.connect.retrofit.UserService;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements PaymentResultWithDataListener {
    /**
     * These views are static so the static setFinalText can reach them; they point at the most
     * recently created screen until that screen is destroyed.
     */
    static RelativeLayout btDone_one;
    static RelativeLayout bt_Done;
    static RelativeLayout bt_StartQuiz;
    static CardView cdFailed;
    static CardView cdSuccess;
    public static TextView textView;
    String orderid;
    /**
     * Starts empty, but onCreate overwrites it with the type extra, which is null if the launcher
     * sent none.
     */
    String type = "";
    UserService userService;

    public static void tutorFeeCallback() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, null);
    }

    /**
     * Both creation paths end here; it calls the one-argument super.onCreate, which Android
     * requires every onCreate override to reach.
     */
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        cdSuccess = findViewById(R.id.cdSuccess);
        cdFailed = findViewById(R.id.cdFailed);
        btDone_one = findViewById(R.id.btDone_one);
        bt_StartQuiz = findViewById(R.id.btStartQuiz);
        this.orderid = getIntent().getStringExtra("razorpayOrderId");
        textView = findViewById(R.id.textView);
        this.type = getIntent().getStringExtra("type");
        startPayment();
        btDone_one.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calls the superclass handler directly because this class overrides onBackPressed
                // with an empty body; this call is what actually closes the screen.
                PaymentActivity.super.onBackPressed();
            }
        });
    }

    public void startPayment() {
        Checkout checkout = new Checkout();
        try {
            JSONObject options = new JSONObject();
            // App name and logo come from shared preferences through Prefs, with an empty name or
            // a fixed logo default as fallbacks.
            options.put("name", Prefs.getString("app_name", ""));
            options.put("description", "Subcription Charges");
            options.put("image", Prefs.getString("applogo", "https://cdn.example/app-logo.png"));
            options.put("currency", "INR");
            options.put("order_id", this.orderid);
            JSONObject preFill = new JSONObject();
            preFill.put("email", "");
            preFill.put("contact", "");
            options.put("prefill", preFill);
            // Opens Razorpay's checkout UI over this activity; the outcome is delivered to this
            // class's PaymentResultWithDataListener methods.
            checkout.open(this, options);
        } catch (Exception e) {
            // Any failure while building the options or opening checkout ends here.
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        paymentData.getPaymentId();
        paymentData.getSignature();
        paymentData.getOrderId();
    }

    public void onPaymentError(int code, String description, PaymentData paymentData) {
        // Shows the failure card no matter what the error code or description is.
        cdFailed.setVisibility(View.VISIBLE);
        cdSuccess.setVisibility(View.GONE);
        textView.setText("Payment Failure");
    }

    /**
     * Requires a live PaymentActivity, because it writes to the static views, and a non-null
     * status, because it is unboxed. True shows the success card and hides the failure card; false
     * does the reverse.
     */
    public static void setFinalText(Boolean status) {
        if (status.booleanValue()) {
            textView.setText("Payment Success");
            cdSuccess.setVisibility(View.VISIBLE);
            cdFailed.setVisibility(View.GONE);
            return;
        }
        textView.setText("Payment Failed");
        cdFailed.setVisibility(View.VISIBLE);
        cdSuccess.setVisibility(View.GONE);
    }

    /**
     * Empty, so the back key does nothing here; only the done button's direct super call closes
     * the screen.
     */
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the statics only if they still belong to this instance, so that if a newer
        // PaymentActivity has since reassigned them, its views are left intact.
        if (textView == findViewById(R.id.textView)) {
            btDone_one = null;
            bt_Done = null;
            bt_StartQuiz = null;
            cdFailed = null;
            cdSuccess = null;
            textView = null;
        }
    }
}
