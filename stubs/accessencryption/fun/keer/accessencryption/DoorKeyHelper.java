// Stand-in for the keer accessencryption DoorKeyHelper: a TOTP-style door code (HMAC-SHA1, RFC 6238 truncation).
package fun.keer.accessencryption;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class DoorKeyHelper {
    /**
     * deviceMac and authCode together form the HMAC key; the time step is keyExpireMinute minutes
     * (30 s when 0). Returns a 5-digit code (0..99999), which callers print with %05d.
     */
    public static int totp(byte[] deviceMac, byte[] authCode, char keyExpireMinute) {
        long stepMillis = keyExpireMinute > 0 ? keyExpireMinute * 60_000L : 30_000L;
        long counter = System.currentTimeMillis() / stepMillis;
        byte[] key = new byte[deviceMac.length + authCode.length];
        System.arraycopy(deviceMac, 0, key, 0, deviceMac.length);
        System.arraycopy(authCode, 0, key, deviceMac.length, authCode.length);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int o = h[h.length - 1] & 0xF;
            int bin = ((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF);
            return bin % 100000;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
