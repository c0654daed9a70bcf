/*
 * Runs the in-app store screen: it fetches the user's purchase data, builds the product list from
 * it, then uses BillingHelper to read the user's owned items, consume an expired one and run new
 * purchases. In onCreate the two static handlers are created before ServerSync.syncPurchases is
 * called. marketHandler receives the market data as a String, fills the list and then calls
 * startInventory. Inventory setup leads to queryInventoryAsync and then mGotInventoryListener,
 * which sets the feature flags and enables list clicks through the shared click field. A click
 * either starts the purchase flow directly or first opens a city picker. Ads from several networks
 * are loaded on a delay, each behind its own preference flags.
 */
package com.app.weatherclock;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryAdListener;
import com.adivery.sdk.AdiveryBannerAdView;

import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import billing.BillingHelper;
import billing.BillingResult;
import billing.Inventory;
import billing.Purchase;

/**
 * mHandler and marketHandler are static so that code outside this activity can post to them. Both
 * are reset to null in onDestroy, so anyone posting later must check for null first.
 */
public class MarketActivity extends AppCompatActivity {
    public static final String TAG = "WeatherClock";
    /**
     * Request code passed to launchPurchaseFlow. onActivityResult hands every result to mHelper
     * first so it can recognise this code.
     */
    public static final int RC_REQUEST = 13201;
    /**
     * Set in initHandler. Handles the integer codes 1 to 6 in message.what.
     */
    public static Handler mHandler;
    /**
     * Set in initMarketHandler. Expects message.obj to be the market data String.
     */
    public static Handler marketHandler;
    public final Handler mandler=new Handler();
    /**
     * Runs the delayed showAd call. Its callbacks are removed in onDestroy so no ad loads after
     * the activity is gone.
     */
    public final Handler adhandler=new Handler();
    public Animation nextAnim,titleAnim;
    public ProductAdapter adapter;
    public AppPreferences pref=new AppPreferences();
    public UnitConverter cnv=new UnitConverter();
    public LinearLayout ads_parent;
    public RelativeLayout loadinglayout,l_ad,l_hava_ad;
    public ImageView loading_img,ad_next;
    public Button buybtn;
    public TextView tapsell_title,tapsell_desc,txt_title;
    public AdiveryBannerAdView YektanetBanner;
    public WebView hava_ad_webview;
    /**
     * selectedsku holds the last clicked product's tag. cityid is read from preferences just
     * before a purchase starts from mHandler code 6. consumeditem is the first field of the
     * "expired" entry and is cleared once handled.
     */
    public String cityid,nativeAdResponseId,rewardedResponseId,standardBannerResponseId,selectedsku,useremail,marketdata,consumeditem;
    public CityHelper db=new CityHelper();
    /**
     * Stays false until an inventory pass ends without a pending consume. Until then, list clicks
     * are ignored.
     */
    public boolean click=false;
    /**
     * Replaced in full by each inventory result. Clicks compare view tags against it to block
     * repeat purchases.
     */
    public List<String> owneditems=new ArrayList<>();
    /**
     * Grows with every marketHandler message. It is only added to here, never reset.
     */
    public List<MarketItem> market_data=new ArrayList<>();
    public ListView market_list;
    /**
     * Null until startInventory runs while online. It is disposed and set back to null in
     * onDestroy.
     */
    public BillingHelper mHelper;
    /**
     * Handles the result of launchPurchaseFlow: it stores the subscription, then unlocks the
     * matching feature flag.
     */
    public BillingHelper.OnPurchaseFinishedListener mPurchaseFinishedListener=new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // A null purchase takes the else branch and only shows the failure alert, without
            // touching the wait screen.
            if (purchase != null) {
                if (result.isFailure()) {
                    complain2("خطا: خرید با مشکل مواجه شد");
                    setWaitScreen(false);
                    return;
                } else if (!verifyDeveloperPayload(purchase)) {
                    complain("Error purchasing. Authenticity verification failed.");
                    setWaitScreen(false);
                    return;
                }else{
                    try{
                        String mypurchase_email=pref.getEmail(MarketActivity.this);
                        String mypurchase_phone=pref.getPhone(MarketActivity.this);
                        String mypurchase_sku=purchase.getSku();
                        String mypurchase_orderid=String.valueOf(purchase.getOrderId());
                        String mypurchase_packagename=String.valueOf(purchase.getPackageName());
                        String mypurchase_purchasetime=String.valueOf(purchase.getPurchaseTime());
                        // Only skus whose first three characters are "sms" record the city id; all
                        // others store an empty string.
                        String mypurchase_cityid="";
                        if (getSkuType(purchase.getSku()).equals("sms")){
                            mypurchase_cityid=cityid;
                        }
                        // The purchase is stored locally first. A server sync with argument 0
                        // follows only if the helper reports pending work.
                        db.saveSubscription(MarketActivity.this, mypurchase_email,mypurchase_phone,mypurchase_sku,mypurchase_orderid,mypurchase_packagename,mypurchase_purchasetime,mypurchase_cityid,"","");
                        if(db.hasPendingSync(getApplicationContext())){
                            ServerSync serverSync=new ServerSync();
                            serverSync.syncServer(MarketActivity.this,0);
                        }
                        // Each sys sku switches on exactly one preference flag. sysad also hides
                        // the ad layout at once instead of waiting for a restart.
                        if(purchase.getSku().equals("sysshare")){
                            pref.setShareEnabled(MarketActivity.this,1);
                        }
                        if(purchase.getSku().equals("syssmsoff")){
                            pref.setSmsOff(MarketActivity.this,1);
                        }
                        if(purchase.getSku().equals("sysad")){
                            pref.setAdEnabled(MarketActivity.this,1);
                            l_ad.setVisibility(View.GONE);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }else{
                complain2("خطا: خرید با مشکل مواجه شد");
            }
        }
    };
    /**
     * Runs after consumeAsync. On success it clears the adapter and asks the server for the
     * purchase list again. setWaitScreen(false) runs whether or not the consume succeeded.
     */
    public BillingHelper.OnConsumeFinishedListener mConsumeFinishedListener=new BillingHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            try{
                if (result.isSuccess()) {
                    adapter.clear();
                    ServerSync serverSync=new ServerSync();
                    serverSync.syncPurchases(MarketActivity.this,useremail);
                }else{
                    complain("Error while consuming: " + result);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            setWaitScreen(false);
        }
    };
    /**
     * Second half of the store start-up. It gets the owned skus, sets the matching flags, then
     * consumes the expired item or enables clicks.
     */
    public BillingHelper.OnInventoryListener mGotInventoryListener=new BillingHelper.OnInventoryListener() {
        @Override
        public void onInventoryFinished(BillingResult result, Inventory inventory) {
            if (result.isFailure()) {
                complain2("خطا: لطفا با نام کاربری خود وارد برنامه کافه بازار شوید. در صورتی که در کافه بازار عضو نیستید لطفا ابتدا در آن ثبت نام نموده و سپس وارد شوید.");
                return;
            }else{
                // Flags are only switched on in this loop. An item that is no longer owned keeps
                // its flag as it was, unless it is the consumed item handled below.
                owneditems = inventory.getAllOwnedSkus();
                for (int i = 0; i < owneditems.size(); i++) {
                    String checkitemdfd = owneditems.get(i);
                    if(checkitemdfd.equals("sysshare")){
                        pref.setShareEnabled(MarketActivity.this,1);
                    }
                    if(checkitemdfd.equals("sysad")){
                        pref.setAdEnabled(MarketActivity.this,1);
                    }
                    if(checkitemdfd.equals("syssmsoff")){
                        pref.setSmsOff(MarketActivity.this,1);
                    }
                }
                // Example: owned ["sysshare", "smsx"] with consumeditem "sysshare" gives hasitem
                // true, so it is consumed and the share flag is set to 0. In that branch click
                // stays false and loading keeps spinning until the consume listener triggers a new
                // sync.
                Boolean hasitem = false;
                if (consumeditem != null && !consumeditem.trim().equals("")) {
                    try {
                        int i = 0;
                        while (i < owneditems.size()) {
                            if (owneditems.get(i).equals(consumeditem)) {
                                hasitem = true;
                            }
                            i++;
                        }
                        if (hasitem) {
                            // Skus ending in "sub" are never consumed, but their feature flag is
                            // still switched off below.
                            if(!ifSkuIsSub(consumeditem )){
                                mHelper.consumeAsync(inventory.getPurchase(consumeditem), mConsumeFinishedListener);
                            }
                            if (consumeditem.equals("sysshare")) {
                                pref.setShareEnabled(MarketActivity.this, 0);
                            }
                            if (consumeditem.equals("sysad")) {
                                pref.setAdEnabled(MarketActivity.this, 0);
                            }
                            if (consumeditem.equals("syssmsoff")) {
                                pref.setSmsOff(MarketActivity.this, 0);
                            }
                            // Clearing the field keeps a repeated inventory query from consuming
                            // the same sku twice.
                            consumeditem = null;
                        } else {
                            // The expired sku is no longer owned, so nothing needs consuming and
                            // the store becomes usable.
                            click = true;
                            stop_loading();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    click=true;
                    stop_loading();
                }
                // Same pending-sync check as after a purchase, but with argument 1.
                if(db.hasPendingSync(getApplicationContext())){
                    ServerSync serverSync=new ServerSync();
                    serverSync.syncServer(MarketActivity.this,1);
                }
            }
        }
    };

    /**
     * The background step only returns true. The task is used so that onPreExecute builds the list
     * on the main thread and onPostExecute starts billing after it.
     */
    public class InventoryStartTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            return true;
        }
    }

    /**
     * Turns the posted market data into list rows, then starts the billing inventory once the rows
     * exist.
     */
    private void initMarketHandler(){
        marketHandler=new Handler() {
            @Override
            public void handleMessage(Message message) {
                try{
                    marketdata = (String) message.obj;
                    new InventoryStartTask() {
                        @Override
                        public void onPreExecute() {super.onPreExecute();
                            NotifParser parser=new NotifParser();
                            int count=parser.countItems(getApplicationContext(),marketdata);
                            ArrayList<String> itemsList=parser.getItems(getApplicationContext(),marketdata,"expired");
                            // An empty "expired" list makes get(0) throw. execute() runs
                            // onPreExecute on this same call, so the outer catch takes the
                            // exception and startInventory is never reached.
                            consumeditem=itemsList.get(0);
                            // The loop reads entries "0" up to count-2. For example, a count of 4
                            // yields three products, so one counted item never becomes a row.
                            for (int i = 0; i < count - 1; i++) {
                                itemsList=parser.getItems(getApplicationContext(),marketdata,String.valueOf(i));
                                // Each product entry must have at least seven fields, or get
                                // throws and the whole message is dropped by the catch.
                                MarketItem data=new MarketItem(
                                        String.valueOf(itemsList.get(0)),
                                        String.valueOf(itemsList.get(1)),
                                        String.valueOf(itemsList.get(2)),
                                        String.valueOf(itemsList.get(3)),
                                        String.valueOf(itemsList.get(4)),
                                        String.valueOf(itemsList.get(5)),
                                        String.valueOf(itemsList.get(6))
                                );
                                market_data.add(data);
                            }
                            // A new adapter is built over the whole market_data list every time,
                            // including rows added by earlier messages.
                            adapter = new ProductAdapter(MarketActivity.this, R.layout.layout_purchase_listview, market_data);
                            market_list.setAdapter(adapter);
                        }
                        @Override
                        public void onPostExecute(Boolean success) {
                            // Billing setup starts only after the list adapter has been set.
                            startInventory();
                        }
                    }.execute();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Maps the integer codes in message.what to loading and alert actions. Unknown codes do
     * nothing.
     */
    private void initHandler(){
        mHandler=new Handler() {
            @Override
            public void handleMessage(Message message) {
                try{
                    switch (message.what) {
                        case 1:
                            start_loading();
                            break;
                        // After the success alert the overlay is shown again and purchases are
                        // requested from the server afresh, which refills the list.
                        case 2:
                            stop_loading();
                            successalert("خرید شما با موفقیت انجام شد. در صورت بروز هرگونه مشکلی فقط از طریق بخش تماس باما در نرم افزار، مشکل خود را با ما مطرح کنید. در کنار شما هستیم و سریعا رسیدگی خواهیم کرد. رسید این خرید به ایمیلتان ارسال شده است.");
                            start_loading();
                            adapter.clear();
                            ServerSync serverSync=new ServerSync();
                            serverSync.syncPurchases(MarketActivity.this,useremail);
                            break;
                        case 3:
                            stop_loading();
                            break;
                        case 4:
                            stop_loading();
                            successalert("خطا در عملیات خرید! لطفا نرم افزار را ببندید و دوباره وارد بخش فروشگاه شوید و خرید خود را بررسی نمایید. در صورت بروز مشکل از طریق فرم تماس با ما یا از طریق ایمیل با ما در ارتباط باشید");
                            break;
                        case 5:
                            stop_loading();
                            successalert("کاربر گرامی، آخرین خرید شما ناقص انجام شده بود که هم اکنون با موفقیت تکمیل شد. از خرید شما ممنونیم.");
                            break;
                        // The city id is read right before the flow so that
                        // mPurchaseFinishedListener can store it with an sms purchase.
                        case 6:
                            cityid=String.valueOf(pref.getCityId(MarketActivity.this));
                            mHelper.launchPurchaseFlow(MarketActivity.this, selectedsku,RC_REQUEST,mPurchaseFinishedListener,"");
                            break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Must run after a native ad request has returned, because it shows the ad whose response id
     * is held in nativeAdResponseId.
     */
    private void showTapsellPlusNativeAd() {
        ViewGroup container = findViewById(R.id.container2);
        container.setVisibility(View.VISIBLE);
        AdHolder adHolder = TapsellPlus.createAdHolder(this, container, R.layout.native_ad);
        TapsellPlus.showNativeAd(this,nativeAdResponseId, adHolder, new AdShowListener() {
            @Override
            public void onError(@NonNull TapsellPlusErrorModel errorModel) {
                super.onError(errorModel);
            }
            @Override
            public void onOpened(@NonNull TapsellPlusAdModel adModel) {
                super.onOpened(adModel);
            }
        });
    }

    /**
     * Compares the last three characters with "sub": "smsweeklysub" gives true and "sysad" gives
     * false. Input shorter than three characters makes substring throw.
     */
    public boolean ifSkuIsSub(String sub_sku){
        boolean is_sub=false;
        int newLength=sub_sku.length()-3;
        String final_check=sub_sku.substring(newLength);
        if(final_check.equals("sub")){
            is_sub=true;
        }
        return is_sub;
    }

    /**
     * Shows a dialog only while the activity exists and is not finishing, so a late billing
     * callback cannot open one on a closing screen.
     */
    public void alert(String message) {
        Reference<MarketActivity> activityRef = new WeakReference<>(MarketActivity.this);
        try{
            if ((activityRef.get() != null) && (!activityRef.get().isFinishing())) {
                final AlertDialog a = new AlertDialog.Builder(MarketActivity.this).create();
                a.setMessage(message);
                a.setIcon(android.R.drawable.ic_menu_info_details);
                a.setButton(AlertDialog.BUTTON_POSITIVE, " قبول ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        a.dismiss();
                    }
                });
                a.show();
                // The styling comes after show() because the dialog's message and button views
                // only exist once it is shown.
                Typeface tf = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                TextView messageView = a.findViewById(android.R.id.message);
                TextView buttonPos = a.findViewById(android.R.id.button1);
                if ((messageView != null) && (buttonPos != null)) {
                    messageView.setTypeface(tf);
                    buttonPos.setTypeface(tf);
                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    messageView.setTextColor(Color.parseColor("#565656"));
                    buttonPos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds an "Error: " prefix. complain2 shows the message unchanged.
     */
    public void complain(String message) {
        alert("Error: " + message);
    }

    public void complain2(String message) {
        alert(message);
    }

    /**
     * Returns the first three characters: "sysad" gives "sys" and "smsx" gives "sms". Strings
     * shorter than three characters throw.
     */
    public String getSkuType(String sku){
        String type=sku.substring(0,3);
        return type;
    }

    /**
     * Loads the ad page whose URL is stored under "hava_ad_url". Posting to the WebView runs the
     * setup on its UI thread. The ad layout only becomes visible after a page finishes loading.
     */
    public void havashenasAd(){
        try {
            hava_ad_webview.post(new Runnable() {
                @Override
                public void run() {
                    hava_ad_webview.getSettings().setJavaScriptEnabled(true);
                    hava_ad_webview.setVerticalScrollBarEnabled(false);
                    hava_ad_webview.setHorizontalScrollBarEnabled(false);
                    hava_ad_webview.loadUrl(pref.getStringValue(getApplicationContext(),"hava_ad_url"));
                    hava_ad_webview.setWebViewClient(new WebViewClient(){
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            l_hava_ad.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            l_hava_ad.setVisibility(View.GONE);
                        }
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            String decodedURL = null;
                            try {
                                decodedURL = URLDecoder.decode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // A class name wrapped in {{ }} opens that activity of the app
                            if(decodedURL.contains("{{")==true){
                                // For example, "x{{com.app.weatherclock.MarketActivity}}" takes
                                // the text between the first "{{" and the last "}}" as the class
                                // name.
                                int startIndex=decodedURL.indexOf("{{");
                                int endIndex=decodedURL.lastIndexOf("}}");
                                String activity=decodedURL.substring(startIndex+2,endIndex);
                                try {
                                    Intent intent = new Intent(getApplicationContext(), Class.forName(activity));
                                    startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                // Uses the URL as received rather than the decoded one.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            }
                            return true;
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void helpalert(String message) {
        final AlertDialog a = new AlertDialog.Builder(MarketActivity.this).create();
        a.setMessage(message);
        a.setIcon(android.R.drawable.ic_menu_info_details);
        a.setButton(AlertDialog.BUTTON_POSITIVE, " قبول ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        a.show();
        Typeface tf = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        TextView messageView = a.findViewById(android.R.id.message);
        TextView buttonPos = a.findViewById(android.R.id.button1);
        if ((messageView != null) && (buttonPos != null)) {
            messageView.setTypeface(tf);
            buttonPos.setTypeface(tf);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            messageView.setTextColor(Color.parseColor("#565656"));
            buttonPos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent intdata) {
        try{
            if (!mHelper.handleActivityResult(requestCode, resultCode, intdata)) {
                super.onActivityResult(requestCode, resultCode, intdata);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // -1 is the value of Activity.RESULT_OK, so the caller always sees success on back.
        setResult(-1, new Intent());
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_market);
        getWindow().setStatusBarColor(ContextCompat.getColor(MarketActivity.this,R.color.menu_counter));
        // Both handlers must exist before syncPurchases below, so that replies posted to them have
        // a target.
        initMarketHandler();
        initHandler();
        Typeface tf_bold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
        loadinglayout=findViewById(R.id.loadinglayout);
        loading_img=findViewById(R.id.loading_img) ;
        l_ad=findViewById(R.id.l_ad);
        ads_parent=findViewById(R.id.ads_parent) ;
        txt_title=findViewById(R.id.txt_title);
        hava_ad_webview=findViewById(R.id.hava_ad_webview);
        l_hava_ad=findViewById(R.id.l_hava_ad);
        txt_title.setTypeface(tf_bold);
        txt_title.setText("فروشگاه");
        market_list=findViewById(R.id.market_list);
        useremail=pref.getEmail(MarketActivity.this);
        // The Adivery setup and the banner view only happen when the yektanet activation flag is
        // 1. Otherwise YektanetBanner stays null.
        if(pref.getIntValue(MarketActivity.this,"v2_yektanet_activation")==1){
            YektanetBanner = findViewById(R.id.YektanetBanner);
            YektanetBanner.setVisibility(View.VISIBLE);
            Adivery.configure(getApplication(), "YOUR_ADIVERY_APP_ID");
        }
        // The delay in milliseconds comes from the "v2_addelay3" preference. A missing value gives
        // whatever getIntValue returns as its default.
        adhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        }, pref.getIntValue(MarketActivity.this, "v2_addelay3"));
        market_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Clicks do nothing until inventory has finished. Without a stored email the user is
            // sent to registration, and the view tag carries the sku.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try{
                    Havashenas.runningCounter = 0;
                    if (click) {
                        if (!pref.getEmail(MarketActivity.this).equals("")) {
                            Boolean hasitem = false;
                            for (int i = 0; i < owneditems.size(); i++) {
                                if (owneditems.get(i).equals(String.valueOf(v.getTag()))) {
                                    hasitem = true;
                                }
                            }
                            if (!hasitem) {
                                selectedsku=String.valueOf(v.getTag());
                                String type=getSkuType(selectedsku);
                                // An sms sku first opens the city picker with pending type 2. A
                                // sys sku buys at once. Any other prefix does nothing.
                                if(type.equals("sms")){
                                    pref.setPendingType(MarketActivity.this,2);
                                    Intent i = new Intent(MarketActivity.this, NatCityActivity.class);
                                    startActivityForResult(i, 0);
                                }
                                if(type.equals("sys")){
                                    mHelper.launchPurchaseFlow(MarketActivity.this, selectedsku,RC_REQUEST,mPurchaseFinishedListener,"");
                                }
                            }else{
                                Toast.makeText(MarketActivity.this, "شما این کالا را قبلا خریداری نموده اید و هم اکنون در حال استفاده است", Toast.LENGTH_LONG).show();
                            }
                        }else {
                            registerDialog();
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Offline, neither loading nor sync starts, so the list stays empty and billing is never
        // set up.
        if(pref.isConnected(MarketActivity.this)){
            start_loading();
            ServerSync serverSync=new ServerSync();
            serverSync.syncPurchases(MarketActivity.this,useremail);
        }
    }


    @Override
    public void onDestroy() {
        // The static handlers are reset so messages sent after destruction cannot reach this
        // instance. The finally block clears mHelper even when dispose throws.
        super.onDestroy();
        adhandler.removeCallbacksAndMessages(null);
        mHandler = null;
        marketHandler = null;
        if (mHelper != null){
            try {
                mHelper.dispose();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }finally {
                mHelper = null;
            }
        }
    }

    public void newActivity(){

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the ad animations while the screen is not visible.
        stopAnimations();
        newActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Havashenas.runningCounter is reset both here and on every list click.
        Havashenas.runningCounter=0;
        newActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a two-button prompt. Continue opens RegisterActivity with request code 0. The other
     * button only closes the dialog.
     */
    public void registerDialog() {
        final AlertDialog a = new AlertDialog.Builder(MarketActivity.this).create();
        a.setMessage("کاربر گرامی، برای استفاده از این بخش باید وارد حساب خود در نرم افزار شوید، برای این منظور باید ایمیل و شماره موبایل خود را وارد نمایید. دقت کنید که ایمیل وارد شده در این بخش دقیقا باید همان ایمیلی باشد که با آن در کافه بازار عضو هستید. همچنین شماره موبایل وارد شده در این بخش برای ارسال محتوای محصولات خریداری شده به شما می باشد، لطفا در وارد کردن آن دقت فرمایید.");
        a.setIcon(android.R.drawable.ic_menu_info_details);
        a.setButton(AlertDialog.BUTTON_NEGATIVE, " بی\u200cخیال ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        a.setButton(AlertDialog.BUTTON_POSITIVE, " ادامه ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(MarketActivity.this, RegisterActivity.class);
                startActivityForResult(i, 0);
            }
        });
        a.show();
        Typeface tf = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        TextView messageView = a.findViewById(android.R.id.message);
        TextView buttonPos = a.findViewById(android.R.id.button1);
        TextView buttonNeg = a.findViewById(android.R.id.button2);
        if ((messageView != null) && (buttonPos != null) && (buttonNeg != null)) {
            messageView.setTypeface(tf);
            buttonPos.setTypeface(tf);
            buttonNeg.setTypeface(tf);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            messageView.setTextColor(Color.parseColor("#565656"));
            buttonPos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            buttonNeg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    public void rotateLoading() {
        try{
            // Spins 20000 degrees around the image centre over 300000 ms. fillAfter keeps the
            // final angle until stop_loading clears it.
            Animation rotate = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setInterpolator(new AccelerateDecelerateInterpolator());
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setDuration(300000);
            rotate.setFillAfter(true);
            loading_img.startAnimation(rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveData() {
        getPreferences(MODE_PRIVATE).edit();
    }

    public void setWaitScreen(boolean set){ }

    /**
     * Each ad network is checked on its own flags, so several ads can be shown together.
     */
    public void showAd(){
        if(pref.getIntValue(MarketActivity.this,"v2_hava_ad_3")==1&&pref.isConnected(MarketActivity.this)){
            havashenasAd();
        }
        if(pref.getIntValue(MarketActivity.this, "v2_tapsell_plus_native_3")==1&&pref.getIntValue(MarketActivity.this,"v2_tapsell_plus_activation")==1){
            showTapsellPlusNativeBanner();
        }
        if(pref.getIntValue(MarketActivity.this, "v2_tapsell_plus_mobile_3")==1&&pref.getIntValue(MarketActivity.this,"v2_tapsell_plus_activation")==1){
            showTapsellPlusMobileBanner();
        }
        if(pref.getIntValue(MarketActivity.this, "v2_yektanet_mobile_3")==1&&pref.getIntValue(MarketActivity.this,"v2_yektanet_activation")==1){
            showYektanetBanner();
        }
    }

    /**
     * Fallback used when a tapsell request fails. The "alternatead3" values 0, 7 and 8 load an ad,
     * and every other value does nothing.
     */
    public void showAlternateAd(){
        int alternate_ad=pref.getIntValue(MarketActivity.this,"alternatead3");
        if(alternate_ad==0){
            havashenasAd();
        }else if(alternate_ad==1){


        }else if(alternate_ad==2){


        }else if(alternate_ad==3){


        }else if(alternate_ad==4){


        }else if(alternate_ad==5){


        }else if(alternate_ad==6){


        }else if(alternate_ad==7){
            showTapsellPlusNativeBanner();
        }else if(alternate_ad==8){
            showTapsellPlusMobileBanner();
        }
    }

    /**
     * Requests a 320x50 banner for the zone id in "market_plus_standard_zone_id" and shows it in
     * R.id.container using the returned response id.
     */
    public void showTapsellPlusMobileBanner(){
        try {
            if (pref.getIntValue(MarketActivity.this, "v2_tapsell_plus_activation") == 1) {
                ViewGroup container = findViewById(R.id.container);
                container.setVisibility(View.VISIBLE);
                TapsellPlus.requestStandardBannerAd(this, pref.getStringValue(getApplicationContext(), "market_plus_standard_zone_id"), TapsellPlusBannerType.BANNER_320x50, new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.response(tapsellPlusAdModel);
                        standardBannerResponseId = tapsellPlusAdModel.getResponseId();
                        TapsellPlus.showStandardBannerAd(MarketActivity.this, standardBannerResponseId, container, new AdShowListener() {
                            @Override
                            public void onOpened(@NonNull TapsellPlusAdModel adModel) {
                                super.onOpened(adModel);
                            }
                            @Override
                            public void onError(@NonNull TapsellPlusErrorModel errorModel) {
                                super.onError(errorModel);
                            }
                        });
                    }
                    @Override
                    public void error(@NonNull String error) {
                        // A failed request hands over to the configured fallback network.
                        showAlternateAd();
                    }
                });

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests a native ad for "market_plus_zone_id". On success it stores the response id, which
     * showTapsellPlusNativeAd then reads.
     */
    public void showTapsellPlusNativeBanner() {
        if (pref.getIntValue(MarketActivity.this, "v2_tapsell_plus_activation") == 1) {
            TapsellPlus.requestNativeAd(this, pref.getStringValue(getApplicationContext(), "market_plus_zone_id"), new AdRequestCallback() {
                @Override
                public void response(@NonNull TapsellPlusAdModel tapsellPlusAdModel) {
                    super.response(tapsellPlusAdModel);
                    try{
                        nativeAdResponseId = tapsellPlusAdModel.getResponseId();
                        showTapsellPlusNativeAd();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void error(@NonNull String error) {
                    showAlternateAd();
                }
            });
        }
    }

    /**
     * Loads an ad into the R.id.YektanetBanner view. The listener callbacks are empty, so load
     * errors are not handled.
     */
    public void showYektanetBanner(){
        try {
            if (pref.getIntValue(MarketActivity.this, "v2_yektanet_activation") == 1) {
                AdiveryBannerAdView banner = findViewById(R.id.YektanetBanner);
                banner.setBannerAdListener(new AdiveryAdListener() {
                    @Override
                    public void onError(String placementId) {

                    }
                    @Override
                    public void onAdLoaded() { }
                    @Override
                    public void onAdClicked() { }
                });
                banner.loadAd();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the billing helper and queries inventory only after setup succeeds. A failed setup
     * shows an alert and leaves click false.
     */
    public void startInventory(){
        if(pref.isConnected(MarketActivity.this)) {
            String base64EncodedPublicKey = "YOUR_BAZAAR_PUBLIC_KEY";
            mHelper = new BillingHelper(this, base64EncodedPublicKey);
            mHelper.enableDebugLogging(false);
            mHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    try{
                        if (!result.isSuccess()) {
                            complain2("خطا: بعد از برسی اتصال خود به اینترنت، لطفا مطمئن شوید که آخربن نسخه برنامه کافه بازار نصب بوده و همچنین با نام کاربری خود در آن وارد شده اید. در غیر این صورت امکان استفاده از فروشگاه را نخواهید داشت. بعد از نصب برنامه کافه بازار، لطفا برنامه هواشناس را پاک کرده و دوباره نصب کنید.");
                            return;
                        }
                        // Inventory is queried only after setup succeeds, and the results go to
                        // mGotInventoryListener.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else{
            Toast.makeText(MarketActivity.this,"اتصال اینترنت یافت نشد",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * bringToFront puts the overlay above the list so it covers it while loading.
     */
    public void start_loading() {
        loadinglayout.setVisibility(View.VISIBLE);
        loadinglayout.bringToFront();
        rotateLoading();
    }

    /**
     * Each animation is cancelled only when both it and its view are set.
     */
    public void stopAnimations() {
        if (nextAnim != null && ad_next != null) {
            nextAnim.cancel();
            ad_next.clearAnimation();
        }
        if (titleAnim != null && tapsell_title != null) {
            titleAnim.cancel();
            tapsell_title.clearAnimation();
        }
    }

    public void stop_loading() {
        // INVISIBLE hides the overlay but keeps its place in the layout.
        loadinglayout.setVisibility(View.INVISIBLE);
        loading_img.clearAnimation();
    }

    /**
     * Uses alert, so it gets the same finishing check and styling.
     */
    public void successalert(String message) {
        alert(message);
    }

    public boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }


}
