package com.drataro.pellefen.utilities;

/**
 * Structure to hold a parsed NDEF Record.
 */
public interface ParsedNdefRecord {
}
