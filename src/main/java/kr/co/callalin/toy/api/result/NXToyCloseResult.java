package kr.co.callalin.toy.api.result;

/**
 * Answer when an SDK screen closes.
 */
public class NXToyCloseResult extends NXToyResult {
}
