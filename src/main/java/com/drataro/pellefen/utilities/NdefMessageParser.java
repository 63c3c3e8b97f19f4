package com.drataro.pellefen.utilities;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class to parse NDEF messages.
 */
public class NdefMessageParser {

    // Utility class
    private NdefMessageParser() {

    }

    /**
     * Parse an NdefMessage
     *
     * @param message the message to parse
     * @return a list of records parsed
     */
    public static List<String> parse(NdefMessage message) {
        // A null message throws a NullPointerException.
        return getRecords(message.getRecords());
    }

    public static List<String> getRecords(NdefRecord[] records) {
        List<String> elements = new ArrayList<String>();
        for (final NdefRecord record : records) {
            // Uses the platform default charset and the raw payload, so text record headers like
            // the language code stay in the string.
            elements.add( new String(record.getPayload() ) );
        }
        return elements;
    }
}
