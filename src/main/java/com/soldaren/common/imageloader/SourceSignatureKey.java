/*
 * Cache key that pairs a source key with a signature; findInCache uses it to rebuild the key of a
 * cached download.
 */
package com.soldaren.common.imageloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

final class SourceSignatureKey implements Key {
    private final Key sourceKey;
    private final Key signature;

    SourceSignatureKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    Key getSourceKey() {
        return sourceKey;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SourceSignatureKey) {
            SourceSignatureKey other = (SourceSignatureKey) o;
            // Both parts must match. Neither part may be null, because equals and hashCode call
            // them without checks.
            return sourceKey.equals(other.sourceKey) && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = sourceKey.hashCode();
        result = 31 * result + signature.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "DataCacheKey{"
                + "sourceKey="
                + sourceKey
                + ", signature="
                + signature
                + '}';
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Order matters: the source bytes and then the signature bytes feed the digest, and
        // swapping them gives a different safe key name.
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }
}
