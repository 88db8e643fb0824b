package kr.co.callalin.toy.api.result;

/** The answer of OffPush, shaped as OnPush's. */
public class NXToyOffPushResult extends NXToyOnPushResult {
}
