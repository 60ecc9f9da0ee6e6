/*
 * Shows a dialog that asks the server to open a ring-back service for the carrier picked by
 * serviceType, then reports the outcome through MemberOpenCallback. onCreate pre-fills the phone
 * number and sets the icon, texts and the visibility of the verification-code row for that type.
 * onClick sends the open button to openTelecomCailing or openUnicomCailing and the code button to
 * requestRandomKey. Every request shares one ProgressDialog through showProgress and
 * dismissProgress. When an open request answers, a separate alert is shown, the callback gets a
 * CailingState, and this dialog closes.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;

/**
 * 开通会员dialog
 */

public class MemberOpenDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the result of an open attempt. Each answered open request calls it at most once,
     * and only when a non-null callback was passed to the constructor.
     */
    public interface MemberOpenCallback {

        /**
         * open is sent on a success, and for failure codes the code treats as already open or
         * accepted. waiting is sent only by the ct path, for its accepted-but-pending failure
         * codes. close is sent for every other failure.
         */
        enum CailingState {
            open,
            waiting,
            close
        }

        void onMemberOpen(CailingState state);
    }

    private EditText phoneNumEdit;
    private ImageButton closeButton;
    private Button openButton;
    private ImageView memberIcon;
    private TextView desText;
    private TextView titleText;
    private Context context;
    private MemberOpenCallback callback;
    /**
     * Null whenever no progress dialog exists. showProgress and dismissProgress keep this true, so
     * at most one progress dialog is created at a time.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Drives both the view setup in onCreate and the branch taken in onClick. Only ct and cu have
     * an open path, and only ct has a code request.
     */
    private CommonUtils.ServiceType serviceType;
    private EditText phoneCodeEdit;
    private RelativeLayout randomKeyAuthLayout;
    private ImageButton getCodeButton;

    /**
     * Only stores the arguments. The views are looked up in onCreate, so no view field can be used
     * before the dialog has been created.
     */
    public MemberOpenDialog(Context context, int themeResId, CommonUtils.ServiceType serviceType, MemberOpenCallback callback) {
        super(context, themeResId);

        this.context = context;
        this.serviceType = serviceType;
        this.callback = callback;
    }

    /**
     * Asks ChinaTelecomUtils to send a verification code by SMS to phoneNumber. Both outcomes
     * toast a message and remove the progress dialog. This dialog stays open so the user can type
     * the code into phoneCodeEdit.
     */
    private void requestRandomKey(String phoneNumber){
        showProgress("请稍候...");
        ChinaTelecomUtils.getInstance().getCrbtRandomKey(phoneNumber, new RequestHandler(){

            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                KwToast.show("获取短信验证码失败，请重试");
                dismissProgress();
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                KwToast.show("验证码短信已发出，请注意查收");
                dismissProgress();
            }
        });
    }
    /**
     * Checks the typed number first. An invalid number sets an error on the field and returns
     * before any progress dialog or request. The code field is passed on exactly as typed,
     * including when it is empty.
     */
    private void openTelecomCailing() {

        String phoneNum = phoneNumEdit.getText().toString();
        String randomKey = phoneCodeEdit.getText().toString();
        if(!CommonUtils.isPhoneNum(phoneNum)){
            phoneNumEdit.setError("请输入正确的手机号");
            return;
        }
        showProgress("请稍候...");
        // 直接开通彩铃包
        ChinaTelecomUtils.getInstance().openCailing(phoneNum, randomKey, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                dismissProgress();
                // These failure codes are handled as an accepted request. The user sees a pending
                // message and the callback gets waiting. For example, resCode 9028 takes this
                // branch, while 0501 takes the next one.
                if(result.getResCode().equals("0002") || result.getResCode().equals("9028")
                        || result.getResCode().equals("0764")
                        || result.getResCode().equals("02000000")){
                    new MelnodexAlertDialog.Builder(context)
                            .setTitle("开通彩铃")
                            .setMessage("开通彩铃基础业务已成功受理，正在为您开通，稍候会短信通知结果")
                            .setPositiveButton("确认", null)
                            .create()
                            .show();

                    if (callback != null) {
                        callback.onMemberOpen(MemberOpenCallback.CailingState.waiting);
                    }
                } else if(result.getResCode().equals("0501")){
                    // Code 0501 gets an already-open message, and the callback receives open.
                    new MelnodexAlertDialog.Builder(context)
                            .setTitle("开通彩铃")
                            .setMessage("该手机号的彩铃业务已经是开通状态")
                            .setPositiveButton("确认", null)
                            .create()
                            .show();

                    if (callback != null) {
                        callback.onMemberOpen(MemberOpenCallback.CailingState.open);
                    }
                } else {
                    // Any other code shows the server's own resMsg text and reports close.
                    new MelnodexAlertDialog.Builder(context)
                            .setTitle("开通彩铃")
                            .setMessage(result.getResMsg())
                            .setPositiveButton("确认", null)
                            .create()
                            .show();

                    if (callback != null) {
                        callback.onMemberOpen(MemberOpenCallback.CailingState.close);
                    }
                }
                // Runs for every failure code. The alert is a separate dialog built on context, so
                // it stays on screen after this one closes.
                dismiss();
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                // A successful reply reports open and closes the dialog, in the same order as the
                // failure path.
                dismissProgress();

                new MelnodexAlertDialog.Builder(context)
                        .setTitle("开通彩铃")
                        .setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
                        .setPositiveButton("确认", null)
                        .create()
                        .show();

                if (callback != null) {
                    callback.onMemberOpen(MemberOpenCallback.CailingState.open);
                }

                dismiss();
            }
        });
    }

    /**
     * Validates no field and does not read phoneNumEdit. The number comes from the logged-in
     * UserInfo and is sent as a fragment starting with &phone=.
     */
    private void openUnicomCailing() {
        showProgress("请稍候...");
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        // 直接开通彩铃包
        ChinaUnicomUtils.getInstance().openAccount("&phone="+userInfo.getPhoneNum(),
                new RequestHandler() {
                    @Override
                    public void onFailure(RequstResult.BaseResult result) {
                        super.onFailure(result);
                        dismissProgress();
                        // These two failure codes get the same accepted message as onSuccess. The
                        // callback receives open here, not waiting.
                        if(result.getResCode().equals("000001") || result.getResCode().equals("301000")){
                            new MelnodexAlertDialog.Builder(context)
                                    .setTitle("开通彩铃")
                                    .setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
                                    .setPositiveButton("确认", null)
                                    .create()
                                    .show();

                            if (callback != null) {
                                callback.onMemberOpen(MemberOpenCallback.CailingState.open);
                            }


                        } else {
                            // Other codes show the server message and report close. dismiss
                            // follows in both branches.
                            new MelnodexAlertDialog.Builder(context)
                                    .setTitle("开通彩铃")
                                    .setMessage(result.getResMsg())
                                    .setPositiveButton("确认", null)
                                    .create()
                                    .show();

                            if (callback != null) {
                                callback.onMemberOpen(MemberOpenCallback.CailingState.close);
                            }
                        }

                        dismiss();
                    }

                    @Override
                    public void onSuccess(RequstResult.BaseResult result) {
                        super.onSuccess(result);
                        dismissProgress();

                        new MelnodexAlertDialog.Builder(context)
                                .setTitle("开通彩铃")
                                .setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
                                .setPositiveButton("确认", null)
                                .create()
                                .show();

                        if (callback != null) {
                            callback.onMemberOpen(MemberOpenCallback.CailingState.open);
                        }

                        dismiss();
                    }
                });
    }

    /**
     * Does nothing when no progress dialog exists, so each handler can call it without a check.
     * Resetting the field lets the next showProgress create a new one.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Creates and shows a dialog only when none exists. While one is already showing, a second
     * call keeps the earlier message.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(false);
            // 设置ProgressDialog 的进度条是否不明确
            progressDialog.setCancelable(true);
            // 设置ProgressDialog 是否可以按退回按键取消
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The three listeners set in onCreate all arrive here, so the branch is chosen by view id.
        int id = v.getId();
        if (id == R.id.open_migu_member) {
            if (serviceType == CommonUtils.ServiceType.ct) {
                openTelecomCailing();
            } else if (serviceType == CommonUtils.ServiceType.cu) {
                openUnicomCailing();
            }
        } else if (id == R.id.open_migu_close) {
            dismiss();
        } else if (id == R.id.btn_get_code) {
            // The code button reports a bad number with a toast rather than a field error. With a
            // valid number, only the ct type sends a request; other types do nothing.
            String phone = phoneNumEdit.getText().toString();
            if(phone == null || !CommonUtils.isPhoneNum(phone)){
                Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                return;
            }
            if(serviceType==CommonUtils.ServiceType.ct){
                requestRandomKey(phone);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_open_member);

        desText = (TextView)findViewById(R.id.cailing_des);
        closeButton = (ImageButton)findViewById(R.id.open_migu_close);
        closeButton.setOnClickListener(this);
        openButton = (Button)findViewById(R.id.open_migu_member);
        openButton.setOnClickListener(this);
        memberIcon = (ImageView)findViewById(R.id.member_icon);
        randomKeyAuthLayout = (RelativeLayout)findViewById(R.id.random_key_auth_layout);
        titleText=(TextView)findViewById(R.id.title);
        phoneCodeEdit=(EditText)findViewById(R.id.et_phone_code);
        phoneNumEdit=(EditText)findViewById(R.id.et_phone_no);
        // Takes the number from CommonUtils.getPhoneNum and falls back to the logged-in user's
        // number when that is empty. If both are empty, the field stays blank, and for cm or ct
        // its hint shows.
        String phoneNumber= CommonUtils.getPhoneNum();
        if(!TextUtils.isEmpty(phoneNumber)){
            phoneNumEdit.setText(phoneNumber);
        }else if(!TextUtils.isEmpty(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum())){
            phoneNumEdit.setText(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum());
        }

        // Only ct shows the verification-code row. cu also replaces the title text and sets no
        // hint.
        if (serviceType == CommonUtils.ServiceType.cm) {

            memberIcon.setImageResource(R.drawable.icon_cmcc);
            randomKeyAuthLayout.setVisibility(View.GONE);
            desText.setText(R.string.cmcc_member_open_des);
            phoneNumEdit.setHint(R.string.cmcc_num);
        } else if (serviceType == CommonUtils.ServiceType.ct) {

            memberIcon.setImageResource(R.drawable.icon_ctcc);
            randomKeyAuthLayout.setVisibility(View.VISIBLE);
            desText.setText(R.string.ctcc_member_open_des);
            phoneNumEdit.setHint(R.string.ctcc_num);
        } else if (serviceType == CommonUtils.ServiceType.cu) {

            titleText.setText("开通炫铃业务");
            memberIcon.setImageResource(R.drawable.icon_cucc);
            desText.setText(R.string.cucc_open_cailing_hint);
            randomKeyAuthLayout.setVisibility(View.GONE);
        }

        getCodeButton=(ImageButton)findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);

        // Touching outside closes the dialog without calling the callback.
        setCanceledOnTouchOutside(true);
    }

}
