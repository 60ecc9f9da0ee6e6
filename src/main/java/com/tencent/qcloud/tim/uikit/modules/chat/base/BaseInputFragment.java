package com.tencent.qcloud.tim.uikit.modules.chat.base;

import androidx.fragment.app.Fragment;

/**
 * 输入栏下方各面板（如语音）的基类
 */
public class BaseInputFragment extends Fragment {
}
