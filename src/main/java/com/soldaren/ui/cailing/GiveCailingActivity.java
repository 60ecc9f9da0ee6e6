/*
 * Dialog-style screen for giving the RingData passed in the Intent to another phone number.
 * onCreate reads the extras, picks serviceType from operator_type and wires the buttons; the
 * contact button fills the recipient field through onActivityResult. For serviceType ct the user
 * also enters their own number and a six-character code, and submitCtOrder starts a chain:
 * OpenCheckHandler checks the sender, then SendCailingHandler checks the recipient and calls
 * buildGiftParams. Progress dialogs and toasts are posted through one Handler so those callbacks
 * can drive the UI. PlayerService's setting flag is held from onCreate to onDestroy.
 */
package com.soldaren.ui.cailing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.SharedPref;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.KwToast;

import java.util.ArrayList;

/**
 * 赠送彩铃
 *
 */
public class GiveCailingActivity extends BaseActivity {

    /**
     * Request code for the contact picker started by contactButton; onActivityResult acts only on
     * results that carry it.
     */
    private static final int CONTACT_REQUEST_CODE = 780621;

    public static final int FREE_RING_SUC = 100;

    private ListView infoList;
    private Button buyButton;
    private ImageButton closeButton;
    private EditText recipientPhoneEdit;
    private TextView titleView;
    private RingData ringData;
    /**
     * Single progress dialog. showProgress creates it only when this is null and dismissProgress
     * sets it back to null, so repeated show calls never stack dialogs.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Package-visible so the OpenCheckHandler and SendCailingHandler callbacks log under this
     * activity's tag.
     */
    static final String TAG = GiveCailingActivity.class.getSimpleName();
    /**
     * Numbers of the last picked contact. The list is cleared at the start of every
     * onActivityResult and refilled from the contact's phone rows.
     */
    private ArrayList<String> contactNumbers = new ArrayList<String>();
    private ImageButton contactButton;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper. The progress
     * and toast helpers go through it so request callbacks can update the UI.
     */
    private Handler handler = new Handler();

    private String listId;
    private String listType;
    /**
     * When true the ring is exchanged for points: the title, the buy button text and the price row
     * change, and the cm path skips verifyRecipientPhone.
     */
    private boolean isFreeRing;
    /**
     * Points shown in the price row in points mode; onCreate uses 500 when the extra is absent.
     */
    private int appPoints;
    /**
     * Set in onCreate from operator_type. It decides whether the code-auth layout is shown and
     * which path the buy button takes.
     */
    private CommonUtils.ServiceType serviceType;
    private EditText verifyCodeEdit;
    private EditText myPhoneEdit; //电信赠送彩铃用到的手机号码
    private ImageButton getCodeButton;
    /**
     * Holds the sender phone and code inputs; it is visible only when serviceType is ct.
     */
    private RelativeLayout authLayout;

    /**
     * Fixed four read-only rows built from ringData: name, artist, price and validity. Each
     * getView call inflates a new row and does not reuse convertView.
     */
    private class RingInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            View rowView = getLayoutInflater().inflate(
                    R.layout.listitem_buy_cailing, null);
            TextView infoView = (TextView) rowView
                    .findViewById(R.id.cailing_info_des);
            TextView infoContent = (TextView) rowView
                    .findViewById(R.id.cailing_info_content);
            switch (position) {
                case 0:
                    infoView.setText("歌曲名");
                    infoContent.setText(ringData.name);
                    break;
                case 1:
                    infoView.setText("歌   手");
                    infoContent.setText(ringData.artist);
                    break;
                case 2:
                    infoView.setText("彩铃价格");
                    // price is divided by 100 and given the 元 suffix. For example 250 gives
                    // "2.5元", and 200 gives "2.0元" because String.valueOf of a double keeps one
                    // decimal place. A price of 0 gives the free label.
                    int price = ringData.price;
                    String pricesString = "";
                    if (price == 0) {
                        pricesString = "免费";
                    } else {
                        double pricesDfloat = ((float) price);
                        pricesDfloat = pricesDfloat / 100;
                        pricesString = String.valueOf(pricesDfloat) + "元";
                    }
                    // In points mode the computed price is ignored. The row shows a fixed amount
                    // followed by the appPoints count in green through Html, for example 500.
                    if (isFreeRing) {
                        infoContent.setText(Html.fromHtml("2元 <font color=\"#68ad2e\">(" + appPoints + "个积分兑换)</font>"));
                    } else {
                        infoContent.setText(pricesString);
                    }

                    break;
                case 3:
                    infoView.setText("有效期");
                    // valid is expected to be non-null; an empty string falls back to the fixed
                    // literal.
                    infoContent.setText(ringData.valid.equals("") ? "2016-06-30" : ringData.valid);
                    break;
                default:
                    break;
            }
            return rowView;
        }
    }

    /**
     * Closes the activity from any dialog button this listener is attached to.
     */
    private class FinishDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Checks the recipient field with CommonUtils.isPhoneNum. A bad number gets a long toast and
     * an early return; a valid one brings up the progress dialog.
     */
    private void verifyRecipientPhone() {
        String recipientPhone = recipientPhoneEdit.getText().toString();
        if (CommonUtils.isPhoneNum(recipientPhone)) {
            showProgress("请稍候...");
        } else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Asks ChinaTelecomUtils to send a code to myPhone. Both outcomes report through KwToast and
     * dismiss the progress dialog that the get-code button opened.
     */
    private void requestValidateCode(String myPhone) {
        ChinaTelecomUtils.getInstance()
                .getValidateCode(myPhone, new RequestHandler() {
                    @Override
                    public void onSuccess(RequstResult.BaseResult result) {
                        super.onSuccess(result);
                        KwToast.show("验证码短信已发出，请注意查收");
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(RequstResult.BaseResult result) {
                        super.onFailure(result);
                        KwToast.show("获取短信验证码失败，请重试");
                        dismissProgress();
                    }
                });
    }


    /**
     * Validates the sender, the recipient and the code in that order and stops at the first
     * failure with setError on that field, so only one error shows at a time. The code must be
     * exactly six characters long, so "12345" and "1234567" both fail.
     */
    private void submitCtOrder() {
        String myPhone = myPhoneEdit.getText().toString();
        String recipientPhone = recipientPhoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();

        if (myPhone == null || !CommonUtils.isPhoneNum(myPhone)) {
            myPhoneEdit.setError("正确输入您的手机号");
            return;
        }

        if (recipientPhone == null || !CommonUtils.isPhoneNum(recipientPhone)) {
            recipientPhoneEdit.setError("正确输入被赠送者的手机号");
            return;
        }

        if (verifyCode == null || verifyCode.length() != 6) {
            verifyCodeEdit.setError("请输入正确的验证码");
            return;
        }

        // The number is saved before any request, so onCreate prefills the sender field next time
        // even if the later checks fail.
        SharedPref.savePrefString(this, "pref_phone_num", myPhone);

        // The dialog stays up while OpenCheckHandler runs; the failure paths of both handlers
        // dismiss it.
        showProgress("请稍候...");

        // 首先进行开通校验
        ChinaTelecomUtils.getInstance().openCheck(myPhone,
                new OpenCheckHandler(this, recipientPhone, myPhone, verifyCode));
    }

    /**
     * Package-visible and called by SendCailingHandler once both numbers pass openCheck. It joins
     * ringData.ctcid and myPhone into a query-style string of &key=value pairs.
     */
    final void buildGiftParams(String myPhone, String recipientPhone, String verifycode) {

        String paramsString = "&ctcid=" + ringData.ctcid;
        paramsString = paramsString + "&phone=" + myPhone;

    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // The list is cleared for every result, including cancelled picks and other request codes,
        // so numbers from an earlier pick never carry over.
        contactNumbers.clear();
        switch (reqCode) {
            case (CONTACT_REQUEST_CODE):
                String name = "";
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // managedQuery ties the cursor's lifetime to the activity, so it is not closed
                    // here, unlike phonesCursor below.
                    @SuppressWarnings("deprecation")
                    Cursor phones = managedQuery(contactData, null, null, null,
                            null);
                    if (phones.moveToFirst()) {
                        String contactId = phones
                                .getString(phones
                                        .getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // HAS_PHONE_NUMBER is read as a string and compared with "1". A contact
                        // without numbers adds nothing, and the field is left unchanged.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Phone rows are matched by contact id, passed as a bound selection
                            // argument. The first row is read before the loop walks the rest, and
                            // null or empty numbers are skipped.
                            Cursor phonesCursor = getContentResolver()
                                    .query(Phone.CONTENT_URI, null,
                                            Phone.CONTACT_ID + " = ?",
                                            new String[]{contactId}, null);
                            if (phonesCursor != null) {
                                if (phonesCursor.moveToFirst()) {
                                    String number = phonesCursor
                                            .getString(phonesCursor
                                                    .getColumnIndex(Phone.NUMBER));
                                    DDLog.d(TAG, "number is:" + number);
                                    if (number != null && number.length() > 0) {
                                        contactNumbers.add(number);
                                    }
                                    while (phonesCursor.moveToNext()) {
                                        number = phonesCursor
                                                .getString(phonesCursor
                                                        .getColumnIndex(Phone.NUMBER));
                                        DDLog.d(TAG, "number is:" + number);
                                        if (number != null && number.length() > 0) {
                                            contactNumbers.add(number);
                                        }
                                    }
                                }
                                // The cursor is closed only when the query returned one; a null
                                // cursor leaves contactNumbers empty.
                                phonesCursor.close();
                            }
                        }
                        // The display name becomes the title of the number chooser below.
                        name = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        DDLog.d(TAG, "name is:" + name);
                    }
                    // A single number goes straight into the field after trimming and removing
                    // spaces and dashes, so " 12 34-56 " becomes "123456". With no numbers the
                    // field is not touched.
                    if (contactNumbers.size() == 1) {
                        String phoneString = contactNumbers.get(0);
                        if (phoneString != null) {
                            phoneString = phoneString.trim();
                            phoneString = phoneString.replace(" ", "");
                            phoneString = phoneString.replace("-", "");
                        }
                        recipientPhoneEdit.setText(phoneString);
                    } else if (contactNumbers.size() > 1) {
                        final String[] numbers = new String[contactNumbers.size()];
                        for (int i = 0; i < contactNumbers.size(); i++) {
                            numbers[i] = contactNumbers.get(i);
                        }
                        new AlertDialog.Builder(this)
                                .setTitle(name)
                                .setSingleChoiceItems(numbers,
                                        0,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int position) {
                                                dialog.dismiss();
                                                String phoneString = numbers[position];
                                                if (phoneString != null) {
                                                    phoneString = phoneString
                                                            .trim();
                                                    phoneString = phoneString
                                                            .replace(" ",
                                                                    "");
                                                    phoneString = phoneString
                                                            .replace(
                                                                    "-",
                                                                    "");
                                                }
                                                recipientPhoneEdit
                                                        .setText(phoneString);
                                            }
                                        }).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and cleared in onDestroy, so the flag covers the whole life of
        // this screen; CailingSetActivity ties it to start and stop instead.
        PlayerService.setInSettingRingtone(true);
        super.onCreate(savedInstanceState);

        Intent callingIntent = this.getIntent();
        DDLog.d(TAG, "intent = " + callingIntent);
        if (callingIntent != null) {
            listId = callingIntent.getStringExtra("listid");
            listType = callingIntent.getStringExtra("listtype");
            DDLog.d(TAG, "mListId = " + listId);
            // ringData comes from the parcelable extra; the logs below and every adapter row
            // depend on it.
            ringData = (RingData) callingIntent.getExtras().getParcelable("ringdata");
            isFreeRing = callingIntent.getBooleanExtra("freering", false);
            appPoints = callingIntent.getIntExtra("apppoints", 500);

            // operator_type 0 maps to cm and 1 maps to ct. Any other value, such as 2 or -1, falls
            // to cu, and a missing extra counts as 0.
            int operatorType = callingIntent.getIntExtra("operator_type", 0);
            if (operatorType == 0) {
                serviceType = CommonUtils.ServiceType.cm;
            } else if (operatorType == 1) {
                serviceType = CommonUtils.ServiceType.ct;
            } else {
                serviceType = CommonUtils.ServiceType.cu;
            }

            DDLog.d(TAG, "operator type:" + serviceType);
            DDLog.d(TAG, "name = " + ringData.name);
            DDLog.d(TAG, "artist = " + ringData.artist);
            DDLog.d(TAG, "rid = " + ringData.rid);
            DDLog.d(TAG, "low aac bitrate = " + ringData.lowAACBitrate);
            DDLog.d(TAG, "price = " + ringData.price);
            DDLog.d(TAG, "high aac url = " + ringData.highAACURL);
        }

        this.setContentView(R.layout.dialog_give_cailing);

        titleView = (TextView) findViewById(R.id.give_cailing_title);
        if (isFreeRing) {
            titleView.setText("积分兑换彩铃");
        }

        closeButton = (ImageButton) findViewById(R.id.buy_cailing_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoList = (ListView) findViewById(R.id.cailing_info_list);
        infoList.setAdapter(new RingInfoAdapter());
        // Disabled so the info rows cannot be tapped or selected.
        infoList.setEnabled(false);


        recipientPhoneEdit = (EditText) findViewById(R.id.give_cailing_phone_num);

        authLayout = (RelativeLayout) findViewById(R.id.random_key_auth_layout);
        if (serviceType == CommonUtils.ServiceType.ct) {
            authLayout.setVisibility(View.VISIBLE);
        } else {
            authLayout.setVisibility(View.GONE);
        }

        verifyCodeEdit = (EditText) findViewById(R.id.et_phone_code);
        myPhoneEdit = (EditText) findViewById(R.id.et_phone_no);

        // Prefills the sender field with the number submitCtOrder saved; an empty stored value
        // leaves the field as the layout defines it.
        String myPhoneNum = SharedPref.loadPrefString(this.getApplicationContext(), "pref_phone_num", "");
        if (!TextUtils.isEmpty(myPhoneNum)) {
            myPhoneEdit.setText(myPhoneNum);
        }

        getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the same isPhoneNum check as submitCtOrder before showing progress. A
                // code is requested only when serviceType is ct, and requestValidateCode dismisses
                // the dialog.
                String myPhoneNum = myPhoneEdit.getText().toString();
                if (myPhoneNum == null || !CommonUtils.isPhoneNum(myPhoneEdit.getText().toString())) {
                    Toast.makeText(GiveCailingActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                GiveCailingActivity.this.showProgress("请稍候...");
                if (serviceType == CommonUtils.ServiceType.ct) {
                    requestValidateCode(myPhoneNum);
                }
            }
        });


        buyButton = (Button) findViewById(R.id.buy_cailing);
        if (isFreeRing) {
            buyButton.setText("免费兑换彩铃");
        }
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dispatches on serviceType: cm outside points mode validates the recipient, and
                // ct runs the full order chain. Other combinations start nothing here.
                if (serviceType == CommonUtils.ServiceType.cm) {
                    if (!isFreeRing) {
                        verifyRecipientPhone();
                    }
                } else if (serviceType == CommonUtils.ServiceType.ct) {
                    submitCtOrder();
                }
            }
        });

        contactButton = (ImageButton) findViewById(R.id.give_cailing_open_contact);
        contactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_PICK on the contacts URI returns the chosen contact's URI, which
                // onActivityResult then queries.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, CONTACT_REQUEST_CODE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        PlayerService.setInSettingRingtone(false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key; every other key keeps the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posted rather than run directly, so handler callbacks may call it. It does nothing when no
     * dialog is showing.
     */
    void dismissProgress() {
        handler.post(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Runnables run in the order they were posted, so showProgress followed by dismissProgress
     * still ends with no dialog. The dialog cannot be cancelled, so only dismissProgress removes
     * it.
     */
    void showProgress(final String message) {
        handler.post(new Runnable() {
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(
                            GiveCailingActivity.this);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Posts a long toast so that SendCailingHandler can report from its callback.
     */
    void showToast(final String message) {
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(GiveCailingActivity.this,
                        message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
