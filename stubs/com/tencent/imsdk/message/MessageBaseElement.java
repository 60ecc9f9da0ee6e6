// Stand-in for the Tencent IM SDK message classes (not served here: imsdk 5.1.62 has no com.tencent.imsdk.message): the base of a message element.
package com.tencent.imsdk.message;

public class MessageBaseElement {
}
