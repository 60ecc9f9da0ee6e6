package com.soldaren.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import com.soldaren.common.log.DDLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * On each SMS change, reads the newest unread message from sender and puts the first run of
 * codeLength digits into inputView.
 */
public class SmsContentUtil extends ContentObserver {

    public final static String SMS_URI_INBOX = "content://sms/inbox";

    public static final String CMCC_SRC = "10658830"; // 移动
    public static final String CUCC_SMS_SRC = "1065515899"; // 联通
    public static final String CTCC_SMS_SRC = "118100"; // 电信

    public static final String CTCC_LAUNCH_SRC = "1065987320001"; // 电信开通炫铃的成功短信的源。
    private static final String TAG = "SmsContentUtil";
    private Context context = null;
    private String matchedCode = ""; // 匹配到验证码
    private EditText inputView = null; // 获取验证码后，设置的输入框
    private int codeLength = 6;

    private String sender;

    public SmsContentUtil(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        // Only unread rows ("0") from sender are read, newest first by date, so the first row
        // holds the latest message.
        super.onChange(selfChange);
        Cursor cursor = null;
        //读取收件箱中指定号码的未读短信
        cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"_id", "address", "body", "read", "date"}, "address=? and read=?",
                new String[]{sender, "0"}, "date desc");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                String smsbody = cursor.getString(cursor.getColumnIndex("body"));
                DDLog.d(TAG, "smsbody:" + smsbody);

                // Matches the first codeLength consecutive digits anywhere, even inside a longer
                // number. With 6, "12345678" gives "123456".
                String regEx = "[0-9]{" + codeLength + "}";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(smsbody.toString());
                if (m.find()) { // 调用find()初始匹配
                    matchedCode = m.group(0);
                    inputView.setText(matchedCode);//将验证码填入到编辑框中
                    // Places the cursor at the end of the filled code.
                    inputView.setSelection(inputView.getText().toString().trim().length());
                }
            }
        }
    }

    public SmsContentUtil(Context context, Handler handler, EditText inputView, String sender) {
        super(handler);
        this.context = context;
        this.inputView = inputView;
        this.sender = sender;
        this.codeLength = 6; // 默认是6位验证码。
    }

    /**
     * len sets the digit count of the pattern; for example, 4 builds "[0-9]{4}".
     */
    public SmsContentUtil(Context context, Handler handler, EditText inputView, String sender, int len) {
        super(handler);
        this.context = context;
        this.inputView = inputView;
        this.sender = sender;
        this.codeLength = len;
    }
}
