/*
 * Pairs a payload with a 32-byte text digest from HashUtil.digestToHex. toBytes lays out a packet
 * as the 32 digest bytes followed by the payload, and parse splits such a packet back apart at
 * byte 32. isSignatureMismatched recomputes the digest of the payload and compares it, ignoring
 * case, with the stored signature.
 */
package alnezo;

import android.text.TextUtils;

class SignedPayload {

    public final byte[] payload;
    public final String signature;

    public SignedPayload(byte[] payload, String signature) {
        this.payload = payload;
        this.signature = signature;
    }

    public boolean isSignatureMismatched() {

        // A missing payload or an empty signature counts as a mismatch.
        if (payload == null || TextUtils.isEmpty(signature)) return true;
        String actual = HashUtil.digestToHex(payload);
        return !signature.equalsIgnoreCase(actual);
    }

    public byte[] toBytes() {

        if (payload == null) return null;

        String sigStr = HashUtil.digestToHex(payload);

        byte[] sigBytes = sigStr.getBytes();
        // If the digest text is not exactly 32 bytes long, the whole result is null.
        if (sigBytes.length != 32) return null;
        // 长度不符

        byte[] result = new byte[payload.length + 32];
        System.arraycopy(sigBytes, 0, result, 0, sigBytes.length);
        System.arraycopy(payload, 0, result, sigBytes.length, payload.length);

        return result;
    }

    public static SignedPayload parse(byte[] signedPacket) {

        // At least one payload byte is required, so a packet of only 32 bytes gives null. Example:
        // 40 bytes split into 32 signature bytes and an 8-byte payload.
        if (signedPacket == null || signedPacket.length < 32 + 1) return null;

        byte[] sigBytes = new byte[32];
        byte[] payload = new byte[signedPacket.length - 32];

        System.arraycopy(signedPacket, 0, sigBytes, 0, sigBytes.length);
        System.arraycopy(signedPacket, 32, payload, 0, payload.length);

        // parse does not verify anything; call isSignatureMismatched on the result to check the
        // payload against this text.
        String sigStr = new String(sigBytes);
        return new SignedPayload(payload, sigStr);
    }
}
