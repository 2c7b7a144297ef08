// Stand-in for the app's own servers' account data (the servers can't be had): the accounts by
// number with their login token, the one-time codes sent "by SMS" (kept in an outbox that a host
// or a test reads, since no SMS is sent from this machine), and each account's stored contacts.
// Shared by ChatServer (login by token or code) and ApiServer (code requests, signed requests).
package com.natcom.standin;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountStore {
    /** How long a code stays valid. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    /** Wrong tries after which a code is dropped. */
    static final int CODE_MAX_TRIES = 5;

    /** An account: its number and current token. */
    public static final class Account {
        public final String msisdn;
        public String token;

        Account(String msisdn) {
            this.msisdn = msisdn;
        }
    }

    private static final class Code {
        final String value;
        final long expires;
        int tries;

        Code(String value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, Map<String, String>> contacts = new HashMap<>();

    /** Keeps only the digits of a number (a leading + and spaces go). */
    public static String normalize(String number) {
        if (number == null) return "";
        StringBuilder digits = new StringBuilder();
        for (char c : number.toCharArray()) {
            if (c >= '0' && c <= '9') digits.append(c);
        }
        return digits.toString();
    }

    /**
     * The number in international digits as the owner's phone reads it: a local number (the form
     * the app sends its phone book in) takes the country of the owner's number.
     */
    public static String international(String number, String owner) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            String region = util.getRegionCodeForNumber(util.parse("+" + normalize(owner), "ZZ"));
            Phonenumber.PhoneNumber parsed = util.parse(number, region);
            if (util.isValidNumber(parsed)) return normalize(util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164));
        } catch (NumberParseException e) {
            // not a phone number: its digits
        }
        return normalize(number);
    }

    /** Issues a new 6-digit code for the number, replacing an earlier one, and "sends" it. */
    public synchronized String issueCode(String number) {
        String msisdn = normalize(number);
        if (msisdn.isEmpty()) return null;
        String value = String.format("%06d", random.nextInt(1000000));
        codes.put(msisdn, new Code(value, System.currentTimeMillis() + CODE_LIFETIME_MS));
        outbox.put(msisdn, value);
        System.out.println("[stand-in SMS] code for " + msisdn + ": " + value);
        return value;
    }

    /** The last code "sent by SMS" to the number, or null. */
    public synchronized String lastSms(String number) {
        return outbox.get(normalize(number));
    }

    /**
     * Checks a code. A right code is used up, the account is created if new and gets a fresh
     * token, and the account is returned; a wrong or expired code gives null (after too many
     * wrong tries the code is dropped).
     */
    public synchronized Account loginByCode(String number, String code) {
        String msisdn = normalize(number);
        Code issued = codes.get(msisdn);
        if (issued == null || code == null) return null;
        if (System.currentTimeMillis() > issued.expires) {
            codes.remove(msisdn);
            return null;
        }
        if (!issued.value.equals(code.trim())) {
            if (++issued.tries >= CODE_MAX_TRIES) codes.remove(msisdn);
            return null;
        }
        codes.remove(msisdn);
        Account account = accounts.get(msisdn);
        if (account == null) {
            account = new Account(msisdn);
            accounts.put(msisdn, account);
        }
        account.token = newToken();
        return account;
    }

    /** The account whose token this is, or null. */
    public synchronized Account loginByToken(String number, String token) {
        Account account = accounts.get(normalize(number));
        if (account == null || account.token == null || token == null) return null;
        return account.token.equals(token) ? account : null;
    }

    /** Creates (or gives a new token to) an account directly, as an operator would. */
    public synchronized Account createAccount(String number) {
        String msisdn = normalize(number);
        Account account = accounts.get(msisdn);
        if (account == null) {
            account = new Account(msisdn);
            accounts.put(msisdn, account);
        }
        account.token = newToken();
        return account;
    }

    public synchronized Account get(String number) {
        return accounts.get(normalize(number));
    }

    /** The account that holds this token, or null (self-care requests send the token, not the number). */
    public synchronized Account byToken(String token) {
        if (token == null) return null;
        for (Account account : accounts.values()) {
            if (token.equals(account.token)) return account;
        }
        return null;
    }

    public synchronized boolean exists(String number) {
        return accounts.containsKey(normalize(number));
    }

    /** The numbers of all accounts. */
    public synchronized List<String> numbers() {
        return new ArrayList<>(accounts.keySet());
    }

    /**
     * Checks a signed request: security = Base64(HMAC-SHA1(data, token)), the app's request
     * signature (SecurityHelper.sign).
     */
    public synchronized boolean checkSignature(String number, String data, String security) {
        Account account = accounts.get(normalize(number));
        if (account == null || account.token == null || security == null) return false;
        return sign(data, account.token).equals(security);
    }

    static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** Stores the account's phone book (number to name), replacing what was there. */
    public synchronized void setContacts(String owner, Map<String, String> numbersToNames) {
        Map<String, String> book = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : numbersToNames.entrySet()) {
            String number = international(entry.getKey(), owner);
            if (!number.isEmpty()) book.put(number, entry.getValue());
        }
        contacts.put(normalize(owner), book);
    }

    /** The account's phone book (number to name), empty when none was stored. */
    public synchronized Map<String, String> contactsOf(String owner) {
        Map<String, String> book = contacts.get(normalize(owner));
        return book == null ? new LinkedHashMap<>() : new LinkedHashMap<>(book);
    }

    /** The accounts whose phone book holds the number. */
    public synchronized List<String> ownersOfContact(String number) {
        String msisdn = normalize(number);
        List<String> owners = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> book : contacts.entrySet()) {
            if (book.getValue().containsKey(msisdn) && accounts.containsKey(book.getKey())) owners.add(book.getKey());
        }
        return owners;
    }

    /** Of the numbers in the owner's phone book, those that have an account (use the app). */
    public synchronized List<String> members(Iterable<String> numbers, String owner) {
        List<String> members = new ArrayList<>();
        for (String number : numbers) {
            if (accounts.containsKey(international(number, owner))) members.add(international(number, owner));
        }
        return members;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
