package com.soldaren.component.chat.help;

import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

/**
 * 聊天模块对 TUIKit 的配置
 */
public class ConfigHelper {

    /**
     * The IM SDK logs warnings and errors only.
     */
    public TUIKitConfigs getConfigs() {
        V2TIMSDKConfig sdkConfig = new V2TIMSDKConfig();
        sdkConfig.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_WARN);
        return TUIKitConfigs.getConfigs()
                .setSdkConfig(sdkConfig)
                .setGeneralConfig(new GeneralConfig());
    }
}
