/*
 * Default caller-info pane inflated from a layout with number, name, location and icon views.
 * Until the lookup finishes, it shows the raw number passed in. setContactsView then fills every
 * field, taking the name line from the contact name, trade, mark or number, in that order.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.callshow.R;
import com.soldaren.callshow.model.ContactsInfo;

public class DefaultInfoView extends BaseInfoLayout{
    private TextView phoneNumberView;
    private TextView nameView;
    private TextView locationView;
    private ImageView iconView;

    public DefaultInfoView(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull Context context) {
        // Inflated without a parent, so the root's layout params are dropped and the base class
        // adds it with FrameLayout defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.callshow_layout_default_info_view, null);
        phoneNumberView = (TextView) view.findViewById(R.id.phoneNumber);
        nameView = (TextView) view.findViewById(R.id.userName);
        locationView = (TextView) view.findViewById(R.id.phoneLocation);
        iconView = (ImageView) view.findViewById(R.id.userIcon);

        return view;
    }

    @Override
    protected void setContactsView(@NonNull ContactsInfo contactsInfo) {
        String carrier = contactsInfo.getCarrier();
        String phoneNumber = contactsInfo.getPhoneNumber();
        // For example, carrier C and number N give "C N"; an empty carrier gives just the number.
        String numberText = TextUtils.isEmpty(carrier) ? phoneNumber : carrier + " " + phoneNumber;
        String mark = contactsInfo.getMark();
        String trade = contactsInfo.getTrade();
        String userName = contactsInfo.getUserName();
        phoneNumberView.setText(numberText);
        if(!TextUtils.isEmpty(userName)){// 优先显示通讯录的联系人名称
            nameView.setText(userName);
        } else if(!TextUtils.isEmpty(trade)){ // 根据号码查行业
            nameView.setText(trade);
        } else if(!TextUtils.isEmpty(mark)) { // 根据号码查标记
            nameView.setText(mark);
        } else {
            // With no name, trade or mark, the number moves to the name line, and the number line
            // shows only the carrier, which may be empty.
            nameView.setText(phoneNumber);
            phoneNumberView.setText(carrier);
        }

        String location = contactsInfo.getPhoneLocation();
        // An empty location falls back to a string resource.
        location = TextUtils.isEmpty(location) ? getContext().getString(R.string.callshow_unknow_location) : location;
        locationView.setText(location);

        Bitmap bitmap = contactsInfo.getUserIcon();
        // A missing icon leaves whatever image the view already showed.
        if(bitmap != null){
            iconView.setImageBitmap(bitmap);
        }
    }

    @Override
    void setPhoneNumber(String phoneNumber) {
        super.setPhoneNumber(phoneNumber);
        // Shows the raw number at once; a null number keeps the existing text.
        if(phoneNumber != null){
            phoneNumberView.setText(phoneNumber);
        }
    }
}
