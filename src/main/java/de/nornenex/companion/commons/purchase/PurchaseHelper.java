/*
 * Keeps the app's record of in-app purchases and billing errors in the default SharedPreferences,
 * and checks signed billing replies before their orders are accepted. getInstance lazily creates
 * one shared instance and fills static fields with the preferences, the context, a secure random
 * source and an AES key derived from the Android ID or a fixed fallback. Purchases are saved as a
 * Gson JSON array that is AES-encrypted and Base64-encoded, while errors are saved as plain JSON.
 * When stored purchases cannot be decrypted, or the restore flag is unset, the stored list is
 * reset and PurchaseService is started with a restore-transactions intent. verifyPurchase checks
 * the RSA signature and a nonce from generateNonce, then turns the reply's orders into Purchase
 * objects.
 */
package de.nornenex.companion.commons.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.purchase.PurchaseConstants.PurchaseState;
import de.nornenex.companion.commons.purchase.PurchaseConstants.ResponseCode;
import de.nornenex.companion.commons.purchase.util.Base64;
import de.nornenex.companion.commons.purchase.util.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHelper {
    /**
     * Preference keys: the encrypted purchase list, a flag telling getPurchases to reload its
     * cache, a flag that pins the fallback key seed, and the unencrypted error list.
     */
    private static final String PREFS_KEY_PURCHASES = "de.nornenex.commonscompanion.purchases";
    private static final String PREFS_KEY_PURCHASES_CHANGED = "de.nornenex.commonscompanion.purchaseschanged";
    private static final String PREFS_KEY_PURCHASES_DEFAULTKEYPASS = "de.nornenex.commonscompanion.purchases.default.keypass";
    private static final String PREFS_KEY_PURCHASE_ERRORS = "de.nornenex.commonscompanion.purchaseerrors";
    /**
     * Key seed used in place of the Android ID once the pinning flag is set or no ID is available.
     */
    private static final String DEFAULT_KEYPASS = "0000000000000";

    /**
     * JSON for an empty array, used as the default for both the purchase list and the error list.
     */
    private static final String EMPTY = "[]";
    private static final String ENCRYPTION_ALGORITHM = "AES";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * AES key size in bits, passed to KeyGenerator.init.
     */
    private static final int KEY_LENGTH = 128;

    /**
     * Static state, set up by the first getInstance call and read by every instance method;
     * purchases is the map cache that getPurchases hands out and getAndsetPurchases rebuilds.
     */
    private static Context context;
    private static SharedPreferences prefs;
    private static byte[] rawKey;
    private static SecureRandom secureRandom;
    private static PurchaseHelper instance;
    private static Map<String,Purchase> purchases;

    /**
     * Only the first call does setup; later calls return the same instance and ignore their
     * context, so the first context passed is the one used to start services and show toasts.
     */
    public static synchronized PurchaseHelper getInstance(Context incContext) {
        if (instance == null) {
            instance = new PurchaseHelper();
            prefs = PreferenceManager.getDefaultSharedPreferences(incContext);

            String keyPass = Settings.Secure.getString(incContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Once the fallback seed has been used, the flag is persisted so later launches keep
            // using it even if an Android ID is returned then, which keeps the key seed the same
            // for data already stored.
            if (keyPass == null || prefs.getBoolean(PREFS_KEY_PURCHASES_DEFAULTKEYPASS, false)) {
                keyPass = DEFAULT_KEYPASS;
                prefs.edit().putBoolean(PREFS_KEY_PURCHASES_DEFAULTKEYPASS, true).commit();
            }
            // Decrypting data saved earlier succeeds only if the key derived here matches the key
            // used then; a mismatch shows up as IllegalStateException from decrypt, and the
            // callers answer it with a restore.
            rawKey = createRawKey(keyPass.getBytes());
            secureRandom = new SecureRandom();
            context = incContext;
        }
        return instance;
    }

    /**
     * Appends the purchase to the encrypted list unless an entry with the same productId already
     * exists; in that case it returns without any change, even if the purchase state differs.
     */
    public void storePurchase(Purchase purchase) {
        try {
            // With nothing stored yet, the default is an encrypted empty array, so a first
            // purchase ends up as a one-element array.
            String plainPurchases = decrypt(prefs.getString(PREFS_KEY_PURCHASES, encrypt(EMPTY)));
            final Gson gson = new Gson();
            Purchase[] bakingPurchases = gson.fromJson(plainPurchases, Purchase[].class);
            for (Purchase p : bakingPurchases) {
                if (p.productId.equals(purchase.productId)) {
                    return;
                }
            }
            // Copies into an array one longer and puts the new purchase last; with two stored
            // purchases, the new one lands at index 2.
            Purchase[] newPurchases = new Purchase[bakingPurchases.length + 1];
            System.arraycopy(bakingPurchases, 0, newPurchases, 0, bakingPurchases.length);
            newPurchases[newPurchases.length - 1] = purchase;
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_KEY_PURCHASES, encrypt(gson.toJson(newPurchases)));
            // Marks the list as changed so the next getPurchases rebuilds its cache from
            // preferences instead of returning the stale map.
            editor.putBoolean(PREFS_KEY_PURCHASES_CHANGED, true);
            editor.commit();
        } catch (IllegalStateException e) {
            Intent intent = new Intent("de.nornenex.purchase.RESTORE_TRANSACTIONS");
            intent.setClass(context, PurchaseService.class);
            context.startService(intent);
        }
    }

    /**
     * Returns a map keyed by productId. While the restore flag is false, every call starts a
     * restore and returns a new empty map. Otherwise it reuses the static cache unless the cache
     * is null or the changed flag is set. The cached map itself is returned, so callers share it.
     */
    public Map<String, Purchase> getPurchases() {
        Map<String, Purchase> bakingPurchases;
        if (! prefs.getBoolean("de.nornenex.prefs.pruchaserestored", false)) {
            updatePurchases();
            bakingPurchases = new HashMap<String, Purchase>();
        } else {
            if (purchases == null || prefs.getBoolean(PREFS_KEY_PURCHASES_CHANGED, false)) {
                // The changed flag is cleared before reloading, so one rebuild consumes one
                // change.
                prefs.edit().putBoolean(PREFS_KEY_PURCHASES_CHANGED, false).commit();
                bakingPurchases = getAndsetPurchases();
            } else {
                bakingPurchases = purchases;
            }
        }
        return bakingPurchases;
    }
    /**
     * Replaces the stored purchase list with an encrypted empty array, then starts PurchaseService
     * to restore transactions and shows a toast telling the user.
     */
    public void updatePurchases() {
        prefs.edit().putString(PREFS_KEY_PURCHASES, encrypt(EMPTY)).commit();
        Intent intent = new Intent("de.nornenex.purchase.RESTORE_TRANSACTIONS");
        intent.setClass(context, PurchaseService.class);
        context.startService(intent);
        Toast.makeText(context.getApplicationContext(),
                       context.getString(R.string.purchase_restore_again_toast),
                       Toast.LENGTH_LONG).show();
    }
    /**
     * Rebuilds the static cache from the decrypted list. If several entries share a productId, the
     * later entry in the array replaces the earlier one in the map.
     */
    private Map<String, Purchase> getAndsetPurchases() {
        purchases = new HashMap<String, Purchase>();
        String plainPurchases = prefs.getString(PREFS_KEY_PURCHASES, encrypt(EMPTY));
        final Gson gson = new Gson();
        try {
            Purchase[] bakingPurchases = gson.fromJson(decrypt(plainPurchases), Purchase[].class);
            for (Purchase purchase : bakingPurchases) {
                purchases.put(purchase.getProductId(), purchase);
            }
        } catch (IllegalStateException e) {
            Log.w(getClass().getSimpleName(), "Enrypting stored purchases failed. Restoring purchases again", e);
            prefs.edit().putBoolean("de.nornenex.prefs.pruchaserestored", false).commit();
            updatePurchases();
            purchases = null;
            return new HashMap<String, Purchase>();
        }
        return purchases;
    }

    public Purchase getPurchase(final String productId) {
        return getPurchases().get(productId);
    }

    /**
     * True only if a purchase for the id exists and its state is PURCHASED; a missing id gives
     * false without calling get on null.
     */
    public boolean isPurchased(final String productId) {
        final Map<String, Purchase> bakingPurchases = getPurchases();
        return bakingPurchases.containsKey(productId) && bakingPurchases.get(productId).getPurchaseState() == PurchaseState.PURCHASED;
    }

    /**
     * Reads the plain JSON error list, appends one error and writes the list back; the list grows
     * by one on each call, and nothing here removes entries.
     */
    public void addError(PurchaseError error) {
        String plainErrors = prefs.getString(PREFS_KEY_PURCHASE_ERRORS, EMPTY);
        final Gson gson = new Gson();
        PurchaseError[] errors = gson.fromJson(plainErrors, PurchaseError[].class);
        PurchaseError[] newErrors = new PurchaseError[errors.length + 1];
        System.arraycopy(errors, 0, newErrors, 0, errors.length);
        newErrors[newErrors.length - 1] = error;
        prefs.edit().putString(PREFS_KEY_PURCHASE_ERRORS, gson.toJson(newErrors)).commit();
    }

    /**
     * Deserializes the stored error array into a new mutable list, in stored order; with nothing
     * stored this gives an empty list.
     */
    public List<PurchaseError> getErrors() {
        List<PurchaseError> errors = new ArrayList<PurchaseError>();
        String plainErrors = prefs.getString(PREFS_KEY_PURCHASE_ERRORS, EMPTY);
        final Gson gson = new Gson();
        PurchaseError[] bakingErrors = gson.fromJson(plainErrors, PurchaseError[].class);
        for (PurchaseError error : bakingErrors) {
            errors.add(error);
        }
        return errors;
    }

    /**
     * Maps each error through PurchaseError.toString, keeping the order of getErrors.
     */
    public List<String> getErrorsAsString() {
        List<PurchaseError> errors = getErrors();
        List<String> errorsAsString = new ArrayList<String>();
        for (PurchaseError error : errors) {
            errorsAsString.add(error.toString());
        }
        return errorsAsString;
    }

    /**
     * Encrypts with the static raw key under the provider's default AES transformation and returns
     * Base64 text. Every checked crypto exception is logged and rethrown as IllegalStateException,
     * which is what callers catch.
     */
    private String encrypt(String plainText) throws IllegalStateException {
        try {
            final Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, ENCRYPTION_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // getBytes and the new String in decrypt both use the platform default charset, so the
            // two methods form a matching pair.
            return Base64.encode(cipher.doFinal(plainText.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            Log.e(getClass().getSimpleName(), "encryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        } catch (NoSuchPaddingException e) {
            Log.e(getClass().getSimpleName(), "encryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        } catch (IllegalBlockSizeException e) {
            Log.e(getClass().getSimpleName(), "encryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        } catch (BadPaddingException e) {
            Log.e(getClass().getSimpleName(), "encryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        } catch (InvalidKeyException e) {
            Log.e(getClass().getSimpleName(), "encryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inverse of encrypt: Base64-decodes, decrypts with the same key and transformation, and wraps
     * every failure, including bad Base64, in IllegalStateException.
     */
    private String decrypt(String encryptedText) throws IllegalStateException {
        try {
            final Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, ENCRYPTION_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.decode(encryptedText.getBytes())));
        } catch (IllegalBlockSizeException e) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        } catch (BadPaddingException e) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        } catch (InvalidKeyException e) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        } catch (NoSuchPaddingException e) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        } catch (Base64DecoderException e) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Seeds a fresh SecureRandom with the given bytes and lets an AES KeyGenerator produce a
     * 128-bit key, returning its encoded bytes.
     */
    private static byte[] createRawKey(byte[] seed) {
        byte[] raw;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(ENCRYPTION_ALGORITHM);
            SecureRandom localSecureRandom = new SecureRandom();
            localSecureRandom.setSeed(seed);
            keyGenerator.init(KEY_LENGTH, localSecureRandom);
            SecretKey skey = keyGenerator.generateKey();
            raw = skey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            Log.e(PurchaseHelper.class.getSimpleName(), "generating key from device id failed", e);
            throw new IllegalStateException(e);
        }
        return raw;
    }

    /**
     * Nonces issued by generateNonce and not yet consumed; verifyPurchase accepts a reply only if
     * its nonce is in this set.
     */
    private Set<Long> sKnownNonces = new HashSet<>();

    /**
     * Generates a nonce (a random number used once).
     */
    public long generateNonce() {
        // Adding a value that is already in the set leaves the set unchanged.
        long nonce = secureRandom.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }

    /**
     * Called by verifyPurchase once a reply has been parsed in full; nonces from rejected replies
     * stay in the set.
     */
    public void removeNonce(long nonce) {
        sKnownNonces.remove(nonce);
    }

    public boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }

    /**
     * Verifies the signature on the raw replies from the billing service and
     * parses the contained orders. Completed purchases are only accepted if
     * the data was signed with the base64-encoded public key of this app.
     *
     * @param signedData the raw JSON string that was signed
     * @param signature  the signature
     * @return the parsed purchases, or null if the data could not be verified
     */
    public List<Purchase> verifyPurchase(String signedData, String signature) {
        // Any rejection is raised as IllegalArgumentException inside the try and turned into a
        // null result at the end, so callers see null for every kind of rejection.
        List<Purchase> bakingPurchases;
        try {
            if (signedData == null) {
                Log.e(getClass().getSimpleName(), "signed data is null");
                throw new IllegalArgumentException();
            }

            boolean verified = false;
            // An empty or null signature skips the check and leaves verified false; the reply is
            // still parsed, but PURCHASED orders are dropped later.
            if (!TextUtils.isEmpty(signature)) {
                String base64EncodedPublicKey = Utils.getGooglePlaysPublicKey(context);
                PublicKey key = generatePublicKey(base64EncodedPublicKey);
                verified = verify(key, signedData, signature);
                if (!verified) {
                    Log.w(getClass().getSimpleName(), "signature does not match data.");
                    throw new IllegalArgumentException();
                }
            }

            JSONObject jObject;
            JSONArray jTransactionsArray = null;
            int numTransactions = 0;
            long nonce = 0L;
            try {
                jObject = new JSONObject(signedData);

                // optLong yields 0 when no nonce is present, so such a reply passes only if 0 was
                // issued as a nonce; a missing orders array gives zero transactions and an empty
                // list.
                nonce = jObject.optLong("nonce");
                jTransactionsArray = jObject.optJSONArray("orders");
                if (jTransactionsArray != null) {
                    numTransactions = jTransactionsArray.length();
                }
            } catch (JSONException e) {
                Log.e(getClass().getSimpleName(), "Nonce not found: " + nonce);
                throw new IllegalArgumentException();
            }

            if (!isNonceKnown(nonce)) {
                Log.w(getClass().getSimpleName(), "Nonce not found: " + nonce);
                throw new IllegalArgumentException();
            }

            bakingPurchases = new ArrayList<Purchase>();
            // One malformed order, such as a missing productId or purchaseTime, rejects the whole
            // reply rather than skipping that order.
            for (int i = 0; i < numTransactions; i++) {
                try {
                    JSONObject jElement = jTransactionsArray.getJSONObject(i);
                    int response = jElement.getInt("purchaseState");
                    PurchaseState purchaseState = PurchaseState.valueOf(response);
                    String productId = jElement.getString("productId");
                    long purchaseTime = jElement.getLong("purchaseTime");
                    String notifyId = null;
                    if (jElement.has("notificationId")) {
                        notifyId = jElement.getString("notificationId");
                    }
                    // completed purchases are only taken over if the signature was verified
                    if (purchaseState != PurchaseState.PURCHASED || verified) {
                        bakingPurchases.add(new Purchase(purchaseState, notifyId, productId, purchaseTime));
                    }
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), "JSON exception: ", e);
                    throw new IllegalArgumentException();
                }
            }
            // The nonce is consumed only after every order has been parsed, so each successful
            // reply uses it up.
            removeNonce(nonce);
        } catch (IllegalArgumentException e) {
            bakingPurchases = null;
        }
        return bakingPurchases;
    }

    /**
     * Decodes the Base64 text and builds an RSA public key from it as an X.509 spec. Key format
     * and Base64 errors become IllegalArgumentException, which makes verifyPurchase return null; a
     * missing RSA algorithm escapes as RuntimeException, which verifyPurchase does not catch.
     */
    protected PublicKey generatePublicKey(String encodedPublicKey) throws IllegalArgumentException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(getClass().getSimpleName(), "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e(getClass().getSimpleName(), "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data from server
     * @param signature  server signature
     * @return true if the data and signature match
     */
    protected boolean verify(PublicKey publicKey, String signedData, String signature) {
        boolean verified = false;
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // Verifies a SHA1withRSA signature over the default-charset bytes of the data; every
            // exception is logged and reported as false rather than thrown.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                Log.e(getClass().getSimpleName(), "Signature verification failed.");
            } else {
                verified = true;
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(getClass().getSimpleName(), "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(getClass().getSimpleName(), "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(getClass().getSimpleName(), "Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e(getClass().getSimpleName(), "Base64 decoding failed.");
        }
        return verified;
    }

    /**
     * Gson stores these fields by name, so renaming one changes the JSON keys and stops entries
     * that are already stored from filling that field.
     */
    public static class Purchase {
        private PurchaseState purchaseState;
        private String notificationId;
        private String productId;
        private long purchaseTime;

        public Purchase(PurchaseState purchaseState, String notificationId, String productId, long purchaseTime) {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.purchaseTime = purchaseTime;
        }

        public PurchaseState getPurchaseState() {
            return purchaseState;
        }

        public String getNotificationId() {
            return notificationId;
        }

        public String getProductId() {
            return productId;
        }

        public long getPurchaseTime() {
            return purchaseTime;
        }
    }

    /**
     * Stored through Gson by field name as well, in the plain error list.
     */
    public static class PurchaseError {
        private final String request;
        private final ResponseCode responseCode;
        private final String productId;
        private final String errorMessage;
        private final long purchaseErrorTime;

        public PurchaseError(String request, ResponseCode responseCode, String productId, String errorMessage, long purchaseErrorTime) {
            this.request = request;
            this.responseCode = responseCode;
            this.productId = productId;
            this.errorMessage = errorMessage;
            this.purchaseErrorTime = purchaseErrorTime;
        }

        public String getRequest() {
            return request;
        }

        public ResponseCode getResponseCode() {
            return responseCode;
        }

        public String getProductId() {
            return productId;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public long getPurchaseErrorTime() {
            return purchaseErrorTime;
        }

        @Override
        public String toString() {
            // Output shape: short date, a dash, short time in the default locale, then the
            // message, and on a new line the request and response code in parentheses.
            final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            final Date errorDate = new Date(purchaseErrorTime);
            StringBuilder builder = new StringBuilder();
            builder.append(dateFormat.format(errorDate));
            builder.append("-");
            builder.append(timeFormat.format(errorDate));
            builder.append(": ");
            builder.append(errorMessage);
            builder.append("\n(");
            builder.append(request);
            builder.append(", ");
            builder.append(responseCode);
            // The product id is appended only when it is set, leaving the parentheses with two
            // items when it is null.
            if (productId != null) {
                builder.append(", ");
                builder.append(productId);
            }
            builder.append(")");
            return builder.toString();
        }
    }
}
