package com.soldaren.callshow.model;

/**
 * One row of the call-show config: the global row or a contact's row. Each view and config has a
 * value for all SIMs and one per SIM slot; the getters taking a slot return the slot's value for
 * slot 0 or 1 and the all-SIM value for any other slot (SLOT_ALL, 2).
 */
public class CallShowInfo {
    private String phone;
    private String extra;
    private boolean enable;
    private boolean enableSlot0;
    private boolean enableSlot1;
    private boolean flashEnable;
    private boolean flashEnableSlot0;
    private boolean flashEnableSlot1;
    private String infoView;
    private String infoViewSlot0;
    private String infoViewSlot1;
    private String infoConfig;
    private String infoConfigSlot0;
    private String infoConfigSlot1;
    private String buttonView;
    private String buttonViewSlot0;
    private String buttonViewSlot1;
    private String buttonConfig;
    private String buttonConfigSlot0;
    private String buttonConfigSlot1;
    private String contentView;
    private String contentViewSlot0;
    private String contentViewSlot1;
    private String contentConfig;
    private String contentConfigSlot0;
    private String contentConfigSlot1;

    public CallShowInfo setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public CallShowInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public CallShowInfo setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public CallShowInfo setEnableSlot0(boolean enableSlot0) {
        this.enableSlot0 = enableSlot0;
        return this;
    }

    public CallShowInfo setEnableSlot1(boolean enableSlot1) {
        this.enableSlot1 = enableSlot1;
        return this;
    }

    public CallShowInfo setFlashEnable(boolean flashEnable) {
        this.flashEnable = flashEnable;
        return this;
    }

    public CallShowInfo setFlashEnableSlot0(boolean flashEnableSlot0) {
        this.flashEnableSlot0 = flashEnableSlot0;
        return this;
    }

    public CallShowInfo setFlashEnableSlot1(boolean flashEnableSlot1) {
        this.flashEnableSlot1 = flashEnableSlot1;
        return this;
    }

    public CallShowInfo setInfoView(String infoView) {
        this.infoView = infoView;
        return this;
    }

    public CallShowInfo setInfoViewSlot0(String infoViewSlot0) {
        this.infoViewSlot0 = infoViewSlot0;
        return this;
    }

    public CallShowInfo setInfoViewSlot1(String infoViewSlot1) {
        this.infoViewSlot1 = infoViewSlot1;
        return this;
    }

    public CallShowInfo setInfoConfig(String infoConfig) {
        this.infoConfig = infoConfig;
        return this;
    }

    public CallShowInfo setInfoConfigSlot0(String infoConfigSlot0) {
        this.infoConfigSlot0 = infoConfigSlot0;
        return this;
    }

    public CallShowInfo setInfoConfigSlot1(String infoConfigSlot1) {
        this.infoConfigSlot1 = infoConfigSlot1;
        return this;
    }

    public CallShowInfo setButtonView(String buttonView) {
        this.buttonView = buttonView;
        return this;
    }

    public CallShowInfo setButtonViewSlot0(String buttonViewSlot0) {
        this.buttonViewSlot0 = buttonViewSlot0;
        return this;
    }

    public CallShowInfo setButtonViewSlot1(String buttonViewSlot1) {
        this.buttonViewSlot1 = buttonViewSlot1;
        return this;
    }

    public CallShowInfo setButtonConfig(String buttonConfig) {
        this.buttonConfig = buttonConfig;
        return this;
    }

    public CallShowInfo setButtonConfigSlot0(String buttonConfigSlot0) {
        this.buttonConfigSlot0 = buttonConfigSlot0;
        return this;
    }

    public CallShowInfo setButtonConfigSlot1(String buttonConfigSlot1) {
        this.buttonConfigSlot1 = buttonConfigSlot1;
        return this;
    }

    public CallShowInfo setContentView(String contentView) {
        this.contentView = contentView;
        return this;
    }

    public CallShowInfo setContentViewSlot0(String contentViewSlot0) {
        this.contentViewSlot0 = contentViewSlot0;
        return this;
    }

    public CallShowInfo setContentViewSlot1(String contentViewSlot1) {
        this.contentViewSlot1 = contentViewSlot1;
        return this;
    }

    public CallShowInfo setContentConfig(String contentConfig) {
        this.contentConfig = contentConfig;
        return this;
    }

    public CallShowInfo setContentConfigSlot0(String contentConfigSlot0) {
        this.contentConfigSlot0 = contentConfigSlot0;
        return this;
    }

    public CallShowInfo setContentConfigSlot1(String contentConfigSlot1) {
        this.contentConfigSlot1 = contentConfigSlot1;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isFlashEnable() {
        return flashEnable;
    }

    public String getInfoView(int slot) {
        return slot == 0 ? infoViewSlot0 : slot == 1 ? infoViewSlot1 : infoView;
    }

    public String getInfoConfig(int slot) {
        return slot == 0 ? infoConfigSlot0 : slot == 1 ? infoConfigSlot1 : infoConfig;
    }

    public String getButtonView(int slot) {
        return slot == 0 ? buttonViewSlot0 : slot == 1 ? buttonViewSlot1 : buttonView;
    }

    public String getButtonConfig(int slot) {
        return slot == 0 ? buttonConfigSlot0 : slot == 1 ? buttonConfigSlot1 : buttonConfig;
    }

    public String getContentView(int slot) {
        return slot == 0 ? contentViewSlot0 : slot == 1 ? contentViewSlot1 : contentView;
    }

    public String getContentConfig(int slot) {
        return slot == 0 ? contentConfigSlot0 : slot == 1 ? contentConfigSlot1 : contentConfig;
    }

    @Override
    public String toString() {
        return "CallShowInfo{phone='" + phone + "', enable=" + enable + ", flash=" + flashEnable
                + ", content='" + contentView + "', info='" + infoView + "', button='" + buttonView + "'}";
    }
}
