// Stand-in for the maker's pay SDK com.soldaren.paysdk (not served here): the payment channels.
package com.soldaren.paysdk;

public enum PayChannel {
    Wx
}
