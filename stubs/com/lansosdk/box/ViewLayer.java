// Stand-in for LanSoSDK (not served here): a layer showing Android views; the views stay on screen as they are, nothing is recorded.
package com.lansosdk.box;

public class ViewLayer extends Layer {
}
