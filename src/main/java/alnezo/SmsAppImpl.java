/*
 * Implements the ISmsApp entry points by converting each MessageSdkInfo into a NumberInfo2 and
 * handing it to the SmsFiltratorService singleton. query and queryLocal differ only in the third
 * argument to queryMessage, true versus false. Both turn the returned riskLevel, subScore and mode
 * into a MessageSdkResult, or return a default MessageSdkResult when the result is null. reportMsg
 * converts the whole list before reporting it with the caller's callback. getInstance creates the
 * singleton lazily with double-checked locking on a volatile field.
 */
package alnezo;

import android.content.Context;

import com.qihoo.blockdroid.sdk.i.ISmsApp;
import com.qihoo.blockdroid.sdk.i.ISmsReportCallback;
import com.qihoo360.mobilesafe.identify.message.data.MessageSdkInfo;
import com.qihoo360.mobilesafe.identify.message.data.MessageSdkResult;

import java.util.ArrayList;
import java.util.List;

public class SmsAppImpl implements ISmsApp {

    private static final String EMPTY = "";
    private static volatile SmsAppImpl instance = null;

    private static Context appContext;
    private static boolean initialized = false;

    public static SmsAppImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (SmsAppImpl.class) {
                if (instance == null) {
                    instance = new SmsAppImpl();
                    // The context is stored only when the instance is created; later calls with
                    // another Context leave appContext unchanged.
                    appContext = context;
                }
            }
        }
        return instance;
    }

    @Override
    public MessageSdkResult query(MessageSdkInfo info, long timeout) throws Exception {
        NumberInfo2 recordCopy = toRecord(info);
        CheckRequest querySdkResult = SmsFiltratorService.getInstance().queryMessage(recordCopy, timeout, true);

        if (querySdkResult != null) {
            return new MessageSdkResult(querySdkResult.riskLevel, querySdkResult.subScore, querySdkResult.mode);
        } else {
            return new MessageSdkResult();
        }
    }

    @Override
    public MessageSdkResult queryLocal(MessageSdkInfo info, long timeout) throws Exception {
        NumberInfo2 recordCopy = toRecord(info);
        CheckRequest querySdkResult = SmsFiltratorService.getInstance().queryMessage(recordCopy, timeout, false);

        if (querySdkResult != null) {
            return new MessageSdkResult(querySdkResult.riskLevel, querySdkResult.subScore, querySdkResult.mode);
        } else {
            return new MessageSdkResult();
        }
    }

    @Override
    public void reportMsg(List<MessageSdkInfo> msgList, ISmsReportCallback callback) throws Exception {
        List<NumberInfo2> copyList = new ArrayList<NumberInfo2>();

        // A null or empty list still reaches reportMessages, as an empty list.
        if (msgList != null && !msgList.isEmpty()) {
            for (MessageSdkInfo info : msgList) {
                NumberInfo2 current = toRecord(info);
                copyList.add(current);
            }
        }
        SmsFiltratorService.getInstance().reportMessages(copyList, callback);
    }

    private NumberInfo2 toRecord(MessageSdkInfo info) {
        // info must not be null. Its number, content, service center, SIM id and date are passed
        // to the constructor in that order.
        return new NumberInfo2(info.number, info.content, info.serviceCenter, info.simId, info.date);
    }
}
