/*
 * Operations a presenter can ask its view to perform: short and long toasts, a loading indicator,
 * and empty, error, loading or content page states.
 */
package com.soldaren.common.ui.base.mvp;

import android.view.View;

public interface IView {
    void toastShort(String msg);

    void toastLong(String msg);

    void showLoading();

    void hintLoading();

    void showPageEmpty();

    void showPageError(View.OnClickListener listener);

    void showPageLoading();

    void showPageContent();
}
