/*
 * Holds a server response's error code and prompt text; the code starts at -1, and only a code of
 * 0 counts as success.
 */
package com.soldaren.wallpaper.model.reqeust;

public class BaseResponse {
    private int err = -1;
    private String prompt = "";

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public boolean isSuccess() {
        return err == 0;
    }
}
