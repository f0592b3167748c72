/*
 * Verifies Ed25519 signatures through the platform's java.security provider and, when that rejects
 * or fails, through a BigInteger implementation of the curve. As add2, the doubling and
 * pointsEqual use its fields, an AuthorityLayer is a point in extended coordinates (holder X,
 * primary Y, secondary Z, tertiary T), built in the order X, Y, Z, T. decodePoint, add2 and
 * scalarMultiply assemble both sides of the verification equation, and pointsEqual compares them.
 * The static block decodes basePoint at class load and throws if that fails.
 */
package app.notch;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

public abstract class Ed25519 {
    public static final BigInteger TWO = BigInteger.valueOf(2L);
    /**
     * The field modulus 2^255 - 19; reduce keeps every coordinate below it.
     */
    public static final BigInteger prime = Ed25519.TWO.pow(255).subtract(BigInteger.valueOf(19L));
    /**
     * 2^252 plus the given constant; S must be below it, and the hash is reduced modulo it.
     */
    public static final BigInteger order = Ed25519.TWO.pow(0xFC).add(new BigInteger("27742317777372353535851937790883648493"));
    /**
     * The curve constant d: -121665 times the inverse of 121666, mod prime.
     */
    public static final BigInteger curveD = BigInteger.valueOf(-121665L).multiply(BigInteger.valueOf(121666L).modInverse(Ed25519.prime)).mod(Ed25519.prime);
    /**
     * 2^((prime-1)/4) mod prime; decodePoint multiplies by it when its first square-root candidate
     * squares to the wrong value.
     */
    public static final BigInteger sqrtMinusOne = Ed25519.TWO.modPow(Ed25519.prime.subtract(BigInteger.ONE).divide(BigInteger.valueOf(4L)), Ed25519.prime);
    // DER header that precedes the 32 raw key bytes in an X.509 Ed25519 public key
    public static final byte[] ed25519Prefix = Ed25519.hexToBytes("302a300506032b6570032100");
    /**
     * The neutral point (0, 1, 1, 0). scalarMultiply starts from it, and isSmallOrder detects it
     * as X zero with Y equal to Z.
     */
    public static final AuthorityLayer identity = new AuthorityLayer(BigInteger.ZERO, BigInteger.ONE, BigInteger.ONE, BigInteger.ZERO);
    public static final AuthorityLayer basePoint;

    static {
        AuthorityLayer authorityLayer = Ed25519.decodePoint(Ed25519.hexToBytes("5866666666666666666666666666666666666666666666666666666666666666"));
        // Throwing here aborts class initialization, so no method can run with a null basePoint.
        if(authorityLayer == null) {
            throw new IllegalStateException("invalid Ed25519 base point");
        }

        basePoint = authorityLayer;
    }

    /**
     * Extended-coordinate addition: A and B combine Y-X and Y+X, C carries the 2d·T1·T2 term and D
     * carries 2·Z1·Z2. The result is X=E·F, Y=G·H, Z=F·G, T=E·H.
     */
    public static AuthorityLayer add2(AuthorityLayer first, AuthorityLayer second) {
        BigInteger diffFirst = first.primary.subtract(first.holder);
        BigInteger diffSecond = second.primary.subtract(second.holder);
        BigInteger termA = Ed25519.reduce(diffFirst.multiply(diffSecond));
        BigInteger termB = Ed25519.reduce(first.primary.add(first.holder).multiply(second.primary.add(second.holder)));
        BigInteger termC = Ed25519.reduce(first.tertiary.multiply(curveD).multiply(Ed25519.TWO).multiply(second.tertiary));
        BigInteger termD = Ed25519.reduce(first.secondary.multiply(Ed25519.TWO).multiply(second.secondary));
        BigInteger termE = Ed25519.reduce(termB.subtract(termA));
        BigInteger termF = Ed25519.reduce(termD.subtract(termC));
        BigInteger termG = Ed25519.reduce(termD.add(termC));
        BigInteger termH = Ed25519.reduce(termB.add(termA));
        return new AuthorityLayer(Ed25519.reduce(termE.multiply(termF)), Ed25519.reduce(termG.multiply(termH)), Ed25519.reduce(termF.multiply(termG)), Ed25519.reduce(termE.multiply(termH)));
    }

    public static AuthorityLayer decodePoint(byte[] encoded) {
        // Encodings must be exactly 32 bytes.
        if(encoded == null || encoded.length != 0x20) {
            return null;
        }

        // The array is cloned because the sign bit is cleared in place, and this leaves the
        // caller's array unchanged.
        byte[] bytes = (byte[])encoded.clone();
        int lastByte = bytes[0x1F];
        // The top bit of the last byte is the parity of x; the remaining bits, read little-endian,
        // are y.
        int sign = lastByte >>> 7 & 1;
        bytes[0x1F] = ((byte)(lastByte & 0x7F));
        BigInteger y = Ed25519.littleEndianToBigInteger(bytes);
        // Rejects non-canonical y values at or above prime.
        if(y.compareTo(Ed25519.prime) >= 0) {
            return null;
        }

        BigInteger ySquared = y.multiply(y).mod(Ed25519.prime);
        BigInteger denominator = Ed25519.curveD.multiply(ySquared).add(BigInteger.ONE).mod(Ed25519.prime);
        if(denominator.signum() == 0) {
            return null;
        }

        // Solves the curve equation for x squared: (y² - 1) / (d·y² + 1).
        BigInteger xSquared = ySquared.subtract(BigInteger.ONE).mod(Ed25519.prime).multiply(denominator.modInverse(Ed25519.prime)).mod(Ed25519.prime);
        BigInteger modulus = Ed25519.prime;
        // The first candidate root is xSquared^((prime+3)/8). If its square misses, the candidate
        // is multiplied by sqrtMinusOne; if that also misses, y is not on the curve.
        BigInteger x = xSquared.modPow(modulus.add(BigInteger.valueOf(3L)).divide(BigInteger.valueOf(8L)), modulus);
        if(!x.multiply(x).mod(modulus).equals(xSquared)) {
            x = x.multiply(Ed25519.sqrtMinusOne).mod(modulus);
        }

        if(!x.multiply(x).mod(modulus).equals(xSquared)) {
            return null;
        }

        // Zero x has no negated form, so a set sign bit is an invalid encoding.
        if(x.signum() == 0 && sign != 0) {
            return null;
        }

        // Picks the root whose low bit matches the sign; for example, sign 1 with an even x
        // switches to prime - x, which is odd.
        if(x.testBit(0) != (sign != 0)) {
            x = modulus.subtract(x);
        }

        // Because Z is 1, T is simply x·y.
        return new AuthorityLayer(x, y, BigInteger.ONE, x.multiply(y).mod(modulus));
    }

    public static byte[] hexToBytes(String hex) {
        // Two characters make one byte, and a trailing odd character is dropped; a non-hex pair
        // throws NumberFormatException, and "ff" wraps to -1.
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        int index;
        for(index = 0; index < length; ++index) {
            bytes[index] = ((byte)Integer.parseInt(hex.substring(index * 2, index * 2 + 2), 16));
        }

        return bytes;
    }

    public static boolean isSmallOrder(AuthorityLayer point) {
        // A point whose order divides 8 becomes the identity after multiplying by 8.
        AuthorityLayer multiplied = Ed25519.scalarMultiply(point, BigInteger.valueOf(8L));
        return (multiplied.holder.signum() == 0) && (Ed25519.reduce(multiplied.primary).equals(Ed25519.reduce(multiplied.secondary)));
    }

    public static BigInteger littleEndianToBigInteger(byte[] bytes) {
        // The array is one byte longer so its leading byte stays zero and BigInteger's signed
        // big-endian reading is never negative; for example, {0x01, 0x02} becomes {0x00, 0x02,
        // 0x01}, which is 513.
        byte[] reversed = new byte[bytes.length + 1];
        int index;
        for(index = 0; index < bytes.length; ++index) {
            reversed[bytes.length - index] = bytes[index];
        }

        return new BigInteger(reversed);
    }

    public static BigInteger reduce(BigInteger value) {
        // Maps any value, including negative differences from subtraction, into 0..prime-1.
        value = value.mod(Ed25519.prime);
        if(value.signum() < 0) {
            value = value.add(Ed25519.prime);
        }

        return value;
    }

    public static boolean pointsEqual(AuthorityLayer first, AuthorityLayer second) {
        // Cross-multiplies by Z so equal points with different Z still match: X1·Z2 = X2·Z1 and
        // Y1·Z2 = Y2·Z1.
        return Ed25519.reduce(first.holder.multiply(second.secondary)).equals(Ed25519.reduce(second.holder.multiply(first.secondary))) && Ed25519.reduce(first.primary.multiply(second.secondary)).equals(Ed25519.reduce(second.primary.multiply(first.secondary)));
    }

    public static AuthorityLayer scalarMultiply(AuthorityLayer point, BigInteger scalar) {
        AuthorityLayer result = identity;
        int bit;
        // Double-and-add from the lowest bit. For scalar 5 (binary 101), the loop adds P, doubles
        // to 2P, skips, doubles to 4P, then adds to give 5P. A scalar of 0 returns identity.
        for(bit = 0; bit < scalar.bitLength(); ++bit) {
            if(scalar.testBit(bit)) {
                result = Ed25519.add2(result, point);
            }

            // Point doubling
            BigInteger termA = Ed25519.reduce(point.holder.multiply(point.holder));
            BigInteger termB = Ed25519.reduce(point.primary.multiply(point.primary));
            BigInteger termC = Ed25519.reduce(point.secondary.multiply(point.secondary).multiply(Ed25519.TWO));
            // The curve's a is -1, so D is -X².
            BigInteger termD = Ed25519.reduce(termA.negate());
            BigInteger termE = Ed25519.reduce(point.holder.add(point.primary).pow(2).subtract(termA).subtract(termB));
            BigInteger termG = Ed25519.reduce(termD.add(termB));
            BigInteger termF = Ed25519.reduce(termG.subtract(termC));
            BigInteger termH = Ed25519.reduce(termD.subtract(termB));
            AuthorityLayer authorityLayer = new AuthorityLayer(Ed25519.reduce(termE.multiply(termF)), Ed25519.reduce(termG.multiply(termH)), Ed25519.reduce(termF.multiply(termG)), Ed25519.reduce(termE.multiply(termH)));
            point = authorityLayer;
        }

        return result;
    }

    public static boolean verify(byte[] publicKey, byte[] message, byte[] signature) {
        if(publicKey != null && message != null && signature != null) {
            // A signature must be 64 bytes: R followed by S.
            if(signature.length != 0x40) {
                return false;
            }

            try {
                try {
                    // The key must be X.509-encoded, which verifyFallback also requires.
                    PublicKey key = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(publicKey));
                    Signature verifier = Signature.getInstance("Ed25519");
                    verifier.initVerify(key);
                    verifier.update(message);
                    if(verifier.verify(signature)) {
                        return true;
                    }
                }
                catch(NoSuchAlgorithmException e) {
                    // If the provider lacks the Ed25519 name, the call is retried under EdDSA; if
                    // that name is missing too, the exception reaches the GeneralSecurityException
                    // handler.
                    PublicKey key = KeyFactory.getInstance("EdDSA").generatePublic(new X509EncodedKeySpec(publicKey));
                    Signature verifier = Signature.getInstance("EdDSA");
                    verifier.initVerify(key);
                    verifier.update(message);
                    if(verifier.verify(signature)) {
                        return true;
                    }
                }

                // A false answer from the provider still gets a second check from the pure-Java
                // path, and so does any exception.
                return Ed25519.verifyFallback(publicKey, message, signature);
            }
            catch(GeneralSecurityException e) {
                return Ed25519.verifyFallback(publicKey, message, signature);
            }
            catch(Throwable e) {
                return Ed25519.verifyFallback(publicKey, message, signature);
            }
        }

        return false;
    }

    // Pure-Java cofactored verification, used when the platform provider rejects or lacks Ed25519
    public static boolean verifyFallback(byte[] publicKey, byte[] message, byte[] signature) {
        try {
            byte[] rawKey = null;
            boolean verified = false;
            // Only the prefix followed by exactly 32 key bytes is accepted; any other length or
            // header returns false.
            if(publicKey.length == Ed25519.ed25519Prefix.length + 0x20) {
                int index;
                for(index = 0; index < Ed25519.ed25519Prefix.length; ++index) {
                    if(publicKey[index] != Ed25519.ed25519Prefix[index]) {
                        break;
                    }
                }

                if(index >= Ed25519.ed25519Prefix.length) {
                    rawKey = Arrays.copyOfRange(publicKey, Ed25519.ed25519Prefix.length, publicKey.length);
                }
            }

            if(rawKey == null) {
                return false;
            }

            // Relies on verify having already checked the 64-byte length.
            byte[] encodedR = Arrays.copyOfRange(signature, 0, 0x20);
            byte[] encodedS = Arrays.copyOfRange(signature, 0x20, 0x40);
            AuthorityLayer keyPoint = Ed25519.decodePoint(rawKey);
            AuthorityLayer pointR = Ed25519.decodePoint(encodedR);
            BigInteger scalarS = Ed25519.littleEndianToBigInteger(encodedS);
            // S must be below order, and neither the key point nor R may have order dividing 8,
            // before anything is hashed.
            if(keyPoint != null && pointR != null && scalarS.signum() >= 0 && scalarS.compareTo(Ed25519.order) < 0 && !Ed25519.isSmallOrder(keyPoint) && !Ed25519.isSmallOrder(pointR)) {
                MessageDigest digest = MessageDigest.getInstance("SHA-512");
                digest.update(encodedR);
                digest.update(rawKey);
                digest.update(message);
                // h = SHA-512(R || key || message), read little-endian and reduced mod order.
                BigInteger hash = Ed25519.littleEndianToBigInteger(digest.digest()).mod(Ed25519.order);
                AuthorityLayer left = Ed25519.scalarMultiply(Ed25519.basePoint, scalarS);
                AuthorityLayer right = Ed25519.add2(pointR, Ed25519.scalarMultiply(keyPoint, hash));
                // Both sides of S·B = R + h·A are multiplied by 8 so small-order components cannot
                // change the outcome, then compared projectively.
                verified = Ed25519.pointsEqual(Ed25519.scalarMultiply(left, BigInteger.valueOf(8L)), Ed25519.scalarMultiply(right, BigInteger.valueOf(8L)));
            }

            return verified;
        }
        catch(Throwable e) {
            return false;
        }
    }
}
