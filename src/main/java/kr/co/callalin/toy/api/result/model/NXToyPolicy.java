package kr.co.callalin.toy.api.result.model;

public class NXToyPolicy {
    /** e.g. 2502 age check, 2505 phone-number collection. */
    public int code;
}
